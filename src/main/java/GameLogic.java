/*
 * Runs one level of a tile-based block puzzle. It owns every level object, turns key,
 * accelerometer, drag-gesture and pointer input into numbered events, and drives them through a
 * state machine built from processMessage, processState and switchState. Each update call first
 * sends input events, then the per-frame event 2 to the current state, then projects every object
 * to the screen, moves the visible ones to the front of gameObjects, sorts them by draw priority
 * and reorders the front draw layer, so paint can draw that prefix in order. Blocks, tiles, lasers
 * and switches report back through the public notify methods. These either send events into the
 * state machine or set the deferred flags that the next update consumes. setLevelLayersDataTab and
 * addGameObject for the level's tiles and lasers must come before notifyStartLevel, since level
 * init scans them for lasers, the start tile and the end tile.
 */
import javax.microedition.lcdui.Graphics;

public final class GameLogic {	
	/**
	 * Destination tile and block of a single teleport, copied from the first slot of the teleport
	 * tables by the interactive update, then read on entering and leaving state 2.
	 */
	private Tile teleportDestinationTile;
	private Block teleportBlock;
	
	/**
	 * Counts moves since the level started or restarted: raised in notifyBlockStartsMoving, reset
	 * to 0 in state 8 and handed to the canvas when the level is finished.
	 */
	private int movesOnCurrLevel = 0;

	/**
	 * Per-layer level sizes: [layer][0] is the row length used for x, for projection and for
	 * index-to-cell conversion, and [layer][1] bounds y when laser rays run along y. Must be set
	 * before level init or any update.
	 */
	private int[][] levelLayersDataTab;

	private BitmapFont hudFont;
	
	private ScreenElement backgroundScreenElement;
	private ScreenElement arrowPointingBlock;
	
	/**
	 * HUD elements created in state 0: the move-effect sprite, the move counter label to its right
	 * and the right-aligned level label.
	 */
	private ScreenElement hudMoveEffect;
	private ScreenElement hudNumberOfMoves;
	private ScreenElement hudLevelNumber;
	
	/**
	 * Bottom-left block-switch buttons share one anchor and at most one is shown; the menu button
	 * sits bottom-right.
	 */
	private ScreenElement switchToMasterBlockButton;
	private ScreenElement switchToGhostBlockButton;
	private ScreenElement enterMenuButton;
	
	/**
	 * numSwitchObjectsToNotify counts the linked objects of the newest pending switch still to be
	 * shown. numSwitchesToProcess counts the uid lists waiting in switchLinkedUidsBuffer. Both are
	 * consumed from the top (last index) down.
	 */
	private int numSwitchObjectsToNotify;
	private int numSwitchesToProcess;
	
	/**
	 * Object currently being shown and notified in state 15; cleared when switch processing is cut
	 * short.
	 */
	private GameObject switchLinkedObject;
	
	/**
	 * Deferred work flags, set by notify methods and state handlers and cleared by update and
	 * updateGameObjects, so several requests within one frame cost a single pass.
	 */
	private boolean needToComputeDrawPriority;
	private boolean needToCheckIfBlocksStandOrFall;
	private boolean needToGatherNotificationsFromTiles;
	
	private boolean isBack;		// camera is already heading back to the active block
	private boolean maxSpeedViewport;
	
	/**
	 * numGameObjects counts the filled slots of gameObjects. numVisibleGameObjects is recomputed
	 * every update and marks the visible, sorted prefix that paint draws.
	 */
	private int numGameObjects = 0;
	private int numVisibleGameObjects = 0;
	
	/**
	 * Number of queued teleports in the two teleport tables and, in state 14, the index of the one
	 * being played.
	 */
	private int sizeOfViewPortTeleportBlocks = 0;
	private int indexOfViewPortTeleportBlock = 0;
	
	/**
	 * Canvas size is read once when the object is built; updateClouds is the only code here that
	 * reads the width again.
	 */
	private int canvasWidth = GameCanvas.getInstance().getWidth();
	private int canvasHeight = GameCanvas.getInstance().getHeight();
	
	/**
	 * A level's tiles, lasers, three blocks and every laser ray must fit in these 300 slots. Entry
	 * order changes on every update through culling and sorting, so objects are found here by
	 * scanning, never by a stored index.
	 */
	private GameObject[] gameObjects = new GameObject[300];
	/**
	 * Scratch list for the front draw-layer run found in update; holds at most 75 entries.
	 */
	private GameObject[] auxGameObjects = new GameObject[75];
	
	/**
	 * Uid lists of activated switches, pushed by notifySwitchActivated and handled newest first;
	 * with four slots, at most four activations may be pending.
	 */
	private short[][] switchLinkedUidsBuffer = new short[4][];
	
	/**
	 * Up to four teleport requests kept as parallel arrays: entry i pairs a block with its
	 * destination tile.
	 */
	private GameObject viewPortTeleportTilesTab[] = new GameObject[4];	
	private Block viewPortTeleportBlocksTab[] = new Block[4];
	
	/**
	 * Three cloud layers, each with an image id, a fixed y, a fixed-point x offset and a
	 * fixed-point speed per second, advanced by updateClouds.
	 */
	private int[] clouds;
	private int[] cloudsDrawOffsetY;
	private int[] cloudsDrawOffsetXFP;
	private int[] cloudsSpeedStepFP;
	
	// 0 = master block, 1 = mirror block, 2 = ghost block
	private Block[] blocks;
	
	/**
	 * Index into blocks of the block the player controls. The code here only ever sets 0 or 2, so
	 * the mirror block follows moves but is never active.
	 */
	private short currentBlock;
	
	/**
	 * Set by notifyTeleportBlock and cleared by the interactive update once it has started a
	 * teleport state.
	 */
	private boolean processingTeleports;
	
	/* Automat levelu*/
	private int currentState;
	/**
	 * Target of a pending transition; switchState only records it, and processMessage performs it
	 * after the current handler returns.
	 */
	private int newState;
	private boolean stateChanged;
	
	public GameLogic()
	{
		clouds = new int[3];
		cloudsDrawOffsetY = new int[3];
		cloudsDrawOffsetXFP = new int[3];
		cloudsSpeedStepFP = new int[3];
		blocks = new Block[3];
		
		// Move step values are set once on the Block class, before state 0 creates the three Block
		// instances.
		Block.initMoveSteps(
				(int)Utils.div(9, 6), 
				(int)Utils.div(12, 6), 
				(int)Utils.div(25, 6), 
				(int)Utils.div(5, 6), 
				6);	
	
		// Viewport covers the whole canvas.
		Viewport.getInstance().init(0, 0, canvasWidth, canvasHeight);
		
		// State 0 reacts only to event 8, so this enter event does nothing; the level is built
		// when notifyStartLevel sends event 8.
		currentState = 0;
		processMessage(0, 0);
	}
	
	/**
	 * Tiles go to back draw layer 0 and every other object to front draw layer 1. The draw layer
	 * feeds both the draw priority (300 per layer) and the front-layer reorder in update.
	 */
	public final void addGameObject(GameObject gameObject)
	{
		gameObjects[numGameObjects++] = gameObject;
		if (gameObject.isTile()) {
			gameObject.setDrawLayer(0);
		}
		else {  
			gameObject.setDrawLayer(1);
		}
	}
	
	/**
	 * In-place quicksort of entries left..right by ascending draw priority, so paint draws higher
	 * priorities later, on top. It uses a middle pivot with Hoare-style crossing indices. The left
	 * part is sorted by recursion and the right part by looping, which keeps recursion to one
	 * side.
	 */
	private void sortUsingQuickSortByDrawPriorityAsc(final GameObject[] pGameObject, int left, int right)
	{
    	for(;;) 
    	{
    		int pivotIdx = (left + right) / 2;
    		final GameObject pivot = pGameObject[pivotIdx];
    		int high = right;
    		int low = left;
    		for (;;)
    		{
    			// On a priority tie with the pivot the modifier decides: priority 10 with modifier
    			// 2 against a pivot of 10 with modifier 0 compares 12 < 10, so low stops here.
    			// When priorities differ, modifiers are ignored.
    			boolean p1 = false;
    			if (pGameObject[low].getDrawPriority() == pivot.getDrawPriority()) {
    				p1 = (pGameObject[low].getDrawPriority() + pGameObject[low].getDrawPriorityModifier() < pivot.getDrawPriority() + pivot.getDrawPriorityModifier());
    			}
    			else {
    				p1 = (pGameObject[low].getDrawPriority() < pivot.getDrawPriority());
    			}
    			
    			if (!p1) 
				{
    				boolean p2 = false;
    				if (pGameObject[high].getDrawPriority() == pivot.getDrawPriority()) {
	    				p2 = (pGameObject[high].getDrawPriority() + pGameObject[high].getDrawPriorityModifier() > pivot.getDrawPriority() + pivot.getDrawPriorityModifier());
	    			}
	    			else {
	    				p2 = (pGameObject[high].getDrawPriority() > pivot.getDrawPriority());
	    			}
    				
    				// Both scans have stopped: swap the out-of-place pair and step past it. The
    				// partition ends once the indices cross.
    				if (!p2) {
    					if (low <= high)
    					{
    						final GameObject g = pGameObject[low];
    						pGameObject[low] = pGameObject[high];
    						pGameObject[high] = g;
    						low++;
    						high--;
    					}
    					if (low > high) {
    						break;
    					}
    				}
    				else {
    					high--;
    				}
				}
    			else {
    				low++;
    			}
    		}
    		// Left part [left, high] is sorted by a recursive call; the right part [low, right]
    		// reuses this frame by looping.
    		if (left < high) 
    		{
    			sortUsingQuickSortByDrawPriorityAsc(pGameObject, left, high);
    	    }
    	    if (low < right) 
    	    {
    	            left = low;
    	            continue;
    	    }
    	    return;
    	}
	}	
	
