/*
 * Starts the MIDlet and checks the main menu. The highlight moves on the painted image and the
 * selection wraps at both ends. Help opens and returns with Back, and choosing Exit ends the
 * MIDlet and closes its record stores.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    /** Top of the highlighted menu item in the painted menu, or -1 */
    private static int highlightTop(MenuScreen menu) {
        int[] column = new int[GameCanvas.screenHeight];
        // Reads one pixel column, one pixel wide and the full screen height, at three quarters of
        // the screen width.
        Emulator.paint(menu).getRGB(column, 0, 1, GameCanvas.screenWidth * 3 / 4, 0, 1, column.length);
        for (int y = 0; y < column.length; y++) {
            // The mask drops the alpha byte so that only the RGB value is compared.
            if ((column[y] & 0xffffff) == 0x555555) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void menuMovesChoosesAndExits() {
        InputHandler input = Emulator.start();
        MenuScreen menu = input.menu;
        assertSame(menu, GameCanvas.display.getCurrent());
        // No level saved yet: the menu starts at New game.
        assertEquals(0, menu.selected);
        int top = highlightTop(menu);
        assertTrue(top >= 0);
        Emulator.press(menu, Canvas.DOWN);
        assertTrue(highlightTop(menu) > top);
        Emulator.press(menu, Canvas.UP);

        // UP from entry 0 wraps to entry 7.
        Emulator.press(menu, Canvas.UP);
        assertEquals(7, menu.selected);
        // DOWN from 7 wraps back to 0, so KEY_NUM8 then moves to 1.
        Emulator.press(menu, Canvas.DOWN);
        menu.keyPressed(Canvas.KEY_NUM8);
        assertEquals(1, menu.selected);
        menu.keyPressed(Canvas.KEY_NUM2);
        assertEquals(0, menu.selected);

        // Help (MENU[6]) opens, and Back (F1) returns to the menu.
        for (int i = 0; i < 5; i++) {
            Emulator.press(menu, Canvas.DOWN);
        }
        // KEY_NUM5 chooses the highlighted entry.
        menu.keyPressed(Canvas.KEY_NUM5);
        Emulator.waitFor(() -> GameCanvas.display.getCurrent() instanceof ScrollableText);
        GameCanvas help = GameCanvas.currentCanvas;
        Emulator.paint(help);
        help.keyPressed(-6);
        Emulator.waitFor(() -> GameCanvas.display.getCurrent() == menu);

        // Exit ends the MIDlet and closes its record stores.
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof FacesMIDlet);
        Emulator.press(menu, Canvas.UP);
        Emulator.press(menu, Canvas.FIRE);
        Emulator.waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof FacesMIDlet));
        // Saving after Exit has to throw, which shows that the save store was closed.
        try {
            input.save.save();
            fail("the save store is still open");
        } catch (Exception expected) {
        }
    }
}
