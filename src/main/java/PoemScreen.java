import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Screen showing poems with an animated name and a bouncing snood */
public final class PoemScreen extends GameCanvas {
    /** Names shown above each poem */
    static String[] names;

    static String[] poems;

    /** Snood sprite sheet, 4 columns by 4 rows */
    static Image snoodsImage;
    static Image arrowsImage;

    /** Index of example currently displayed */
    private int poemIndex = 0;

    // Animation state:
    /** Index of the letter at the top of the name wave */
    private int highlightIndex = 0;

    /** Snood sprite width and height */
    static int W_SNOOD = 0;
    static int H_SNOOD = 0;
    private Font poemFont;

    /** Height and reach of the name wave */
    private int waveAmplitude = 3;

    /** Poem lines scrolling state */
    private int poemScrollY;

    /** Smaller limit (upper bound on screen, lower bound in Y coordinate) */
    private int scrollBottomLimit;

    /** Larger limit (lower bound on screen, upper bound in Y coordinate) */
    private int scrollTopLimit;

    /** Snood y position and speed */
    private int snoodY;
    private int snoodVelocity;
    private int maxSnoodVelocity;

    /** Snood orientation */
    private boolean snoodFlipped;

    /** Timing */
    private long lastNameTime;
    private long lastMoveTime;

    /** Event handler */
    protected void handleKeyAction(int keyCode) {
        // Cleared first so that updateFrame repeats only up, down, '3' and '5' while they are
        // held.
        lastKey = 0;
        // Check game action
        int action = 0;
        try {
            // getGameAction throws for codes that map to no key, such as 0. Those count as no
            // action.
            action = getGameAction(keyCode);
        } catch (Exception e) {}
        if (action == Canvas.RIGHT || action == Canvas.LEFT) {
            // Shifting the timestamp 10 ms ahead delays the next wave step to at least 20 ms after
            // a poem switch.
            lastNameTime = System.currentTimeMillis() + 10;
            handleInput(keyCode);
        } else if (action == Canvas.UP || action == Canvas.DOWN) {
            lastMoveTime = System.currentTimeMillis();
            lastKey = keyCode;
            handleInput(keyCode);
        } else if (keyCode == '3' || keyCode == '5') {
            lastKey = keyCode;
            handleInput(keyCode);
        }
    }

    // Animation update
    protected void updateFrame() {
        int index = poemIndex;

        final long nameInterval = 10; // milliseconds
        if ((System.currentTimeMillis() - lastNameTime) >= nameInterval) {
            lastNameTime = System.currentTimeMillis();

            // Advance in animation
            if (highlightIndex < names[index].length() + waveAmplitude) {
                // The highlight runs from -waveAmplitude up to length + waveAmplitude, so the wave
                // enters and leaves the name fully. With amplitude 3 and 6 letters that is 12
                // steps before the restart.
                highlightIndex++;
            } else {
                // Wave over; restart it and flip the snood if it is resting
                if (snoodY == separatorY - H_SNOOD && snoodVelocity == 0) {
                    // This reads the state left by the previous tick. A settled snood sits on the
                    // line with velocity 0.
                    snoodFlipped = !snoodFlipped;
                }
                highlightIndex = -waveAmplitude;
            }

            // Move snood
            snoodY += ++snoodVelocity;
            // Velocity grows by 1 before each move, which acts as gravity.
            if (snoodY > separatorY - H_SNOOD) {
                // Bounce on the line with damped speed
                snoodY = separatorY - H_SNOOD;
                // Integer damping: a hit at speed 6 rebounds at -4, and a hit at 1 rebounds at 0,
                // which is how the snood comes to rest. A hit at 9 would give -6 and is capped
                // below.
                snoodVelocity = -snoodVelocity * 2 / 3;
                if (snoodVelocity < -maxSnoodVelocity) {
                    snoodVelocity = -maxSnoodVelocity;
                }
            }
        }

        // Handle up/down scrolling
        final long moveInterval = 10; // milliseconds
        if ((System.currentTimeMillis() - lastMoveTime) >= moveInterval) {
            // The held key is repeated every 10 ms. With lastKey 0 nothing changes.
            lastMoveTime = System.currentTimeMillis();
            // Send last direction key
            handleInput(lastKey);
        }
    }

