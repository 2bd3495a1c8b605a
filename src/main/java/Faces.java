import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play screen: the gun at the bottom shoots faces into the field of faces. Three or more of
 * one kind that touch are removed, faces no longer hanging from the top fall away, the gauge
 * lowers the ceiling, and the level ends when the field is empty.
 */
public final class Faces extends GameCanvas {

    static Random random = new Random();

    Shooter shooter;
    Gun gun;
    Gauge gauge;
    BackBuffer backBuffer;

    /** 10 columns by 10 rows, index row * 10 + col */
    Turn[] grid_node;

    /** Blinks a face of the field while the gun is idle */
    BlinkSprite blink;

    int backgroundColor = 0x7fa7d6;
    int fieldColor = 0xe8eef8;

    /** 1 while playing, 0 once the game is over (every face is then drawn as kind 8) */
    int displayMode;

    Timer idleTimer;
    /** Paces the flying face */
    Timer flightTimer;
    /** Counts down the level's time limit */
    Timer clock;
    int secondsShown;

    boolean flying;
    /** The kind loaded after the current one, shown as the preview */
    int nextKind;

    /** Gun images: 0..14 hold two halves, 15 the upright barrel */
    Image[] img_gun;
    Image gunBaseImage;
    /** One cell of a completed gauge row */
    Image rowImage;
    /** Face sheet: a column per kind 1..8, row 0 plain, row 1 blinking; 11x11 cells */
    Image faceImage;

    public Faces() throws Exception {
        img_gun = new Image[16];
        for (int i = 0; i < img_gun.length; i++) {
            img_gun[i] = Image.createImage("/gun" + i + ".png");
        }
        gunBaseImage = Image.createImage("/gunbase.png");
        rowImage = Image.createImage("/row.png");
        faceImage = Image.createImage("/faces.png");

        idleTimer = new Timer();
        flightTimer = new Timer();
        clock = new Timer();
        grid_node = new Turn[100];
        for (int i = 0; i < grid_node.length; i++) {
            grid_node[i] = new Turn(this, null);
        }
        gauge = new Gauge(this, null);
        shooter = new Shooter(this, null);
        gun = new Gun(this);
        blink = new BlinkSprite(this);
        backBuffer = new BackBuffer(this);
    }

    /** A random face kind 1..8 */
    static int defaultFaceId() {
        return 1 + Math.abs(random.nextInt() % 8);
    }

    /** A random kind among the level's colors */
    int randomKind() {
        return 1 + Math.abs(random.nextInt() % LevelState.getColorCount());
    }

    // -------- Geometry -----------------------------

    int cellX(int col, int row) {
        // Odd rows sit half a cell to the right.
        return 3 + col * 11 + (row % 2) * 5;
    }

    int cellY(int row) {
        return 32 + (row + gauge.getCompleted()) * 11;
    }

    /** Column of the cell whose centre is at x in the row; callers clamp */
    int colAt(int x, int row) {
        return (x - 3 - (row % 2) * 5) / 11;
    }

    /** Row of the cell whose centre is at y; callers clamp */
    int rowAt(int y) {
        return (y - 32) / 11 - gauge.getCompleted();
    }

    int cellIndex(int col, int row) {
        return row * 10 + col;
    }

    /**
     * Index of neighbour i (0..5) of a cell, or -1 outside the grid: 0 and 1 left and right in the
     * row, 2 and 3 in the row above, 4 and 5 in the row below.
     */
    int neighbour(int col, int row, int i) {
        int c = col - 1 + 2 * i;
        int r = row;
        if (i >= 2) {
            r = row + ((i < 4) ? -1 : 1);
            // col-1 and col on even rows, col and col+1 on odd rows
            c = col - 1 + (i % 2) + (row % 2);
        }
        if (c < 0 || c > 9 || r < 0 || r > 9) {
            return -1;
        }
        return cellIndex(c, r);
    }

    /** A face can stay in row 0 or beside an occupied cell */
    boolean canStick(int col, int row) {
        if (row == 0) {
            return true;
        }
        for (int i = 0; i < 6; i++) {
            int n = neighbour(col, row, i);
            if (n >= 0 && grid_node[n].kind > 0) {
                return true;
            }
        }
        return false;
    }

    // -------- Drawing -----------------------------

