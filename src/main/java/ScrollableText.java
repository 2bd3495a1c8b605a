import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
* A helper class to display multiple lines of text in a scrollable area with optional border and scrollbar.
* It will break up words into multiple lines if they exceed the width of the allowed area.
* Supports scrolling up or down using the arrow keys.
*/
public class ScrollableText extends GameCanvas
{
	/**
	* X position of the display area
	*/
	int boundsX;

	/**
	* Y position of the display area
	*/
	int boundsY;
	
	/**
	* X position in which content should start being drawn
	*/
	int contentX;
	
	/**
	* Y position in which content should start being drawn
	*/
	int contentY;
	
	/**
	* Width of the content area
	*/
	int contentWidth;
	
	/**
	* Height of the content area
	*/
	int contentHeight;

	/**
	* Optional title, displayed above (outside) the scroll area
	*/
	String title = null;
	Font titleFont = null;
	int titleHeight = 0;

	/**
	* Pixel width of the scrollbar, defaults to 10
	*/
	int scrollBarWidth = 10;

	/**
	* Indicates whether to draw a border around the scroll area
	*/
	boolean bordered = false;

	/**
	* Indicates whether to draw a scrollbar on the right of the scroll area
	*/
	boolean hasScrollBar = false;

	/**
	* Set by paintLines(Graphics), can be used for drawing a scrollbar:
	*/
	int firstVisibleLine, lastVisibleLine, totalHeight;

	protected long lastKeyTime = 0;
	int keyRepeatDelay = 100;

	/**
	* The text to draw, split in to lines (but lines can exceed the width of the scroll area)
	*/
	String[] text = null;

	/**
	* The font used to draw the lines of text (defaults to fontSmallPlain)
	*/
	Font lineFont = null;

	/**
	* Text alignment (defaults to LEFT | TOP)
	* Alignment of centered text is made on the scroll area's internal content width (not including the scrollbar)
	*/
	int lineAlignment = -1;
	
	/**
	* The height of lines in pixels, calculated based on the line font height
	*/
    int lineHeight = 0;

	/**
	* The current y position of the first line of text to display 
	*/
	int scrollOffset = 0;
	int minScrollOffset, maxScrollOffset;

	/**
	* The distance scrolled with each scroll action (key-repeat for scrolling up or down)
	* Defaults to the line height
	*/
	int scrollStep = 0;

	/**
	* Indicates whether to autoScroll when update() is called
	*/
	boolean autoScroll = false;

	/**
	* Indicates whether to notify the input handler when hitting the end of the text
	*/
	boolean notifiesEnd = false;
	

	public ScrollableText()
	{
        super();
        initFields();
	}

	/**
	* Constructs a scrollable text with title, border and scrollBar
	*/
	public ScrollableText(String title)
	{
        super();
		initFields();
		
		setContent(title, true, true);
	}

	public ScrollableText(String title, boolean bordered, boolean scrollBar)
	{
        super();
        initFields();

        setContent(title, bordered, scrollBar);
    }

	private void initFields()
	{
		lineFont = fontSmallPlain;
		lineAlignment = Graphics.LEFT | Graphics.TOP;
		// One extra pixel separates lines. scrollStep defaults to one line per key step.
		lineHeight = lineFont.getHeight() + 1;
		scrollStep = lineHeight;

		// The -1 values stand until setLines computes real bounds.
		maxScrollOffset = minScrollOffset = scrollOffset = -1;
	}

	/**
	* Constructs an auto scrolling text, which notifies the input handler when its end is reached
	*/
	public static ScrollableText createAutoScroll(String title, String[] text)
	{
	    ScrollableText autoScroll = new ScrollableText(title, true, false);
	    
	    // These must be set before setLines, which reads notifiesEnd to choose the scroll bounds.
	    autoScroll.notifiesEnd = true;
	    autoScroll.autoScroll = true;
	    autoScroll.lineAlignment = Graphics.HCENTER | Graphics.TOP;
	    autoScroll.scrollStep = 4;
	    
	    if (text != null)
	        autoScroll.setLines(text);
	    
	    return autoScroll;
	}

