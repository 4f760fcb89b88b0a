import javax.microedition.lcdui.Graphics;

///
/// Class for a tile. Handles tile behaviour and switches, spawning blocks etc.
///
public final class Tile extends GameObject
{
	private int	subtype;
	private boolean	switchIsPressed;
	private boolean	teleportIsPressed;
	private boolean	collapsibleFalling	= false;
	private GameObject objectOnTile;
	private boolean	processingSwitchNotify;
	private int	teleportTeleportPositionIndex;
	private byte	teleportTeleportPositionLayer;
	private int	spawnerSpawnPositionIndex;
	private byte	spawnerSpawnPositionLayer;
	private short[]	linkedUids;
	
	
	public static Tile	createNormalTile(MSpriteData spriteSet,int subtype,int layer)
	{
		// A normal tile uses its subtype as its type too, so subtype 0 is a start tile, 1 a finish
		// and 3 a collapsible.
		Tile tile = new Tile(subtype, layer, spriteSet, true);
		
		if( subtype == 3 )
		{
			tile.player.setAnimation( 19 );
		}
		else if( subtype == 1 )
		{
			tile.player.setAnimation( 17 );
		}
		else if( subtype == 0 )
		{
			tile.player.setAnimation( 18 );
		}
		else if( subtype == 2 )
		{
			int randomizedAnim = Utils.randomization( Config.ID_DECORATION_TILES_NORMAL.length - 1, 0 );
			tile.player.setAnimation( Config.ID_DECORATION_TILES_NORMAL[randomizedAnim] );
		}

		return tile;
	}
	
	public static Tile	createSwitch(MSpriteData spriteSet, int layer, int subtype, short[] linkedUids, boolean active)
	{
		Tile tile = new Tile(5, layer, spriteSet, active);
		
		tile.subtype = subtype;
		tile.linkedUids = linkedUids;
		
		if( tile.subtype == 0 )
		{
			tile.player.setAnimation( 11 );
		}
		else if( tile.subtype == 1 )
		{
			tile.player.setAnimation( 12 );
		}
		
		return tile;
	}
	
	public static Tile	createSpawnerTile(MSpriteData spriteSet,int layer, int subtype,
			int spawnerSpawnPositionIndex, byte spawnerSpawnPositionLayer, boolean active)
	{
		Tile tile = new Tile(7, layer, spriteSet, active);
		
		tile.subtype = subtype;
		tile.spawnerSpawnPositionIndex= spawnerSpawnPositionIndex;
		tile.spawnerSpawnPositionLayer = spawnerSpawnPositionLayer;
		
		if( subtype == 1 )
		{
			tile.player.setAnimation( 9 );
		}
		else
		{
			tile.player.setAnimation( 10 );
		}
		
		return tile;
	}
	
	public static Tile	createBridgeTile(MSpriteData spriteSet,int layer, boolean active)
	{
		Tile tile = new Tile(4, layer, spriteSet, active);
		
		tile.player.setLoopOffset(-1);
		
		tile.player.setAnimation( 13 );
		// Starts on the last frame, which notifyCheckForBlocksOnTiles treats as a finished
		// animation.
		tile.player.setFrame( tile.player.getFrameCount() - 1 );
		
		return tile;
	}
	
	public static Tile	createTeleportTile(MSpriteData spriteSet,int layer,
			int teleportTeleportPositionIndex, byte teleportTeleportPositionLayer, boolean active)
	{
		Tile tile = new Tile(6, layer, spriteSet, active);
		
		tile.teleportTeleportPositionIndex = teleportTeleportPositionIndex;
		tile.teleportTeleportPositionLayer = teleportTeleportPositionLayer;
		tile.player.setAnimation( 8 );
		
		return tile;
	}
	
	/// Constructor.
	private Tile(int type, int layer, MSpriteData spriteSet, boolean enabled)
	{
		super(type, layer, spriteSet, enabled);
	}
	
	/// Update method.
	@Override
	public final void update(int deltaTimeMillis)
	{
		super.update( deltaTimeMillis );
		
		switch (getType())
		{
		case 3: // collapsible
		case 4: // bridge
		case 6: // teleport
			// These types only animate while enabled. A disabled one stays on its frame.
			if (isEnabled())
			{
				player.update();
				
				if (collapsibleFalling)
				{
					// At the end of the fall the tile disables itself, resets its animation and
					// forgets the object. notifyCheckForBlocksOnTiles repeats this check, and
					// whichever runs first does it.
					if( player.getCurrentFrame() == player.getFrameCount() - 1 )
					{
						setEnabled(false);
						
						collapsibleFalling = false;
						player.setAnimation(19);
						objectOnTile = null;
					}
				}
			}
			break;

		default:
			player.update();
			break;
		}
	}
	
	/// Paint method.
	@Override
	public final void paint(Graphics graphics)
	{
		switch (getType())
		{
		// Disabled collapsibles and bridges are not drawn. All other types are drawn regardless.
		case 3: // collapsible
			if( !isEnabled() )
			{
				return;
			}
			break;
		
		case 4: // bridge
			if( !isEnabled() )
			{
				return;
			}
			break;
		}
		
		player.drawFrame(graphics);
	}
	

	
	@Override
	public final void notifySwitchPressed()
	{
		// Set for every type, but only the bridge branch of notifyCheckForBlocksOnTiles clears it
		// and reports back.
		processingSwitchNotify = true;
		
		switch (getType())
		{
		case 4: // bridge
			if (isEnabled())
			{
				// Disabling takes effect at once. Enabling restarts the bridge animation, and the
				// finish is reported when its last frame is reached.
				setEnabled(false);
			}
			else
			{
				setEnabled(true);
				
				player.setAnimation(13);
				// Overwrite loop offset
				player.setLoopOffset(-1);
			}
			break;

		default:
			break;
		}
	}
	
