import javax.microedition.lcdui.Graphics;

/// Class for a screen element. Contains the visible objects of the game like
/// text labels and images.
public final class ScreenElement 
{
	private int				type						= -1;
	private int				x, y;
	private MSimpleAnimationPlayer		player;
	/**
	 * Holds left offset, top offset, width and height relative to (x, y). Width and height come
	 * from the content; the offsets come from the anchor.
	 */
	private int[]				rect						= new int[4];
	/**
	 * Buffer that getRectInScreenSpace fills and returns. Every call overwrites it, so a caller
	 * must copy the values if it needs them after the next call.
	 */
	private int[]				rectInScreenSpace			= new int[4];
	private BitmapFont				font;
	private int				anchor;
	private String				text;
	private String[]			textLines;
	private int				imageResId, numHorizontalRepeats, numVerticalRepeats;
	private boolean				visible						= true;
	private int				id;
	
	/// Types of the screen element.
	private final static int		TYPE_IMAGE				= 0;
	private final static int		TYPE_SPRITE				= 1;
	private final static int		TYPE_TEXTLABEL				= 2;
	private final static int		TYPE_TEXT				= 3;
	
	/// Constructor for a text label screen element.
	/// 
	/// @param text
	/// Text to use for label.
	/// @param font
	/// Font the label is drawn in.
	/// @param x
	/// X position of the label in the world.
	/// @param y
	/// Y position of the label in the world.
	/// @param anchor
	/// Anchor of the element.
	public static ScreenElement createTextLabelScreenElement(String text, BitmapFont font, int x, int y, int anchor)
	{
		ScreenElement element = new ScreenElement(TYPE_TEXTLABEL, x, y);
		element.font = font;
		element.text = text;
		element.anchor = anchor;
		
		element.rect[2] = font.getTextWidth(text);
		element.rect[3] = font.getFontSize();
		
		// Width and height must be set before this call, because the anchor offsets are derived
		// from them.
		element.computeRectBasedOnAnchorAndDrawPosition();
		
		return element;
	}
	
	/// Constructor for a text screen element.
	/// 
	/// @param text
	/// Text to use for label.
	/// @param font
	/// Font the label is drawn in.
	/// @param x
	/// X position of the label in the world.
	/// @param y
	/// Y position of the label in the world.
	/// @param anchor
	/// Anchor of the element.
	public static ScreenElement createTextScreenElement(String[] text, BitmapFont font, int x, int y, int anchor)
	{
		ScreenElement element = new ScreenElement(TYPE_TEXT, x, y);
		element.textLines = text;
		element.font = font;
		element.anchor = anchor;
		
		element.computeWidthAndHeightBasedOnTextLines();
		
		element.computeRectBasedOnAnchorAndDrawPosition();
		
		return element;
	}
	
	/// Constructor for an image screen element.
	/// 
	/// @param imageRef
	/// Reference in the imagelist to the image to show.
	/// @param x
	/// X position of the element in the world.
	/// @param y
	/// Y position of the element in the world.
	/// @param anchor
	/// Anchor of the element.
	public static ScreenElement createImageScreenElement(int imageRef, int x, int y, int anchor, int numHorizRepeats, int numVertRepeats)
	{
		ScreenElement element = new ScreenElement(TYPE_IMAGE, x, y);
		
		element.imageResId = imageRef;
		element.anchor = anchor;
		element.numVerticalRepeats = numVertRepeats;
		element.numHorizontalRepeats = numHorizRepeats;
		
		element.rect[2] = GameCanvas.getImageWidth( imageRef );
		element.rect[3] = GameCanvas.getImageHeight( imageRef );
		
		element.computeRectBasedOnAnchorAndDrawPosition();
		
		return element;
	}
	
	public static ScreenElement createImageScreenElement(int imageRef, int x, int y, int anchor)
	{
		return createImageScreenElement(imageRef, x, y, anchor, 1, 1);
	}
	
