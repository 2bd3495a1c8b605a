/*
 * End-to-end tests of the play screen, run through the headless emulator and sharing one started
 * MIDlet and its statics across tests. A game starts by pressing keys on the menu; the field is
 * then either played with real key presses and frames, or set up directly through board and land,
 * which skip aiming and flight. Direct changes hold the Faces lock, since its frame and key
 * methods are synchronized on it, so no frame runs in the middle of a setup.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    /** Start MENU[choice] and wait for the game screen. */
    private static Faces play(int choice) {
        // Emulator.choose presses Down from the first item offered, so choice is an index into
        // MENU whether or not Continue is shown.
        Emulator.choose(choice);
        Faces faces = GameCanvas.inputHandler.faces;
        Emulator.waitFor(() -> GameCanvas.display.getCurrent() == faces);
        return faces;
    }

    /** Wait for the condition, read between two frames of the game. */
    private static void await(Faces faces, java.util.function.BooleanSupplier condition) {
        // The check runs under the Faces lock, so it sees state between two updateFrame calls and
        // never halfway through one.
        Emulator.waitFor(() -> {
            synchronized (faces) {
                return condition.getAsBoolean();
            }
        });
    }

    /** Wait until the shot has landed. */
    private static void awaitLanding(Faces faces) {
        await(faces, () -> !faces.flying);
    }

    private static int count(Faces faces) {
        int n = 0;
        for (int i = 0; i < 100; i++) {
            if (faces.grid_node[i].kind > 0) {
                n++;
            }
        }
        return n;
    }

    /** Empty the field, then put each (col, row, kind) triple of cells into it. */
    private static void board(Faces faces, int[] cells) {
        // Clearing active as well stops faces still falling from an earlier shot from being
        // advanced or drawn.
        for (int i = 0; i < 100; i++) {
            faces.grid_node[i].kind = 0;
            faces.grid_node[i].active = false;
        }
        for (int i = 0; i < cells.length; i += 3) {
            faces.grid_node[faces.cellIndex(cells[i], cells[i + 1])].kind = cells[i + 2];
        }
    }

    /** Land a face of the kind at the cell, as the flying face does. */
    private static void land(Faces faces, int col, int row, int kind) {
        // Setting the shooter's fields directly skips init, so the face lands at exactly this cell
        // even where canStick would not hold it.
        faces.shooter.col = col;
        faces.shooter.row = row;
        faces.shooter.kind = kind;
        faces.land();
    }

    private static int kindAt(Faces faces, int col, int row) {
        return faces.grid_node[faces.cellIndex(col, row)].kind;
    }

    @Test
    public void newGameTurnsTheGunShootsAndClearsTheLevel() throws Exception {
        Faces faces = play(1);
        // Level 1 of normal mode starts with 10 faces; the gauge capacity, shot speed and seconds
        // all come from LevelState.
        assertTrue(LevelState.isNormalMode());
        assertEquals(1, LevelState.getLevel());
        assertEquals("Start", InputHandler.statusText);
        assertEquals(10, count(faces));
        assertEquals(LevelState.getMoveLimit(), faces.gauge.capacity);
        assertEquals(LevelState.getSpeed(), faces.shooter.speed);
        assertEquals(LevelState.getTimeLimit(), faces.secondsShown);
        // With the gun still for a second, a face of the field blinks.
        await(faces, () -> faces.blink.visible);
        // blink.x and blink.y are the column and row given to blink.show, so the blinking face
        // must match that cell's kind.
        assertEquals(faces.blink.kind, kindAt(faces, faces.blink.x, faces.blink.y));
        // savedCol is read only after a paint, here and again after the turn, so both values come
        // from drawn frames.
        Emulator.paint(faces);
        int aimCol = faces.shooter.savedCol;

        // LEFT turns the gun in 5-degree steps while held, and the aim marker follows.
        int left = faces.getKeyCode(Canvas.LEFT);
        // Left raises the angle; holding until it reaches at least 110 lets several 5-degree steps
        // pass, and the release stops aiming.
        faces.keyPressed(left);
        Emulator.waitFor(() -> faces.gun.getAngle() >= 110);
        faces.keyReleased(left);
        int angle = faces.gun.getAngle();
        assertEquals(0, angle % 5);
        // 150 ms later, with no key held, the angle must not have moved.
        Thread.sleep(150);
        assertEquals(angle, faces.gun.getAngle());
        Emulator.paint(faces);
        // A larger angle aims further left, so the marked column drops.
        assertTrue(faces.shooter.savedCol < aimCol);

        // The shot sticks below the row of its own kind and takes all eleven faces away.
        Emulator.press(faces, Canvas.FIRE);
        // flying is set inside the key handler, before any frame runs.
        assertTrue(faces.flying);
        awaitLanding(faces);
        // Eleven faces at 10 points each give 110, the field is empty, and level 2, "Easy", starts
        // with 20 faces.
        assertEquals(2, LevelState.getLevel());
        assertEquals(110, GameCanvas.inputHandler.scores.getScore());
        assertEquals("Easy", InputHandler.statusText);
        assertEquals(20, count(faces));
    }

    @Test
    public void endlessModeCountsTheLevelUp() {
        Faces faces = play(2);
        assertTrue(LevelState.isEndlessMode());
        // Endless levels start with 60 faces, and clearing one leads to the next with 60 again.
        assertEquals(InputHandler.LEVEL_SHORT + " 1", InputHandler.statusText);
        assertEquals(60, count(faces));
        // Key 5 fires directly, with no game action mapping needed.
        faces.keyPressed(Canvas.KEY_NUM5);
        awaitLanding(faces);
        assertEquals(2, LevelState.getLevel());
        assertEquals(InputHandler.LEVEL_SHORT + " 2", InputHandler.statusText);
        assertEquals(60, count(faces));
    }

    @Test
    public void puzzleRoundsAreTheirMasks() {
        Faces faces = play(3);
        // Each round's field must equal its mask, cell for cell, before the board is replaced.
        for (int round = 1; round <= 2; round++) {
            assertEquals(round, LevelState.getLevel());
            assertEquals(InputHandler.PUZZLE_SHORT + " " + round, InputHandler.statusText);
            for (int i = 0; i < 100; i++) {
                assertEquals(LevelState.getPuzzleCell(i % 10, i / 10), faces.grid_node[i].kind);
            }
            // Leave two faces at the top, and shoot the third straight up between them.
            synchronized (faces) {
                // Two kind-3 faces at (4,0) and (5,0); a third of kind 3 makes a group of three,
                // which empties the field and starts the next round.
                board(faces, new int[] { 4, 0, 3, 5, 0, 3 });
                faces.shooter.initWithKind(3);
            }
            faces.keyPressed(faces.getKeyCode(Canvas.UP));
            faces.keyReleased(faces.getKeyCode(Canvas.UP));
            awaitLanding(faces);
        }
        // Clearing round 2 leads to round 3.
        assertEquals(3, LevelState.getLevel());
    }

    @Test
    public void gameOverAsksForANameAndShowsTheTable() {
        Faces faces = play(1);
        InputHandler input = GameCanvas.inputHandler;
        // Adding 45 gives a score that fits the table, so a name is asked.
        input.scores.addScore(45);
        synchronized (faces) {
            // A zero time limit ends the game on the next frame: (0 - elapsed + 999) / 1000 is 0
            // for any elapsed from 0 to 999 ms.
            faces.clock.start(0);
        }
        await(faces, () -> faces.displayMode == 0);
        assertEquals(InputHandler.GAME_OVER, InputHandler.statusText);
        // Every face of the field is drawn as kind 8 now.
        await(faces, () -> !faces.backBuffer.isDirty());
        // The centre of cell (3,0), 5 pixels in, is compared with the centre of kind 8's plain
        // cell in the face sheet; alpha is masked off.
        int x = faces.cellX(3, 0) + 5;
        int[] pixel = new int[1];
        faces.backBuffer.buffer.getRGB(pixel, 0, 1, x, faces.cellY(0) + 5, 1, 1);
        int[] kind8 = new int[1];
        faces.faceImage.getRGB(kind8, 0, 1, 7 * 11 + 5, 5, 1, 1);
        assertEquals(kind8[0] & 0xffffff, pixel[0] & 0xffffff);

        // After game over, Fire hands over to the input handler's gameOver.
        Emulator.press(faces, Canvas.FIRE);
        Emulator.waitFor(() -> GameCanvas.display.getCurrent() == input.nameBox);
        input.nameBox.setString("Zoe");
        // OK is sent directly, as its soft key would.
        input.commandAction(input.ok, input.nameBox);
        Emulator.waitFor(() -> GameCanvas.display.getCurrent() == input.scores);
        // Normal level 1 submits to table 1, which is shown with the new entry highlighted.
        assertEquals(1, input.scores.selectedTable);
        assertTrue(input.scores.highlight);
        assertEquals(1, input.scores.getLastPosition(1));
        assertEquals("Zoe", input.scores.getHighScoreName(1, 1));

        // In puzzle mode a score of 0 does not fit: the puzzle table comes straight away.
        Faces puzzle = play(3);
        synchronized (puzzle) {
            puzzle.clock.start(0);
        }
        await(puzzle, () -> puzzle.displayMode == 0);
        puzzle.keyPressed(Canvas.KEY_NUM5);
        Emulator.waitFor(() -> GameCanvas.display.getCurrent() == input.scores);
        // Puzzle mode always uses table 6.
        assertEquals(6, input.scores.selectedTable);
        assertEquals(InputHandler.PUZZLE_LONG, LevelState.getTitleAt(6));
        assertFalse(input.scores.highlight);
    }

    @Test
    public void continueStartsTheSavedLevelWithItsScore() throws Exception {
        Faces faces = play(2);
        // Key 2 also shoots; landing clears the field, and newLevel saves level 2 with the score.
        faces.keyPressed(Canvas.KEY_NUM2);
        awaitLanding(faces);
        assertEquals(2, LevelState.getLevel());
        long score = GameCanvas.inputHandler.scores.getScore();
        assertTrue(score > 0);

        // The saved level outlives the store being closed, as when the emulator is closed.
        InputHandler input = GameCanvas.inputHandler;
        // Reopening the store must read the saved record back.
        input.save.close();
        input.save = new SaveData("save");
        assertTrue(input.save.isReady());
        // Level, mode and score are changed so that only a real restore by Continue can pass the
        // checks below.
        LevelState.setLevelAndMode(4, 0);
        input.scores.resetScore();

        // With a ready save, Continue is offered at index 0.
        Emulator.choose(0);
        Emulator.waitFor(() -> GameCanvas.display.getCurrent() == faces);
        assertTrue(LevelState.isEndlessMode());
        assertEquals(2, LevelState.getLevel());
        assertEquals(score, input.scores.getScore());
    }

    @Test
    public void backLeavesTheGame() {
        Faces faces = play(1);
        Emulator.paint(faces);
        // Key code -6 is expected to be taken as a soft key whose command, Back, returns to the
        // menu.
        faces.keyPressed(-6);
        Emulator.waitFor(() -> GameCanvas.display.getCurrent() instanceof MenuScreen);
    }

    @Test
    public void groupOfThreeIsRemovedAndPairIsKept() {
        Faces faces = play(1);
        long score = GameCanvas.inputHandler.scores.getScore();
        synchronized (faces) {
            // Kind 1 at (0,0) and (1,0), kind 2 at (9,0), kind 3 at (7,0); landing kind 1 at (2,0)
            // makes a row of three.
            board(faces, new int[] { 0, 0, 1, 1, 0, 1, 9, 0, 2, 7, 0, 3 });
            land(faces, 2, 0, 1);
            assertEquals(0, kindAt(faces, 0, 0) + kindAt(faces, 1, 0) + kindAt(faces, 2, 0));
            // Removed faces start falling, so their nodes turn active.
            assertTrue(faces.grid_node[0].active);
            assertEquals(score + 30, GameCanvas.inputHandler.scores.getScore());
            // After the match the gauge reads 0.
            assertEquals(0, faces.gauge.fill);

            // The preview face is loaded next.
            int next = faces.nextKind;
            // (8,0) touches (7,0) of kind 3 and (9,0) of kind 2, a group of only two, so both stay
            // and the gauge fills by one.
            land(faces, 8, 0, 3);
            // After the landing, the preview face becomes the loaded one.
            assertEquals(next, faces.shooter.getKind());
            assertEquals(3, kindAt(faces, 8, 0));
            assertEquals(3, kindAt(faces, 7, 0));
            assertEquals(1, faces.gauge.fill);
        }
    }

    @Test
    public void facesNoLongerJoinedToTheTopFall() {
        Faces faces = play(1);
        synchronized (faces) {
            // (1,1) hangs from (1,0) and (2,0); (1,2) hangs from (1,1); (8,1) from (9,0).
            board(faces, new int[] { 0, 0, 1, 1, 0, 1, 1, 1, 2, 1, 2, 3, 9, 0, 2, 8, 1, 4 });
            land(faces, 2, 0, 1);
            // Row 1 is odd, so (1,1) hangs only from (1,0) and (2,0), both removed; (1,2) on even
            // row 2 hangs from (0,1) and (1,1); (8,1) still has (9,0).
            assertEquals(0, kindAt(faces, 1, 1) + kindAt(faces, 1, 2));
            // A face that falls this way also gets a falling sprite.
            assertTrue(faces.grid_node[faces.cellIndex(1, 2)].active);
            assertEquals(4, kindAt(faces, 8, 1));
            // Only (9,0) and (8,1) remain.
            assertEquals(2, count(faces));
        }
    }

    @Test
    public void fullGaugeLowersTheCeilingOneRow() {
        Faces faces = play(1);
        synchronized (faces) {
            board(faces, new int[] { 0, 0, 1 });
            // With a capacity of 2, the second shot that matches nothing fills the gauge.
            faces.gauge.reset(2);
            // cellY moves every row down 11 pixels per completed gauge row, so row 0 goes from 32
            // to 43.
            assertEquals(32, faces.cellY(0));
            land(faces, 5, 0, 2);
            assertEquals(0, faces.gauge.getCompleted());
            land(faces, 7, 0, 3);
            assertEquals(1, faces.gauge.getCompleted());
            assertEquals(43, faces.cellY(0));
            assertEquals(32 + 4 * 11, faces.cellY(3));
            // The faces stay at row 0, far above floor row 8, so the game goes on.
            assertEquals(1, faces.displayMode);
            // The full redraw keeps the score and seconds in the strip above the gauge.
            int[] strip = new int[120 * 15];
            faces.backBuffer.buffer.getRGB(strip, 0, 120, 0, 0, 120, 15);
            boolean text = false;
            for (int i = 0; i < strip.length; i++) {
                // A black pixel can only come from the status text, which paintStatus draws in
                // black.
                text |= (strip[i] & 0xffffff) == 0;
            }
            assertTrue(text);
        }
    }

    @Test
    public void faceOnTheFloorRowEndsTheGame() {
        Faces faces = play(1);
        synchronized (faces) {
            board(faces, new int[] { 0, 0, 1 });
            // With one completed row the floor check is row >= 9 - 1, so row 7 passes and row 8
            // ends the game.
            faces.gauge.completed = 1;
            land(faces, 5, 7, 2);
            assertEquals(1, faces.displayMode);
            land(faces, 5, 8, 3);
            assertEquals(0, faces.displayMode);
        }
    }

    @Test
    public void cellGeometryOnEvenAndOddRows() {
        Faces faces = play(1);
        synchronized (faces) {
            board(faces, new int[] { 4, 2, 1 });
            // Cells are 11 pixels wide from x = 3, and odd rows are shifted 5 to the right.
            assertEquals(3 + 4 * 11, faces.cellX(4, 2));
            assertEquals(3 + 4 * 11 + 5, faces.cellX(4, 3));
            for (int row = 2; row <= 3; row++) {
                // A cell's centre, 5 pixels in, maps back to the same column and row.
                assertEquals(4, faces.colAt(faces.cellX(4, row) + 5, row));
                assertEquals(row, faces.rowAt(faces.cellY(row) + 5));
            }
            // Neighbours of (4,2) on even row 2: (3,1),(4,1) above, (3,3),(4,3) below.
            assertTrue(faces.canStick(3, 1) && faces.canStick(4, 1));
            assertTrue(faces.canStick(3, 3) && faces.canStick(4, 3));
            // The cells left and right in the same row touch (4,2); (5,1) and (5,3) are not above
            // or below it on an even row, and (6,2) is two cells away.
            assertTrue(faces.canStick(3, 2) && faces.canStick(5, 2));
            assertFalse(faces.canStick(5, 1) || faces.canStick(5, 3) || faces.canStick(6, 2));
            // Row 0 always holds, even with no neighbour.
            assertTrue(faces.canStick(9, 0));
            // On odd row 3, (4,3) touches (4,2) and (5,2) above it.
            board(faces, new int[] { 4, 3, 1 });
            assertTrue(faces.canStick(4, 2) && faces.canStick(5, 2));
            // On an odd row the cells above are col and col + 1, so (3,2) does not touch (4,3).
            assertFalse(faces.canStick(3, 2));
        }
    }

    @Test
    public void nextLevelInEachMode() {
        // Normal mode stays at level 5 after advancing, puzzle wraps from round 10 back to 1, and
        // endless keeps counting from 12 to 13.
        LevelState.setLevelAndMode(5, 0);
        LevelState.advanceLevel();
        assertEquals(5, LevelState.getLevel());
        LevelState.setLevelAndMode(10, 2);
        LevelState.advanceLevel();
        assertEquals(1, LevelState.getLevel());
        LevelState.setLevelAndMode(12, 1);
        LevelState.advanceLevel();
        assertEquals(13, LevelState.getLevel());
    }
}