	/// Notify the tile to check if a dynamic object is ontop of it
	public final void notifyCheckForBlocksOnTiles()
	{
		Block block;
		switch (getType())
		{
		case 1: // finish
			if ( objectOnTile != null && objectOnTile.isBlock() )
			{
				block = ( Block ) objectOnTile;
				
				if (block.isMasterBlock() && block.isStanding() )
				{
					GameCanvas.getInstance().getGameLogic().notifyFinishLevel();
				}
			}
			break;
	
		case 3: // collapsible
			if (isEnabled())
			{
				if (collapsibleFalling)
				{
					if (player.getCurrentFrame() == player.getFrameCount() - 1)
					{
						setEnabled(false);
						collapsibleFalling = false;
						player.setAnimation(19);
						objectOnTile = null;
					}
				}
				else if ( objectOnTile != null && objectOnTile.isBlock() && ((Block) objectOnTile).isStanding() )
				{
					// Reported only once, because collapsibleFalling blocks this branch until the
					// fall ends.
					GameCanvas.getInstance().getGameLogic().notifyBlockIsOnCollapsibleTile((Block) objectOnTile);
					player.setAnimation( 20 );
					collapsibleFalling = true;
				}
			}
			break;
	
		case 4: // bridge
			if (isEnabled())
			{
				if (player.getCurrentFrame() == player.getFrameCount() - 1)
				{
					// The animation is done. 
					
					if( processingSwitchNotify )
					{
						// Reset flag for switch notifies.
						processingSwitchNotify = false;
						GameCanvas.getInstance().getGameLogic().notifyFinishedProcessingSwitchNotify();
					}
				}
			}
			else
			{
				// Reset flag for switch notifies.
				if( processingSwitchNotify )
				{
					processingSwitchNotify = false;
					GameCanvas.getInstance().getGameLogic().notifyFinishedProcessingSwitchNotify();
				}
			}
			break;
	
		case 5: // switch
			if ( objectOnTile != null && objectOnTile.isBlock() )
			{
				block = ( Block ) objectOnTile;
				
				// Subtype 0 needs a standing block. Other subtypes fire for any block on the tile.
				if( subtype == 0 )
				{
					if( !block.isStanding() )
					{
						// Block is not on the switch.
						switchIsPressed = false;
						return;
					}
				}
				
				// Fires once per press. The flag is cleared only when the block is no longer on
				// the switch.
				if( !switchIsPressed )
				{
					GameCanvas.getInstance().getGameLogic().notifySwitchActivated(linkedUids);
					
					switchIsPressed = true;
				}
			}
			else
			{
				switchIsPressed = false;
			}
			break;
	
		case 6: // teleport
			if ( objectOnTile != null && objectOnTile.isBlock() && ((Block) objectOnTile).isStanding() )
			{
				// Teleports once per arrival. The block must leave before it can trigger again.
				if( !teleportIsPressed )
				{
					GameCanvas.getInstance().getGameLogic().notifyTeleportBlock((Block) objectOnTile, teleportTeleportPositionIndex,
							teleportTeleportPositionLayer);
					teleportIsPressed = true;
				}
			}
			else
			{
				teleportIsPressed = false;
			}
			break;
	
		case 7: // spawner
			if ( objectOnTile != null && objectOnTile.isBlock() )
			{
				block = ( Block ) objectOnTile;
				
				// Both spawner subtypes need a standing block. switchIsPressed limits spawning to
				// once per press.
				if( subtype == 1 || subtype == 0 )
				{
					if( !block.isStanding())
					{
						// Block is not on the switch.
						switchIsPressed = false;
						return;
					}
				}
				
				if( !switchIsPressed )
				{
					if( subtype == 0 )
					{
						GameCanvas.getInstance().getGameLogic().notifySpawnMirrorBlock(spawnerSpawnPositionIndex, spawnerSpawnPositionLayer);
					}
					else if( subtype == 1 )
					{
						GameCanvas.getInstance().getGameLogic().notifySpawnGhostBlock(spawnerSpawnPositionIndex, spawnerSpawnPositionLayer);
					}
					switchIsPressed = true;
				}
			}
			else
			{
				switchIsPressed = false;
			}
			break;
		
		default:
			break;
		}
	}
	
	/// Besides the enabled flag, forgets the presses and a collapsible's fall of the last try.
	/// The object on the tile is kept: the restart rebuilds block and ray occupancy itself.
	@Override
	public final void restoreDefaultState()
	{
		super.restoreDefaultState();
		
		switchIsPressed = false;
		teleportIsPressed = false;
		processingSwitchNotify = false;
		if( collapsibleFalling )
		{
			collapsibleFalling = false;
			player.setAnimation(19);
		}
	}
	
	/// Get the link to the block standing on it.
	public final GameObject getObjectOnTile()
	{
		return objectOnTile;
	}
	
	/// Set the object standing on the tile.
	public final void setObjectOnTile(GameObject objectOnTile)
	{
		this.objectOnTile = objectOnTile;
	}
	
	/// Returns whether this tile is the start position.
	public final boolean isStartTile()
	{
		return getType() == 0;
	}
	
	@Override
	public final boolean isProcessingSwitchNotify()
	{
		return processingSwitchNotify;
	}
	
	
}