	// events 0 = enter state, 1 = leave state, 2 = update
	private void processMessage(final int event, final int param) {
		processState(currentState, event, param);
        while (stateChanged) {
        	processState(currentState, 1, param);
        	currentState = newState;
        	stateChanged = false;
        	processState(newState, 0, param);
        }
	}

	/**
	 * Handler table indexed by state, then by event. Events other than 0, 1 and 2 come from input
	 * or are sent by the notify methods and the interactive update. An event a state has no case
	 * for is dropped, which is how movement and block switching are ignored outside the
	 * interactive state.
	 */
	private void processState(int state, final int event, final int param) {
        switch (state) { 
            /* Level init */
            case 0:
                switch (event) { 
                   // Level setup, run once when notifyStartLevel sends event 8. The level's tiles
                   // and lasers are already in gameObjects; the three blocks are added here, laser
                   // rays are laid and evaluated, and the master block is placed on the start tile
                   // and spawned. The level intro state 11 follows.
                   case 8: { 
                	   hudFont = ResourceManager.getInstance().getFont(61);
                	   hudMoveEffect = ScreenElement.createSpriteScreenElement(
                    			ResourceManager.getInstance().getSprite(46),
                    			-1, 0, 0);
                	   // Move icon sits 5 px in from the top-left, the count label starts 5 px
                	   // right of it, and the level label is right-aligned 5 px from the right
                	   // edge.
                	   hudMoveEffect.setPosition(5 + hudMoveEffect.getWidth() / 2, 5 + hudFont.getFontSize() / 2);
                	   hudMoveEffect.getPlayer().setLoopOffset(-1);
                       hudNumberOfMoves = ScreenElement.createTextLabelScreenElement("0", hudFont, 
                       		hudMoveEffect.getRight() + 5, 5, Graphics.TOP | Graphics.LEFT);
                       hudLevelNumber = ScreenElement.createTextLabelScreenElement("L" + GameCanvas.getInstance().getCurrentLevelNumber(), hudFont, 
                        		canvasWidth - 5, 5, Graphics.TOP | Graphics.RIGHT);
		
                       final MSpriteData blockMasterSpriteData = ResourceManager.getInstance().getSprite(38);
                       final MSpriteData blockMirrorSpriteData = ResourceManager.getInstance().getSprite(39);
                	   final MSpriteData blockGhostSpriteData = ResourceManager.getInstance().getSprite(40);
                	   final MSpriteData blockGhostReverseModeSpriteData = ResourceManager.getInstance().getSprite(41);
                	   // Only the ghost block gets a second sprite set.
                	   blocks[0] = new Block(18, 0, blockMasterSpriteData, null);
                	   blocks[1] = new Block(19, 0, blockMirrorSpriteData, null);
                	   blocks[2] = new Block(20, 0, blockGhostSpriteData, blockGhostReverseModeSpriteData);
                	   
                	   addGameObject(blocks[0]);
                	   addGameObject(blocks[1]);
                       addGameObject(blocks[2]);
                	   
                	   clouds[0] = 3;
                	   clouds[1] = 2;
                	   clouds[2] = 1;
                	   
                	   cloudsSpeedStepFP[0] = Config.CLOUD_SMALL_SPEED_IN_PIXELS_PER_SECOND_FP;
                	   cloudsSpeedStepFP[1] = Config.CLOUD_MEDIUM_SPEED_IN_PIXELS_PER_SECOND_FP;
                	   cloudsSpeedStepFP[2] = Config.CLOUD_BIG_SPEED_IN_PIXELS_PER_SECOND_FP;
                	   
                	   cloudsDrawOffsetY[0] = 70;
                	   cloudsDrawOffsetY[1] = 130;
                	   cloudsDrawOffsetY[2] = 180;
                	   
                	   // Rays can only be laid once the level's lasers are in gameObjects, and are
                	   // evaluated at once so rays behind an occupied tile start disabled.
                	   createLaserRays();
                	   processLaserRays();
                	   
                	   backgroundScreenElement = ScreenElement.createImageScreenElement(51, 
                			   canvasWidth / 2, canvasHeight, Graphics.BOTTOM | Graphics.HCENTER, 1, 1);     
                	   // Both block-switch buttons start hidden; state 12 on leave and
                	   // notifyResume decide which one shows.
                	   switchToMasterBlockButton = ScreenElement.createImageScreenElement(20, 5, canvasHeight - 5, 
                			   Graphics.BOTTOM | Graphics.LEFT);  
                	   switchToMasterBlockButton.setVisible(false);
                	   switchToGhostBlockButton = ScreenElement.createImageScreenElement(19, 5, canvasHeight - 5, 
                			   Graphics.BOTTOM | Graphics.LEFT);
                	   switchToGhostBlockButton.setVisible(false);
                	   enterMenuButton = ScreenElement.createImageScreenElement(18, canvasWidth - 5, canvasHeight - 5, 
                			   Graphics.BOTTOM | Graphics.RIGHT);
                	 
                	   arrowPointingBlock = ScreenElement.createSpriteScreenElement(ResourceManager.getInstance().getSprite(36), 0, 0, 0);
                	   arrowPointingBlock.setVisible(false);
                	   
                	   // Master block goes to the first start tile and the camera jumps to it
                	   // without easing. Mirror and ghost stay disabled until their spawn
                	   // notifications.
                	   currentBlock = 0;
                	   blocks[0].init(getPositionStartX(), getPositionStartY(), getStartPositionLayer());
                	   
                	   Viewport.getInstance().setTargetImmediate(getActivePlayer());
                	   
                	   needToComputeDrawPriority = true;
                	   blocks[1].setEnabled(false);
                	   blocks[2].setEnabled(false);
                	   blocks[0].spawn();
                	   
                	   // Touch regions read the button rectangles, so they are registered after
                	   // the buttons exist.
                	   updateTouchRegions();
                	   
                	   int randomBgMusicID = Utils.randomization(Config.gameplayMusicCfg);
                	   GameCanvas.getInstance().setupBackgroundMusic(randomBgMusicID);   
                	   GameCanvas.getInstance().notifyPlaySfx(152);
                	   
                	   switchState(11);
                       break; 
                   } 
                } 
                break; 

                /* Interactive state */
                case 1:
                switch (event) { 
                   // Entering the interactive state restores the default camera speeds after the
                   // eased moves of other states.
                   case 0: {   
                	   Viewport.getInstance().setDefaultVelocityXFP();
                	   Viewport.getInstance().setDefaultVelocityYFP();
                       break;
                   }
                   // Per-frame play: camera, objects, clouds and HUD advance, then queued
                   // teleports and pending switches may hand control to another state.
                   case 2: {
                	   Viewport.getInstance().update(param);
                	   updateGameObjects(param); 	
                	   updateClouds(param);
                	   hudMoveEffect.update(param);
                	   
                	   // Requests queued by notifyTeleportBlock start here. One request goes to
                	   // single-teleport state 2 via event 3; more than one go to the sequential
                	   // state 14 via event 23. The nested processMessage performs that transition
                	   // straight away.
                	   if (processingTeleports) {
                		   if (sizeOfViewPortTeleportBlocks <= 1) {
                			   teleportBlock = viewPortTeleportBlocksTab[0];
                			   teleportDestinationTile = (Tile)viewPortTeleportTilesTab[0];
                			   processMessage(3, 0);
                		   }
                		   else {
                			   processMessage(23, 0);
                		   }
                		   processingTeleports = !processingTeleports;
                	   }
                	   // Activations recorded by notifySwitchActivated move play into switch
                	   // processing.
                	   if (numSwitchesToProcess > 0) {
                   		   switchState(13);
                	   }                 	   
                	   break;
                   } 
                   // Events 3, 6, 11, 12, 13 and 23 lead to states 2 (teleport), 4 (level
                   // finished), 9 (ghost spawn), 10 (mirror spawn), 6 (switch step) and 14
                   // (multi-teleport).
                   case 3: {
                	   switchState(2);
                       break;
                   }
                   case 6: {
                	   switchState(4);
                       break;
                   }
                   case 9: {
                	   // Master block starts falling: it moves to the back draw layer so it sorts
                	   // behind front-layer objects, and state 7 follows it.
                	   blocks[0].setDrawLayer(0);
                	   switchState(7);
                       break;
                   }
                   case 11: {     
                	   switchState(9);
                       break;
                   }
                   case 12: {
                	   switchState(10);
                       break;
                   }
                   case 13: {
                       switchState(6);
                       break;
                   }
                   // Move up (decreasing y). The cells tested depend on the active block's pose:
                   // standing tests the two cells it will cover, lying horizontally (cells x and
                   // x+1) tests the cell above each, and lying vertically (cells y and y+1) tests
                   // only y-1. A missing tile is no obstacle; the support check after the move
                   // makes an unsupported block fall.
                   case 14: {   
                	   Block activePlayer = getActivePlayer();
                	   Tile targetTile = null;
                	   Tile secondTile = null;
                	   if (activePlayer.isStanding()) {
                		   targetTile = getTile(activePlayer.getPositionX(), activePlayer.getPositionY() - 1, activePlayer.getLayer());
                		   secondTile = getTile(activePlayer.getPositionX(), activePlayer.getPositionY() - 2, activePlayer.getLayer());
                	   }
                	   else if (activePlayer.isLayingHorizontal()) {
                		   targetTile = getTile(activePlayer.getPositionX(), activePlayer.getPositionY() - 1, activePlayer.getLayer());
                		   secondTile = getTile(activePlayer.getPositionX() + 1, activePlayer.getPositionY() - 1, activePlayer.getLayer());
                	   }
                	   else if (activePlayer.isLayingVertical()) {
                		   targetTile = getTile(activePlayer.getPositionX(), activePlayer.getPositionY() - 1, activePlayer.getLayer());
                	   }
                	   
                	   // Only the active block is checked. The mirror block, when enabled, repeats
                	   // the same move without a test of its own.
                	   if (isObstacleForBlock(targetTile, activePlayer) || isObstacleForBlock(secondTile, activePlayer)) {
                		   break;
                	   }
                	   
                	   getActivePlayer().moveUp();
                	   if (blocks[1].isEnabled()) {
                		   blocks[1].moveUp();
                	   }
                	   break;
                   }    
                   // Move down: standing tests y+1 and y+2, horizontal tests both cells at y+1,
                   // and vertical tests y+2, just past its second cell at y+1.
                   case 15: {   
                	   Block activePlayer = getActivePlayer();
                	   Tile targetTile = getTile(activePlayer.getPositionX(), activePlayer.getPositionY() + 1, activePlayer.getLayer());
                	   Tile secondTile = null;
                	   if (activePlayer.isStanding()) {
                		   targetTile = getTile(activePlayer.getPositionX(), activePlayer.getPositionY() + 1, activePlayer.getLayer());
                		   secondTile = getTile(activePlayer.getPositionX(), activePlayer.getPositionY() + 2, activePlayer.getLayer());
                	   }
                	   else if (activePlayer.isLayingHorizontal()) {
                		   targetTile = getTile(activePlayer.getPositionX(), activePlayer.getPositionY() + 1, activePlayer.getLayer());
                		   secondTile = getTile(activePlayer.getPositionX() + 1, activePlayer.getPositionY() + 1, activePlayer.getLayer());
                	   }
                	   else if (activePlayer.isLayingVertical()) {
                		   targetTile = getTile(activePlayer.getPositionX(), activePlayer.getPositionY() + 2, activePlayer.getLayer());
                	   }
                	   
                	   if (isObstacleForBlock(targetTile, activePlayer) || isObstacleForBlock(secondTile, activePlayer)) {
                		   break;
                	   }
                	   
                	   getActivePlayer().moveDown();
                	   if (blocks[1].isEnabled()) {
                		   blocks[1].moveDown();
                	   }
                	   break;
                   }    
                   // Move left: standing tests x-1 and x-2, horizontal tests only x-1, and
                   // vertical tests x-1 beside both of its rows.
                   case 16: {
                	   Block activePlayer = getActivePlayer();
                	   Tile targetTile = getTile(activePlayer.getPositionX() - 1, activePlayer.getPositionY(), activePlayer.getLayer());
                	   Tile secondTile = null;
                	   if (activePlayer.isStanding()) {
                		   targetTile = getTile(activePlayer.getPositionX() - 1, activePlayer.getPositionY(), activePlayer.getLayer());
                		   secondTile = getTile(activePlayer.getPositionX() - 2, activePlayer.getPositionY(), activePlayer.getLayer());
                	   }
                	   else if (activePlayer.isLayingHorizontal()) {
                		   targetTile = getTile(activePlayer.getPositionX() - 1, activePlayer.getPositionY(), activePlayer.getLayer());
                	   }
                	   else if (activePlayer.isLayingVertical()) {
                		   targetTile = getTile(activePlayer.getPositionX() - 1, activePlayer.getPositionY(), activePlayer.getLayer());
                		   secondTile = getTile(activePlayer.getPositionX() - 1, activePlayer.getPositionY() + 1, activePlayer.getLayer());
                	   }
                	   
                	   if (isObstacleForBlock(targetTile, activePlayer) || isObstacleForBlock(secondTile, activePlayer)) {
                		   break;
                	   }
                	   
                	   getActivePlayer().moveLeft();
                	   if (blocks[1].isEnabled()) {
                		   blocks[1].moveLeft();
                	   }
                	   break;
                   }
                   // Move right: standing tests x+1 and x+2, horizontal tests x+2, just past its
                   // second cell at x+1, and vertical tests x+1 beside both rows.
                   case 17: {   
                	   Block activePlayer = getActivePlayer();
                	   Tile targetTile = getTile(activePlayer.getPositionX() + 2, activePlayer.getPositionY(), activePlayer.getLayer());
                	   Tile secondTile = null;
                	   if (activePlayer.isStanding()) {
                		   targetTile = getTile(activePlayer.getPositionX() + 1, activePlayer.getPositionY(), activePlayer.getLayer());
                		   secondTile = getTile(activePlayer.getPositionX() + 2, activePlayer.getPositionY(), activePlayer.getLayer());
                	   }
                	   else if (activePlayer.isLayingHorizontal()) {
                		   targetTile = getTile(activePlayer.getPositionX() + 2, activePlayer.getPositionY(), activePlayer.getLayer());
                	   }
                	   else if (activePlayer.isLayingVertical()) {
                		   targetTile = getTile(activePlayer.getPositionX() + 1, activePlayer.getPositionY(), activePlayer.getLayer());
                		   secondTile = getTile(activePlayer.getPositionX() + 1, activePlayer.getPositionY() + 1, activePlayer.getLayer());
                	   }
                	   
                	   if (isObstacleForBlock(targetTile, activePlayer) || isObstacleForBlock(secondTile, activePlayer)) {
                		   break;
                	   }
                	   
                	   getActivePlayer().moveRight();
                	   if (blocks[1].isEnabled()) {
                		   blocks[1].moveRight();
                	   }
                	   break;
                   }    
                   case 18: {
                	   GameCanvas.getInstance().pauseGame();
                	   break;
                   }
                   // Toggles between master (0) and ghost (2). Returning to the master needs only
                   // that the ghost is not moving. Taking the ghost needs a still master and an
                   // enabled ghost that is not falling. Event 21 from notifyGhostBlockFellDown
                   // takes the same path, and state 12 then moves the camera to the new block.
                   case 19: 
                   case 21: {
                	   if ( !(getActivePlayer().isMoving())  && currentBlock == 2) {
          	        	      currentBlock = 0;
          	        	      switchState(12);
          	           }
                	   else if (currentBlock == 0 && !(getActivePlayer().isMoving()) && blocks[2].isEnabled() && !(blocks[2].isFalling())) {
          	        	      currentBlock = 2;
          	        	      switchState(12);
          	           }
                       break;
                   }
                   case 22: {
                	   switchState(13);
                	   break;
                   }
                   case 23: {                 	   
                	   switchState(14);
                       break;
                   }                
                } 
                break; 
                
                /* Single block teleport */
                case 2:
                switch (event) { 
                   // Camera heads for the destination tile while the block plays its teleport
                   // start; the block's position changes only on leave.
                   case 0: {
                	   maxSpeedViewport = false;
                	   Viewport.getInstance().setTarget(teleportDestinationTile);
                	   teleportBlock.startTeleporting();
                	   GameCanvas.getInstance().notifyPlaySfx(159);
                	   break;
                   }
                   case 1: {
                	   // Leaving places the block on the destination tile, ends the teleport and
                	   // clears the queue, and points the camera back at the active block at
                	   // default speed.
                	   Viewport.getInstance().setVelocityXFP(Config.VIEWPORT_DEFAULT_VELOCITY_X);
                	   Viewport.getInstance().setVelocityYFP(Config.VIEWPORT_DEFAULT_VELOCITY_Y);
                	   Viewport.getInstance().setTarget(getActivePlayer());
                	   teleportBlock.setPositionX(teleportDestinationTile.getPositionX());
                	   teleportBlock.setPositionY(teleportDestinationTile.getPositionY());
                	   teleportBlock.setLayer(teleportDestinationTile.getLayer());
                	   teleportBlock.endTeleporting();
                	   sizeOfViewPortTeleportBlocks = 0;
                	   break;
                   }
                   case 2: {
                	   updateGameObjects(param);
                	   // Camera holds still until the block reports it is ready to be teleported,
                	   // then eases toward the destination.
                	   if (teleportBlock.isReadyToBeTeleported()) {
                		   setVariableVelocity();
                		   Viewport.getInstance().update(param);
                	   }
                	   updateClouds(param);
                	   hudMoveEffect.update(param);

                	   if (Viewport.getInstance().isTargetReached()) {
                		   GameCanvas.getInstance().notifyPlaySfx(158);
                		   switchState(1);
                	   }
                	   break; 
                   } 
                   case 18: {
                	   GameCanvas.getInstance().pauseGame();
                	   break;
                   }
                } 
                break;
                
                /* Level finished */
                case 4:
                switch (event) { 
                   case 0: {    	   
                	   hideArrowPointingBlock();
                	   getActivePlayer().levelFinished();        
                	   break;
                   } 
                   // Once the active block's finish animation is done, the move count goes to the
                   // canvas and the buttons are hidden; this state asks for no further transition.
                   case 2: {
                	   updateGameObjects(param);
                	   if (getActivePlayer().isReadyToFinishLevel()) {
                		   GameCanvas.getInstance().notifyLevelFinished(movesOnCurrLevel);
                		   enterMenuButton.setVisible(false);
                		   switchToGhostBlockButton.setVisible(false);
                		   switchToMasterBlockButton.setVisible(false);
                	   }
                	   break;
                   }   
                } 
                break; 
                
                /* Next step of switch processing */
                case 6:
                switch (event) { 
                   // Switch step: if the newest switch has linked objects left, the next one is
                   // shown (state 15). Otherwise that switch is dropped and state 13 starts the
                   // next one or ends processing.
                   case 0: {
                	   if (numSwitchObjectsToNotify > 0) {
                		   switchState(15);
                		   break;
                	   }
                	   numSwitchesToProcess--;
                	   switchState(13);
                	   break;
                   }
                   // A master fall during switch processing delivers every remaining notification
                   // at once before the fall state takes over.
                   case 9: {  
                	   immediatelyFinishProcessingSwitches();
                	   blocks[0].setDrawLayer(0);
            	  	   switchState(7);
                       break;
                   } 
                } 
                break;
                
                /* Master block fall */
                case 7:
                switch (event) { 
                   // Control returns to the master and the camera follows its fall; event 25 from
                   // notifyMasterBlockFellDown restarts the level.
                   case 0: {    
                	   currentBlock = 0;
                	   Viewport.getInstance().setTarget(blocks[0]);
                	   break;
                   } 
                   case 2: {
                	   Viewport.getInstance().update(param);
                	   updateGameObjects(param); 	
                	   updateClouds(param);
                	   hudMoveEffect.update(param);
                	   break; 
                   } 
                   case 25: {    
                	   switchState(8);
                	   break;
                   } 
                } 
                break;
                
                /* Level restart */
                case 8:
                switch (event) { 
                   // Every object returns to its default state, the master goes back to the front
                   // layer on the start tile, and the move counter resets. Tile occupancy and
                   // laser rays are recomputed so the board matches the restored positions.
                   case 0: {
                	   for (int i = 0; i < numGameObjects; i++) {
                		   gameObjects[i].restoreDefaultState();
                	   }
                	   blocks[0].setDrawLayer(1);
                	   blocks[0].setPosition(getPositionStartX(), getPositionStartY());
                	   blocks[0].setLayer(getStartPositionLayer());
                	   currentBlock = 0;
                	   Viewport.getInstance().setTarget(getActivePlayer());
                	   movesOnCurrLevel = 0;
                	   hudNumberOfMoves.setText(movesOnCurrLevel + "");
                	   switchToGhostBlockButton.setVisible(false);
                	   switchToMasterBlockButton.setVisible(false);
                	   needToComputeDrawPriority = true;
                	   checkBlocksOnTiles();
                	   processLaserRays();
                	   break;
                   }
                   // Camera eases back to the master; on arrival the master spawns and play
                   // resumes.
                   case 2: {
                	   updateGameObjects(param);
                	   setVariableVelocity();
                	   Viewport.getInstance().update(param);
                	   updateClouds(param);
                	   hudMoveEffect.update(param);
                	   if (Viewport.getInstance().isTargetReached()) {
                		   blocks[0].spawn();
                		   switchState(1);
                	   }
                	   break;
                   }
                } 
                break;
                
                /* Ghost block spawn */
                case 9:
                    switch (event) { 
                       // notifySpawnGhostBlock makes the ghost active before sending event 11, so
                       // getActivePlayer in this state is the ghost.
                       case 0: {    
                    	   Viewport.getInstance().setTarget(blocks[2]);
                    	   maxSpeedViewport = false;
                    	   break;
                       } 
                       case 1: {
                    	   Viewport.getInstance().setTarget(getActivePlayer());
                    	   Viewport.getInstance().setVelocityXFP(Config.VIEWPORT_DEFAULT_VELOCITY_X);
                    	   Viewport.getInstance().setVelocityYFP(Config.VIEWPORT_DEFAULT_VELOCITY_Y);
                    	   break;
                       }
                       case 2: {
                    	   // Camera waits while the active block is still spawning, then eases to
                    	   // the ghost; on arrival the ghost spawns and play resumes.
                    	   if (!getActivePlayer().isSpawning()) {
                    		   setVariableVelocity();
                    		   Viewport.getInstance().update(param);
                    	   }
                    	   
                    	   if (Viewport.getInstance().isTargetReached()) {
                    		   blocks[2].spawn();
                        	   GameCanvas.getInstance().notifyPlaySfx(155);
                        	   switchState(1);
                    	   }
                    	   updateGameObjects(param); 	
                    	   updateClouds(param);
                    	   hudMoveEffect.update(param);

                    	   break; 
                       } 
                       case 18: {
                    	   GameCanvas.getInstance().pauseGame();
                    	   break;
                       }
                    } 
                    break; 
                
                /* Mirror block spawn */
                case 10:
                switch (event) { 
                   case 0: {
                	   // isBack tracks the two legs of the camera trip: out to the new mirror
                	   // block, then back to the active block.
                	   isBack = false;
                	   maxSpeedViewport = false;
                	   Viewport.getInstance().setTarget(blocks[1]);
                	   break;
                   } 
                   case 1: {
                	   Viewport.getInstance().setTarget(getActivePlayer());
                	   Viewport.getInstance().setVelocityXFP(Config.VIEWPORT_DEFAULT_VELOCITY_X);
                	   Viewport.getInstance().setVelocityYFP(Config.VIEWPORT_DEFAULT_VELOCITY_Y);
                	   break;
                   }
                   case 2: {

                	   if (!blocks[1].isSpawning()) {
                		   setVariableVelocity();
                		   Viewport.getInstance().update(param);
                	   }
                	   	
                	   // The first arrival spawns the mirror and turns the camera back; the second
                	   // arrival, with isBack set, ends the state.
                	   if (Viewport.getInstance().isTargetReached() && !isBack) {
                		   blocks[1].spawn();
                		   Viewport.getInstance().setTarget(getActivePlayer());
                		   isBack = true;
                		   GameCanvas.getInstance().notifyPlaySfx(156);
                	   }
                	   
                	   if (Viewport.getInstance().isTargetReached() && isBack) {                    	   
                		   switchState(1);
                	   }
                	   
                	   updateGameObjects(param);
                	   updateClouds(param);
                	   hudMoveEffect.update(param);

                	   break;
                   }
                   case 18: {
                	   GameCanvas.getInstance().pauseGame();
                	   break;
                   }
                } 
                break; 
                
                /* Level intro: camera to the end tile and back */
                case 11:
                switch (event) { 
                   case 0: {
                	   // Level intro: the same two-leg trip as state 10, out to the last tile of
                	   // type 1 and back, with nothing spawned on arrival.
                	   isBack = false;
                	   maxSpeedViewport = false;
                	   Viewport.getInstance().setTarget(getEndTile());
                	   break;
                   } 
                   case 1: {
                	   Viewport.getInstance().setTarget(getActivePlayer());
                	   Viewport.getInstance().setVelocityXFP(Config.VIEWPORT_DEFAULT_VELOCITY_X);
                	   Viewport.getInstance().setVelocityYFP(Config.VIEWPORT_DEFAULT_VELOCITY_Y);
                	   break;
                   }
                   case 2: {
                	   // Camera starts moving only once the master's spawn has finished.
                	   if (!blocks[0].isSpawning()) {
                		   setVariableVelocity();
                		   Viewport.getInstance().update(param);
                	   }
                	   
                	   if (Viewport.getInstance().isTargetReached() && !isBack) {
                		   Viewport.getInstance().setTarget(getActivePlayer());
                		   isBack = true;
                	   }
                	   
                	   if (Viewport.getInstance().isTargetReached() && isBack) {
                		   switchState(1);
                	   }
                	   updateGameObjects(param); 	
                	   updateClouds(param);
                	   hudMoveEffect.update(param);
                	   break; 
                   } 
                   case 18: {
                	   GameCanvas.getInstance().pauseGame();
                	   break;
                   }
                } 
                break; 
             
                /* Switch of the active block */
               case 12:
                switch (event) { 
                   // Camera targets the block just made active, since the caller has already
                   // changed currentBlock, and the arrow hides during the move.
                   case 0: {    
                	   GameCanvas.getInstance().notifyPlaySfx(157);
                	   maxSpeedViewport = false;
                	   Viewport.getInstance().setTarget(getActivePlayer());
                	   hideArrowPointingBlock();
                	   break;
                   } 
                   case 1: {
                	   // On leaving, while the ghost exists, the arrow marks the active block and
                	   // the bottom-left button offers the other block.
                	   Viewport.getInstance().setVelocityXFP(Config.VIEWPORT_DEFAULT_VELOCITY_X);
                	   Viewport.getInstance().setVelocityYFP(Config.VIEWPORT_DEFAULT_VELOCITY_Y);
                	   if (blocks[2].isEnabled()) {
                		   showArrowPointingBlock();
                		   switchToGhostBlockButton.setVisible((currentBlock == 0));
                           switchToMasterBlockButton.setVisible((currentBlock == 2));
                	   }
                	   else {
                		   switchToGhostBlockButton.setVisible(false);
                           switchToMasterBlockButton.setVisible(false);                		   
                	   }
                	   break;
                   }
                   case 2: { 
                	   
                	   if (!blocks[0].isSpawning()) {
                		   setVariableVelocity();
                		   Viewport.getInstance().update(param);
                	   }
                	   
                	   if (Viewport.getInstance().isTargetReached()) {
                		   switchState(1);
                	   }
                	   updateGameObjects(param); 	
                	   updateClouds(param);
                	   hudMoveEffect.update(param);

                	   break; 
                   } 
                   // Level finished during the camera move: control goes to the master, the camera
                   // jumps to it and the finish state starts.
                   case 6: {    
                	   currentBlock = 0;
                	   Viewport.getInstance().setTargetImmediate(blocks[0]);
                	   switchState(4);
                	   break;
                   } 
                   case 18: {
                	   GameCanvas.getInstance().pauseGame();
                	   break;
                   }
                } 
                break;
     
                /* Switch state */
                case 13:
                switch (event) { 
                   // While switches remain, this state is only passed through on enter. Once all
                   // are done, the camera eases back and play resumes on arrival.
                   case 2: {   	   
                	   	if (numSwitchesToProcess == 0) {
                       	   Viewport.getInstance().update(param);
                       	   updateGameObjects(param);
                       	   updateClouds(param);
                       	   hudMoveEffect.update(param);
                       	   setVariableVelocity();
                       	   if (Viewport.getInstance().isTargetReached()) {
                       		   switchState(1);
                       	   }
                   	   }
                       break;
                   } 
                   case 0: { 
                	   // Loads the uid count of the newest switch and starts its notifications via
                	   // state 6. With none left, the camera returns to the active block. If the
                	   // active ghost is falling or disabled, control and the camera go to the
                	   // master instead.
                	   if (numSwitchesToProcess > 0) {
                		   numSwitchObjectsToNotify = switchLinkedUidsBuffer[numSwitchesToProcess - 1].length;
                		   switchState(6);
                	   }
                	   else {
                		   if (getActivePlayer().isGhostBlock() && (getActivePlayer().isFalling() || !getActivePlayer().isEnabled())) {
                               currentBlock = 0;
                		   	   Viewport.getInstance().setTarget(blocks[0]);
                		   	   break;
                		   }
                		   Viewport.getInstance().setTarget(getActivePlayer());
                	   }
                	   break;
                   } 
                   case 1: {
                	   Viewport.getInstance().setDefaultVelocity();
                	   break;
                   }
                   // Same cut-short path as in state 6.
                   case 9: {  
                	   immediatelyFinishProcessingSwitches();
                	   blocks[0].setDrawLayer(0);
            	  	   switchState(7);
                       break;
                   } 
                } 
                break; 
            
                /* Teleport of several blocks one after another */
                case 14:
                switch (event) { 
                   // For each queued block i, the camera goes to the block, the block starts
                   // teleporting, and the camera goes to its tile. Then the block is placed on the
                   // tile and i advances. Example with two requests: enter starts block 0 toward
                   // tile 0, and on arrival block 0 is placed and the camera goes to block 1. On
                   // the next arrival block 1 starts and the camera goes to tile 1; on the last,
                   // block 1 is placed and state 1 follows.
                   case 2: {
                	   updateGameObjects(param);
                	   updateClouds(param);
                	   hudMoveEffect.update(param);
                	   
                	   // Camera pauses during the block's teleport start and end animations.
                	   if (!viewPortTeleportBlocksTab[indexOfViewPortTeleportBlock].isStartingOrEndingTeleporting()) {
                		   setVariableVelocity();
                    	   Viewport.getInstance().update(param);
                	   }
                	   
                	   if (Viewport.getInstance().isTargetReached() && !viewPortTeleportBlocksTab[indexOfViewPortTeleportBlock].isTeleporting()) {
                		   viewPortTeleportBlocksTab[indexOfViewPortTeleportBlock].startTeleporting();
          	               Viewport.getInstance().setTarget(viewPortTeleportTilesTab[indexOfViewPortTeleportBlock]);
                	   }
                	   else if (Viewport.getInstance().isTargetReached()) {
                		   viewPortTeleportBlocksTab[indexOfViewPortTeleportBlock].setPositionX(viewPortTeleportTilesTab[indexOfViewPortTeleportBlock].getPositionX());
               	   		   viewPortTeleportBlocksTab[indexOfViewPortTeleportBlock].setPositionY(viewPortTeleportTilesTab[indexOfViewPortTeleportBlock].getPositionY());
               	   		   viewPortTeleportBlocksTab[indexOfViewPortTeleportBlock].setLayer(viewPortTeleportTilesTab[indexOfViewPortTeleportBlock].getLayer());
               	   		   viewPortTeleportBlocksTab[indexOfViewPortTeleportBlock].endTeleporting();
               	   		   indexOfViewPortTeleportBlock++;
                		   if (indexOfViewPortTeleportBlock == sizeOfViewPortTeleportBlocks) {
                			   Viewport.getInstance().setTarget(getActivePlayer());
                			   switchState(1);
                		   }
                		   else {
                			   Viewport.getInstance().setTarget(viewPortTeleportBlocksTab[indexOfViewPortTeleportBlock]);
                		   }
                	   }
                       break;
                   } 
                   case 0: {
                	   maxSpeedViewport = false;
                	   viewPortTeleportBlocksTab[indexOfViewPortTeleportBlock].startTeleporting();
          	           Viewport.getInstance().setTarget(viewPortTeleportTilesTab[indexOfViewPortTeleportBlock]);
                	   break;
                   } 
                   case 1: {
                	   // Leaving clears the queue for later notifyTeleportBlock calls.
                	   Viewport.getInstance().setVelocityXFP(Config.VIEWPORT_DEFAULT_VELOCITY_X);
                	   Viewport.getInstance().setVelocityYFP(Config.VIEWPORT_DEFAULT_VELOCITY_Y);
                	   sizeOfViewPortTeleportBlocks = 0;
                	   indexOfViewPortTeleportBlock = 0;
              	   
                	   break;
                   }
                   
                   case 18: {
                	   GameCanvas.getInstance().pauseGame();
                	   break;
                   }
                } 
                break;
                
                /* Notifying an object linked to a switch */
                case 15:
                switch (event) { 
                   case 0: {    	   
                	   // Takes the uid from the end of the newest switch's list, so linked objects
                	   // are shown last to first, and points the camera at it.
                	   switchLinkedObject = getGameObjectByUid(switchLinkedUidsBuffer[numSwitchesToProcess - 1][numSwitchObjectsToNotify - 1]);
                	   Viewport.getInstance().setTarget(switchLinkedObject);
                	   break;
                   } 
                   case 24: {       
                	   // The object reports it is done through
                	   // notifyFinishedProcessingSwitchNotify; the count drops, and state 6 picks
                	   // the next one. The flag makes the next update re-test every enabled block
                	   // for support.
                	   numSwitchObjectsToNotify--;
                	   switchState(6);
                	   needToCheckIfBlocksStandOrFall = true;
                       break;
                   }                   
                   case 2: {

                	   setVariableVelocity();
                	   Viewport.getInstance().update(param);
                	   updateGameObjects(param);
                	   updateClouds(param);
                	   hudMoveEffect.update(param);
                   	   
                   	   // The object is notified once the camera reaches it. The
                   	   // isProcessingSwitchNotify guard keeps later frames from notifying it again
                   	   // while it is still handling the first.
                   	   if (Viewport.getInstance().isTargetReached()) {
                   		   if (!switchLinkedObject.isProcessingSwitchNotify())
                   			switchLinkedObject.notifySwitchPressed();
                   	   }
                   	   // Tiles are asked every frame to re-check for blocks while the object
                   	   // responds.
                   	   needToGatherNotificationsFromTiles = true;
                       break;
                   }
                   // Same cut-short path as in state 6.
                   case 9: {  
                	   immediatelyFinishProcessingSwitches();
                	   blocks[0].setDrawLayer(0);
            	  	   switchState(7);
                       break;
                   } 
                } 
                break;
            }
	}
	