	/// Constructor for a sprite screen element.
	/// 
	/// @param spriteSet
	/// Reference for the spriteset.
	/// @param animation
	/// Reference for the animation frames for the elements.
	/// @param x
	/// X position of the element in the world.
	/// @param y
	/// Y position of the element in the world.
	public static ScreenElement createSpriteScreenElement(MSpriteData spriteSet, int animation, int x, int y)
	{
		ScreenElement element = new ScreenElement(TYPE_SPRITE, x, y);
		
		element.player = new MSimpleAnimationPlayer(spriteSet,x,y);
		element.player.setSpriteX(x);
		element.player.setSpriteY(y);
		
		if( animation >= 0 )
		{
			element.player.setAnimation(animation);
		}
		
		// A sprite's bounds are its first collision rect, with no anchor applied. With no
		// collision rect the bounds stay all zeros, so width and height are 0.
		if( element.player.getNumberOfCollisionRect() > 0 )
		{
			element.rect[0] = element.player.getCollisionRect(0)[0];
			element.rect[1] = element.player.getCollisionRect(0)[1];
			element.rect[2] = element.player.getCollisionRect(0)[2];
			element.rect[3] = element.player.getCollisionRect(0)[3];
		}
		
		return element;
	}
	
	/// Constructor for a screen element.
	/// 
	/// @param type
	/// Type of the element.
	/// @param x
	/// X position of the element in the world.
	/// @param y
	/// Y position of the element in the world.
	private ScreenElement(int type, int x, int y)
	{
		this.type = type;
		this.visible = true;
		
		this.x = x;
		this.y = y;
	}
	
