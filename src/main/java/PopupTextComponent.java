/*
 * Draws a scrollable popup box of wrapped text under a centered title, built from a nine-part
 * tiled border sprite and two arrow sprites. setText splits the text into a fixed grid of lines
 * and columns, sizes the box to the text (at most 384 pixels high), centers it on the screen and
 * places the border pieces, arrows and text clipping rectangle; addImage then reserves room for
 * inline images. scrollUp and scrollDown move a vertical text offset between 0 and a negative
 * minimum, and paint redraws every tile and the visible text window, reusing one screen element
 * per border piece.
 */
import javax.microedition.lcdui.Graphics;

public final class PopupTextComponent
{
	private ScreenElement borderTopLeft;
	private ScreenElement borderTop;
	private ScreenElement borderTopRight;
	private ScreenElement borderRight;
	private ScreenElement borderBottomRight;
	private ScreenElement borderBottom;
	private ScreenElement borderBottomLeft;
	private ScreenElement borderLeft;
	private ScreenElement borderCenter;
	private ScreenElement arrowUp;
	private ScreenElement arrowDown;
	private ScreenElement title;
	private BitmapFont textFont;
	private BitmapFont titleFont;
	private int maxTextLines = 300;
	/**
	 * Clip rectangle of the text window as {x, y, width, height}; setText rounds the height to a
	 * whole number of text lines.
	 */
	private int[] textRect;
	/**
	 * textPositionY is the vertical offset added to all text: 0 when the first line is at the top,
	 * negative when scrolled, and never below textPositionYMin, which is 0 when the text fits.
	 */
	private int textPositionY, textPositionYMin;
	private int width, height;
	private int numberOfCenterElementsInRow;
	private int numberOfCenterElementsInColumn;
	private int maxTextColumns;
	private int currentIndexTextColumn;
	/**
	 * Text grid indexed [line][column]; a null cell draws nothing but still takes one line height,
	 * and a cell holding the image marker receives the next added image.
	 */
	private String[][] textLines;
	private int numTextLines;
	/**
	 * columnWidthParams holds per column {percent of the popup width, anchor};
	 * columnWidthDrawParams holds per column {x offset from the text left edge, alignment offset},
	 * plus one extra row whose x offset is the right edge of the last column.
	 */
	private int[][] columnWidthParams, columnWidthDrawParams;
	private int imagesResIds[], numImages;
	private boolean canScrollUp, canScrollDown;

	public PopupTextComponent()
	{
		maxTextColumns = Config.MAX_TEXT_COLUMNS_NORMAL_TEXT;
		textLines = new String[maxTextLines][maxTextColumns];
		textRect = new int[4];
		columnWidthParams = Config.COLUMN_DEF_NORMAL_TEXT;
		columnWidthDrawParams = new int[maxTextColumns + 1][2];
		imagesResIds = new int[20];
		textFont = ResourceManager.getInstance().getFont(60);
		titleFont = ResourceManager.getInstance().getFont(59);
				
		MSpriteData borderSprite = ResourceManager.getInstance().getSprite(47);
		MSpriteData arrowSprite = ResourceManager.getInstance().getSprite(37);
		borderTopLeft = ScreenElement.createSpriteScreenElement(borderSprite, 0, 0, 0);
		borderTop = ScreenElement.createSpriteScreenElement(borderSprite, 1, 0, 0);
		borderTopRight = ScreenElement.createSpriteScreenElement(borderSprite, 2, 0, 0);
		borderRight = ScreenElement.createSpriteScreenElement(borderSprite, 3, 0, 0);
		borderBottomRight = ScreenElement.createSpriteScreenElement(borderSprite, 4, 0, 0);
		borderBottom = ScreenElement.createSpriteScreenElement(borderSprite, 5, 0, 0);
		borderBottomLeft = ScreenElement.createSpriteScreenElement(borderSprite, 6, 0, 0);
		borderLeft = ScreenElement.createSpriteScreenElement(borderSprite, 7, 0, 0);
		borderCenter = ScreenElement.createSpriteScreenElement(borderSprite, 8, 0, 0);
		arrowUp = ScreenElement.createSpriteScreenElement(arrowSprite, 2, 0, 0);
		arrowDown = ScreenElement.createSpriteScreenElement(arrowSprite, 3, 0, 0);
		title = ScreenElement.createTextLabelScreenElement("", titleFont, 0, 0, Graphics.HCENTER | Graphics.TOP);

		// the popup is at most 256 pixels wide and 384 pixels high
		numberOfCenterElementsInRow = (256 - (borderLeft.getWidth() + borderRight.getWidth())) / borderCenter.getWidth();
		// With 8-pixel side pieces and 16-pixel center tiles, (256 - 16) / 16 = 15 tiles and width
		// = 15 * 16 + 16 = 256; pixels that would not fill a whole tile are dropped.
		width = numberOfCenterElementsInRow * borderCenter.getWidth() + borderLeft.getWidth() + borderRight.getWidth();
		// Sizes the box to the tallest allowed height until setText sizes it to its text.
		computeRealHeightBasedOnPreferredHeight(384);
		// Column offsets are percentages of width, so they can only be computed once width is
		// known.
		countColumnWidthAndAlignment();
	}
	