	/**
	 * Delivers all outstanding switch notifications without camera moves. First the newest
	 * switch's first numSwitchObjectsToNotify uids, the ones not yet shown, are notified unless
	 * already processing, and that switch is dropped. Then every uid of each older switch is
	 * notified. Example: two switches pending with two objects left in the newest: both are
	 * notified, numSwitchesToProcess goes from 2 to 1, and the older list is notified in full.
	 */
	private void immediatelyFinishProcessingSwitches() {
		if (numSwitchObjectsToNotify > 0) {
			GameObject obj;
			for (int i = 0; i < numSwitchObjectsToNotify; ++i) {
				obj = getGameObjectByUid(switchLinkedUidsBuffer[numSwitchesToProcess - 1][i]);
				if (!obj.isProcessingSwitchNotify()) {
					obj.notifySwitchPressed();
				}
			}
			numSwitchObjectsToNotify = 0;
			if (numSwitchesToProcess > 0) {
				numSwitchesToProcess--;
			}
		}
		for (int i = 0; i < numSwitchesToProcess; i++) {
			for (int j = 0; j < switchLinkedUidsBuffer[i].length; j++) {
				getGameObjectByUid(switchLinkedUidsBuffer[i][j]).notifySwitchPressed();
			}
		}
		
		numSwitchesToProcess = 0;
		switchLinkedObject = null;
	}
	
