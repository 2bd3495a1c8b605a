/*
 * Simulates the shot fired from the gun. The ball starts at the origin (60,141), is placed from
 * its start point at a distance that grows by speed each move, bounces off the side walls and
 * stops when tryLand finds a cell. Each position is kept two ways, 5 px apart: a logical point
 * (startX/startY) and a top-left corner (ballX/ballY). hoverCol/hoverRow track the cell under the
 * ball, and col/row the last empty cell it crossed, which tryLand snaps the ball into.
 * previewLanding runs the same simulation to its end for a given angle and sets savedCol/savedRow.
 * It then restores every movement field, so it can run between real steps.
 */
import javax.microedition.lcdui.Graphics;

final class Shooter {

    private final Faces f;

    final int pieceWidth, pieceHeight;
    final int originX, originY;

    int ballX, ballY;
    int startX, startY;
    int travelled;
    int speed;
    int angle;
    int kind;

    /**
     * This is the corner before the last advanceOrFinish, which paintClipped uses to restore that
     * spot.
     */
    int prevX, prevY;

    int hoverCol, hoverRow;
    int col, row;
    /**
     * Predicted landing cell, written by previewLanding.
     */
    int savedCol, savedRow;

    boolean hitLeft, hitRight;
    /**
     * Counts moveBall calls; advanceOrFinish uses its parity.
     */
    int frames;

    Timer phaseTimer;
    Timer visibleTimer;
    int phase;
    boolean visible;

    private Shooter(Faces f) {
        this.f = f;
        pieceWidth = 11;
        pieceHeight = 11;
        originX = 60;
        originY = 141;
        speed = 9;
        kind = 1;
        phaseTimer = new Timer();
        visibleTimer = new Timer();
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }

    public int getKind() {
        return kind;
    }

    public boolean isAtFloor() {
        // Returns true once row reaches 9 - completed, the largest row computeRow allows; for
        // example, with 2 completed rows that is row 7.
        return row >= 9 - f.gauge.getCompleted();
    }

    // ── Origin in screen coordinates ──

    int getOriginX() {
        return toScreenX(originX);
    }

    int getOriginY() {
        return toScreenY(originY);
    }

    // ── Initialisation ──

    void setStart(int x, int y, int a) {
        startX = x;
        startY = y;
        ballX = toScreenX(startX);
        ballY = toScreenY(startY);
        angle = a;
        travelled = 0;
    }

    void resetToOrigin(int a) {
        setStart(originX, originY, a);
        // computeCol calls computeRow itself, so both work from the same ballY.
        col = computeCol();
        row = computeRow();
        hoverCol = col;
        hoverRow = row;
    }

    public void initWithKind(int k) {
        init(90, k);
        // Uses the angle of 90 that init has just set.
        previewLanding(angle);
    }

    public void init(int a, int k) {
        frames = 0;
        angle = a;
        kind = k;
        resetToOrigin(angle);
        hitLeft = hitRight = false;
        phase = 0;
        visible = true;
        // The first visibility toggle of paintBlinking comes after 1 s.
        visibleTimer.start(1000);
    }

    long randomPhaseDelay() {
        // nextInt() % 300 lies in -299..299, so the delay is 300..599 ms.
        return 300 + Math.abs(Faces.random.nextInt() % 300);
    }

    long randomVisibleDelay() {
        // The delay is 1000..2999 ms, by the same scheme.
        return 1000 + Math.abs(Faces.random.nextInt() % 2000);
    }