	/**
	 * Call after setText, which resets textPositionYMin and the images. Ids must be added in the
	 * order paint reaches the "\\i" markers, and no more than 20 fit.
	 */
	public final void addImage(int id)
	{
		imagesResIds[numImages] = id;
		numImages++;
		// paint gives a marker line one font height above and one below the image, but setText
		// counted it as one line, so the extra scroll range is the image height plus one font
		// height.
		textPositionYMin -= GameCanvas.getImageHeight(id) + textFont.getFontSize();		
		checkIfCanScrollUpOrDown();
	}
	
	/**
	 * Replaces the column layout and reallocates the text grid, which discards any text already
	 * set, so setText must follow. paint reads columnsDef[i][1] for every column, so columnsDef
	 * needs at least maxTextColumns rows.
	 */
	public final void setColumnsDefinitions(int columnsDef[][], int maxTextColumns)
	{
		this.columnWidthParams = columnsDef;
		this.maxTextColumns = maxTextColumns;
		this.columnWidthDrawParams = new int[this.maxTextColumns + 1][2];
		this.textLines = new String[maxTextLines][this.maxTextColumns];
		countColumnWidthAndAlignment();
	}
	
	private void countColumnWidthAndAlignment()
	{
		try
		{
			columnWidthDrawParams[0][0] = 0; // coordinate
			for(int i=1;i<columnWidthDrawParams.length;i++)
			{
				// With width 256 and two 50-percent columns the offsets are 0, 128 and 256; a
				// non-left column of 50 percent gets alignment offset 256 * 50 / 100 / 2 = 64, so
				// its text is anchored at the column middle.
				columnWidthDrawParams[i][0] = columnWidthDrawParams[i-1][0] + width * columnWidthParams[i-1][0] / 100; // coordinate

				// column alignment: left-aligned columns start at the column edge, others at its middle
		        if(columnWidthParams[i-1][1] == (Graphics.LEFT | Graphics.TOP))
		        	columnWidthDrawParams[i-1][1] = 0;
		        else
		        	columnWidthDrawParams[i-1][1] = width * columnWidthParams[i-1][0] / 100 / 2;
			}
		}
		catch(Exception e)
		{
			// column definitions shorter than the column count are ignored
		}
	}