	/**
	 * Places the arrow above the active block in screen space, at its absolute projection minus
	 * the viewport plus a pose offset: standing 16,-63, horizontal 24,-42, vertical 16,-42.
	 */
	private void showArrowPointingBlock() {
		int arrowXOffset = 0;
		int arrowYOffset = -63;
		if (getActivePlayer().isLayingHorizontal()) {
			arrowXOffset = 24;
			arrowYOffset = -42;
		}
		else if (getActivePlayer().isLayingVertical()) {
			arrowXOffset = 16;
			arrowYOffset = -42;
		}
		else {
			arrowXOffset = 16;
		}
		arrowPointingBlock.setPositionX(arrowXOffset
				+ getAbsoluteDrawOffsetX(getActivePlayer().getPositionX(), getActivePlayer().getPositionY(), getActivePlayer().getLayer()) - Viewport.getInstance().getX());
		arrowPointingBlock.setPositionY(arrowYOffset 
				+ getAbsoluteDrawOffsetY(getActivePlayer().getPositionX(), getActivePlayer().getPositionY(), getActivePlayer().getLayer()) - Viewport.getInstance().getY());
		arrowPointingBlock.setVisible(true);
	}
	
	private void hideArrowPointingBlock() {
		arrowPointingBlock.setVisible(false);
	}
	
