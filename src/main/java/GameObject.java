import javax.microedition.lcdui.Graphics;

/**
 * Base for every level object. It keeps a logical position separate from the sprite draw position,
 * plus the layer and priority data used for draw order. Subclasses override update, the switch
 * notifications and restoreDefaultState.
 */
public class GameObject implements MSprite
{
	private int type;		// type of object, block, switch, sock, etc
	private int layer;		// layer for updating, etc (block, tile)
	private int drawLayer;	// layer for drawing
	private int drawPriority;	// priority in the current layer, e.g. when several blocks stand on top of each others
	private int drawPriorityModifier;	// priority modifier in the current layer
	private int positionX, positionY;
	
	private int drawX, drawY;
	
	protected MPlayer player;
	private boolean enabled;	// is this object enabled?
	private boolean enabledDefault;

	public int positionOffsetX;
	public int positionOffsetY;
	
	private int uid;	// unique id of this object
	
	/**
	 * uid stays -1 until setUid assigns one. enabledDefault keeps the starting enabled flag so
	 * restoreDefaultState can go back to it.
	 */
	public GameObject(int type, int layer, MSpriteData data, boolean enabled)
	{
		this.type = type;
		this.layer = layer;
		this.enabled = enabled;
		this.enabledDefault = enabled;
		
		// The animation player is given this object as its sprite.
		player = new MSpriteAnimationPlayer(data, this);
		
		positionOffsetX = 0;
		positionOffsetY = 0;
		
		uid = -1;
	}
	
	public final boolean isEnabled()
	{
		return enabled;
	}
	
	public void update(int dt)
	{
	}
	
	public void paint(Graphics g)
	{
		player.drawFrame(g);
	}

	public final void setPosition(int x, int y)
	{
		positionX = x;
		positionY = y;
	}
	// sometimes only one value is updated
	public final void setPositionX(int x)
	{
		positionX = x;
	}
	public final int getPositionX()
	{
		return positionX;
	}
	public final void setPositionY(int y)
	{
		positionY = y;
	}
	public final int getPositionY()
	{
		return positionY;
	}

	public final int getType()
	{
		return type;
	}
	public final boolean isLaser()
	{
		return type == 8;
	}
	public final boolean isBlock()
	{
		return (type == 20 || type == 18 || type == 19);
	}
	public final boolean isLaserRay()
	{
		return type == 10;
	}
	/**
	 * Any type not matched by isBlock, isLaser or isLaserRay counts as a tile. A new type is a
	 * tile unless it is added to one of those checks.
	 */
	public final boolean isTile()	// tile can be also a switch, etc
	{
		return !isBlock() && !isLaser() && !isLaserRay();
	}
	
	// sets priority of drawing in current layer, used for drawing order adjustment when several blocks stand on top of each others
	public final void setDrawPriority(int priority)
	{
		drawPriority = priority;
	}
	public final int getDrawPriority()
	{
		return drawPriority;
	}
	public final void setDrawPriorityModifier(int priority)
	{
		drawPriorityModifier = priority;
	}
	public final int getDrawPriorityModifier()
	{
		return drawPriorityModifier;
	}
	public final void setUid(int i)
	{
		uid = i;
	}
	public final int getUid()
	{
		return uid;
	}

	public void notifySwitchPressed()
	{
		
	}
	
	public boolean isProcessingSwitchNotify()
	{
		return false;
	}
	
	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public int getSpriteDrawX()
	{
		return drawX;
	}
	public int getSpriteDrawY()
	{
		return drawY;
	}
	public final void setSpriteDrawX(int x)
	{
		drawX = x;
	}
	public final void setSpriteDrawY(int y)
	{
		drawY = y;
	}
	
	/**
	 * Resets only the enabled flag. Position, layers and priorities are kept, so subclasses with
	 * more state must override this.
	 */
	public void restoreDefaultState()
	{
		enabled = enabledDefault;
	}

	public final int getLayer()
	{
		return layer;
	}
	public final int getDrawLayer()
	{
		return drawLayer;
	}
	public final void setLayer(int layer)
	{
		this.layer = layer;
	}
	public final void setDrawLayer(int layer)
	{
		this.drawLayer = layer;
	}
}