    public void paintClipped(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.clipRect(prevX, prevY, 12, 11);
        f.backBuffer.paint(g);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void paintBlinking(Graphics g) {
        // A kind of 0 or below means there is no ball to draw.
        if (kind <= 0) return;

        int k = (f.displayMode == 0) ? 8 : kind;

        // Visibility blink
        if (visibleTimer.restartIfExpired(randomVisibleDelay()))
            visible = !visible;

        // Phase blink
        if (phaseTimer.restartIfExpired(randomPhaseDelay()))
            phase = 1 - phase;

        // While hidden, the ball is still drawn, in its first look.
        if (!visible || phase == 0)
            f.drawFace(g, k, false, ballX, ballY);
        else
            f.drawFace(g, k, true, ballX, ballY);
    }

    void paintTarget(Graphics g) {
        int topRow = 9 - f.gauge.getCompleted();

        // The row is clamped to the lowest usable row, and the clamp is written back to savedRow.
        if (savedRow >= topRow) savedRow = topRow;

        int absX = f.cellX(savedCol, savedRow);
        int absY = f.cellY(savedRow);

        // At that row the marker is removed by repainting the cell from the back buffer. At other
        // rows an empty cell gets an outline in the field colour, the same size as the black one
        // from paintAimCell.
        if (savedRow == topRow) {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();

            g.clipRect(absX, absY, 12, 11);
            f.backBuffer.paint(g);
            g.setClip(cx, cy, cw, ch);
        } else if (f.grid_node[f.cellIndex(savedCol, savedRow)].kind <= 0) {
            // Empty cell
            g.setColor(f.fieldColor);
            g.drawRect(absX, absY, 10, 10);
        }
    }

    void paintAimCell(Graphics g) {
        // The landing cell is recomputed for the gun's current angle before it is outlined.
        previewLanding(f.gun.getAngle());

        int absX = f.cellX(savedCol, savedRow);
        int absY = f.cellY(savedRow);

        g.setColor(0x000000);
        g.drawRect(absX, absY, 10, 10);
    }

    // ── Centre <-> corner conversion ──

    int toLogicalX(int screenX) {
        // The ball is 11 px wide, so adding 5 moves from the top-left corner to the middle.
        return screenX + 5;
    }

    int toLogicalY(int screenY) {
        return screenY + 5;
    }

    int toScreenX(int logicalX) {
        return logicalX - 5;
    }

    int toScreenY(int logicalY) {
        return logicalY - 5;
    }

    int computeCol() {
        int row = computeRow();
        // The column lookup uses the row, because cell positions depend on the row as well.
        int col = f.colAt(toLogicalX(ballX), row);
        if (col < 0) col = 0;
        if (col > 9) col = 9;
        return col;
    }

    int computeRow() {
        int completed = f.gauge.getCompleted();
        int row = f.rowAt(toLogicalY(ballY));
        if (row < 0) row = 0;
        // For example, with 3 completed rows the row is capped at 6.
        if (row > 9 - completed) row = 9 - completed;
        if (row > 9) row = 9;
        return row;
    }

    void updateHover() {
        hoverCol = computeCol();
        hoverRow = computeRow();
        // col and row follow the hover cell only while that cell is empty, so they keep the last
        // free cell the ball crossed.
        if (f.grid_node[f.cellIndex(hoverCol, hoverRow)].kind <= 0) {
            col = hoverCol;
            row = hoverRow;
        }
    }

    /**
     * Returns true while the ball is still moving and false once it has landed.
     */
    public boolean advanceOrFinish() {
        prevX = ballX;
        prevY = ballY;

        moveBall();
        if (tryLand())
            return false;

        // The second move leaves frames odd, so the next call's first move makes it even again.
        // From the second call on, the ball therefore normally moves twice per call, and once on a
        // call that hit a wall and on the call after it.
        if (frames % 2 == 0 && !hitLeft && !hitRight) {
            moveBall();
            if (tryLand())
                return false;
        }

        return true;
    }

    void moveBall() {
        frames++;
        int previousX = ballX;
        int previousY = ballY;

        // The position is recomputed from the start point each time. The sine and cosine are taken
        // as fractions of 255.
        travelled += speed;
        long dist = travelled;
        long cosA = Angles.cosDegrees(angle);
        long sinA = Angles.sinDegrees(angle);
        int dx = (int) (dist * cosA / 255L);
        int dy = (int) (dist * sinA / 255L);

        ballX = toScreenX(startX + dx);
        // y is subtracted, so a positive sine moves the ball up the screen.
        ballY = toScreenY(startY - dy);

        // Left bounce
        if (ballX <= 3 && !hitLeft) {
            hitLeft = true;
            int walls = 3;
            int sy = (previousY - ballY) * (walls - previousX) / (previousX - ballX);
            ballX = walls;
            ballY = previousY + sy;
            setStart(toLogicalX(ballX), toLogicalY(ballY), 180 - angle);
        } else {
            // hitLeft stays true only for the move that bounced, and the next move clears it.
            hitLeft = false;
        }

        // Right bounce
        if (ballX + pieceWidth >= 118 && !hitRight) {
            hitRight = true;
            int wallr = 118 - pieceWidth;
            int sy = (previousY - ballY) * (wallr - previousX) / (previousX - ballX);
            ballX = wallr;
            ballY = previousY + sy;
            setStart(toLogicalX(ballX), toLogicalY(ballY), 180 - angle);
        } else {
            hitRight = false;
        }

        updateHover();
    }

    boolean overlapsCell(int col, int row) {
        if (f.grid_node[f.cellIndex(col, row)].kind <= 0)
            return false;

        int cellX = f.cellX(col, row);
        int cellY = f.cellY(row);

        // The cell box also uses the ball's 7x11 size, not the full cell.
        int ballW = 7;
        int ballH = 11;

        return Angles.rectsIntersect(ballX, ballY, ballW, ballH, cellX, cellY, ballW, ballH);
    }

    void snapToCell() {
        ballX = f.cellX(col, row);
        ballY = f.cellY(row);
    }

    boolean tryLand() {
        // This is the bottom edge of the gauge rows; for example, 1 completed row gives 43.
        int floorY = 32 + f.gauge.getCompleted() * 11;

        // Reaching the top row
        if (ballY <= floorY) {
            // At or above that line the ball takes row 0 of its column, or row 1 if row 0 is
            // taken. If both are taken, it tries the left and then the right neighbour in row 1,
            // and col is unchanged when both are full.
            row = 0;
            if (f.grid_node[f.cellIndex(col, row)].kind > 0) {
                row = 1;
                if (f.grid_node[f.cellIndex(col, row)].kind > 0) {
                    int c = Math.max(0, col - 1);
                    if (f.grid_node[f.cellIndex(c, row)].kind <= 0)
                        col = c;
                    else {
                        c = Math.min(9, col + 1);
                        if (f.grid_node[f.cellIndex(c, row)].kind <= 0)
                            col = c;
                    }
                }
            }
            snapToCell();
            return true;
        }

        // Scan the neighbourhood for a collision
        boolean hit = false;
        int hitCol = 0, hitRow = 0;

        int minCol = Math.max(0, hoverCol - 1);
        int maxCol = Math.min(9, hoverCol + 1);
        int minRow = Math.max(0, hoverRow - 1);
        int maxRow = Math.min(9, hoverRow + 1);

        // Rows are scanned bottom first and columns left to right over the 3x3 block around the
        // hover cell. For angles of 90 or more, the first hit in a row ends the scan; otherwise
        // the row is finished before stopping.
        for (int r = maxRow; r >= minRow; r--) {
            for (int c = minCol; c <= maxCol; c++) {
                if (overlapsCell(c, r)) {
                    hit = true;
                    hitCol = c;
                    hitRow = r;
                }
                if (hit && angle >= 90) break;
            }
            if (hit) break;
        }

        if (!hit) return false;

        // A hit while col/row is still in row 0 lands there at once.
        if (row == 0) {
            snapToCell();
            return true;
        }

        if (f.canStick(col, row)) {
            snapToCell();
            return true;
        }

        // For angles of 90 or more the left neighbour is tried first, otherwise the right one, and
        // then the other side. Clamping at 0 or 9 can make c equal col.
        int dir = (angle >= 90) ? -1 : 1;

        int c = col + dir;
        if (c < 0) c = 0;
        if (c > 9) c = 9;
        if (f.grid_node[f.cellIndex(c, row)].kind <= 0 && f.canStick(c, row)) {
            col = c;
            snapToCell();
            return true;
        }

        c = col - dir;
        if (c < 0) c = 0;
        if (c > 9) c = 9;
        if (f.grid_node[f.cellIndex(c, row)].kind <= 0 && f.canStick(c, row)) {
            col = c;
            snapToCell();
            return true;
        }

        // With no spot found the ball keeps moving.
        return false;
    }

    void setAngle(int a) {
        angle = a;
    }

    void previewLanding(int a) {
        // Saves every field the simulation changes. phase, visible, kind and prevX/prevY are not
        // touched by it.
        int savedStartX = startX;
        int savedStartY = startY;
        int savedTravelled = travelled;
        int savedAngle = angle;
        int savedBallX = ballX;
        int savedBallY = ballY;
        int savedHoverCol = hoverCol, savedHoverRow = hoverRow;
        int originalCol = col, originalRow = row;
        boolean savedHitLeft = hitLeft, savedHitRight = hitRight;
        int savedFrames = frames;

        resetToOrigin(a);
        // The loop stops only when tryLand returns true, which it always does once ballY reaches
        // floorY.
        while (true) {
            if (tryLand()) break;
            moveBall();
        }
        // Only savedCol/savedRow keep the result; every other field is restored below.
        savedCol = col;
        savedRow = row;

        startX = savedStartX;
        startY = savedStartY;
        travelled = savedTravelled;
        angle = savedAngle;
        ballX = savedBallX;
        ballY = savedBallY;
        hoverCol = savedHoverCol;
        hoverRow = savedHoverRow;
        col = originalCol;
        row = originalRow;
        hitLeft = savedHitLeft;
        hitRight = savedHitRight;
        frames = savedFrames;
    }

    Shooter(Faces f, ConstructorTag tag) {
        this(f);
    }
}