    /** Handle a key for poem switching, scrolling or the snood */
    protected void handleInput(int keyCode) {
        int index = poemIndex;
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {}
        if (action == Canvas.RIGHT) {
            // Next poem
            index = (index + 1) % names.length;
            setPoem(index);
        } else if (action == Canvas.LEFT) {
            // Previous poem
            index = (index + names.length - 1) % names.length;
            setPoem(index);
        } else if (action == Canvas.UP && poemScrollY < scrollTopLimit) {
            // Scroll down
            poemScrollY += 4;
        } else if (action == Canvas.DOWN && poemScrollY > scrollBottomLimit) {
            // Scroll up
            poemScrollY -= 4;
        } else if (keyCode == '3' || keyCode == '5') {
            // Snood orientation or push
            if (snoodY == separatorY - H_SNOOD) {
                // Start move when land
                snoodVelocity = -maxSnoodVelocity;
                snoodFlipped = true;
            } else {
                // Flip
                snoodFlipped = !snoodFlipped;
            }
        }
        // Store new value
        poemIndex = index;
    }

    // Geometry
    /** Y-pos for 2-pixel separator line */
    private int separatorY;

    /** Y position of the bottom bar */
    private int bottomBarY;

    /** Draw screen content */
    protected void paintContent(Graphics g) {
        // Get name and text index
        int index = poemIndex;
        int highlightIndex = this.highlightIndex;

        // Clear everything above the bottom bar
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, viewWidth, bottomBarY);

        // Poem text
        g.clipRect(0, separatorY, viewWidth, bottomBarY - separatorY);
        g.setColor(0x000000);
        g.setFont(poemFont);
        // The clip keeps lines scrolled over the name or the bottom bar hidden. The Y of the first
        // line is the scroll position itself, and the clip is widened again before the name is
        // drawn.
        GameCanvas.drawString(g, poems[index], 1, poemScrollY, Graphics.LEFT | Graphics.TOP, g.getFont().getHeight());

        // Name
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setFont(fontMonospaceLarge);
        for (int i = 0; i < names[index].length(); i++) {
            // Each letter starts at the right edge of the name minus the width of the rest of the
            // name, so letters keep their positions in the whole string. With viewWidth 176 and a
            // 60 px name the right edge is (176 + 37 + 60) / 2 = 136, and the first letter is at
            // 76.
            int x = (viewWidth + 36 + 1 + g.getFont().stringWidth(names[index]))/2 - g.getFont().stringWidth(names[index].substring(i));
            // The letter at the highlight rises 3 px, its neighbours 2 and 1 px, and the others
            // stay at 18.
            g.drawChar(names[index].charAt(i), x, 18 - Math.max(0, waveAmplitude - Math.abs(i - highlightIndex)),
                       Graphics.TOP | Graphics.LEFT);
        }

        // Snood
        drawSnood(g, index, snoodFlipped, 5, snoodY);

        // Separator
        g.fillRect(0, separatorY, viewWidth, 2);

        // Bottom bar
        g.fillRect(0, bottomBarY, viewWidth, 1);
        g.setColor(0xFFFFFF);
        g.fillRect(0, bottomBarY + 1, viewWidth, viewHeight - (bottomBarY + 1));

