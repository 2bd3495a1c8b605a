/*
 * Routes soft keys, menu choices and the end of a game to the screens, and holds the texts they
 * show. The constructor fills static texts of other classes, then builds the score table, the save
 * store, the play screen and the menu once; later calls only change which of these is current. A
 * menu choice arrives through menuChosen, a soft key through handleKey and then commandAction, and
 * a finished game through gameOver, then a name box, then the score table. Each level start writes
 * level, mode and score through saveProgress, and Continue reads them back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

//-----------------------------------------------------------------------------
// InputHandler
//-----------------------------------------------------------------------------
/**
 Soft keys, screen changes and the texts of the game.
*/

public final class InputHandler implements CommandListener {

    /** Drawn by Gauge.paintBar: the level's short title while playing. */
    public static String statusText = "";

    /** Level labels */
    public static final String LEVEL_LONG = "Level";
    /**
     * Short labels for the status line: the tests expect endless levels to read LEVEL_SHORT, a
     * space and the number, and puzzle rounds PUZZLE_SHORT and the round.
     */
    public static final String LEVEL_SHORT = "Lv";
    public static final String PUZZLE_LONG = "Puzzle";
    public static final String PUZZLE_SHORT = "Pz";
    public static final String ENDLESS_TITLE = "Endless";
    public static final String GAME_OVER = "Game over";

    /** Menu choices; Continue is offered only when a level has been saved. */
    static final String[] MENU = { "Continue", "New game", "Endless", "Puzzle",
                                   "High scores", "Poems", "Help", "About", "Exit" };

    /**
     * Shown by menu choice 6 as one appended block; the blank lines split it into a section per
     * screen.
     */
    static final String HELP =
        "Soft keys: F1 runs the command shown on the right, F2 the one on the left.\n\n"
        + "Menu\nUp/Down or 2/8 move, Fire or 5 chooses.\n\n"
        + "Game\nLeft/Right or 4/6 turn the gun, Fire, Up, 5 or 2 shoot. "
        + "Three or more faces of one kind that touch are removed, and faces that no longer "
        + "hang from the top fall. A shot with no match fills the gauge, and a full gauge "
        + "lowers the ceiling. Clear the field before the time runs out or a face reaches "
        + "the floor. When the game is over, Fire goes on.\n\n"
        + "High scores\nLeft/Right or 4/6 show the other tables.\n\n"
        + "Poems\nLeft/Right switch poems, Up/Down scroll, 3 and 5 push or flip the figure.\n\n"
        + "Help\nUp/Down or 2/8 scroll, 1 turns autoscroll on and off.\n\n"
        + "About\nThe text scrolls by itself.\n\n"
        + "Back returns to the menu.";

    /**
     * Passed through ScrollableText.makeText for the auto scrolling About screen rather than
     * appended like HELP.
     */
    static final String ABOUT =
        "Faces\n\nShoot faces into the field.\nThree of a kind that touch\nare removed, and what no\n"
        + "longer hangs from the top\nfalls away.\n\nClear every field before\nthe ceiling comes down"
        + "\nand the time runs out.\n\nHave fun!";

    /**
     * Needed only by menu choice 8, to destroy the MIDlet and notify the system.
     */
    private final FacesMIDlet midlet;

    /**
     * Also a screen of its own, with the Back command added in the constructor.
     */
    HighScoreTable scores;
    /**
     * Its isReady decides whether Continue is offered, and choice 0 reads level, mode and score
     * from it.
     */
    SaveData save;
    /**
     * The one play screen, reused for every level and every game.
     */
    Faces faces;
    MenuScreen menu;
    /**
     * Made anew at each game over whose score can be submitted; commandAction reads its text when
     * OK arrives.
     */
    TextBox nameBox;

    /**
     * Back is added to the score, poem, help and about screens here and to the play screen by
     * Faces; commandAction treats every command other than OK as Back.
     */
    final Command back = new Command("Back", Command.BACK, 1);
    final Command ok = new Command("OK", Command.OK, 1);

    public InputHandler(FacesMIDlet inMidlet) throws Exception {
        midlet = inMidlet;

        // Level titles by level number from 1: the tests see "Start" on level 1 and "Easy" on
        // level 2.
        LevelState.title_level = new String[] { "Start", "Easy", "Tricky", "Hard", "Final" };
        HighScoreTable.defaultName = "Player";
        HighScoreTable.DefaultNames = new String[] { "Sunny", "Grumpy", "Dizzy", "Sleepy", "Jolly" };
        HighScoreTable.title = "High scores";
        PoemScreen.names = new String[] { "Sunny", "Grumpy", "Dizzy" };
        PoemScreen.poems = new String[] {
            "Sunny sits upon the top\nand smiles at all the rain.\nSend two more sunny friends up\n"
            + "and down she goes again.",

            "Grumpy hangs below the roof\nand frowns at all who pass.\n"
            + "He does not like the yellows,\nhe will not share his glass.\n\n"
            + "He grumbles when the gauge fills,\nhe mutters when it's red,\n"
            + "he sulks when the ceiling drops\na little on his head.\n\n"
            + "But send him two grumpy friends\nand watch his frown turn round:\n"
            + "the three of them let go at once\nand tumble to the ground.\n\n"
            + "And there, in the fallen crowd,\nhe lies at last in peace,\n"
            + "and laughs the way grumpy faces\nlaugh when frowns release.",

            "Dizzy bounces off the wall,\nthen bounces off the other,\n"
            + "she never lands where she was aimed\nand blames it on her brother."
        };

        // Tables are numbered from 1, the same numbers gameOver picks: a level number in normal
        // mode, 6 for puzzle, 7 for endless.
        scores = new HighScoreTable("scores", LevelState.getMaxTitleIndex());
        scores.addCommand(back);
        // If the save store cannot open, the score store already opened is closed before the
        // exception leaves; FacesMIDlet then turns it into a failed start.
        try { save = new SaveData("save"); }
        catch( Exception e ) { scores.close(); throw e; }
        // The play screen loads its images in its constructor, and the score table receives it
        // through createFaces.
        faces = new Faces();
        scores.createFaces(faces);
        menu = new MenuScreen();
    }

