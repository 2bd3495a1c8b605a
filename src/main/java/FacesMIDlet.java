import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** Starts the game: sets the display and the input handler, then shows the menu. */
public final class FacesMIDlet extends MIDlet {

    protected void startApp() throws MIDletStateChangeException {
        // Only the first start sets up; a resume after pauseApp keeps the current screen.
        if (GameCanvas.display != null) {
            return;
        }
        GameCanvas.display = Display.getDisplay(this);
        try {
            GameCanvas.inputHandler = new InputHandler(this);
        } catch (Exception e) {
            throw new MIDletStateChangeException(e.toString());
        }
        GameCanvas.inputHandler.showMenu();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.inputHandler.close();
    }
}
