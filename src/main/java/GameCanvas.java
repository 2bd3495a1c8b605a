import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
* Base game screen: viewport size, key handling, two soft key commands
* and the repaint loop.
*/
public class GameCanvas extends Canvas
{
    /** Screen dimensions, taken from the first canvas created */
    static int screenWidth;
    static int screenHeight;

    /** Fonts used on the canvas screens */
    static final Font fontSmallPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font fontSmallItalic = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    static final Font fontSmallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final Font fontMediumPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final Font fontMediumBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static final Font fontMediumItalic = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
    static final Font fontMediumBoldItalic = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
    static final Font fontMonospaceLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    static final Font fontMonospaceSmallBold = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /** Usable viewport area. */
    public int viewWidth;
    /** Usable viewport area. */
    public int viewHeight;

    /** Last key pressed, reset on release */
    protected int lastKey = 0;

    // Input callback
    public static Display display;
    public static InputHandler inputHandler;

    /** Repaint task, or null if stopped. */
    protected static RepaintTask loopTask = null;

    /** If true, the loop task repaints the canvas after each update */
    boolean autoRepaint = true;

    /** If true, the loop runs in its own thread; otherwise through Display.callSerially */
    boolean useThread = false;

    /** Currently set screen instance */
    static GameCanvas currentCanvas;

    /** Font for command labels */
    static Font commandFont = fontSmallPlain;

    // Right and left commands; priority decides the side
    Command rightCommand;
    Command leftCommand;

    static boolean skipNextRedraw = false;
    static boolean rightCommandVisible = false;
    static boolean leftCommandVisible = false;

    boolean drawCommandBar = true;

    /** Constructor to use default screen size as viewport if not yet set */
    public GameCanvas() {
        // Only the first canvas sets the size. Later canvases reuse it even if their own getWidth
        // differs.
        if (screenWidth <= 0) {
            screenWidth = getWidth();
        }
        if (screenHeight <= 0) {
            screenHeight = getHeight();
        }
        // Use full canvas (full dimensions)
        viewWidth = screenWidth;
        viewHeight = screenHeight;
    }

    /** Check soft key codes */
    final static boolean isSoftKey(int keyCode, boolean isRight) {
        if (isRight) {
            // Soft key codes differ between handsets, so each side accepts two codes.
            return (keyCode == -20 || keyCode == -6);
        } else {
            return (keyCode == -21 || keyCode == -7);
        }
    }

    /** Pass event either to registered input handler or to
     * handleKeyAction(). Subclasses override handleKeyAction() instead. **/
    protected void keyPressed(int keyCode) {
        // Pass event to registered input handler
        if (inputHandler != null && inputHandler.handleKey(keyCode, this)) {
            // A consumed key is not recorded, so updateFrame does not repeat it.
            lastKey = 0;
            return;
        }

        // Handle locally if permitted
        handleKeyAction(keyCode);
    }

    /** Any classes inheriting GameCanvas should override this method
     *  if they want to handle key presses locally (and they usually want) */
    protected void handleKeyAction(int keyCode) {
        lastKey = keyCode;
    }

    protected void keyReleased(int keyCode) {
        lastKey = 0;
    }

    /** Draw screen content; subclasses override this. */
    protected void paintContent(Graphics g) {
    }

    /** Paint background, screen content and command labels. */
    protected synchronized void paint(Graphics g_screen) {
        if (isLoopStopped())
            return; //blank screen

        // These shadow the fields, so painting always covers the full screen.
        int viewWidth = screenWidth;
        int viewHeight = screenHeight;

        // Save the incoming clip to restore it afterwards
        int clipX = g_screen.getClipX();
        int clipY = g_screen.getClipY();
        int clipWidth = g_screen.getClipWidth();
        int clipHeight = g_screen.getClipHeight();
        g_screen.setClip(0, 0, viewWidth, viewHeight);

        // When skipNextRedraw is set, one paint draws only the content over the previous frame,
        // without background or labels. The flag is cleared at the end.
        if (!skipNextRedraw) {
            // Clear background
            g_screen.setColor(0xFFFFFF);
            g_screen.fillRect(0, 0, viewWidth, viewHeight);
        }

        try {
            // Errors from paintContent are caught, so the clip is still restored and the flag
            // still reset.
            paintContent(g_screen);
        } catch (Exception e) {
            // Painting errors are ignored
        }
        if (!skipNextRedraw) {
            // Draw command labels at the bottom of the screen
            drawCommands(g_screen, rightCommand, leftCommand, drawCommandBar);
        }

        // Restore the saved clip
        g_screen.setClip(clipX, clipY, clipWidth, clipHeight);

        // If the loop was stopped, correct the canvas state
        if (isLoopStopped()) {
            if (display != null && display.getCurrent() != this) {
                display.setCurrent(display.getCurrent());
            }
        }
        skipNextRedraw = false;
    }

