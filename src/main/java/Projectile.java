/*
 * Moves a falling face, built on BlinkSprite. launch turns a cell column and row into a pixel
 * start point. advance moves the face every 50 ms, one pixel sideways and 5 px down per step plus
 * an extra drop of age*age/6. paintClipped restores the previous position from the back buffer.
 */
import javax.microedition.lcdui.Graphics;

final class Projectile extends BlinkSprite {

    private final Faces f;

    int prevX, prevY;
    int startX, startY;
    int age;
    int velocityX, velocityY;
    Timer stepTimer;

    private Projectile(Faces f) {
        super(f);
        this.f = f;
        stepTimer = new Timer();
    }

    void launch(int px, int py, int k) {
        x = px;
        y = py;
        kind = k;
        targetX = startX = f.cellX(x, y);
        targetY = startY = f.cellY(y);
        age = 0;
        // The face drifts away from the middle: a cell whose centre (targetX+5) is left of 60
        // moves left.
        velocityX = (targetX + 5 < 60) ? -1 : 1;
        velocityY = 5;
        visible = true;
        phase = 1;
    }

    // Advances one step every 50 ms
    void advance() {
        if (!stepTimer.restartIfExpired(50)) return;
        prevX = targetX;
        prevY = targetY;
        age++;
        targetX = startX + velocityX * age;
        // For example, at age 6 the face is 30 + 36/6 = 36 px below its start.
        targetY = startY + velocityY * age + age * age / 6;
    }

    boolean isInField() {
        // This tests the 11x11 face for overlap with the field box, x 3..118 and y 32..131.
        return targetX + 11 > 3 && targetX < 118 &&
                targetY + 11 > 32 && targetY < 131;
    }

    void paintClipped(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.clipRect(prevX, prevY, 12, 11);
        f.backBuffer.paint(g);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    Projectile(Faces f, ConstructorTag tag) {
        this(f);
    }
}
