/*
 * Draws a face that blinks on two random timers. One timer toggles visible every 2000 to 4999 ms,
 * and the other flips phase between two looks every 300 to 599 ms. show and paintAtPos treat x and
 * y as a cell column and row through drawFaceAtCell, while showAt, updateAndPaint and
 * animateAndPaint use targetX and targetY as pixels through drawFace. When displayMode is 0, kind
 * 8 is drawn in place of the sprite's kind, except in animateAndPaint.
 */
import javax.microedition.lcdui.Graphics;

public class BlinkSprite {

    private final Faces f;

    int x, y;
    int kind;
    int phase;
    boolean visible;
    Timer onTimer;
    Timer flipTimer;

    public BlinkSprite(Faces f) {
        this.f = f;
        kind = 1;
        visible = false;
        onTimer = new Timer();
        flipTimer = new Timer();
    }

    long randomOnDelay() {
        // nextInt() % 3000 lies in -2999..2999, so with abs the delay is 2000..4999 ms.
        return 2000 + Math.abs(Faces.random.nextInt() % 3000);
    }

    long randomFlipDelay() {
        // The same scheme gives 300..599 ms.
        return 300 + Math.abs(Faces.random.nextInt() % 300);
    }

    void show(int px, int py, int k) {
        x = px;
        y = py;
        kind = k;
        onTimer.start(randomOnDelay());
        flipTimer.start(randomFlipDelay());
        visible = true;
        phase = 1;
    }

    void paintAtPos(Graphics g) {
        if (!visible) return;
        int k = (f.displayMode == 0) ? 8 : kind;
        if (phase == 0)
            f.drawFaceAtCell(g, k, false, x, y);
        else
            f.drawFaceAtCell(g, k, true, x, y);
    }

    int targetX, targetY;

    void showAt(int px, int py, int k) {
        targetX = px; targetY = py;
        kind = k;
        onTimer.start(randomOnDelay());
        flipTimer.start(randomFlipDelay());
        visible = true;
        phase = 1;
    }

    void updateAndPaint(Graphics g) {
        int k = (f.displayMode == 0) ? 8 : kind;
        if (onTimer.restartIfExpired(randomOnDelay()))
            visible = !visible;
        if (flipTimer.restartIfExpired(randomFlipDelay()))
            phase = 1 - phase;
        // A hidden sprite is still drawn, only in its first look; visible just decides whether
        // phase may show the second look.
        if (!visible || phase == 0)
            f.drawFace(g, k, false, targetX, targetY);
        else
            f.drawFace(g, k, true, targetX, targetY);
    }

    void animateAndPaint(Graphics g) {
        if (onTimer.restartIfExpired(randomOnDelay()))
            visible = !visible;
        if (flipTimer.restartIfExpired(randomFlipDelay()))
            phase = 1 - phase;
        if (!visible || phase == 0)
            f.drawFace(g, kind, false, targetX, targetY);
        else
            f.drawFace(g, kind, true, targetX, targetY);
    }

    /** Returns true if the state changed. */
    boolean update() {
        if (!visible) return false;
        onTimer.getElapsed();
        // Unlike the paint methods, expiry here hides the sprite and does not restart the
        // on-timer.
        if (onTimer.isExpired()) {
            hide();
            return true;
        }
        // A phase flip returns true so the caller knows the sprite needs repainting.
        if (flipTimer.restartIfExpired(randomFlipDelay())) {
            phase = 1 - phase;
            return true;
        }
        return false;
    }

    void hide() {
        phase = 0;
        visible = false;
    }
}
