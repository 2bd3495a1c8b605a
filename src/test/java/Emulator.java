import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/** Starts the MIDlet once in MicroEmulator's headless host and waits on what the screens change. */
final class Emulator {

    /** Start FacesMIDlet, sharing this JVM's classes and statics, and wait for the menu. */
    static synchronized InputHandler start() {
        if (GameCanvas.inputHandler == null) {
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "FacesMIDlet" });
            waitFor(() -> GameCanvas.display != null && GameCanvas.display.getCurrent() instanceof MenuScreen);
        }
        return GameCanvas.inputHandler;
    }

    /** Wait up to 10 seconds for the condition; fail if it never holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Paint the canvas into an image, as the phone's display would; returns the image. */
    static Image paint(GameCanvas canvas) {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        canvas.paint(image.getGraphics());
        return image;
    }

    /** Read a private field of a screen. */
    static Object value(Object screen, String name) {
        try {
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int field(Object screen, String name) {
        return ((Integer) value(screen, name)).intValue();
    }

    /** Press and release the key of a game action on the canvas, as the emulator does. */
    static void press(GameCanvas canvas, int gameAction) {
        int keyCode = canvas.getKeyCode(gameAction);
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Choose MENU[choice] from the menu with the keys. */
    static void choose(int choice) {
        InputHandler input = start();
        input.showMenu();
        MenuScreen menu = input.menu;
        waitFor(() -> GameCanvas.currentCanvas == menu);
        int first = input.save.isReady() ? 0 : 1;
        for (int i = first; i < choice; i++) {
            press(menu, Canvas.DOWN);
        }
        press(menu, Canvas.FIRE);
    }
}