	public final void setText(String text)
	{
		// parse text and find out the exact number of lines		
		textPositionY = 0;
		numTextLines = 0;
		// the new text starts in the first column, and its images are added anew
		currentIndexTextColumn = 0;
		numImages = 0;
		imagesResIds = new int[imagesResIds.length];
		for(int i=0;i<textLines.length;i++)
		{
			for(int j=0;j<textLines[i].length;j++)
			{
				textLines[i][j] = null;
			}
		}

		int centerWidth = borderCenter.getWidth() * numberOfCenterElementsInRow;
		// The wrap limit is the tiled center width less 10 pixels, which equals the text window
		// width with its 5-pixel margin on each side; it does not depend on the column.
		centerWidth -= 10;
		
		String words[] = Utils.splitString(text, ' ');
		// put into lines
		for(int i=0;i<words.length;i++)
		{
			String word = words[i];
			// The tokens are a literal backslash followed by a letter, not control characters: n
			// ends the line, t moves to the next column of the same line, i places an image
			// marker.
			if(word.equals("\\n"))
			{
				numTextLines++;
				currentIndexTextColumn = 0;
			}
			else if(word.equals("\\t"))
				currentIndexTextColumn++;
			// image gets a line of its own
			else if(word.equals("\\i"))
			{
				// The current line is closed, the marker goes on the next one, and the line after
				// it starts fresh in column 0.
				numTextLines++;
				textLines[numTextLines][currentIndexTextColumn] = word;
				numTextLines++;
				currentIndexTextColumn = 0;
			}
			else
			{
				if(textLines[numTextLines][currentIndexTextColumn] == null)
					textLines[numTextLines][currentIndexTextColumn] = word;
				else
				{
					// A word that would make the cell reach the wrap limit starts a new line,
					// always back in column 0, so wrapped text of a later column continues in the
					// first column.
					if(textFont.getTextWidth(textLines[numTextLines][currentIndexTextColumn] + " " + word) < centerWidth)
					{
						textLines[numTextLines][currentIndexTextColumn] += " " + word;
					}
					else
					{
						numTextLines++;
						currentIndexTextColumn = 0;
						textLines[numTextLines][currentIndexTextColumn] = word;
					}
				}
			}
		}

		// If the text ends with a backslash-n token and a space, that token already opened an
		// empty last line, so it is taken back.
		numTextLines++; // count the last line
		if(text.endsWith("\\n "))
			numTextLines--;
		
		// The preferred height adds the title block with its 10-pixel gaps, both arrow rows with
		// 5-pixel gaps and the bottom border, and one font height per line.
		int titleHeight = borderTop.getHeight() + 10 + title.getHeight() + 10;
		int arrowsHeight = arrowUp.getHeight() + 5 + (borderBottom.getHeight() + 5 + arrowDown.getHeight() + 5);
		int textHeight = numTextLines * textFont.getFontSize();
		// The flags and visibility set here are overwritten by checkIfCanScrollUpOrDown at the
		// end, which decides from the scroll offsets alone.
		canScrollUp = false;
		canScrollDown = false;
		
		computeRealHeightBasedOnPreferredHeight(titleHeight + arrowsHeight + textHeight);
		// The box is centered on the screen; edge pieces get only the coordinate that stays fixed,
		// since paint sets the other one for each tile.
		int x = (GameCanvas.getInstance().getWidth() - width) / 2;
		int y = (GameCanvas.getInstance().getHeight() - height) / 2;
		borderTopLeft.setPosition(x, y);
		borderTop.setPositionY(y);
		borderTopRight.setPosition(borderTopLeft.getRight() + numberOfCenterElementsInRow * borderCenter.getWidth(), y);
		borderLeft.setPositionX(x);
		borderRight.setPositionX(borderTopRight.getPositionX());
		borderBottomLeft.setPosition(x, y + height - borderBottomLeft.getHeight());
		borderBottom.setPositionY(borderBottomLeft.getTop());
		borderBottomRight.setPosition(borderTopRight.getLeft(), borderBottomLeft.getTop());
		title.setPositionX(GameCanvas.getInstance().getWidth() / 2);
		title.setPositionY(borderTop.getBottom() + 10);
		arrowUp.setPositionX(borderRight.getLeft() - arrowUp.getWidth());
		arrowUp.setTop(title.getBottom() + 10);
		arrowDown.setPositionX(arrowUp.getPositionX());
		arrowDown.setBottom(borderBottom.getTop() - 5);
		textRect[0] = borderTopLeft.getRight() + 5;
		textRect[1] = arrowUp.getBottom() + 5;
		textRect[2] = width - (borderLeft.getWidth() + 10 + borderRight.getWidth());
		textRect[3] = arrowDown.getTop() - arrowUp.getBottom() - 10;
		// Rounds the window down to whole lines, e.g. 100 pixels with a 12-pixel font gives 96, so
		// no line is cut at the bottom.
		textRect[3] = (textRect[3] / textFont.getFontSize()) * textFont.getFontSize();
		// Negative by the height of text below the window, e.g. 96 - 240 = -144; the min makes it
		// 0 when all lines fit.
		textPositionYMin = textRect[3] - textHeight;
		textPositionYMin = Math.min(textPositionYMin, 0);
		arrowUp.setVisible(canScrollUp);
		arrowDown.setVisible(canScrollDown);
		checkIfCanScrollUpOrDown();
	}

	public final void setTitle(String text)
	{
		title.setText(text);
	}
	
	public final void scrollUp()
	{
		// One step is four lines (font size shifted left by 2), e.g. 48 pixels for a 12-pixel
		// font, clamped at the top offset 0.
		textPositionY += textFont.getFontSize() << 2;
		if(textPositionY > 0) textPositionY = 0;
		checkIfCanScrollUpOrDown();
	}
	
	public final void scrollDown()
	{
		// Clamped at textPositionYMin, so the last step may be shorter than four lines.
		textPositionY -= textFont.getFontSize() << 2;
		if(textPositionY < textPositionYMin) textPositionY = textPositionYMin;
		checkIfCanScrollUpOrDown();
	}
	
	private void checkIfCanScrollUpOrDown()
	{
		// Up is offered while scrolled below the top, down while above the minimum; text that fits
		// shows neither arrow.
		canScrollUp = textPositionY < 0;
		canScrollDown = textPositionY > textPositionYMin;
		arrowUp.setVisible(canScrollUp);
		arrowDown.setVisible(canScrollDown);
	}