	/**
	* Wrapper method, calls to layoutContent(title, null, -1, 0, 0, 0, 0, bordered, hasScrollBar), so the title uses fontMediumPlain and the entire screen is used.
	*/
	public void setContent(String title, boolean bordered, boolean hasScrollBar)
	{
		layoutContent(title, null, -1, 0, 0, 0, 0, bordered, hasScrollBar);
	}

	/**
	* Sets the content layout of the scrollable area.
	* See {@link #paintContent(Graphics)}, {@link #paintBody(Graphics, boolean)} and {@link #paintLines(Graphics)}.
	* - the title can span multiple lines, use '\n' as line break
	*/
	public void layoutContent(String title, Font titleFont, int titleAlignment, int x, int y, int width, int height, boolean bordered, boolean hasScrollBar)
	{
		//STORE TITLE
		this.title = title;
		this.titleFont = titleFont;
		
		//TITLE SETTINGS
		if (this.titleFont == null)
			this.titleFont = fontMediumPlain;

		//USE ENTIRE SCREEN IF NOT MANUALLY SET
		if (width <= 0)
			width = screenWidth;
		if (height <= 0)
			height = screenHeight - (commandFont.getHeight() + 2);

		boundsX = x;
		boundsY = y;
		viewWidth = width;
		viewHeight = height;

		//BREAK TITLE INTO MULTIPLE LINES (if necessary, based on precalculated viewWidth and using titleFont)
		titleHeight = 0;
		if (title != null)
		{
			// Needs viewWidth, which is set just above.
			this.title = wrapText(this.title, viewWidth - 2, this.titleFont);
			// For example, two title lines in a 15 px font give 2 * 15 + 2 = 32 px.
			titleHeight = (countChar(this.title, '\n') + 1) * this.titleFont.getHeight() + 2;
			y += titleHeight;
			height -= titleHeight;
		}


		this.bordered = bordered;
		this.hasScrollBar = hasScrollBar;
		
		//Update content offset/size
		if (this.bordered)
		{
			// The border takes 1 px on each side.
			x++;
			y++;
			width -= 2;
			height -= 2;
		}

		// Subtracted after the border, so the scrollbar sits inside it on the right.
		if (this.hasScrollBar)
			width -= scrollBarWidth;

		contentX = x;
		contentY = y;
		contentWidth = width;
		contentHeight = height;
	}

	/**
	* Calls paintBody(g, false)
	*/
	protected void paintContent(Graphics g)
	{
		paintBody(g, false);
	}