    /** Paint the standard commands at the bottom of the canvas. */
    public static void drawCommands(Graphics g, Command right, Command left, boolean drawCommandBar) {
        g.setFont(commandFont);
        int height = g.getFont().getHeight();
        int y = screenHeight - height;

        if (drawCommandBar) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, y, screenWidth, height);
        }

        g.setColor(0x000000);
        if (right != null) {
            g.drawString(right.getLabel(), screenWidth - 1, y, Graphics.RIGHT | Graphics.TOP);
            // The visible flags become true only once a label is painted. getCommand returns
            // nothing before that.
            rightCommandVisible = true;
        }

        if (left != null) {
            g.drawString(left.getLabel(), 1, y, Graphics.LEFT | Graphics.TOP);
            leftCommandVisible = true;
        }
    }

    /** Count the number of occurrences of a character in a string */
    public static int countChar(String s, char ch) {
        int n = 0;
        // For example, "a\nb\n" gives 2. s must not be null.
        for (int i = s.indexOf(ch, 0); i >= 0; i = s.indexOf(ch, i + 1)) {
            n++;
        }
        return n;
    }

    /** Draw multiline string */
    public static void drawString(Graphics g_screen, String label, int x, int textY, int anchor, int lineHeight) {
        // Center vertically
        if ((anchor & Graphics.VCENTER) != 0) {
            // MIDP text anchors do not accept VCENTER, so it becomes TOP and Y moves up by half
            // the block. Three lines of 12 px move it up 18 px.
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            textY -= (countChar(label, '\n') + 1) * lineHeight / 2;
        }
        int lastEol = 0;
        int eol = label.indexOf('\n', lastEol);
        while (eol >= 0) {
            // Draw all lines except last
            if (eol > lastEol) {
                // Empty lines are not drawn but still advance Y.
                g_screen.drawSubstring(label, lastEol, eol - lastEol, x,
                                       textY, anchor);
            }
            textY += lineHeight;
            lastEol = eol + 1;
            eol = label.indexOf('\n', lastEol);
        }
        // Draw last line
        int length = label.length();
        // A trailing newline leaves nothing to draw here.
        if (length > lastEol) {
            g_screen.drawSubstring(label, lastEol, length - lastEol, x,
                                   textY, anchor);
        }
    }

    /** Overridable game loop frame update - state processor */
    protected void updateFrame() {
    }

    /** Stop the game-loop task; if release is set, also drop it so a new one can start */
    protected static void stopLoop(boolean release) {
        // Setting stopped lets a running task exit at its next check. Without release the stopped
        // task stays in loopTask, so startLoop creates no new one until stopLoop(true) is called.
        if (loopTask != null) {
            // Stop current execution
            loopTask.stopped = true;
        }
        if (release) {
            loopTask = null;
        }
    }

    /** Stop and drop the game-loop task */
    public static void stopLoop() {
        stopLoop(true);
    }

    /** @return true if current loop task is not active */
    public boolean isLoopStopped() {
        // Return true if no task or if stop was requested
        return (loopTask == null || loopTask.stopped);
    }

    /** Reset key and command state */
    public void resetState() {
        lastKey = 0;
        skipNextRedraw = false;
        leftCommandVisible = false;
        rightCommandVisible = false;
    }

    /** Start the repaint loop if none is running. */
    protected void startLoop() {
        // Only one loop runs at a time, and a stopped but unreleased task blocks a restart.
        if (loopTask == null) {
            loopTask = new RepaintTask();
            if (useThread) {
                (new Thread(loopTask)).start();
            } else {
                // Without a display and without a thread, the task is created but never run.
                if (display != null) {
                    display.callSerially(loopTask);
                }
            }
        }
    }

    /** Activate this screen: reset state, show it and start the repaint loop. */
    public void activate() {
        // Ensure framework is at initial state
        resetState();

        // Set before startLoop, because the task always drives the current canvas.
        currentCanvas = this;

        if (display != null) {
            display.setCurrent(this);
        }

        // Start the game-loop (or reactivate if last one was stopped)
        startLoop();
    }

    /**
     * Start the screen - subclasses override this for their own setup.
     */
    public void start() {
        activate();
    }

    /**
     * Add a command
     */
    public void addCommand(Command nextCommand) {
        int commandPriority = nextCommand.getPriority();

        // Right (default) command
        if (commandPriority <= 1) {
            // Priority 0 or 1 goes to the right, anything higher to the left. A replaced command
            // is hidden from getCommand until it has been painted.
            rightCommandVisible = false;
            rightCommand = nextCommand;
            return;
        }

        // Left command
        leftCommandVisible = false;
        leftCommand = nextCommand;
    }

    /**
     * Remove the command with the given priority, or both for 0
     */
    public void clearCommands(int priority) {
        // Priority 0 clears both sides.
        if (priority == 1 || priority == 0) {
            rightCommand = null;
            rightCommandVisible = false;
        }
        if (priority == 2 || priority == 0) {
            leftCommand = null;
            leftCommandVisible = false;
        }
    }

    /**
     * Get command by priority.
     */
    public Command getCommand(int priority) {
        // Right (default) command
        if (priority <= 1 && rightCommandVisible) {
            return rightCommand;
        }

        // Left command
        if (priority >= 2 && leftCommandVisible) {
            return leftCommand;
        }

        return null;
    }

    /**
     * Reset state when hidden
     */
    protected void hideNotify() {
        // Drops the held key so that repeats stop while the canvas is hidden.
        resetState();
        super.hideNotify();
    }
}
