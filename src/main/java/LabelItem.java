import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//-----------------------------------------------------------------------------
// LabelItem
//-----------------------------------------------------------------------------


public class LabelItem {

    /** displayed text */
    String text;

    /** image to left of text */    
    Image icon = null;

    /** font used to paint text */
    Font font;

    /** width and height of text without requesting space for the icon */
    int itemWidth;
    int itemHeight;

    public LabelItem() {
            init("", null, 0, 0, null,false);
    }
    public LabelItem(String s) {
            init(s, null, 0, 0, null,false);   
    }
    public LabelItem(String s, Image img) {
            init(s, img, 0, 0, null, false);   
    }
    
    
    /** Set the text, icon, size and font of the item.
        A width or height of 0 or less is computed from the text.
        If wrap is true, the text is wrapped to the width. */
    public void init(String s, Image img, int w, int h, Font f, boolean wrap) {
        text = s;
        if( text == null ) { text = ""; }
        icon = img;
        font = f;
        if( font == null ) { font = GameCanvas.fontSmallPlain; }
        itemWidth = w;
        itemHeight = h;
        if( itemWidth <= 0 ) {
            itemWidth = font.stringWidth(text) + 2; // 2 for 1-pixel border
        }
        if( itemHeight <= 0 ) {
            itemHeight = computeTextHeight()+2; // 2 for 1-pixel border
        }
        if( wrap ) { wrapToWidth(itemWidth); }

    }

    /** Split a multiline text up so that each line will fit into width. */
    public void wrapToWidth(int width) {
        itemWidth = width;
        if( icon != null ) { itemWidth -= icon.getWidth() + 2; }
        text = ScrollableText.wrapText(text, itemWidth-2, font);
        itemHeight = computeTextHeight() + 2; // 2 for 1-pixel border
    }
    public int getWidth() {
        if( icon == null ) {
            return itemWidth;
        }
        else {
            return itemWidth + icon.getWidth() + 2;
        }
    }
    public int getHeight() {
        if( icon == null ) {
            return itemHeight;
        }
        else {
            return Math.max( itemHeight, icon.getHeight() + 2 );
        }
    }
    
    public int computeTextHeight() {
        int lines = GameCanvas.countChar(text,'\n')+1;
        return font.getHeight()*lines;    
    }

    public void paint(Graphics g, int x, int y, boolean highlighted) {
        if( icon != null ) {
            g.setColor(0xffffff);
            g.fillRect(x,y, getWidth(), getHeight() );
            g.drawImage(icon, x+1, y+getHeight()/2, Graphics.VCENTER|Graphics.LEFT);
            x += icon.getWidth() + 2;
        }
        int rectY = y + (getHeight()-itemHeight)/2;


        g.setFont(font);
        g.setColor( highlighted ? 0x555555 : 0xffffff );
        g.fillRect(x,rectY,itemWidth,itemHeight);
        g.setColor( highlighted ? 0xffffff : 0x000000 );
        GameCanvas.drawString(g, text,
                x+1,   // left gap
                rectY+(itemHeight-computeTextHeight())/2+2,
                Graphics.TOP|Graphics.LEFT,
                font.getHeight() );
    }
}