	/// Draw the element.
	public final void paint(Graphics graphics)
	{
		// Only drawing is skipped; update still advances a hidden sprite.
		if( !visible )
		{
			return;
		}
		
		switch (type)
		{
		case TYPE_IMAGE:
		{
			int x_inc = this.getRectInScreenSpace()[2] / this.numHorizontalRepeats; 
			int y_inc = this.getRectInScreenSpace()[3] / this.numVerticalRepeats;
			// Tiles the image across the rect in steps of size divided by repeats, e.g. width 64
			// with 2 repeats draws at left and left + 32. The step must stay above 0, so a repeat
			// count must not exceed the image size.
			for( int y_ = this.getRectInScreenSpace()[1]; y_ < this.getBottom(); y_ += y_inc )
			{
				for( int x_ = this.getRectInScreenSpace()[0]; x_ < this.getRight(); x_ += x_inc )
				{
					GameCanvas.drawImageId(graphics, this.imageResId, x_, y_, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
			break;
		
		case TYPE_SPRITE:
			player.drawFrame(graphics);
			break;
		
		case TYPE_TEXTLABEL:
			// The font applies the anchor itself from (x, y); rect only describes the bounds.
			font.paintString(graphics, text, x, y, anchor);
			break;
		
		case TYPE_TEXT:
			font.paintText(graphics, textLines, x, y, anchor);
			break;
		
		default:
			break;
		}
	}
	
	/// Update the element.
	public final void update(int dt)
	{
		switch (type)
		{
		case TYPE_SPRITE:
			player.update();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Measures the single-line text, so this matches text labels.
	 */
	public final void setFont(BitmapFont font)
	{
		this.font = font;
		
		// Text can change width on font change
		rect[2] = font.getTextWidth(this.text);
		rect[3] = font.getFontSize();
		
		computeRectBasedOnAnchorAndDrawPosition();
	}
	
	public final void setImage(int imageRef)
	{
		this.imageResId = imageRef;
		
		rect[2] = GameCanvas.getImageWidth(this.imageResId);
		rect[3] = GameCanvas.getImageHeight(this.imageResId);
		
		computeRectBasedOnAnchorAndDrawPosition();
	}
	
	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	/// Get the collision rectangle of the element.
	public final int[] getRectInScreenSpace()
	{
		// Turns the anchor offsets into absolute bounds, e.g. x 100 with offset -20 gives left 80.
		rectInScreenSpace[0] = x + rect[0];
		rectInScreenSpace[1] = y + rect[1];
		rectInScreenSpace[2] = rect[2];
		rectInScreenSpace[3] = rect[3];
		
		return rectInScreenSpace;
	}
	
	/// Handle drawing with anchors based on the position. Alters the collision
	/// rect.
	private void computeRectBasedOnAnchorAndDrawPosition()
	{
		// A width of 40 centred gives offset -20, so the element spans x - 20 to x + 20. With
		// neither bit set, the offset keeps its previous value, which is 0 for a new element.
		if( ( anchor & Graphics.HCENTER ) != 0 )
		{
			rect[0] = -rect[2] / 2;
		}
		else if( ( anchor & Graphics.RIGHT ) != 0 )
		{
			rect[0] = -rect[2];
		}
		
		if( ( anchor & Graphics.VCENTER ) != 0 )
		{
			rect[1] = -rect[3] / 2;
		}
		else if( ( anchor & Graphics.BOTTOM ) != 0 )
		{
			rect[1] = -rect[3];
		}
	}
	
	private void computeWidthAndHeightBasedOnTextLines()
	{
		int newWidth;
		
		// Reset before taking the widest line. An empty array leaves a 0 by 0 rect.
		rect[2] = 0;
		for (int i = 0; i < textLines.length; i++)
		{
			newWidth = font.getTextWidth(textLines[i]);
			
			if( newWidth > rect[2] )
			{
				rect[2] = newWidth;
			}
		}
		
		// Every line takes one font size of height, e.g. 3 lines at size 12 give 36.
		rect[3] = textLines.length * font.getFontSize();
	}
	
	public final void setText(String text)
	{
		this.text = text;
		
		// Text can change width on text change
		rect[2] = font.getTextWidth(this.text);
		
		computeRectBasedOnAnchorAndDrawPosition();
	}
	
	public final void setText(String[] text)
	{
		this.textLines = text;
		
		// Text can change width on text change
		computeWidthAndHeightBasedOnTextLines();
		
		computeRectBasedOnAnchorAndDrawPosition();
	}
	
	public final void setPosition(int x, int y)
	{
		setPositionX(x);
		setPositionY(y);
	}
	
	public final void setPositionX(int x)
	{
		this.x = x;
		
		// A sprite is drawn from the player's position, so the player must move with the element.
		if( type == TYPE_SPRITE )
		{
			player.setSpriteX(x);
		}
	}
	
	public final void setPositionY(int y)
	{
		this.y = y;
		
		if( type == TYPE_SPRITE )
		{
			player.setSpriteY(y);
		}
	}
	
	public final void setId(int id)
	{
		this.id = id;
	}
	
	public final void setTop(int top)
	{
		// Shifts y so the top edge lands on top, e.g. offset -20 and top 100 give y 120.
		setPositionY(top - rect[1]);
	}
	
	public final void setBottom(int bottom)
	{
		// With a bottom anchor the offset is minus the height, so y equals bottom. With a top
		// anchor, y is bottom minus the height.
		setPositionY(bottom - rect[3] - rect[1]);
	}
	
	public final void setAnchor(int anchor)
	{
		this.anchor = anchor;
		
		computeRectBasedOnAnchorAndDrawPosition();
	}
	
	public final MSimpleAnimationPlayer getPlayer()
	{
		return player;
	}
	
	public final int getPositionX()
	{
		return x;
	}
	
	public final int getPositionY()
	{
		return y;
	}
	
	public final int getWidth()
	{
		return getRectInScreenSpace()[2];
	}
	
	public final int getHeight()
	{
		return getRectInScreenSpace()[3];
	}
	
	public final int getLeft()
	{
		return getRectInScreenSpace()[0];
	}
	
	public final int getRight()
	{
		return getRectInScreenSpace()[0] + getRectInScreenSpace()[2];
	}
	
	public final int getTop()
	{
		return getRectInScreenSpace()[1];
	}
	
	public final int getBottom()
	{
		return getRectInScreenSpace()[1] + getRectInScreenSpace()[3];
	}
	
	public final int getId()
	{
		return id;
	}
	
	public final BitmapFont getFont()
	{
		return font;
	}
}
