/*
 * Keeps an off-screen image the size of the screen and redraws only the parts named in a bit mask
 * of dirty flags. paint then copies the whole image to the screen. Callers call markDirty, then
 * render. Bit 2 is the field, 4 the shooter cell, 8 the preview, 16 the bar, 32 the status and 64
 * the commands, while the value 1 asks for a full redraw. The shooter's kind, column and row are
 * copied when bit 4 is marked, so render draws the face where it was at that moment. Gun,
 * Projectile and Shooter draw this image through a small clip to restore areas of the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BackBuffer {

    private final Faces f;

    Image buffer;
    Graphics bufferGraphics;
    final int bufferWidth;
    final int bufferHeight;

    /**
     * Pending regions: 0 means nothing to draw, 1 means everything, and any other value is an OR
     * of the region bits.
     */
    int dirtyFlags;

    int shooterCol;
    int shooterRow;
    int shooterKind;

    BackBuffer(Faces f) throws Exception {
        this.f = f;
        bufferWidth = GameCanvas.screenWidth;
        bufferHeight = GameCanvas.screenHeight;
        buffer = Image.createImage(bufferWidth, bufferHeight);
        if (buffer == null) throw new Exception();
        bufferGraphics = buffer.getGraphics();
    }

    boolean isDirty() {
        return dirtyFlags > 0;
    }

    void redrawAll() {
        dirtyFlags = 1;
        render();
    }

    void markDirty(int flag) {
        // Once a full redraw is pending, further bits add nothing, because render draws every
        // region for it.
        if (dirtyFlags == 1) return;

        // Flag 1 replaces the mask and other flags are ORed in. For example, marking 8 and then 32
        // leaves 40, so render draws the preview and the status.
        if (flag == 1) dirtyFlags = flag;
        else dirtyFlags |= flag;

        if ((flag & 4) != 0) {
            shooterKind = f.shooter.getKind();
            shooterCol = f.shooter.getCol();
            shooterRow = f.shooter.getRow();
        }
    }

    boolean render() {
        int flags = dirtyFlags;
        // The mask is read and cleared before drawing; a return of false tells the caller the
        // image did not change.
        dirtyFlags = 0;

        if (flags == 0) return false;

        if (flags == 1) {
            bufferGraphics.setColor(f.backgroundColor);
            bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
            // 122 is 2|8|16|32|64: field, preview, bar, status and commands. The field holds the
            // shooter cell.
            flags = 122;
            f.gun.paintBase(bufferGraphics);
        }

        if ((flags & 2) != 0) {
            bufferGraphics.setColor(f.fieldColor);
            // The field box at (2,31) is 116x100. The grid and the gauge rows are drawn first, and
            // the black frame last so it stays on top.
            bufferGraphics.fillRect(2, 31, 116, 100);
            f.paintGrid(bufferGraphics);
            f.gauge.paintRows(bufferGraphics);
            bufferGraphics.setColor(0x000000);
            bufferGraphics.drawRect(2, 31, 116, 100);
        }

        if ((flags & 4) != 0)
            f.drawFaceAtCell(bufferGraphics, shooterKind, false, shooterCol, shooterRow);

        if ((flags & 8) != 0)
            f.paintPreview(bufferGraphics);

        if ((flags & 16) != 0)
            f.gauge.paintBar(bufferGraphics);

        if ((flags & 32) != 0)
            f.paintStatus(bufferGraphics);

        if ((flags & 64) != 0) {
            GameCanvas.drawCommands(bufferGraphics, f.rightCommand, f.leftCommand, true);
            f.gun.paintBase(bufferGraphics);
        }

        return true;
    }

    void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
}