    /** Draw the kind's cell of the face sheet at x, y */
    void drawFace(Graphics g, int kind, boolean blinking, int x, int y) {
        if (kind <= 0) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, 11, 11);
        g.drawImage(faceImage, x - (kind - 1) * 11, y - (blinking ? 11 : 0), Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    void drawFaceAtCell(Graphics g, int kind, boolean blinking, int col, int row) {
        drawFace(g, kind, blinking, cellX(col, row), cellY(row));
    }

    void paintGrid(Graphics g) {
        for (int i = 0; i < grid_node.length; i++) {
            if (grid_node[i].kind > 0) {
                drawFaceAtCell(g, (displayMode == 0) ? 8 : grid_node[i].kind, false, i % 10, i / 10);
            }
        }
    }

    /** The face that comes after the loaded one, left of the gun */
    void paintPreview(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(20, 136, 11, 11);
        drawFace(g, (displayMode == 0) ? 8 : nextKind, false, 20, 136);
    }

    /** Score and seconds left, in the strip above the gauge */
    void paintStatus(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 120, 15);
        g.setColor(0x000000);
        g.setFont(fontSmallPlain);
        g.drawString("" + inputHandler.scores.getScore(), 4, 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(secondsShown + " s", 116, 1, Graphics.TOP | Graphics.RIGHT);
    }

    protected void paintContent(Graphics g) {
        if (skipNextRedraw) {
            // Only sprites moved: restore their old spots from the back buffer.
            gun.paintClipped(g);
            shooter.paintTarget(g);
            if (flying) {
                shooter.paintClipped(g);
            }
            for (int i = 0; i < grid_node.length; i++) {
                if (grid_node[i].active) {
                    grid_node[i].ball.paintClipped(g);
                }
            }
        } else {
            backBuffer.render();
            backBuffer.paint(g);
        }
        gun.paintGun(g);
        if (displayMode == 1 && !flying) {
            shooter.paintAimCell(g);
        }
        shooter.paintBlinking(g);
        for (int i = 0; i < grid_node.length; i++) {
            if (grid_node[i].active) {
                grid_node[i].ball.updateAndPaint(g);
            }
        }
        blink.paintAtPos(g);
    }

    // -------- Play -----------------------------

    /** Start the current level of LevelState */
    public void start() {
        newLevel();
        activate();
    }

    synchronized void newLevel() {
        for (int i = 0; i < grid_node.length; i++) {
            grid_node[i].kind = 0;
            grid_node[i].active = false;
        }
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                if (LevelState.isPuzzleMode()) {
                    grid_node[cellIndex(col, row)].kind = LevelState.getPuzzleCell(col, row);
                } else if (row < LevelState.getLevelRows()) {
                    grid_node[cellIndex(col, row)].kind = randomKind();
                }
            }
        }
        gauge.reset(LevelState.getMoveLimit());
        shooter.speed = LevelState.getSpeed();
        gun.reset();
        shooter.initWithKind(randomKind());
        nextKind = randomKind();
        clock.start(LevelState.getTimeLimit() * 1000L);
        secondsShown = LevelState.getTimeLimit();
        flying = false;
        blink.hide();
        idleTimer.start(1000);
        displayMode = 1;
        InputHandler.statusText = LevelState.getTitle(false);
        inputHandler.saveProgress();
        addCommand(inputHandler.back);
        backBuffer.redrawAll();
    }

    synchronized void gameOver() {
        displayMode = 0;
        flying = false;
        gun.setDirection(gun.dirStop);
        blink.hide();
        InputHandler.statusText = InputHandler.GAME_OVER;
        backBuffer.redrawAll();
    }

    protected synchronized void handleKeyAction(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {}
        boolean fire = (action == FIRE || keyCode == KEY_NUM5);
        if (displayMode == 0) {
            if (fire) {
                inputHandler.gameOver();
            }
        } else if (action == LEFT || keyCode == KEY_NUM4) {
            gun.setDirection(gun.dirUp);
        } else if (action == RIGHT || keyCode == KEY_NUM6) {
            gun.setDirection(gun.dirDown);
        } else if ((fire || action == UP || keyCode == KEY_NUM2) && !flying) {
            shooter.init(gun.getAngle(), shooter.getKind());
            flying = true;
            flightTimer.start(30);
            if (blink.visible) {
                blink.hide();
                backBuffer.markDirty(2);
            }
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        gun.stopAiming();
    }

    protected synchronized void updateFrame() {
        if (displayMode == 1) {
            gun.updateAngle(50);
            if (flying && flightTimer.restartIfExpired(30) && !shooter.advanceOrFinish()) {
                land();
            }
        }
        // Landing may have ended the game.
        if (displayMode == 1) {
            int seconds = (int) ((clock.duration - clock.getElapsed() + 999) / 1000);
            if (seconds != secondsShown) {
                secondsShown = Math.max(seconds, 0);
                backBuffer.markDirty(32);
            }
            if (seconds <= 0) {
                gameOver();
            }
        }
        if (displayMode == 1) {
            if (blink.update() && !blink.visible) {
                // The hidden face is restored from the field.
                backBuffer.markDirty(2);
                idleTimer.start(1000);
            }
            idleTimer.getElapsed();
            if (!blink.visible && !flying && gun.getDirection() == gun.dirStop && idleTimer.isExpired()) {
                showIdleBlink();
            }
        }
        for (int i = 0; i < grid_node.length; i++) {
            Turn node = grid_node[i];
            if (node.active) {
                node.ball.advance();
                if (!node.ball.isInField()) {
                    node.active = false;
                    // Its last spot, below the field, goes with a full frame.
                    backBuffer.markDirty(2);
                }
            }
        }
        skipNextRedraw = !backBuffer.isDirty();
    }

    /** Blink a random face of the field */
    void showIdleBlink() {
        int start = Math.abs(random.nextInt() % 100);
        for (int i = 0; i < grid_node.length; i++) {
            int n = (start + i) % 100;
            if (grid_node[n].kind > 0) {
                blink.show(n % 10, n / 10, grid_node[n].kind);
                return;
            }
        }
    }

    /** The flying face has stuck at the shooter's cell */
    void land() {
        flying = false;
        int index = cellIndex(shooter.getCol(), shooter.getRow());
        grid_node[index].kind = shooter.getKind();

        int removed = removeMatches(index);
        if (removed > 0) {
            inputHandler.scores.addScore(10 * removed);
            gauge.decrease(removed);
            backBuffer.markDirty(2 | 16 | 32);
        } else {
            backBuffer.markDirty(4);
            gauge.increment();
            if (gauge.completeIfFull()) {
                backBuffer.redrawAll();
            } else {
                backBuffer.markDirty(16);
            }
        }

        boolean empty = true;
        boolean atFloor = false;
        for (int i = 0; i < grid_node.length; i++) {
            if (grid_node[i].kind > 0) {
                empty = false;
                if (i / 10 >= 9 - gauge.getCompleted()) {
                    atFloor = true;
                }
            }
        }
        if (empty) {
            LevelState.advanceLevel();
            newLevel();
        } else if (atFloor) {
            gameOver();
        } else {
            shooter.initWithKind(nextKind);
            nextKind = randomKind();
            backBuffer.markDirty(8);
        }
    }

    /**
     * Remove the group of the kind at index if it has 3 or more faces, then every face no longer
     * joined to row 0. Removed faces fall. Returns how many were removed.
     */
    int removeMatches(int index) {
        for (int i = 0; i < grid_node.length; i++) {
            grid_node[i].selected = 0;
        }
        if (markGroup(index, grid_node[index].kind, 1) < 3) {
            return 0;
        }
        int removed = dropMarked(1);
        for (int col = 0; col < 10; col++) {
            if (grid_node[col].kind > 0 && grid_node[col].selected != 2) {
                markGroup(col, 0, 2);
            }
        }
        for (int i = 0; i < grid_node.length; i++) {
            if (grid_node[i].kind > 0 && grid_node[i].selected != 2) {
                grid_node[i].selected = 3;
            }
        }
        return removed + dropMarked(3);
    }

    /** Mark the faces joined to start, of the kind or of any kind for 0; returns how many */
    int markGroup(int start, int kind, int mark) {
        int[] stack = new int[grid_node.length];
        int top = 0;
        int count = 0;
        stack[top++] = start;
        grid_node[start].selected = mark;
        while (top > 0) {
            int n = stack[--top];
            count++;
            for (int i = 0; i < 6; i++) {
                int m = neighbour(n % 10, n / 10, i);
                if (m >= 0 && grid_node[m].kind > 0 && grid_node[m].selected != mark
                        && (kind == 0 || grid_node[m].kind == kind)) {
                    grid_node[m].selected = mark;
                    stack[top++] = m;
                }
            }
        }
        return count;
    }

    /** Let every face with the mark fall; returns how many */
    int dropMarked(int mark) {
        int count = 0;
        for (int i = 0; i < grid_node.length; i++) {
            Turn node = grid_node[i];
            if (node.kind > 0 && node.selected == mark) {
                node.ball.launch(i % 10, i / 10, node.kind);
                node.active = true;
                node.kind = 0;
                count++;
            }
        }
        return count;
    }
}