    /** Run the soft key's command, or switch the high score table.
        Returns true if the key was used. */
    public boolean handleKey(int keyCode, GameCanvas canvas) {
        // The two soft keys run the canvas's first and second command when it has one.
        Command command = null;
        if( GameCanvas.isSoftKey(keyCode, true) ) { command = canvas.getCommand(1); }
        else if( GameCanvas.isSoftKey(keyCode, false) ) { command = canvas.getCommand(2); }
        if( command != null ) {
            commandAction(command, canvas);
            return true;
        }
        // On any screen but the score table, a key that is not a soft key is left unused.
        if( canvas != scores ) { return false; }

        int action = 0;
        try { action = canvas.getGameAction(keyCode); } catch( Exception e ) {}
        // Tables run from 1 to count and wrap: with 7 tables, Left from 1 gives (1 + 7 - 2) % 7 +
        // 1 = 7, and Right from 7 gives 7 % 7 + 1 = 1.
        int count = scores.getTableCount();
        if( action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4 ) {
            scores.selectedTable = (scores.selectedTable + count - 2) % count + 1;
        }
        else if( action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6 ) {
            scores.selectedTable = scores.selectedTable % count + 1;
        }
        else { return false; }
        // The face layout follows the newly selected table.
        scores.layoutFaces(scores.selectedTable);
        return true;
    }

    /** An auto scrolling text has run to its end. */
    public void onTextEnd() {
        showMenu();
    }

    public void commandAction(Command command, Displayable displayable) {
        // OK is only on the name box; a failed submit is printed, and the current table is still
        // shown with its last entry highlighted.
        if( command == ok ) {
            try { scores.submitScore(nameBox.getString()); }
            catch( Exception e ) { e.printStackTrace(); }
            showTable(scores.currentTable, true);
        }
        else {
            // Back from any screen lands on the menu.
            showMenu();
        }
    }

    void showMenu() {
        // Without a ready save the menu starts at New game, leaving Continue out; MenuScreen adds
        // this offset back, so menuChosen receives an index into MENU.
        menu.setChoices(MENU, save.isReady() ? 0 : 1);
        menu.start();
    }

    /** Carry out MENU[choice]. */
    void menuChosen(int choice) {
        switch( choice ) {
            case 0:
                // Continue restores level, mode and score from the store; the score is reset first
                // so that addScore leaves exactly the saved value.
                LevelState.setLevelAndMode(save.counter, save.mode);
                scores.resetScore();
                scores.addScore(save.score);
                faces.start();
                break;
            case 1: case 2: case 3: // normal, endless and puzzle mode
                // New game, Endless and Puzzle become modes 0, 1 and 2, each from level 1 with a
                // score reset.
                LevelState.setLevelAndMode(1, choice - 1);
                scores.resetScore();
                faces.start();
                break;
            // High scores open on table 1 with no highlight.
            case 4:
                showTable(1, false);
                break;
            case 5:
                // If the poem images fail to load, the menu stays current.
                try { PoemScreen.loadImages(); }
                catch( Exception e ) { e.printStackTrace(); return; }
                PoemScreen poems = new PoemScreen();
                poems.addCommand(back);
                poems.start();
                break;
            case 6:
                ScrollableText help = new ScrollableText(MENU[6]);
                help.append(HELP);
                help.addCommand(back);
                help.start();
                break;
            case 7:
                ScrollableText about = ScrollableText.createAutoScroll(MENU[7], ScrollableText.makeText(ABOUT));
                about.addCommand(back);
                about.start();
                break;
            case 8:
                // destroyApp closes both stores before the MIDlet reports itself destroyed.
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                break;
        }
    }

    /** Store the level that starts, for Continue. */
    void saveProgress() {
        // Called by Faces at each level start, so Continue resumes at the start of that level with
        // the score reached before it.
        save.score = scores.getScore();
        save.counter = LevelState.getLevel();
        save.mode = LevelState.getMode();
        // A failed write is only printed; play goes on.
        try { save.save(); }
        catch( Exception e ) { e.printStackTrace(); }
    }

    /** The game is over: ask for a name if the score fits the mode's table, then show the table. */
    void gameOver() {
        // A game over on normal level 3 submits to table 3, while puzzle and endless share fixed
        // tables 6 and 7.
        if( LevelState.isNormalMode() ) { scores.currentTable = LevelState.getLevel(); }
        else { scores.currentTable = LevelState.isPuzzleMode() ? 6 : 7; }

        // A score that does not fit shows its table unhighlighted, and no name is asked.
        if( ! scores.canSubmit() ) {
            showTable(scores.currentTable, false);
            return;
        }
        // Prefilled with the player's name and limited to the table's name length; OK comes back
        // through commandAction.
        nameBox = new TextBox("Name", scores.getPlayerName(), scores.getNameLength(), TextField.ANY);
        nameBox.addCommand(ok);
        nameBox.setCommandListener(this);
        GameCanvas.display.setCurrent(nameBox);
    }

    void showTable(int tableId, boolean highlightLast) {
        scores.selectedTable = tableId;
        scores.highlight = highlightLast;
        scores.start();
    }

    /**
     * Reached from destroyApp, both from the Exit choice and when the system destroys the MIDlet.
     */
    void close() {
        scores.close();
        save.close();
    }
}