        // Arrows for up/down scrolling
        if (arrowsImage != null) {
            g.drawImage(arrowsImage, 5, bottomBarY + 2, Graphics.LEFT | Graphics.TOP);
            // Hide the arrow halves that cannot be used
            g.setColor(0xFFFFFF);
            // At the upper scroll limit
            if (poemScrollY >= scrollTopLimit) {
                g.fillRect(15, bottomBarY + 2, arrowsImage.getWidth(), 5);
            }
            // At the lower scroll limit
            if (poemScrollY <= scrollBottomLimit) {
                g.fillRect(15, bottomBarY + 7, arrowsImage.getWidth(), 5);
            }
        }
    }

    /**
     * Sheet cell: column snoodType % 4, and row 2 for types 4 and up plus 1 when flipped is
     * set. Type 5 with flipped draws column 1, row 3. The sheet is shifted so that this cell
     * lands at (x, y), and the clip limits drawing to that one cell.
     */
    private void drawSnood(Graphics g, int snoodType, boolean flipped, int x, int y) {
        if (snoodsImage == null) {
            return;
        }
        int clipLeft = g.getClipX();
        int clipTop = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Get image clipping coordinates:
        int clipX, clipY;
        // 4 columns
        clipX = -(snoodType % 4) * W_SNOOD;
        // Row: 2 for types from 4 on, plus 1 when flipped
        clipY = -(
            2 * (       (snoodType >= 4) ? 1 : 0)
                + (    (flipped ? 1 : 0))
        ) * H_SNOOD;

        // Clip level snood image and draw
        g.clipRect(x, y, W_SNOOD, H_SNOOD);
        g.drawImage(snoodsImage, x + clipX, y + clipY, Graphics.TOP | Graphics.LEFT);
        // Restores the caller's clip, which clipRect narrowed above.
        g.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    }

    private void setPoem(int index) {
        // Reset bounds
        int margin = 3;
        scrollTopLimit = separatorY + margin;
        poemScrollY = scrollTopLimit;
        // The bottom limit puts the bottom of the last line on the bottom bar: 10 lines of 13 px
        // with the bar at 190 give 60. If the poem fits, this lies above the top limit and neither
        // direction scrolls.
        scrollBottomLimit = bottomBarY - (GameCanvas.countChar(poems[index], '\n') + 1) * poemFont.getHeight();

        // Reset snood animation and wave
        highlightIndex = -waveAmplitude;
        // The snood starts above the screen and falls onto the separator.
        snoodY  = -40;
        maxSnoodVelocity = 5;
        snoodVelocity = maxSnoodVelocity;
        snoodFlipped = true;
    }

    /**
     * loadImages must have run first, because the bottom bar layout reads arrowsImage without a
     * null check. separatorY and bottomBarY must be set before setPoem, which derives the scroll
     * limits from them.
     */
    public void start() {
        // No command bar background
        drawCommandBar = false;

        // Snood size from the sprite sheet
        if (snoodsImage != null) {
            // The sheet holds 4 by 4 cells of equal size.
            W_SNOOD = snoodsImage.getWidth() / 4;
            H_SNOOD = snoodsImage.getHeight() / 4;
        }
        
        poemFont = fontSmallPlain;
        
        // Default poem
        poemIndex = 0;

        // Poem layout: separator below the name area
        separatorY = 46;
        // Bottom bar: leave 1 line + shadow
        bottomBarY = viewHeight - Math.max(arrowsImage.getHeight(), GameCanvas.commandFont.getHeight()) - 2;

        // Reset poem scrolling and snood animation
        setPoem(poemIndex);

        // Reset scroller timer
        lastMoveTime = lastNameTime = System.currentTimeMillis();

        // Called last, so the loop starts only after layout and animation state are set.
        activate();
    }

    /** Load all graphics as needed */
    public static void loadImages()
    throws Exception {
        // The images are static, loaded once and shared by every instance.
        if (arrowsImage == null) {
            arrowsImage = Image.createImage("/arrows.png");
        }
        if (arrowsImage == null) {
            throw new Exception();
        }
        if (snoodsImage == null) {
            snoodsImage = Image.createImage("/snoods.png");
        }
        if (snoodsImage == null) {
            throw new Exception();
        }
    }
}