	/**
	 * Speed on each axis is the remaining distance times a configured factor, so the camera slows
	 * as it closes in. Utils.clamp gets the configured minimum as lower bound and vX itself as
	 * upper bound.
	 */
	private static void setVariableVelocity() {
		int distanceXFP = Math.abs(Viewport.getInstance().getDistanceXFP());
		int distanceYFP = Math.abs(Viewport.getInstance().getDistanceYFP());
		int vX = (int)Utils.mul(distanceXFP, Config.VIEWPORT_VELOCITY_VARIABLE_MULTIPLIER);
		int vY = (int)Utils.mul(distanceYFP, Config.VIEWPORT_VELOCITY_VARIABLE_MULTIPLIER);
		Viewport.getInstance().setVelocityXFP(
				Utils.clamp(vX, Config.VIEWPORT_VELOCITY_MIN_X_FP , vX));
		Viewport.getInstance().setVelocityYFP(
				Utils.clamp(vY, Config.VIEWPORT_VELOCITY_MIN_Y_FP , vY));
	}
	
	/**
	 * Rebuilds block occupancy: tile references to blocks are cleared, then each enabled block
	 * claims every tile it covers. References to other objects, such as laser rays, stay unless a
	 * block overwrites them, so callers run processLaserRays afterwards when rays must react.
	 */
	private void checkBlocksOnTiles() {
		for (int i = 0; i < numGameObjects; i++) {
			if (gameObjects[i] != null && gameObjects[i].isTile()) {
				Tile tile = (Tile)gameObjects[i];
				if (tile.getObjectOnTile() != null && tile.getObjectOnTile().isBlock()) {
					tile.setObjectOnTile(null);
				}
				for (int j = 0; j < blocks.length; j++) {
					Block block = blocks[j];
					if (block.isEnabled() && block.isOnTile(tile)) {
						tile.setObjectOnTile(block);
					}
				}	
			}		
		}
	}
	