	/**
	* Paints the content, optionally preceded by an opaque background.
	* Asumes that {@link #contentX} and {@link #contentY} have been set.
	*/
	public void paintBody(Graphics g, boolean clearBackground)
	{
		// The caller's clip is saved so it can be restored after narrowing.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();

		int x = boundsX;
		int y = boundsY;
		int width = viewWidth;
		int height = viewHeight;

		//DRAW BACKGROUND
		if (clearBackground)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, width, height);
		}

		//CLIP BODY AND CONTENT TO ALLOW FOR VICINITY-BASED DRAWING
		g.clipRect(contentX, contentY, contentWidth, contentHeight);

		//DRAW CONTENT
		paintLines(g);
		// Lines are clipped to the content area, but the title, scrollbar and border are clipped
		// to the whole view.
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		g.clipRect(x, y, width, height);

		//DRAW TITLE
		if (title != null)
		{
			g.setColor(0xAAAAAA);
			g.setFont(titleFont);
			g.fillRect(x, contentY - titleHeight, width, titleHeight);
			g.setColor(0x000000);
			drawString(g, title, x + width / 2, contentY - titleHeight / 2 + 1, Graphics.HCENTER | Graphics.VCENTER, titleFont.getHeight());
			// Separator drawn just above the content area.
			g.drawLine(x, contentY - 1, x + width - 1, contentY - 1);
		}

		//DRAW SCROLLBAR
		if (hasScrollBar)
		{
			paintScrollBar(g);
		}

		//DRAW BORDER
		if (bordered)
		{
			g.setColor(0x000000);
			g.drawRect(x, y, width - 1, height - 1);
		}// END bordered DRAW BORDER

		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}//END paintBody(Graphics, boolean)


	/**
	* Draws an elevator scrollbar to the right of the content area.
	* See {@link #drawScrollBar(Graphics, int, int, int, int, int, int, int, int, int)}
	*/
	public void paintScrollBar(Graphics g)
	{
		drawScrollBar(g, contentX + contentWidth, contentY, scrollBarWidth, contentHeight, 8, 3, firstVisibleLine, lastVisibleLine, totalHeight);
	}
	
	/**
	* Draws an elevator scrollbar using the given x, y, width, height values.
	* @param   firstVisibleIndex the index (or position) of the first visible line
	* @param   lastVisibleIndex the index of the last visible line
	* @param   maxIndex the index of the last line
	*/
	public static void drawScrollBar(Graphics g, int x, int y, int width, int height, int sqrSize, int sqrDiff, int firstVisibleIndex, int lastVisibleIndex, int maxIndex)
	{
		if (maxIndex < 0)
			maxIndex = 0;
		if (firstVisibleIndex < 0)
			firstVisibleIndex = 0;
		if (lastVisibleIndex < 0)
			lastVisibleIndex = 0;
		// First clamp both ends into [0, maxIndex], then make first no greater than last.
		if (firstVisibleIndex > maxIndex)
			firstVisibleIndex = maxIndex;
		if (lastVisibleIndex > maxIndex)
			lastVisibleIndex = maxIndex;
		if (firstVisibleIndex > lastVisibleIndex)
			firstVisibleIndex = lastVisibleIndex;

		int i;

		int arrowSize = sqrSize;

		//DRAW BACKGROUND
		g.setColor(0xAAAAAA);
		g.fillRect(x, y, width, height);

		//DRAW LEFT/RIGHT EDGES
		g.setColor(0x555555);
		g.drawLine(x         , y + height - 1 - arrowSize, x        , y + height - 1);
		g.drawLine(x + width - 1, y + height - 1 - arrowSize, x + width - 1, y + height - 1);

		//DRAW BOTTOM EDGE
		g.drawLine(x, y + height - 1 - arrowSize, x + width - 1, y + height - 1 - arrowSize);

		//DRAW TOP EDGES
		{
			//LEFT/RIGHT EDGES
			g.drawLine(x         , y, x        , y + arrowSize);
			g.drawLine(x + width - 1, y, x + width - 1, y + arrowSize);

			//BOTTOM EDGE
			g.drawLine(x, y + arrowSize, x + width - 1, y + arrowSize);
		}

		//DRAW LEFT/RIGHT INNER EDGES
		g.setColor(0xFFFFFF);
		g.drawLine(x + 1, y + height - 1 - arrowSize + 1, x + 1, y + height - 1);
		g.drawLine(x + 1, y + height - 1 - arrowSize + 1, x + width - 1 - 1, y + height - 1 - arrowSize + 1);

		//DRAW TOP INNER EDGES
		{
			//LEFT EDGE
			g.drawLine(x + 1, y, x + 1, y + arrowSize - 1);

			//BOTTOM EDGE
			g.drawLine(x + 1, y + arrowSize - 1, x + width - 1 - 1, y + arrowSize - 1);
		}

		//DRAW ARROWHEADS (up and down arrows)
		{
			g.setColor(0x000000);
			for (i = 0; i < sqrDiff; ++i)
			{
				//DRAW DOWN ARROWHEAD
				if (lastVisibleIndex < maxIndex)
					g.fillRect(x + width / 2 - sqrDiff + 1 + i, y + height - arrowSize / 2 - (sqrDiff / 2 - i), 2 * (sqrDiff - i) - 1, 1);

				//DRAW UP ARROWHEAD
				if (firstVisibleIndex > 0)
					g.fillRect(x + width / 2 - sqrDiff + 1 + i, y - 1 + arrowSize / 2 + (sqrDiff / 2 - i), 2 * (sqrDiff - i) - 1, 1);
			}//END DRAW ARROWHEADS FOR-loop
		}

		//DRAW ELEVATOR BUTTON
		int topY = y + arrowSize + 1;
		int bottomY = y + height - arrowSize - 2;
		// A bar shorter than two arrow boxes would make the track inverted.
		if (topY > bottomY)
			bottomY = topY;

		// At least 1 so an empty range never divides by zero.
		int maxLine = Math.max(1, maxIndex + 1);

		// Multiply before dividing to keep integer precision. For example, topY 20, bottomY 120,
		// maxIndex 399 and firstVisibleIndex 100 give 20 + 100 * 100 / 400 = 45.
		int topElevator = Math.min(bottomY, topY + firstVisibleIndex * (bottomY - topY) / maxLine);
		int bottomElevator = Math.min(bottomY, topElevator + (lastVisibleIndex + 1 - firstVisibleIndex) * (bottomY - topY) / maxLine);
		// Snaps the elevator to the track end so rounding never leaves a gap once the last content
		// is shown.
		if (lastVisibleIndex == maxIndex)
			bottomElevator = bottomY;

		//DRAW ELEVATOR
		g.setColor(0x555555);
		g.fillRect(x, topElevator, width, bottomElevator - topElevator);

		//DRAW ELEVATOR OUTLINE
		g.setColor(0x000000);
		g.drawLine(x, topElevator, x + width    , topElevator);
		g.drawLine(x, bottomElevator, x + width    , bottomElevator);
		g.drawLine(x        , topElevator, x        , bottomElevator);
	}//END drawScrollBar(Graphics,

	
	/**
	* Paints each visible line of text, from the first visible line to the last.
	* Switches to a black brush and sets the current font to lineFont.
	*/
	public void paintLines(Graphics g)
	{
		int lineCount = getLineCount();

		//CALCULATE VISIBLE RANGE
		int firstVisibleIndex = Math.max(0, scrollOffset / lineHeight);
		// The +1 covers a partly shown line at the bottom. With no text, lineCount is 0, this
		// becomes -1 and the loop below never reads text.
		int lastVisibleIndex = Math.min(lineCount - 1, firstVisibleIndex + contentHeight / lineHeight + 1);

		//CALCULATE SCROLLBAR ATTRIBUTE VALUES
		//CALCULATE ACTUAL VISIBLE AREA
		firstVisibleLine = scrollOffset;
		lastVisibleLine = scrollOffset + contentHeight;
		totalHeight = getTotalHeight();
		//CORRECT VISIBLE AREA TO KEEP IN RANGE
		if (firstVisibleLine < 0)
		{
			firstVisibleLine = 0;
			lastVisibleLine = contentHeight;
		}
		if (lastVisibleLine > totalHeight)
		{
			lastVisibleLine = totalHeight;
			firstVisibleLine = lastVisibleLine - contentHeight;
		}

		int drawX = contentX + 1;
		if ((lineAlignment & Graphics.HCENTER) != 0)
			drawX = contentX + contentWidth / 2;

		// Pixels the first visible line is scrolled past the top. For example, with lineHeight 12
		// and scrollOffset 30, line 2 is first and drawing starts 6 px above contentY.
		int drawY = contentY - (scrollOffset - scrollOffset / lineHeight * lineHeight);
		
		// Java division truncates toward zero, so the remainder form is wrong for negative
		// offsets. A negative offset instead pushes line 0 down, e.g. -40 starts it at contentY +
		// 40.
		if (scrollOffset < 0)
			drawY = contentY - scrollOffset;

		g.setColor(0);
		g.setFont(lineFont);

		for (int i = firstVisibleIndex; i <= lastVisibleIndex; ++i)
		{
			if (text[i] != null)
				g.drawString(text[i], drawX, drawY, lineAlignment);

			drawY += lineHeight;
		}//END DRAW LINES FOR-LOOP
	}//END paintLines(Graphics)

	/**
	* Replaces spaces for newlines to break all text into multiple lines
	*/
	public static String wrapText(String text, int width, Font f)
	{
		//DON'T CHANGE ANYTHING IF PIXEL WIDTH OF TEXT FITS WITHIN WIDTH
		if (f.stringWidth(text) <= width)
			return text;

		//GO THROUGH EACH CHARACTER AND SEE WHEN TEXT HAS TOO MANY PIXELS TO FIT IN THE WIDTH
		String line = "";
		String newText = "";
		int textLength = text.length();
		int lastSpace = -1;
		int lineStart=0;

		for (int c = 0; c < textLength; ++c)
		{
			char charAt = text.charAt(c);

			//AN EXISTING NEW LINE STARTS A NEW LINE
			if (charAt == '\n')
			{
			    lineStart = c + 1;
			    lastSpace = -1;
			    newText += line + "\n";
			    line = "";
			    continue;
			}

			//DETERMINE IF IT'S THE LAST SPACE
			if (charAt == ' ')
				lastSpace = c;

			line += charAt;

			//IF IT EXCEEDS THE WIDTH
			if (f.stringWidth(line) > width)
			{
				line = "";
				//BREAK AT THE LAST SPACE, OR BEFORE THE CURRENT CHARACTER IF THERE WASN'T ONE
				int space = -1;
				if (lastSpace > 0)
				{
					space = lastSpace;
					lastSpace = -1;
				}
				int end = c;
				String newLine = null;
				if (space >= 0)
				{
				    // Break at the last space and drop it. Resuming at the space re-measures the
				    // characters already read after it.
				    newLine = text.substring(lineStart, space);
				    lineStart = space + 1;
				    //CONTINUE RIGHT AFTER THE SPACE (the loop increments c)
				    c = space;
				}else {
				    // No usable space, so the current character starts the next line. A space at
				    // index 0 is never used as a break point.
				    newLine = text.substring(lineStart, end);
				    lineStart=end;
				    line += charAt;
				}
				// Blank segments are dropped, so wrapping never emits empty lines.
				if (isNotBlank(newLine))
				    newText += newLine + "\n";
			}
		}
		// Text after the last break becomes the final line, with no trailing '\n'.
		if (lineStart < textLength)
		{
		    String newLine = text.substring(lineStart, textLength);
			if (isNotBlank(newLine))
			    newText += newLine;
		}
		return newText;
	}

	public static boolean isNotBlank(String str)
	{
	    // Only ' ' counts as blank; other whitespace makes the string non-blank.
	    for (int i = 0, n =str.length(); i < n; i++)
	        if (str.charAt(i) != ' ') return true;

	    return false;
	}

	/**
	* Splits text by finding '\n' characters and setting as part of the appropriate array index
	*/
	public static String[] makeText(String text)
	{
		//LINE COUNT + 1 (AN ARRAY WITH ZERO LINES IS USELESS)
		int lineCount = countChar(text, '\n') + 1;
		String[] textLines = new String[lineCount];

		int lastLineIndex = 0;
		int i = 0;
		//FIND NEXT INSTANCE EACH TIME AND ADD TEXT BETWEEN THIS AND THE LAST INSTANCE TO THE ARRAY (ONLY ONE VALUE AND WITHOUT ANY '\n')
		while ((i = text.indexOf('\n', i)) >= 0)
		{
			if (i > lastLineIndex)
				textLines[textLines.length - lineCount] = text.substring(lastLineIndex, i);
			else
				textLines[textLines.length - lineCount] = "";
			lastLineIndex = i + 1;
			i = lastLineIndex;
			--lineCount;
		}

		//ADD LINE AFTER THE LAST '\n' CHARACTER
		int endOfText = text.length();
		// lineCount is 1 here, so the final slot always gets filled. A trailing '\n' yields a last
		// "" entry.
		if (lineCount > 0)
		{
			if (endOfText > lastLineIndex)
				textLines[textLines.length - lineCount] = text.substring(lastLineIndex, endOfText);
			else
				textLines[textLines.length - lineCount] = "";
		}

		return textLines;
	}//END makeText(String)

	/**
	* Add text to the end (appends, and creates a new line if necessary)
	*/
	public void append(String text)
	{
		if (this.text == null)
		{
            // Width is contentWidth - 2 because lines are drawn from contentX + 1.
            setLines(makeText(wrapText(text, contentWidth - 2, lineFont)));

            return;
		}//END APPEND TO EXISTING(or not) TEXT

		//LAST LINE + TEXT TO APPEND
		String[] newLines = makeText(wrapText(this.text[this.text.length - 1] + text, contentWidth - 2, lineFont));


		//THE LAST LINE OF THE OLD TEXT IS REPLACED BY THE NEW LINES
		String[] textLines = new String[this.text.length - 1 + newLines.length];

		for (int i = 0; i < textLines.length; ++i)
		{
			if (i < this.text.length - 1)
				textLines[i] = this.text[i];
			else
				textLines[i] = newLines[i - (this.text.length - 1)];
		}


		setLines(textLines);
	}//END append(String)

	/**
	* Stores textLines in text, updates scroll bounds, etc.
	*/
	public void setLines(String[] textLines)
	{
		//STORE NEW TEXT
		text = textLines;

		//RESET SCROLL BOUNDS
		minScrollOffset = -1;
		// The bottom limit stops with the last line 2 px above the content bottom. The minimum of
		// -1 draws the first line 1 px below contentY.
		maxScrollOffset = getTotalHeight() - (contentHeight - 2);

		if (notifiesEnd)
		{
			// Starts half a view below the top so the text scrolls in. The max of totalHeight lets
			// the last line scroll fully off before the end is reported.
			scrollOffset = minScrollOffset = -contentHeight / 2;
			maxScrollOffset = getTotalHeight();
		}
		
		//MAKE SURE MAX IS AT LEAST MIN
		if (maxScrollOffset < minScrollOffset)
			maxScrollOffset = minScrollOffset;
	}

	public void scrollToTop()
	{
		scrollOffset = minScrollOffset;
	}


	public int getLineCount()
	{
		return (text == null ? 0 : text.length);
	}

	public int getTotalHeight()
	{
		return getLineCount() * lineHeight;
	}


	protected void updateFrame()
	{
		// Runs every frame, but acts at most once per keyRepeatDelay ms. With lastKey 0 it only
		// advances autoScroll by 1 px.
		if (System.currentTimeMillis() - lastKeyTime > keyRepeatDelay)
		{
			lastKeyTime = System.currentTimeMillis();
			keyRepeatDelay = 100;
			scrollByKey(lastKey);
		}
	}

	protected void handleKeyAction(int keyCode)
	{
		// Cleared first so key 1 never auto-repeats.
		lastKey = 0;
        //KEY 1 TOGGLES AUTO SCROLL (unless the text notifies its end)
        if (keyCode == KEY_NUM1) {
            if (notifiesEnd)
                    return;
            autoScroll = !autoScroll;
            return;
        }

        //HANDLE KEY REPEAT (FOR SCROLLING)
		scrollByKey(keyCode);
		// Restarting the timer makes the first repeat wait the full delay after a press.
		lastKeyTime = System.currentTimeMillis();
		lastKey = keyCode;
	}

	protected void scrollByKey(int keyCode)
	{
		int newOffset = scrollOffset;
		boolean updateScreen = false;
		
		int gameAction=0;
                try
                {
                    // getGameAction throws IllegalArgumentException for key codes it does not map,
                    // such as 0 when repeating nothing. The action then stays 0.
                    gameAction = getGameAction(keyCode);
                } catch (Exception ex) { }
		// Keys 2 and 8 scroll even where they are not mapped to UP and DOWN.
		if (keyCode==KEY_NUM2) gameAction=UP;
		if (keyCode==KEY_NUM8) gameAction=DOWN;

		switch (gameAction)
		{
			case UP:
				newOffset -= scrollStep;
				updateScreen = true;
				break;

			case DOWN:
				newOffset += scrollStep;
				updateScreen = true;
				break;
			default:
			    if (autoScroll) {
		            //HANDLE AUTO SCROLL
		            newOffset++;
		            updateScreen = true;
		        }
			    break;
		}

		if (newOffset > maxScrollOffset)
		{
			newOffset = maxScrollOffset;
			// This fires on every scroll that would pass the end. With autoScroll on, that means
			// once per repeat tick while at the end.
			if (notifiesEnd && GameCanvas.inputHandler!=null)
				GameCanvas.inputHandler.onTextEnd();
		}
		// The minimum is applied last, so it wins if the bounds ever conflict.
		if (newOffset < minScrollOffset)
			newOffset = minScrollOffset;

		scrollOffset = newOffset;

		if (updateScreen)
		{
			repaint();
			// Painted immediately because start turns autoRepaint off.
			serviceRepaints();
		}
	}


	public void start()
	{
		//SET TO MANUALLY REPAINT
		autoRepaint = false;

		lastKeyTime = System.currentTimeMillis();
		keyRepeatDelay = 100;

		// Texts that report their end restart from the top. Other texts keep their position with
		// autoScroll off.
		if (notifiesEnd)
		    scrollToTop();
		else {
            autoScroll = false;
		}
		activate();
	}
}
