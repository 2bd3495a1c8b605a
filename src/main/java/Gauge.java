/*
 * Counts progress toward a bar that fills from 0 to capacity. When the bar is full, completeIfFull
 * empties it and adds one completed row. paintBar draws the filled share in yellow over red, and
 * paintRows draws one 11-pixel strip of rowImage per completed row along the top of the field.
 * Shooter reads getCompleted to shrink the usable rows and to lower its landing line.
 */
import javax.microedition.lcdui.Graphics;

final class Gauge {

    private final Faces f;

    final int margin, spacing, barWidth, barHeight;

    int fill;
    int capacity;
    int completed;

    private Gauge(Faces f) {
        this.f = f;
        margin = 2;
        spacing = 16;
        barWidth = 60;
        barHeight = 7;
        fill = 0;
        // Starting at 1 keeps paintBar's division by capacity defined before reset is called.
        capacity = 1;
        completed = 0;
    }

    int getCompleted() {
        return completed;
    }

    void increment() {
        fill++;
        // Extra increments leave the bar full instead of passing capacity.
        if (fill > capacity) {
            fill = capacity;
        }
    }

    void decrease(int amount) {
        // abs makes a negative amount subtract too.
        fill -= Math.abs(amount);
        if (fill < 0) {
            fill = 0;
        }
    }

    boolean completeIfFull() {
        if (fill == capacity) {
            fill = 0;
            completed++;
            return true;
        }
        return false;
    }

    void reset(int newCapacity) {
        fill = 0;
        // A capacity below 1 becomes 1, so the division in paintBar stays defined.
        capacity = (newCapacity < 1) ? 1 : newCapacity;
        completed = 0;
    }

    void paintBar(Graphics g) {
        int x = margin + 2;
        int y = 20 + margin;
        // For example, fill 3 of capacity 4 gives 60*3/4 = 45 px of yellow and 15 px of red.
        int completedWidth = barWidth * fill / capacity;

        g.setColor(0xe10000);
        g.fillRect(x + completedWidth, y - 3, barWidth - completedWidth, barHeight);
        g.setColor(0xfee626);
        g.fillRect(x, y - 3, completedWidth, barHeight);
        g.setColor(0x272727);
        g.drawRect(x, y - 3, barWidth, barHeight);
        g.setColor(255, 0, 0);
        g.setFont(GameCanvas.fontSmallBold);
        g.drawString(InputHandler.statusText, 116, 18, Graphics.RIGHT | Graphics.TOP);
    }

    void paintRows(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // Row r is drawn at y = 32 + 11r, the same line Shooter uses as floorY for that many
        // completed rows.
        for (int row = 0; row < completed; row++) {
            int y = 32 + row * 11;
            for (int col = 0; col < 10; col++) {
                int x = 3 + col * 11;
                // Each slot is clipped to 11x11 and the saved clip restored, so only the image's
                // top-left part shows in every slot.
                g.clipRect(x, y, 11, 11);
                g.drawImage(f.rowImage, x, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(clipX, clipY, clipW, clipH);
            }
            // Last, partial cell
            int px = 113;
            // Ten columns end at 3 + 10*11 = 113, so the last 5 px up to 118 get a narrower clip.
            g.clipRect(px, y, 5, 11);
            g.drawImage(f.rowImage, px, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    Gauge(Faces f, ConstructorTag tag) {
        this(f);
    }
}
