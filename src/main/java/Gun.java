/*
 * Holds the aiming angle, which moves from 15 to 165 degrees in 5-degree steps, and draws the gun
 * image for it. setDirection starts turning. updateAngle then moves the angle 5 degrees each time
 * stepTimer expires and stops at either limit through stopAiming, which also starts Faces' idle
 * timer. paintClipped restores the area of the previous angle (drawAngle) from the back buffer,
 * and paintGun draws the current angle. Images exist for indices 0..15; indices 16..30 reuse image
 * 30-index and show its right half.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Gun {

    private final Faces f;

    final byte[] offsetXYGun;
    final int R;
    final int gunX, gunY;
    final int dirStop, dirUp, dirDown;

    int direction;
    int drawAngle, angle;
    Timer stepTimer;

    public Gun(Faces f) {
        this.f = f;
        // Holds pairs of x,y offsets from gunX,gunY, one pair per image index 0..30 (angles
        // 15..165), and then at 62 and 63 the offset of the base.
        offsetXYGun = new byte[]{
                29, 14, 29, 12, 28, 11, 28, 10, 27, 8, 27, 6, 26, 5, 25, 5, 25, 4, 24, 3, 23, 2, 22, 1, 21, 1, 21, 0, 20, 0,
                19, 0, 17, 0, 16, 0, 14, 1, 12, 1, 11, 2, 10, 3, 8, 4, 6, 5, 5, 5, 5, 6, 4, 8, 3, 10, 2, 11, 1, 12, 1, 14,

                12, 12
        };
        R = 21;
        dirStop = 0;
        dirUp = 1;
        dirDown = -1;
        direction = dirStop;
        angle = 90;
        stepTimer = new Timer();
        gunX = 39;
        gunY = 120;
    }

    int getAngle() {
        return angle;
    }

    int getDirection() {
        return direction;
    }

    void setDirection(int dir) {
        direction = dir;
    }

    void stopAiming() {
        direction = dirStop;
        f.idleTimer.start(1000);
    }

    void reset() {
        angle = 90;
        drawAngle = 90;
        direction = dirStop;
    }

    boolean updateAngle(int delta) {
        if (direction == dirStop) return false;

        // drawAngle keeps the angle from before this step, so paintClipped erases the old image
        // and not the new one.
        drawAngle = angle;

        // The angle turns at most one step per delta ms.
        if (!stepTimer.restartIfExpired(delta)) return false;

        if (direction == dirUp) angle += 5;
        if (direction == dirDown) angle -= 5;

        // Past either limit the angle is clamped and aiming stops; false is returned, so no step
        // is reported.
        if (angle < 15) {
            angle = 15;
            stopAiming();
            return false;
        }

        if (angle > 165) {
            stopAiming();
            angle = 165;
            return false;
        }

        return true;
    }

    void paintClipped(Graphics g) {
        int tempAngle = drawAngle;
        if (tempAngle < 15) tempAngle = 15;
        if (tempAngle > 165) tempAngle = 165;

        // For example, 90 degrees gives index 15, the upright image, and 120 degrees gives 21,
        // which uses img_gun[9].
        int imageIndex = (tempAngle - 15) / 5;
        Image imgGun = (imageIndex < 16) ? f.img_gun[imageIndex] : f.img_gun[30 - imageIndex];

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int px = gunX + offsetXYGun[2 * imageIndex];
        int py = gunY + offsetXYGun[2 * imageIndex + 1];
        int w = imgGun.getWidth();
        int h = imgGun.getHeight();

        // Except for the upright frame, only half the image width is shown.
        if (imageIndex != 15) w /= 2;

        // This clip is one pixel wider than the one paintGun uses.
        g.clipRect(px, py, w + 1, h);
        f.backBuffer.paint(g);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    void paintGun(Graphics g) {
        int tempAngle = angle;
        if (tempAngle < 15) tempAngle = 15;
        if (tempAngle > 165) tempAngle = 165;

        int imageIndex = (tempAngle - 15) / 5;
        Image imgGun = (imageIndex < 16) ? f.img_gun[imageIndex] : f.img_gun[30 - imageIndex];

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int px = gunX + offsetXYGun[2 * imageIndex];
        int py = gunY + offsetXYGun[2 * imageIndex + 1];
        int w = imgGun.getWidth();
        int h = imgGun.getHeight();

        if (imageIndex != 15) w /= 2;

        g.clipRect(px, py, w, h);
        // For index 16 and up, the image is shifted left by w so its right half falls inside the
        // clip.
        g.drawImage(imgGun, px - ((imageIndex < 16) ? 0 : w), py, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    void paintBase(Graphics g) {
        // The base uses the last offset pair, at indices 62 and 63.
        g.drawImage(f.gunBaseImage, gunX + offsetXYGun[62], gunY + offsetXYGun[63], Graphics.TOP | Graphics.LEFT);
    }
}
