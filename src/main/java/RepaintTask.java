/** Background repaint task */
public final class RepaintTask implements Runnable {

    /** If set, will stop repaint/animation loop */
    boolean stopped = false;

    /** Create new repaint task */
    protected RepaintTask() {
    }

    /** Runs the loop in a thread, or one step that schedules itself
     * again through Display.callSerially. */
    public void run() {
        // The mode is read from the current canvas on each run. In serial mode each step schedules
        // the next, so updates run between UI events.
        if (GameCanvas.currentCanvas.useThread) {
            while (tick()) {

            }
        } else if (tick()) {
            // Repeat task on next serial call
            GameCanvas.display.callSerially(this);
        }
    }

    private boolean tick() {
        // Return success if not stopped
        if (stopped) {
            return false;
        }

        // An exception in updateFrame is swallowed and the loop goes on.
        try {
            // Update current state
            GameCanvas.currentCanvas.updateFrame();
        } catch (Exception e) {
        }

        // stopped is checked after the update and again after the repaint. A stop requested during
        // either ends the loop without another frame.
        if (stopped) {
            // Have to return here if stop was requested
            return false;
        }

        // Request repaint
        if (GameCanvas.currentCanvas.autoRepaint) {
            GameCanvas.currentCanvas.repaint();
            GameCanvas.currentCanvas.serviceRepaints();
        }

        if (stopped) {
            return false;
        }

        // Continue executing this task on the next iteration
        return true;
    }
}
