/*
 * Checks the screens reached from the main menu: the high score tables, the poems with their
 * falling figure, the Help and About scrolling text, and the storage and line wrapping behind
 * them. Most tests open a screen through an Emulator menu choice and read what is on the display
 * from the static GameCanvas.display. They then drive the screen with key presses and wait on its
 * fields until the expected state appears. They finish by sending key code -6, which these tests
 * use as Back, and waiting for the MenuScreen to be current again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScreensTest {

    /**
     * Casts whatever is on the display, so a screen that is not a GameCanvas fails here with a
     * ClassCastException.
     */
    private static GameCanvas current() {
        return (GameCanvas) GameCanvas.display.getCurrent();
    }

    /**
     * Paints the screen once, then sends key code -6 and blocks until a MenuScreen is current
     * again.
     */
    private static void back(GameCanvas screen) {
        Emulator.paint(screen);
        screen.keyPressed(-6);
        Emulator.waitFor(() -> current() instanceof MenuScreen);
    }

    @Test
    public void highScoresShowEveryTableAndReturn() {
        // Menu entry 4 opens the high score tables.
        Emulator.choose(4);
        Emulator.waitFor(() -> current() instanceof HighScoreTable);
        HighScoreTable scores = (HighScoreTable) current();
        // Tables are numbered from 1, and the first one is selected on entry.
        assertEquals(1, scores.selectedTable);
        assertEquals(5, scores.getEntriesPerTable());
        assertEquals("Sunny", scores.getHighScoreName(1, 0));
        Emulator.paint(scores);
        // Four blinking faces beside the footer title
        BlinkSprite[] faces = (BlinkSprite[]) Emulator.value(scores, "animate_face");
        assertEquals(4, faces.length);
        for (int i = 0; i < faces.length; i++) {
            assertTrue(faces[i].kind >= 1 && faces[i].kind <= 8);
        }
        // The faces are laid out left to right across the footer.
        assertTrue(faces[0].targetX < faces[3].targetX);

        // LEFT from the first table wraps to the last, RIGHT from the last back to the first.
        Emulator.press(scores, Canvas.LEFT);
        // LEFT from table 1 wraps to 7, so the tables run from 1 to 7, and the last of them is the
        // endless one.
        assertEquals(7, scores.selectedTable);
        assertEquals(InputHandler.ENDLESS_TITLE, LevelState.getTitleAt(scores.selectedTable));
        Emulator.press(scores, Canvas.RIGHT);
        assertEquals(1, scores.selectedTable);
        // KEY_NUM6 works like RIGHT and KEY_NUM4 like LEFT, each moving one table per press.
        for (int i = 2; i <= 7; i++) {
            scores.keyPressed(Canvas.KEY_NUM6);
            assertEquals(i, scores.selectedTable);
        }
        scores.keyPressed(Canvas.KEY_NUM4);
        assertEquals(6, scores.selectedTable);
        back(scores);
    }

    @Test
    public void scoreIsRankedShiftedAndKeptInTheStore() throws Exception {
        HighScoreTable scores = Emulator.start().scores;
        // The table has to be chosen before resetScore and addScore, which act on currentTable.
        scores.currentTable = 2;
        scores.resetScore();
        scores.addScore(35);
        assertTrue(scores.canSubmit());
        // A score of 35 ranks at index 2 of table 2. The entry that was there, Dizzy, moves down
        // to index 3, and the lower entries shift with it, so index 4 now holds 20.
        assertEquals(2, scores.submitScore("Ann"));
        // Submitted once only
        assertFalse(scores.canSubmit());
        // The store is closed before a second table opens the same store name.
        scores.close();

        // A fresh table on the "scores" store with 7 tables reads back the shifted rows and the
        // last player name. Table 1 stays as it was.
        HighScoreTable reopened = new HighScoreTable("scores", 7);
        assertEquals(35, reopened.getHighScore(2, 2));
        assertEquals("Ann", reopened.getHighScoreName(2, 2));
        assertEquals("Dizzy", reopened.getHighScoreName(2, 3));
        assertEquals(20, reopened.getHighScore(2, 4));
        assertEquals("Ann", reopened.getPlayerName());
        assertEquals(30, reopened.getHighScore(1, 2));
    }

    @Test
    public void poemsSwitchScrollAndMoveTheFigure() {
        Emulator.choose(5);
        Emulator.waitFor(() -> current() instanceof PoemScreen);
        PoemScreen poems = (PoemScreen) current();
        Emulator.paint(poems);

        // The figure falls from above the screen and comes to rest on the separator.
        int rest = 46 - PoemScreen.H_SNOOD;
        Emulator.waitFor(() -> Emulator.field(poems, "snoodY") == rest
                && Emulator.field(poems, "snoodVelocity") == 0);
        poems.keyPressed(Canvas.KEY_NUM3);
        // KEY_NUM3 gives the resting figure an upward velocity of -5.
        assertEquals(-5, Emulator.field(poems, "snoodVelocity"));
        poems.keyReleased(Canvas.KEY_NUM3);

        Emulator.press(poems, Canvas.LEFT);
        // LEFT from poem 0 wraps to the last poem, and two RIGHTs then go last, 0, 1.
        assertEquals(PoemScreen.names.length - 1, Emulator.field(poems, "poemIndex"));
        Emulator.press(poems, Canvas.RIGHT);
        Emulator.press(poems, Canvas.RIGHT);
        assertEquals(1, Emulator.field(poems, "poemIndex"));

        // The second poem is longer than the screen: DOWN scrolls it up to its end, UP back.
        int top = Emulator.field(poems, "poemScrollY");
        int bottom = Emulator.field(poems, "scrollBottomLimit");
        // Scrolling goes toward smaller values, so the end limit lies below the starting offset.
        assertTrue(bottom < top);
        // UP at the top leaves the offset unchanged.
        Emulator.press(poems, Canvas.UP);
        assertEquals(top, Emulator.field(poems, "poemScrollY"));
        // DOWN is held, with no release, until the offset reaches the end limit.
        poems.keyPressed(poems.getKeyCode(Canvas.DOWN));
        Emulator.waitFor(() -> Emulator.field(poems, "poemScrollY") <= bottom);
        poems.keyReleased(poems.getKeyCode(Canvas.DOWN));
        Emulator.press(poems, Canvas.UP);
        assertTrue(Emulator.field(poems, "poemScrollY") > bottom);
        back(poems);
    }

    @Test
    public void helpScrollsWithKeysAndAutoscroll() {
        Emulator.choose(6);
        Emulator.waitFor(() -> current() instanceof ScrollableText);
        ScrollableText help = (ScrollableText) current();
        assertEquals("Help", help.title);
        assertTrue(help.bordered && help.hasScrollBar);
        assertTrue(help.getTotalHeight() > help.contentHeight);
        // Help starts at offset -1, and each step moves by scrollStep.
        assertEquals(-1, help.scrollOffset);

        Emulator.press(help, Canvas.DOWN);
        assertEquals(-1 + help.scrollStep, help.scrollOffset);
        help.keyPressed(Canvas.KEY_NUM8);
        assertEquals(-1 + 2 * help.scrollStep, help.scrollOffset);
        // KEY_NUM2 scrolls back one step, from -1 + 2·step to -1 + step.
        help.keyPressed(Canvas.KEY_NUM2);
        help.keyReleased(Canvas.KEY_NUM2);
        assertEquals(-1 + help.scrollStep, help.scrollOffset);

        // KEY_NUM1 toggles autoscroll, which keeps raising the offset until it is pressed again.
        help.keyPressed(Canvas.KEY_NUM1);
        assertTrue(help.autoScroll);
        int offset = help.scrollOffset;
        Emulator.waitFor(() -> help.scrollOffset > offset);
        help.keyPressed(Canvas.KEY_NUM1);
        assertFalse(help.autoScroll);
        back(help);
    }

    @Test
    public void aboutScrollsToItsEndAndReturnsToTheMenu() {
        Emulator.choose(7);
        Emulator.waitFor(() -> current() instanceof ScrollableText);
        ScrollableText about = (ScrollableText) current();
        // About scrolls by itself and leaves for the menu once its end is reached.
        assertTrue(about.autoScroll && about.notifiesEnd);
        // Run the text's frames without waiting out the 100 ms pace.
        while (current() == about) {
            // Resetting lastKeyTime lets each updateFrame call advance at once.
            about.lastKeyTime = 0;
            about.updateFrame();
        }
        assertTrue(current() instanceof MenuScreen);
        assertTrue(about.scrollOffset >= about.maxScrollOffset);

        // Back leaves it too.
        Emulator.choose(7);
        // Waits only until the menu is no longer shown, then leaves with Back.
        Emulator.waitFor(() -> current() != GameCanvas.inputHandler.menu);
        back(current());
    }

    @Test
    public void scrollStopsAtBothEnds() {
        Emulator.start();
        ScrollableText text = new ScrollableText("Bounds");
        text.append("one\ntwo\nthree\nfour\nfive\nsix\nseven\neight\nnine\nten\neleven\ntwelve\n"
                + "thirteen\nfourteen\nfifteen");
        // The largest offset is the text height minus the content height less 2.
        int max = text.getTotalHeight() - (text.contentHeight - 2);
        // KEY_NUM2 at the top keeps the offset at -1.
        text.keyPressed(Canvas.KEY_NUM2);
        assertEquals(-1, text.scrollOffset);
        // Twenty steps are more than enough, so the offset stops exactly at max.
        for (int i = 0; i < 20; i++) {
            text.keyPressed(Canvas.KEY_NUM8);
        }
        assertEquals(max, text.scrollOffset);
    }

    @Test
    public void wrapTextBreaksAtSpacesAndMakeTextSplitsLines() {
        Emulator.start();
        javax.microedition.lcdui.Font font = GameCanvas.fontSmallPlain;
        int width = font.stringWidth("alpha beta");
        // The width fits "alpha beta" but not the space and "gamma", so the break falls at that
        // space.
        assertEquals("alpha beta\ngamma", ScrollableText.wrapText("alpha beta gamma", width, font));
        assertEquals("short", ScrollableText.wrapText("short", width, font));
        // A word wider than the line is cut before the character that does not fit.
        String cut = ScrollableText.wrapText("abcdefghijklmnopqrstuvwxyz", font.stringWidth("abcdefgh"), font);
        assertTrue(cut.startsWith("abcdefgh\n"));
        // Removing the breaks gives back the whole word, so the cut loses no characters.
        assertEquals("abcdefghijklmnopqrstuvwxyz", cut.replace("\n", ""));

        String[] lines = ScrollableText.makeText("a\n\nb\n");
        // Empty lines are kept, including the one after the trailing newline, which gives 4
        // entries.
        assertArrayEquals(new String[] { "a", "", "b", "" }, lines);
    }
}