	/**
	 * Blocks and lasers always stop a move, and an enabled laser ray stops only the master block.
	 * A null or empty tile never does.
	 */
	private static boolean isObstacleForBlock(final Tile tile, final Block block) {
		if (tile != null) {
			GameObject objectOnTile = tile.getObjectOnTile();
			if (objectOnTile != null) {
				if (objectOnTile.isBlock() || objectOnTile.isLaser()) {
					return true;
				}
				else if (objectOnTile.isLaserRay() && objectOnTile.isEnabled()
						&& block.isMasterBlock()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Linear scan over the filled slots; null when no object has that uid.
	 */
	private GameObject getGameObjectByUid(final int uid) {
		for (int i = 0; i < numGameObjects; i++) {
			if (gameObjects[i] != null && gameObjects[i].getUid() == uid) {
				return gameObjects[i];
			}
		}
		return null;
	}
	
	/**
	 * Linear scan for the tile at a cell; null when the cell has no tile, which callers treat as a
	 * gap.
	 */
	private Tile getTile(final int positionX, final int positionY, final int layer) {
		for (int i = 0; i < numGameObjects; i++) {
			if (gameObjects[i] != null && gameObjects[i].isTile()) {
				if (gameObjects[i].getPositionX() == positionX && gameObjects[i].getPositionY() == positionY
					&& gameObjects[i].getLayer() == layer) {
					return (Tile)gameObjects[i];
				}
			}
		}
		return null;
	}

	/**
	 * Synchronized with update, so a paint never sees the array mid-reorder. Draws background,
	 * clouds, the visible sorted prefix of gameObjects, then HUD and buttons on top.
	 */
	public final synchronized void paint(final Graphics g) {		
		g.setClip(0, 0, canvasWidth, canvasHeight);	
		
		backgroundScreenElement.paint(g);
			
		for (int i = 0; i < clouds.length; i++) {					
			GameCanvas.drawImageId(g, clouds[i], Utils.toInteger(cloudsDrawOffsetXFP[i]), cloudsDrawOffsetY[i], Graphics.TOP | Graphics.LEFT);
		}

		for (int i = 0; i < numVisibleGameObjects; i++) {
			gameObjects[i].paint(g);
		}
		arrowPointingBlock.paint(g);
		hudMoveEffect.paint(g);
		hudNumberOfMoves.paint(g);
		hudLevelNumber.paint(g);
		enterMenuButton.paint(g);
		switchToMasterBlockButton.paint(g);
		switchToGhostBlockButton.paint(g);
	}

	/**
	 * One frame: input becomes events, event 2 with dt goes to the current state, then objects are
	 * culled, prioritized and sorted for paint.
	 */
	public final synchronized void update(final int dt) {
		
		GameCanvas theCanvas = GameCanvas.getInstance();
		
		// up / down
		if (theCanvas.isKeyDown(264) || theCanvas.isAccelerometerState(8)) {	
			processMessage(14, 0);
		}
		else if (theCanvas.isKeyDown(16400) || theCanvas.isAccelerometerState(16)) {
			processMessage(15, 0);
		}
		
		// left / right
		if (theCanvas.isKeyDown(1056) || theCanvas.isAccelerometerState(2)) {	
			processMessage(16, 0);
		}
		else if (theCanvas.isKeyDown(4160) || theCanvas.isAccelerometerState(4)) {
			processMessage(17, 0);
		}
		
		// Key 1 and key 2052 toggle the active block, and key 2 pauses.
		if (theCanvas.isKeyDown(1)) {
			processMessage(19, 0);
		}
		else if(theCanvas.isKeyDown(2)) {
			processMessage(18, 0);
		}
		if(theCanvas.isKeyDown(2052)) {
			processMessage(19, 0);
		}
		
		// A drag gesture maps directions 0 to 3 onto the four move events. Without a drag, a press
		// in region 3 (menu button) pauses and one in region 2 (block-switch button) toggles
		// blocks.
		if (GameCanvas.getInstance().gestureDragOccurred()) {
			switch (GameCanvas.getInstance().getGestureDragDirection()) {
				case 0: {
					processMessage(14, 0);
					break;
				}
				case 1: {
					processMessage(15, 0);
					break;
				}
				case 2: {
					processMessage(16, 0);
					break;
				}
				case 3: {
					processMessage(17, 0);
					break;
				}
				default: {
					break;
				}
			}
		}
		else if (GameCanvas.getInstance().isPointerDown()) {
			if (GameCanvas.getInstance().isPointerInRegion(3)) {
				processMessage(18, 0);
			}
			else if (GameCanvas.getInstance().isPointerInRegion(2)) {
				processMessage(19, 0);
			}
			
		}

		
		// Per-frame update of the current state, after input, so a move can start this frame.
		processMessage(2, dt);
		
		/* ORDER GAMEOBJECTS BY PRIORITY*/
		
		numVisibleGameObjects = 0;
		int tileX, tileY;
		final Viewport viewport = Viewport.getInstance();
		final int viewportX = viewport.getX();
		final int viewportY = viewport.getY();
		final int viewportWidth = viewport.getWidth();
		final int viewportHeight = viewport.getHeight();
		final int canvasWidthHalf = canvasWidth / 2;
		int rowLength = 0;
		for (int i = 0; i < numGameObjects; i++) {
			if (gameObjects[i] == null) {
				continue;
			}
				
			final GameObject gameObject = gameObjects[i];
			tileX = gameObject.getPositionX();
			tileY = gameObject.getPositionY();
			int layer = gameObject.getLayer();
			rowLength = levelLayersDataTab[layer][0];		
			// Screen x = half canvas − (rowLength − x)·25 + y·9 − viewportX, and screen y =
			// (rowLength − x)·5 + y·12 + layer·80 − viewportY. Example: canvas width 240,
			// rowLength 8, cell (3,2) on layer 0, viewport at 0,0: x = 120 − 125 + 18 = 13, y = 25
			// + 24 = 49.
			gameObject.setSpriteDrawX(canvasWidthHalf - (rowLength - tileX) * 25 + tileY * 9 - viewportX);
			gameObject.setSpriteDrawY((rowLength - tileX) * 5 + tileY * 12 + layer * 80 - viewportY);			
						
			boolean visible = true;
			// Enabled blocks stay visible wherever they are. Every other object is culled when its
			// 32×21 box lies wholly off the viewport.
			if (gameObject.isBlock() && gameObject.isEnabled()) { //block never culls
				
			}
			else {
				int objectX = gameObject.getSpriteDrawX();
				int objectY = gameObject.getSpriteDrawY();
				
				if (objectX + 32 <= 0 || objectY + 21 <= 0 ||
						viewportWidth <= objectX || viewportHeight <= objectY) {
					visible = false;
				}		    	
			}
			
			// Visible objects are swapped to the front. Entries between numVisibleGameObjects and
			// i are already culled, so each swap only moves a culled object back.
			if (visible) {
		    	final GameObject temp = gameObjects[i];
		    	gameObjects[i] = gameObjects[numVisibleGameObjects];
		    	gameObjects[numVisibleGameObjects] = temp;
		    	numVisibleGameObjects++;
		    }
		}
		
		// Priority = layer·600 + drawLayer·300, plus on layer 0 the cell term rowLength − x +
		// y·rowLength − 1, so later rows and smaller x draw later. Example: rowLength 8, cell
		// (3,2), front layer: 300 + 8 − 3 + 16 − 1 = 320. It covers every object, not only visible
		// ones, and runs only when flagged.
		if (needToComputeDrawPriority) {
			for (int i = 0; i < numGameObjects; i++) {
				final GameObject object = gameObjects[i];
				int priority = (object.getLayer() * 600) + (object.getDrawLayer() * 300);
				switch (object.getLayer()) {
					case 0: {	
						int rowOffset = object.getPositionY() * levelLayersDataTab[object.getLayer()][0];
						priority = levelLayersDataTab[object.getLayer()][0] - object.getPositionX() + rowOffset - 1 + priority;
						break;
					}
					default: {
						break;
					}
				}
				object.setDrawPriority(priority);
			}
			needToComputeDrawPriority = false;			
		}
		
		// Only the visible prefix is sorted; paint draws nothing past it.
		sortUsingQuickSortByDrawPriorityAsc(gameObjects, 0, numVisibleGameObjects - 1);
		
		final GameObject pGameObject[] = gameObjects;
		final int n = numVisibleGameObjects;

		// first visible object in the front draw layer, 0 if there is none
		int index;
		for (index = 0; index < n; index++) {
			if (pGameObject[index].getDrawLayer() == 1) {
				break;
			}
		}
		// With no front-layer object, the run scan starts at index 0 and stops at once on a
		// back-layer object, leaving runLength 0.
		if (index >= n) {
			index = 0;
		}
		// Collects the contiguous front-layer run that starts at index.
		int runLength = 0;			
		for (int j = index; j < n; j++) {			
			if (pGameObject[j].getDrawLayer() == 1) {
				auxGameObjects[runLength] = pGameObject[j];				
				runLength++;
			}
			else {
				break;
			}
		}	
		
		// Pairwise reorder of the front-layer run. inFront is true when gameObject is at or left of
		// gameObject1 in x and at or below it in y, also testing the second cell of either object
		// when it is a block. When inFront holds and gameObject comes first in the run,
		// Utils.moveBeforeInArray is called with gameObject1 then gameObject. Cost is quadratic in
		// the run length.
		for (int k = 0; k < runLength; k++) {			
			final GameObject gameObject = auxGameObjects[k];
			for (int l = 0; l < runLength; l++) {
				final GameObject gameObject1 = auxGameObjects[l];
				if(gameObject != gameObject1) {
					boolean inFront = (gameObject.getPositionX() <= gameObject1.getPositionX() && gameObject.getPositionY() >= gameObject1.getPositionY());
					if (!inFront && gameObject1.isBlock())
						inFront = (gameObject.getPositionX() <= ((Block)gameObject1).getSecondPartPositionX() && gameObject.getPositionY() >= ((Block)gameObject1).getSecondPartPositionY());
					if (!inFront && gameObject.isBlock())
						inFront = (((Block)gameObject).getSecondPartPositionX() <= gameObject1.getPositionX() && ((Block)gameObject).getSecondPartPositionY() >= gameObject1.getPositionY());
					if (!inFront && gameObject.isBlock() && gameObject1.isBlock())
						inFront = (((Block)gameObject).getSecondPartPositionX() <= ((Block)gameObject1).getSecondPartPositionX() && ((Block)gameObject).getSecondPartPositionY() >= ((Block)gameObject1).getSecondPartPositionY());
					
					if (inFront && Utils.isBeforeInArray(pGameObject, index, runLength, gameObject, gameObject1)) {
						Utils.moveBeforeInArray(pGameObject, index, runLength, gameObject1, gameObject);
					}
				}
			}
		}	
	}

	private void updateClouds(final int dt) {
		// Elapsed time in seconds as fixed point. Example: dt 50 ms gives 0.05 s, so a speed of 20
		// px/s adds 1 px this frame.
		final int dtPerSec = (int)Utils.div(Utils.toFixedPoint(dt), Utils.toFixedPoint(1000));

		for (int i = 0; i < clouds.length; i++) {										
			cloudsDrawOffsetXFP[i] += Utils.mul(cloudsSpeedStepFP[i], dtPerSec);
			// Once a cloud passes the right edge it wraps to just off the left edge, one image
			// width out.
			if (cloudsDrawOffsetXFP[i] > Utils.toFixedPoint(GameCanvas.getInstance().getWidth())) {
				cloudsDrawOffsetXFP[i] = -Utils.toFixedPoint(GameCanvas.getImageWidth(clouds[i]));
			}			
		}
	}
	
	/**
	 * Updates every object and the arrow, then runs the deferred support check and tile
	 * notifications.
	 */
	private void updateGameObjects(final int dt) {
		for (int i = 0; i < numGameObjects; i++) {
			if (gameObjects[i] != null) {
				gameObjects[i].update(dt);
			}
		}
		arrowPointingBlock.update(dt);
		
		// Each enabled block is looked up on the tiles under both of its cells, and disabled tiles
		// count as missing. If either is missing, the block is told which cells are supported and
		// drops to the back draw layer, and occupancy, rays and priorities are refreshed. Example:
		// a horizontal block with its first cell on a tile and its second over a gap gets
		// notifyFall(true, false).
		if (needToCheckIfBlocksStandOrFall) {
			boolean found1 = true;
			boolean found2 = true;
			for (int i = 0; i < blocks.length; i++) {				
				if (blocks[i].isEnabled()) {
					Tile tile1 = getTile(blocks[i].getPositionX(), blocks[i].getPositionY(), blocks[i].getLayer());
					Tile tile2 = getTile(blocks[i].getSecondPartPositionX(), blocks[i].getSecondPartPositionY(), blocks[i].getLayer());
					if (tile1 != null && !tile1.isEnabled()) {
						tile1 = null;
					}
					if (tile2 != null && !tile2.isEnabled()) {
						tile2 = null;
					}
					if (tile1 == null || tile2 == null) {
						found1 = tile1 != null;
						found2 = tile2 != null;
						blocks[i].notifyFall(found1, found2);
						blocks[i].setDrawLayer(0);
						
						checkBlocksOnTiles();
						
						processLaserRays();
						
						needToComputeDrawPriority = true;
					}
				}
			}
			needToCheckIfBlocksStandOrFall = false;
		}
		// Each tile is asked to check for blocks on it.
		if (needToGatherNotificationsFromTiles) {
			for (int i = 0; i < numGameObjects; i++) {
				if (gameObjects[i] != null && gameObjects[i].isTile()) {
					((Tile)gameObjects[i]).notifyCheckForBlocksOnTiles();
				}
			}
			needToGatherNotificationsFromTiles = false;
		}
	}
	
	/**
	 * Lays rays from every laser except direction 4. Direction 2 runs toward x = 0, 3 toward the
	 * row end, 0 toward y = 0, and any other toward the y bound in levelLayersDataTab[layer][1].
	 * Each ray stops at the first tile that holds an object.
	 */
	private void createLaserRays() {
		for (int i = 0; i < numGameObjects; i++) {
			if (gameObjects[i] != null && gameObjects[i].isLaser()) {
				Laser laser = ((Laser)gameObjects[i]);
				if (laser.getLaserDirection() != 4) {
					
					int laserDirection = laser.getLaserDirection();
					int positionX = laser.getPositionX();
					int positionY = laser.getPositionY();
					int layer = laser.getLayer();

					// directions 2 and 3 run along x, the others along y
					int orientation = (laserDirection == 2 || laserDirection == 3 ? 0 : 1);

					if (laserDirection == 2) {
						for (int p = positionX - 1; p >= 0; p--) {
							if (!addLaserRay(p, positionY, orientation, laser)) {
								break;
							}
						}
					}
					else if (laserDirection == 3) {
						for (int p = positionX + 1; p < levelLayersDataTab[layer][0]; p++) {
							if (!addLaserRay(p, positionY, orientation, laser)) {
								break;
							}
						}
					}
					else if (laserDirection == 0) {
						for (int p = positionY - 1; p >= 0; p--) {
							if (!addLaserRay(positionX, p, orientation, laser)) {
								break;
							}
						}
					}
					else {
						for (int p = positionY + 1; p < levelLayersDataTab[layer][1]; p++) {
							if (!addLaserRay(positionX, p, orientation, laser)) {
								break;
							}
						}
					}
					
				}
			}     
		}
	}
	
	/**
	 * Returns false, ending the ray, when the cell's tile already holds an object. A cell without
	 * a tile still gets a ray, added to the laser's list and to gameObjects but attached to no
	 * tile.
	 */
	private boolean addLaserRay(final int positionX, final int positionY, int orientation, final Laser laser) {
		Tile tile = getTile(positionX, positionY, laser.getLayer());
		if (tile != null && tile.getObjectOnTile() != null) {
			return false;
		}else {
			MSpriteData laserRaySpriteData = ResourceManager.getInstance().getSprite(42);
			LaserRay laserRay = new LaserRay(laserRaySpriteData, laser.getLayer(), orientation, laser.isEnabled());
			laserRay.setPosition(positionX, positionY);
			laser.laserRays[laser.numLaserRays++] = laserRay;
			
			addGameObject(laserRay);
			if (tile != null) {
				tile.setObjectOnTile(laserRay);
			}
			
			return true;
		}
	}

	/**
	 * Only records the request. processMessage performs leave and enter after the current handler
	 * returns, so code after a switchState call in a handler still runs in the old state.
	 */
	private void switchState(final int newState) {
		stateChanged = true;
		this.newState = newState;
	}
	
	/**
	 * Queues a teleport of block to the tile at positionIdx in layer, and the interactive update
	 * starts it on its next frame. There are four slots, and the count resets when state 2 or 14
	 * is left.
	 */
	public final void notifyTeleportBlock(Block block, int positionIdx, int layer) {
		
		teleportDestinationTile = getTile(getPositionX(positionIdx, layer), getPositionY(positionIdx, layer), layer);
		
		viewPortTeleportTilesTab[sizeOfViewPortTeleportBlocks] = teleportDestinationTile;
		viewPortTeleportBlocksTab[sizeOfViewPortTeleportBlocks] = block;
		sizeOfViewPortTeleportBlocks++;
		
		processingTeleports = true;
	}
	
	/**
	 * Spawns the mirror only if it is not yet enabled: it goes to the front layer at the index's
	 * cell, is enabled, and event 12 sends play to the mirror-spawn state.
	 */
	public final void notifySpawnMirrorBlock(final int positionIdx, final int layer) {
		if (!blocks[1].isEnabled()) {
			int positionX = getPositionX(positionIdx, layer);
			int positionY = getPositionY(positionIdx, layer);
			blocks[1].setDrawLayer(1);
			blocks[1].init(positionX, positionY, layer);
			blocks[1].setEnabled(true);
			
			processMessage(12, 0);
		}
	}
	
	public final void notifyMasterBlockIsFalling() {
		// Event 9 is handled by the interactive and switch-processing states, which move to the
		// master-fall state.
		processMessage(9, 0);
	}
	
	/**
	 * Spawns the ghost only if it is not yet enabled, and makes it active before event 11 so the
	 * ghost-spawn state targets it. currentBlock changes even when the current state ignores event
	 * 11.
	 */
	public final void notifySpawnGhostBlock(final int idx, final int layer) {
		if (!blocks[2].isEnabled()) {
			int positionX = getPositionX(idx, layer);
			int positionY = getPositionY(idx, layer);
			blocks[2].setDrawLayer(1);
			blocks[2].init(positionX, positionY, layer);
			blocks[2].setEnabled(true);
			
			currentBlock = 2;
			processMessage(11, 0);
		}
	}
	
	public final void notifyFinishedProcessingSwitchNotify() {
		// Event 24 ends state 15's wait for the linked object.
		processMessage(24, 0);
	}
	
	public final void notifyFinishLevel() {
		// Event 6 is handled in the interactive state and during the block-switch camera move
		// (state 12).
		processMessage(6, 0);
	}

	/**
	 * Collapsing tile: the block falls with neither cell supported, and priorities are recomputed.
	 */
	public final void notifyBlockIsOnCollapsibleTile(final Block block) {
		needToComputeDrawPriority = true;
		block.notifyFall(false, false);
		GameCanvas.getInstance().notifyPlaySfx(148);
	}
	public final void notifyGhostBlockFellDown() {
		// If the fallen ghost was active, event 21 toggles back to the master, which the
		// interactive state accepts while the ghost is still. The switch buttons hide either way.
		if (currentBlock != 0) {
			processMessage(21, 0);
		}
		switchToMasterBlockButton.setVisible(false);
		switchToGhostBlockButton.setVisible(false);
	}
	
	public final void notifyMasterBlockFellDown() {
		processMessage(25, 0);
	}
	
	/**
	 * Arrow and the back-to-master button appear once the ghost has spawned.
	 */
	public final void notifyGhostBlockIsSpawned() {
		showArrowPointingBlock();
		switchToMasterBlockButton.setVisible(true);
		switchToGhostBlockButton.setVisible(false);
	}

	/**
	 * Applies a laser's state to its rays in order. When it is enabled, rays claim their tiles
	 * while a tile is empty or holds a ray; the first ray whose tile holds anything else is
	 * disabled, and every later ray is disabled and released. When it is disabled, all rays are
	 * disabled and released. Example: five rays with a block on ray 2's tile: rays 0 and 1
	 * enabled, ray 2 disabled with the block kept on its tile, rays 3 and 4 disabled and released.
	 */
	private void notifyProcessLaserRay(Laser laser, LaserRay[] tab, int size) {
		int offset = -1;
		if (laser.isEnabled()) {
			for (int i = 0; i < size; i++) {
				Tile tile = getTile(tab[i].getPositionX(), tab[i].getPositionY(), tab[i].getLayer());
				if (tile != null) {
					if (tile.getObjectOnTile() == null || tile.getObjectOnTile().isLaserRay()) {
						tile.setObjectOnTile(tab[i]);
					}
					else {
						offset = i + 1;
						tab[i].setEnabled(false);
						break; 
					}		
				}
				// Rays over cells without a tile are enabled too.
				tab[i].setEnabled(true);	
			}
		}
		else {
			offset = 0;
		}
		if (offset >= 0) {
			for (int i = offset; i < size; i++) {
				Tile tile = getTile(tab[i].getPositionX(), tab[i].getPositionY(), tab[i].getLayer());
				if (tile != null && tile.getObjectOnTile() != null && tile.getObjectOnTile().isLaserRay()) {
					tile.setObjectOnTile(null);
				}
				tab[i].setEnabled(false);
			}
		}
	}
	
	public final void notifyLaserEnabled(Laser laser) {
		// Occupancy is refreshed first so the ray walk sees current block positions.
		checkBlocksOnTiles();
		notifyProcessLaserRay(laser, laser.laserRays, laser.numLaserRays);
	}
	
	public final void notifyLaserDisabled(Laser laser) {
		checkBlocksOnTiles();

		notifyProcessLaserRay(laser, laser.laserRays, laser.numLaserRays);		
	}
	
	public final void notifyBlockStartsMoving() {
		// Counts a move and plays the HUD move animation; the arrow stays hidden until a block
		// switch or ghost spawn shows it again.
		movesOnCurrLevel++;
		hudNumberOfMoves.setText(movesOnCurrLevel + "");
		hudMoveEffect.getPlayer().setAnimation(0);	// play move animation
		hideArrowPointingBlock();
	}
	
	public final void notifyBlockMoved(Block block) {
		// After a move, spawn or teleport, occupancy is rebuilt and rays are re-evaluated only for
		// the ghost block. Draw priority, the support check and tile notifications are deferred to
		// the next update.
		checkBlocksOnTiles();
		if (block.isGhostBlock()) {
			processLaserRays();
		}
		needToComputeDrawPriority = true;
		needToCheckIfBlocksStandOrFall = true;
		needToGatherNotificationsFromTiles = true;
	}
	
	/**
	 * Re-evaluates every laser's rays against current tile occupancy.
	 */
	private void processLaserRays() {
		for (int i = 0; i < numGameObjects; i++) {
			if (gameObjects[i] != null && gameObjects[i].isLaser()) {
				Laser laser = ((Laser)gameObjects[i]);
				notifyProcessLaserRay(laser, laser.laserRays, laser.numLaserRays);
			}     
		}
	}
	
	public final void notifyBlockSpawned(Block block) {
		// Same follow-up as notifyBlockMoved.
		checkBlocksOnTiles();
		if (block.isGhostBlock()) {
			processLaserRays();
		}
		needToComputeDrawPriority = true;
		needToCheckIfBlocksStandOrFall = true;
		needToGatherNotificationsFromTiles = true;
	}
	
	public final void notifyBlockTeleported(Block block) {
		// Same follow-up as notifyBlockMoved.
		checkBlocksOnTiles();
		if (block.isGhostBlock()) {
			processLaserRays();
		}
		needToComputeDrawPriority = true;
		needToCheckIfBlocksStandOrFall = true;
		needToGatherNotificationsFromTiles = true;
	}
	
	public final void notifyPause() {
		enterMenuButton.setVisible(false);
		switchToMasterBlockButton.setVisible(false);
		switchToGhostBlockButton.setVisible(false);
	}
	
	public final void notifyResume() {
		// Restores the menu button and, while the ghost exists, the switch button for the inactive
		// block, then re-registers the touch regions.
		enterMenuButton.setVisible(true);
		if (blocks[2].isEnabled()) {
			if (currentBlock == 2) {
				switchToMasterBlockButton.setVisible(true);
			}
			else {
				switchToGhostBlockButton.setVisible(true);
			}
		}
		updateTouchRegions();
	}
	
	public final void notifySwitchActivated(short[] linkedUids) {
		// Pushes the switch's uid list. The interactive update then sees numSwitchesToProcess > 0
		// and enters switch processing.
		GameCanvas.getInstance().notifyPlaySfx(157);
		switchLinkedUidsBuffer[numSwitchesToProcess++] = linkedUids;
	}
	
	public final void notifyStartLevel() {
		// Event 8 is handled only by state 0, so this builds the level once.
		processMessage(8, 0);
	}
	
	public final void notifyRestartLevel() {
		// Jumps straight to state 8 and sends its enter event, skipping the leave handler of the
		// state that was active.
		currentState = 8;
		processMessage(0, 0);
	}
	
	private Block getActivePlayer() {
		return blocks[currentBlock];
	}
	
	private int getPositionX(final int positionIdx, final int layer)
	{
		// Cell from a row-major index: x = idx % rowLength and y = idx / rowLength, so 19 with row
		// length 8 gives (3, 2).
		return positionIdx % levelLayersDataTab[layer][0];
	}
	
	private int getPositionY(final int positionIdx, final int layer)
	{
		return positionIdx / levelLayersDataTab[layer][0];
	}
	
	/**
	 * Same projection as in update but without the viewport offset, giving a level-space position.
	 */
	public final int getAbsoluteDrawOffsetX(final int positionX, final int positionY, final int layer)
	{
		return (canvasWidth / 2) - (levelLayersDataTab[layer][0] - positionX) * 25 + positionY * 9;
	}
	
	public final int getAbsoluteDrawOffsetY(final int positionX, final int positionY, final int layer)
	{
		return (levelLayersDataTab[layer][0] - positionX) * 5 + 
				positionY * 12 + layer * 80;
	}
	
	public final void setLevelLayersDataTab(int[][] levelLayers) {
		levelLayersDataTab = levelLayers;
	}
	
	/**
	 * Last tile of type 1 in current array order, or null when there is none.
	 */
	private GameObject getEndTile() {
		GameObject endTile = null;
		for (int i = 0; i < numGameObjects; i++) {
			if (gameObjects[i] != null && gameObjects[i].isTile()) {
				if (gameObjects[i].getType() == 1) {
					endTile = gameObjects[i];
				}
			}     
		}
		return endTile;
	}
	
	/**
	 * X of the first start tile found, 0 when none is found; the Y and layer lookups below scan
	 * the same way.
	 */
	private int getPositionStartX() {
		for (int i = 0; i < gameObjects.length; i++) {
			if (gameObjects[i].isTile()) {
				if (((Tile)gameObjects[i]).isStartTile()) {
					return ((Tile)gameObjects[i]).getPositionX();
				}
			}
		}
		return 0;
	}
	
	private int getPositionStartY() {
		for (int i = 0; i < gameObjects.length; i++) {
			if (gameObjects[i].isTile()) {
				if (((Tile)gameObjects[i]).isStartTile()) {
					return ((Tile)gameObjects[i]).getPositionY();
				}
			}
		}
		return 0;
	}
	
	private int getStartPositionLayer() {
		for (int i = 0; i < gameObjects.length; i++) {
			if (gameObjects[i].isTile()) {
				if (((Tile)gameObjects[i]).isStartTile()) {
					return gameObjects[i].getLayer();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Region 3 is the menu button and region 2 the master-button rectangle. Both switch buttons
	 * share one anchor, so region 2 serves whichever is shown.
	 */
	private void updateTouchRegions() {
		GameCanvas.getInstance().clearAllTouchRegions();
		GameCanvas.getInstance().setTouchRegion(3, enterMenuButton.getRectInScreenSpace());
		GameCanvas.getInstance().setTouchRegion(2, switchToMasterBlockButton.getRectInScreenSpace());
	}
}