	public final void paint(Graphics g)
	{
		// borders
		borderTopLeft.paint(g);
		borderTopRight.paint(g);
		borderBottomLeft.paint(g);
		borderBottomRight.paint(g);
		// One top and one bottom element are moved along the row and painted once per tile, so
		// afterwards their x is that of the last tile.
		for(int i=0;i<numberOfCenterElementsInRow;i++)
		{
			borderTop.setPositionX(borderTopLeft.getRight() + borderTop.getWidth() * i);
			borderBottom.setPositionX(borderTop.getPositionX());
			borderTop.paint(g);
			borderBottom.paint(g);
		}
		// The side edges take one tile per center row, stepping by the left piece height.
		for(int i=0;i<numberOfCenterElementsInColumn;i++)
		{
			borderLeft.setPositionY(borderTopLeft.getBottom() + borderLeft.getHeight() * i);
			borderRight.setPositionY(borderLeft.getPositionY());
			borderLeft.paint(g);
			borderRight.paint(g);
		}
		// center
		for(int i=0;i<numberOfCenterElementsInColumn;i++)
		{
			borderCenter.setPositionY(borderTopLeft.getBottom() + borderCenter.getHeight() * i);
			for(int j=0;j<numberOfCenterElementsInRow;j++)
			{
				borderCenter.setPositionX(borderTopLeft.getRight() + borderCenter.getWidth() * j);
				borderCenter.paint(g);
			}
		}
		
		arrowUp.paint(g);
		arrowDown.paint(g);
		
		// set clip
		int clipX, clipY, clipWidth, clipHeight;
		// The caller's clip is saved so it can be restored after drawing the clipped text window.
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		g.setClip(textRect[0], textRect[1], textRect[2], textRect[3]);
		
		// texts
		int imageIndex = 0;
		int x = textRect[0], y = textRect[1] + textPositionY;
		// paint columns
		for(int i=0;i<maxTextColumns;i++)
		{
			int columnX = columnWidthDrawParams[i][0] + x + columnWidthDrawParams[i][1];
			// paint lines
			int tmpY = y;
			for(int j=0;j<numTextLines;j++)
			{
				if(textLines[j][i] != null)
				{
					if(textLines[j][i].equals("\\i"))
					{
						// A marker whose id slot is still 0 takes no space and uses up no id.
						if(imagesResIds[imageIndex] > 0)
						{
							tmpY += textFont.getFontSize();
							GameCanvas.drawImageId(g, imagesResIds[imageIndex], columnX, tmpY, Graphics.LEFT | Graphics.TOP);
							tmpY += GameCanvas.getImageHeight(imagesResIds[imageIndex]);
							tmpY += textFont.getFontSize();
							imageIndex++;
						}
						// the image line takes no extra text line
						continue;
					}
					else
					{
						textFont.paintString(g, textLines[j][i], columnX, tmpY, columnWidthParams[i][1]);
					}
				}
				// Empty cells still advance one line so rows stay aligned across columns.
				tmpY += textFont.getFontSize();
			}
		}
		
		// restore clip
        g.setClip(clipX, clipY, clipWidth, clipHeight);

		 // Painted after the clip is restored, so the text window does not cut the title.
		 if(title != null) title.paint(g);
	}

	public final ScreenElement getArrowUp()
	{
		return arrowUp;
	}

	public final ScreenElement getArrowDown()
	{
		return arrowDown;
	}

	/**
	 * The positions read here and in getRight are set by setText and paint.
	 */
	public final int getBottom()
	{
		return borderBottom.getBottom();
	}

	public final int getRight()
	{
		return borderRight.getRight();
	}

    /**
     * @param given_height - preferred height, limited to 384
     */
    private void computeRealHeightBasedOnPreferredHeight(int given_height)
    {
        // Text taller than the box is scrolled instead of enlarging it.
        if(given_height > 384)
        {
        	// the text will be scrollable - therefore it enables to scroll down
        	canScrollDown = true;
        	
            given_height = 384;
        }
        
        // With 8-pixel top and bottom pieces and 16-pixel tiles, a preferred 100 gives (100 - 16)
        // / 16 = 5 tiles and height 96; being below 100 it grows by one tile to 112, since that
        // stays within 384.
        numberOfCenterElementsInColumn = (given_height - (borderTop.getHeight() + borderBottom.getHeight())) / borderCenter.getHeight();
        height = numberOfCenterElementsInColumn * borderCenter.getHeight() + borderTop.getHeight() + borderBottom.getHeight();
        if(height < given_height && height < 384 && height + borderCenter.getHeight() <= 384)
        {
	        height += borderCenter.getHeight();
	        numberOfCenterElementsInColumn++;
        }
    }
}
