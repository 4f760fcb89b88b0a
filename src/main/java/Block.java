/*
 * Models one two-cell block on a tile grid as a message-driven state machine that covers spawning,
 * tipping moves, falling, teleporting and the level-finished animation. Public calls such as
 * moveUp, spawn or notifyFall, and the per-frame update, all feed processMessage. It runs the
 * current state's handler and then applies any state change that handler queued, through exit and
 * enter handlers. Grid position and positionType change only when a move ends; during a move, a
 * pixel offset added in getSpriteDrawX/Y slides the sprite. The block reports progress to the game
 * logic through GameCanvas, and callers poll flags such as isReadyToBeTeleported to drive
 * multi-step sequences.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The grid position is the block's first part. positionType says where the second part lies: one
 * row below when vertical, one column to the right when horizontal, and on the same cell when
 * standing.
 */
public final class Block extends GameObject implements MSprite {

    /**
     * Set while spawning, so isOnTile returns false for every tile until the spawn effect
     * finishes.
     */
    private static final int POSITION_TYPE_UNDEFINED = -1;
    private static final int POSITION_TYPE_VERTICAL = 0;      // e.g. (2,1) (2,2)
    private static final int POSITION_TYPE_HORIZONTAL = 1;    // e.g. (2,1) (3,1)
    private static final int POSITION_TYPE_STANDING = 2;      // e.g. (2,1) (2,1)

    private static final int DIRECTION_UP = 0;
    private static final int DIRECTION_DOWN = 1;
    private static final int DIRECTION_LEFT = 2;
    private static final int DIRECTION_RIGHT = 3;

    private static final int STATE_UNDEFINED = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_MOVING = 1;
    private static final int STATE_FALLING = 2;
    private static final int STATE_SPAWNING = 4;
    /**
     * The pause between the vanish and appear effects, during which the block is disabled and
     * waits for endTeleporting.
     */
    private static final int STATE_TELEPORTING = 5;
    private static final int STATE_TELEPORTING_START = 6;
    private static final int STATE_TELEPORTING_END = 7;
    private static final int STATE_LEVEL_FINISHED = 8;

    /**
     * processMessage sends MSG_ENTER and MSG_EXIT on each state change, and the constructor and
     * restoreDefaultState also send MSG_ENTER directly. The other messages come from the public
     * methods and from update.
     */
    private static final int MSG_ENTER = 0;
    private static final int MSG_EXIT = 1;
    private static final int MSG_UPDATE = 2;
    private static final int MSG_MOVE = 3;
    private static final int MSG_TELEPORT = 4;
    private static final int MSG_TELEPORT_END = 5;
    private static final int MSG_LEVEL_FINISHED = 6;
    private static final int MSG_SPAWN = 7;
    private static final int MSG_FALL = 8;

    private static final int MAX_STATE_SWITCH_PER_PROCESS = 20;
    /**
     * initMoveSteps stores this as numMoveSteps. A move ends on the update where currentMoveStep
     * exceeds it, so a move lasts MAX_MOVE_STEPS + 1 = 7 updates.
     */
    private static final int MAX_MOVE_STEPS = 6;

    /**
     * Compared against getType() to choose the effect player, the sounds and the game-logic
     * notifications for each block kind. A block of any other type gets no spawn or teleport
     * effect.
     */
    private static final int TYPE_MASTER_BLOCK = 18;
    private static final int TYPE_MIRROR_BLOCK = 19;
    private static final int TYPE_GHOST_BLOCK = 20;

    private static final int SFX_BLOCK_FALLING = 147;
    private static final int SFX_BLOCK_MOVE = 153;

    /**
     * Animation ids for the spawn and teleport effect players.
     */
    private static final int EFFECT_ANIMATION_APPEAR = 0;
    private static final int EFFECT_ANIMATION_VANISH = 1;

    /**
     * Ids for the block's sprite player; playAnimation sends the same id to the glow player, so
     * the glow sprite data is driven with these ids as well.
     */
    private static final int ANIMATION_IDLE = 0;
    private static final int ANIMATION_IDLE_WITHOUT_GLOW = 1;
    private static final int ANIMATION_IDLE_GLOW_ONLY = 2;
    /**
     * The three parts per direction and the three idle variants form a chain. The idle variant at
     * the start of a move picks which part plays, and the part that played picks the next idle
     * variant (see the MSG_ENTER handlers of STATE_IDLE and STATE_MOVING).
     */
    private static final int ANIMATION_MOVE_UP_PART1 = 3;
    private static final int ANIMATION_MOVE_DOWN_PART1 = 4;
    private static final int ANIMATION_MOVE_LEFT_PART1 = 5;
    private static final int ANIMATION_MOVE_RIGHT_PART1 = 6;
    private static final int ANIMATION_MOVE_UP_PART2 = 7;
    private static final int ANIMATION_MOVE_DOWN_PART2 = 8;
    private static final int ANIMATION_MOVE_LEFT_PART2 = 9;
    private static final int ANIMATION_MOVE_RIGHT_PART2 = 10;
    private static final int ANIMATION_MOVE_UP_PART3 = 11;
    private static final int ANIMATION_MOVE_DOWN_PART3 = 12;
    private static final int ANIMATION_MOVE_LEFT_PART3 = 13;
    private static final int ANIMATION_MOVE_RIGHT_PART3 = 14;
    private static final int ANIMATION_FALL_UP = 15;
    private static final int ANIMATION_FALL_DOWN = 16;
    private static final int ANIMATION_FALL_LEFT = 17;
    private static final int ANIMATION_FALL_RIGHT = 18;
    private static final int ANIMATION_FALL_UP_HORIZONTAL = 19;
    private static final int ANIMATION_FALL_DOWN_HORIZONTAL = 20;
    private static final int ANIMATION_FALL_LEFT_VERTICAL = 21;
    private static final int ANIMATION_FALL_RIGHT_VERTICAL = 22;
    private static final int ANIMATION_LEVEL_FINISHED = 23;
    private static final int ANIMATION_TIP_VERTICAL_SECOND_PART_ON_GROUND = 24;
    private static final int ANIMATION_TIP_VERTICAL_FIRST_PART_ON_GROUND = 25;
    private static final int ANIMATION_TIP_HORIZONTAL_SECOND_PART_ON_GROUND = 26;
    private static final int ANIMATION_TIP_HORIZONTAL_FIRST_PART_ON_GROUND = 27;

    /**
     * currentState changes only inside processMessage's loop, or directly on construction and
     * reset. Handlers request a change by writing newState and stateChanged through switchState.
     */
    private int currentState;
    private int newState;
    private boolean stateChanged;

    /**
     * Set from msgParam on MSG_MOVE, and read again by STATE_FALLING to pick the fall animation.
     */
    private int moveDirection = -1; // direction of the last move

    /**
     * Apart from init and spawning, this changes only in the exit handler of STATE_MOVING, so
     * during a move it still describes the starting pose.
     */
    private int positionType;
    /**
     * The last id passed to playAnimation. The idle and move handlers read it to chain animations,
     * and playAnimation uses it to skip restarting an animation that is already playing.
     */
    private int currentAnimation;

    /**
     * Static, so every block shares one set of step sizes set by initMoveSteps. The FP values are
     * added to the offset on each update and turned into pixels by Utils.toInteger.
     */
    private static int numMoveSteps;
    private static int moveStepLeftRightXFP;
    private static int moveStepLeftRightYFP;
    private static int moveStepUpDownXFP;
    private static int moveStepUpDownYFP;
    /**
     * Counts the MSG_UPDATE calls of the current move; it is reset on MSG_MOVE and when the move
     * exits.
     */
    private int currentMoveStep = 0;

    /**
     * Accumulated offset of the current move. The positionOffsetX/Y fields hold its converted
     * value for drawing and are reset together with it.
     */
    private int positionOffsetXFP;
    private int positionOffsetYFP;

    /**
     * Both count down by the timeStep passed to update, starting from 2000 and 1000 respectively.
     */
    private int timerFalling;
    private int timerLevelFinish;

    /**
     * Optional layer drawn at the block's draw position and kept on the same animation id and
     * start frame as the block. Each block keeps spawn and teleport effect players for all three
     * kinds, but only the one matching getType() is updated and drawn.
     */
    private MSimpleAnimationPlayer glowPlayer;
    private MSimpleAnimationPlayer spawnEffectPlayer; // for master
    private MSimpleAnimationPlayer spawnGhostBlockEffectPlayer; // for ghost
    private MSimpleAnimationPlayer spawnMirrorBlockEffectPlayer; // for mirror
    private MSimpleAnimationPlayer teleportEffectPlayer; // for master
    private MSimpleAnimationPlayer teleportGhostBlockEffectPlayer; // for ghost
    private MSimpleAnimationPlayer teleportMirrorBlockEffectPlayer; // for mirror
    /**
     * Polled by the caller. readyToBeTeleported becomes true when the vanish effect finishes, and
     * readyToFinishLevel when the finish animation and its timer are both done; startTeleporting
     * and levelFinished clear them.
     */
    private boolean readyToBeTeleported;
    private boolean readyToFinishLevel;

    /**
     * Set by notifyFall before MSG_FALL. When either is true, the fall plays a tip-over animation
     * instead of a straight drop.
     */
    private boolean firstPartOfBlockOnGround;
    private boolean secondPartOfBlockOnGround;

    /**
     * Loads the effect sprites from ResourceManager, then sends MSG_ENTER to the undefined state
     * directly, so the block starts disabled.
     */
    public Block(int type, int atlasId, MSpriteData spriteData, MSpriteData spriteDataGlow) {
        super(type, 0, spriteData, true);
        // This player is given the block itself; paint positions the glow and effect players
        // explicitly on every frame instead.
        this.player = new MSpriteAnimationPlayer(spriteData, this);
        if (spriteDataGlow != null)
            this.glowPlayer = new MSimpleAnimationPlayer(spriteDataGlow, 0, 0);
        
        MSpriteData spriteDataEffect = ResourceManager.getInstance().getSprite(43);
        this.spawnEffectPlayer = new MSimpleAnimationPlayer(spriteDataEffect, 0, 0);
        MSpriteData spriteDataGhostBlockEffect = ResourceManager.getInstance().getSprite(44);
        this.spawnGhostBlockEffectPlayer = new MSimpleAnimationPlayer(spriteDataGhostBlockEffect, 0, 0);
        MSpriteData spriteDataMirrorBlockEffect = ResourceManager.getInstance().getSprite(45);
        this.spawnMirrorBlockEffectPlayer = new MSimpleAnimationPlayer(spriteDataMirrorBlockEffect, 0, 0);

        MSpriteData teleportEffectData = ResourceManager.getInstance().getSprite(48);
        this.teleportEffectPlayer = new MSimpleAnimationPlayer(teleportEffectData, 0, 0);
        MSpriteData teleportGhostBlockEffectData = ResourceManager.getInstance().getSprite(49);
        this.teleportGhostBlockEffectPlayer = new MSimpleAnimationPlayer(teleportGhostBlockEffectData, 0, 0);
        MSpriteData teleportMirrorBlockEffectData = ResourceManager.getInstance().getSprite(50);
        this.teleportMirrorBlockEffectPlayer = new MSimpleAnimationPlayer(teleportMirrorBlockEffectData, 0, 0);

        // No MSG_EXIT runs here because there is no previous state.
        currentState = STATE_UNDEFINED;
        processMessage(MSG_ENTER, -1);
    }

    /**
     * Sets the shared per-update step sizes: the first pair for up/down moves and the second pair
     * for left/right moves.
     */
    public static void initMoveSteps(int moveStepXFP, int moveStepYFP, int moveStepXFP2, int moveStepYFP2, int numMoveSteps) {
        moveStepUpDownXFP = moveStepXFP;
        moveStepUpDownYFP = moveStepYFP;
        moveStepLeftRightXFP = moveStepXFP2;
        moveStepLeftRightYFP = moveStepYFP2;
        Block.numMoveSteps = MAX_MOVE_STEPS;
    }

    /**
     * While spawning or teleporting, only the effect for the block's kind is drawn and the block
     * sprite is hidden; otherwise the block and its glow are drawn when enabled. The glow and
     * effect players are repositioned on each paint from getSpriteDrawX/Y, which include the move
     * offset, so they follow the slide.
     */
    public final void paint(Graphics g) {
        switch(currentState) {
            case STATE_UNDEFINED:
                break;

            case STATE_TELEPORTING_START:
            case STATE_TELEPORTING_END:
                if(isMasterBlock()) {
                    teleportEffectPlayer.setSpriteX(getSpriteDrawX());
                    teleportEffectPlayer.setSpriteY(getSpriteDrawY());
                    teleportEffectPlayer.drawFrame(g);
                } else if(isGhostBlock()) {
                    teleportGhostBlockEffectPlayer.setSpriteX(getSpriteDrawX());
                    teleportGhostBlockEffectPlayer.setSpriteY(getSpriteDrawY());
                    teleportGhostBlockEffectPlayer.drawFrame(g);
                } else if(isMirrorBlock()) {
                    teleportMirrorBlockEffectPlayer.setSpriteX(getSpriteDrawX());
                    teleportMirrorBlockEffectPlayer.setSpriteY(getSpriteDrawY());
                    teleportMirrorBlockEffectPlayer.drawFrame(g);
                }
                break;
            case STATE_SPAWNING:
                if(isMasterBlock()) {
                    spawnEffectPlayer.setSpriteX(getSpriteDrawX());
                    spawnEffectPlayer.setSpriteY(getSpriteDrawY());
                    spawnEffectPlayer.drawFrame(g);
                } else if(isGhostBlock()) {
                    spawnGhostBlockEffectPlayer.setSpriteX(getSpriteDrawX());
                    spawnGhostBlockEffectPlayer.setSpriteY(getSpriteDrawY());
                    spawnGhostBlockEffectPlayer.drawFrame(g);
                } else if(isMirrorBlock()) {
                    spawnMirrorBlockEffectPlayer.setSpriteX(getSpriteDrawX());
                    spawnMirrorBlockEffectPlayer.setSpriteY(getSpriteDrawY());
                    spawnMirrorBlockEffectPlayer.drawFrame(g);
                }
                break;
                
            default:
                if (isEnabled()) {
                    player.drawFrame(g);
                    if (glowPlayer != null) {
                        glowPlayer.setSpriteX(getSpriteDrawX());
                        glowPlayer.setSpriteY(getSpriteDrawY());
                        glowPlayer.drawFrame(g);
                    }
                }
                break;
        }
    }

    /**
     * Places the block on a cell and layer in the standing pose with offsets cleared, but disabled
     * and without changing currentState. spawn() takes effect only from STATE_UNDEFINED.
     */
    public final void init(int newX, int newY, int newLayer) {
        setPosition(newX, newY);
        setLayer(newLayer);
        positionType = POSITION_TYPE_STANDING;
        currentMoveStep = 0;
        positionOffsetX = 0;
        positionOffsetY = 0;
        setEnabled(false);

        this.positionType = POSITION_TYPE_STANDING;
        playAnimation(ANIMATION_IDLE, 0);

        positionOffsetXFP = 0;
        positionOffsetYFP = 0;
        positionOffsetX = 0;
        positionOffsetY = 0;

        // Falling can lower this to -1; both this reset and the spawn enter handler set it back to
        // 1.
        setDrawPriorityModifier(1);
    }
    
    /**
     * Only records the request. The switch happens in processMessage after the current handler
     * returns, so statements after a switchState call still run in the old state.
     */
    private void switchState(int newStateId) {
        stateChanged = true;
        newState = newStateId;
    }

    /**
     * Runs the message in the current state. Then, while a handler has queued a change, it sends
     * MSG_EXIT to the old state and MSG_ENTER to the new one, passing msgParam to both; an enter
     * handler may queue a further change, which the loop handles in turn. Example: moveUp in
     * STATE_IDLE queues STATE_MOVING, so the loop runs idle's exit (no case) and moving's enter,
     * which starts the move animation.
     */
    private void processMessage(int msgType, int msgParam) {

        int iterationCount = 0;

        // process given message in current state
        processState(currentState, msgType, msgParam);

        // process all state changes until there are no more state changes to process
        while (stateChanged) {
            // process last message in last state
            processState(currentState, MSG_EXIT, msgParam);

            // switch to next state
            currentState = newState;
            stateChanged = false;

            // process first message in new state
            processState(currentState, MSG_ENTER, msgParam);

            if (iterationCount <= MAX_STATE_SWITCH_PER_PROCESS)
                iterationCount++;
        }
    }

    /**
     * Holds every state's handler, selected by stateId and then msgType. Messages a state has no
     * case for are ignored; for example, MSG_MOVE arriving while moving or falling changes
     * nothing.
     */
    private void processState(int stateId, int msgType, int msgParam) {
        switch (stateId) {

            case STATE_UNDEFINED:
                switch (msgType) {
                    case MSG_ENTER:
                        // Disabled blocks are skipped by update, and paint draws nothing in this
                        // state, so a block that fell or was reset rests here.
                        setEnabled(false);
                        break;
                    case MSG_SPAWN:
                        switchState(STATE_SPAWNING);
                        break;
                }
                break;
            case STATE_SPAWNING:
                switch(msgType) {
                    case MSG_ENTER:
                        // POSITION_TYPE_UNDEFINED keeps isOnTile false while the effect plays; the
                        // exit handler sets the block standing.
                        positionType = POSITION_TYPE_UNDEFINED;
                        playAnimation(ANIMATION_IDLE, 0);
                        positionOffsetXFP = 0;
                        positionOffsetYFP = 0;
                        positionOffsetX = 0;
                        positionOffsetY = 0;
                        // The block must be enabled here, because update skips disabled blocks and
                        // the spawn effect would never advance.
                        setEnabled(true);
                        if (isMasterBlock()) {
                            spawnEffectPlayer.setAnimation(EFFECT_ANIMATION_APPEAR);
                            spawnEffectPlayer.setLoopOffset(-1);
                        } else if (isGhostBlock()) {
                            spawnGhostBlockEffectPlayer.setAnimation(EFFECT_ANIMATION_APPEAR);
                            spawnGhostBlockEffectPlayer.setLoopOffset(-1);
                        } else if (isMirrorBlock()) {
                            spawnMirrorBlockEffectPlayer.setAnimation(EFFECT_ANIMATION_APPEAR);
                            spawnMirrorBlockEffectPlayer.setLoopOffset(-1);
                        }
                        setDrawPriorityModifier(1);
                        break;

                    case MSG_UPDATE:
                        // The effect is advanced first and then checked, so the switch to idle
                        // happens on the same update that reaches the last frame.
                        if (isMasterBlock()) {
                            spawnEffectPlayer.update();
                        } else if (isGhostBlock()) {
                            spawnGhostBlockEffectPlayer.update();
                        } else if (isMirrorBlock()) {
                            spawnMirrorBlockEffectPlayer.update();
                        }

                        if (isMasterBlock() && spawnEffectPlayer.getCurrentFrame() == spawnEffectPlayer.getFrameCount() - 1) {
                            switchState(STATE_IDLE);
                        } else if (isGhostBlock() && spawnGhostBlockEffectPlayer.getCurrentFrame() == spawnGhostBlockEffectPlayer.getFrameCount() - 1) {
                            switchState(STATE_IDLE);
                            // Sent while still in the spawning state, before the exit handler's
                            // notifyBlockSpawned.
                            GameCanvas.getInstance().getGameLogic().notifyGhostBlockIsSpawned();
                        } else if (isMirrorBlock() && spawnMirrorBlockEffectPlayer.getCurrentFrame() == spawnMirrorBlockEffectPlayer.getFrameCount() - 1) {
                            switchState(STATE_IDLE);
                        }                        
                        break;
                        
                    case MSG_EXIT:
                        positionType = POSITION_TYPE_STANDING;
                        // Runs after positionType is set to standing, so the game logic sees the
                        // spawned block on its cell.
                        GameCanvas.getInstance().getGameLogic().notifyBlockSpawned(this);
                        break;
                }
                break;
            case STATE_IDLE:
                switch (msgType) {
                    case MSG_ENTER:
                        // Picks the idle variant from the move animation that just ended. Up/down
                        // part 1 and left/right part 3 lead to glow-only; left/right part 1 and
                        // up/down part 2 lead to without-glow; any other animation, including
                        // up/down part 3 and left/right part 2, leads to the full idle.
                        switch (currentAnimation) {
                            case ANIMATION_MOVE_UP_PART1:
                            case ANIMATION_MOVE_DOWN_PART1:
                            case ANIMATION_MOVE_LEFT_PART3:
                            case ANIMATION_MOVE_RIGHT_PART3:
                                playAnimation(ANIMATION_IDLE_GLOW_ONLY, 0);
                                break;
                            case ANIMATION_MOVE_LEFT_PART1:
                            case ANIMATION_MOVE_RIGHT_PART1:
                            case ANIMATION_MOVE_UP_PART2:
                            case ANIMATION_MOVE_DOWN_PART2:
                                playAnimation(ANIMATION_IDLE_WITHOUT_GLOW, 0);
                                break;
                            default:
                                playAnimation(ANIMATION_IDLE, 0);
                        }
                        break;

                    case MSG_MOVE:
                        // initialize move status variables
                        currentMoveStep = 0;
                        // Offsets restart from zero, so the slide is measured from the block's
                        // current cell.
                        positionOffsetXFP = 0;
                        positionOffsetYFP = 0;
                        positionOffsetX = 0;
                        positionOffsetY = 0;
                        // msgParam carries the DIRECTION_* value sent by moveUp, moveDown,
                        // moveLeft or moveRight.
                        moveDirection = msgParam;
                        switchState(STATE_MOVING);
                        break;

                    case MSG_TELEPORT:
                        switchState(STATE_TELEPORTING_START);
                        break;

                    case MSG_LEVEL_FINISHED:
                        switchState(STATE_LEVEL_FINISHED);
                        break;

                    case MSG_FALL:
                        switchState(STATE_FALLING);
                        break;
                }
                break;
            case STATE_MOVING:
                switch (msgType) {
                    // Mirror blocks start moving without the move sound and without
                    // notifyBlockStartsMoving.
                    case MSG_ENTER:
                        // start moving animation depending on move direction
                        if (!isMirrorBlock())
                            GameCanvas.getInstance().notifyPlaySfx(SFX_BLOCK_MOVE);
                        
                        if(getType() != TYPE_MIRROR_BLOCK)
                            GameCanvas.getInstance().getGameLogic().notifyBlockStartsMoving();
                        
                        // Picks the move part from the current idle variant. Example: from
                        // ANIMATION_IDLE, a left move plays LEFT_PART1, and idle becomes
                        // IDLE_WITHOUT_GLOW; a following up move plays UP_PART2, which keeps
                        // IDLE_WITHOUT_GLOW; a right move then plays RIGHT_PART2, which returns to
                        // ANIMATION_IDLE.
                        switch (currentAnimation) {
                            case ANIMATION_IDLE:
                                if (moveDirection == DIRECTION_UP)
                                    playAnimation(ANIMATION_MOVE_UP_PART1, 0);
                                else if (moveDirection == DIRECTION_DOWN)
                                    playAnimation(ANIMATION_MOVE_DOWN_PART1, 0);
                                else if (moveDirection == DIRECTION_LEFT)
                                    playAnimation(ANIMATION_MOVE_LEFT_PART1, 0);
                                else if (moveDirection == DIRECTION_RIGHT)
                                    playAnimation(ANIMATION_MOVE_RIGHT_PART1, 0);
                                break;
                            case ANIMATION_IDLE_WITHOUT_GLOW:
                                if (moveDirection == DIRECTION_UP)
                                    playAnimation(ANIMATION_MOVE_UP_PART2, 0);
                                else if (moveDirection == DIRECTION_DOWN)
                                    playAnimation(ANIMATION_MOVE_DOWN_PART2, 0);
                                else if (moveDirection == DIRECTION_LEFT)
                                    playAnimation(ANIMATION_MOVE_LEFT_PART2, 0);
                                else if (moveDirection == DIRECTION_RIGHT)
                                    playAnimation(ANIMATION_MOVE_RIGHT_PART2, 0);
                                break;
                            case ANIMATION_IDLE_GLOW_ONLY:
                                if (moveDirection == DIRECTION_UP)
                                    playAnimation(ANIMATION_MOVE_UP_PART3, 0);
                                else if (moveDirection == DIRECTION_DOWN)
                                    playAnimation(ANIMATION_MOVE_DOWN_PART3, 0);
                                else if (moveDirection == DIRECTION_LEFT)
                                    playAnimation(ANIMATION_MOVE_LEFT_PART3, 0);
                                else if (moveDirection == DIRECTION_RIGHT)
                                    playAnimation(ANIMATION_MOVE_RIGHT_PART3, 0);
                                break;
                        }
                        break;
                    // Applies the finished move to the grid before positionType is updated below,
                    // because the size of the jump depends on the old pose.
                    case MSG_EXIT:
                        // update field position to new position after move has been performed
                        currentMoveStep = 0;
                        // Moving up or left from standing jumps two cells, as does moving down
                        // from vertical or right from horizontal; every other move shifts one
                        // cell. Example: a block standing at (2,3) that moves up ends at y = 1
                        // and, once made vertical, covers (2,1) and (2,2).
                        if (moveDirection == DIRECTION_UP) {
                            setPositionY(getPositionY() - 1);
                            if(positionType == POSITION_TYPE_STANDING)
                                setPositionY(getPositionY() - 1);
                        } else if (moveDirection == DIRECTION_DOWN) {
                            setPositionY(getPositionY() + 1);
                            if(positionType == POSITION_TYPE_VERTICAL)
                                setPositionY(getPositionY() + 1);
                        } else if (moveDirection == DIRECTION_LEFT) {
                            setPositionX(getPositionX() - 1);
                            if(positionType == POSITION_TYPE_STANDING)
                                setPositionX(getPositionX() - 1);
                        } else if (moveDirection == DIRECTION_RIGHT) {
                            setPositionX(getPositionX() + 1);
                            if(positionType == POSITION_TYPE_HORIZONTAL)
                                setPositionX(getPositionX() + 1);
                        }
                        // The slide offset is replaced by the new grid position, so the sprite
                        // does not jump when it is next drawn.
                        positionOffsetX = 0;
                        positionOffsetY = 0;
                        positionOffsetXFP = 0;
                        positionOffsetYFP = 0;

                        // set new position type
                        if (moveDirection == DIRECTION_UP) {
                            // Up/down toggle between standing and vertical, and left/right toggle
                            // between standing and horizontal. A move across the long side keeps
                            // the pose; for example, a horizontal block moving up rolls one row
                            // and stays horizontal.
                            if (positionType == POSITION_TYPE_VERTICAL) {
                                positionType = POSITION_TYPE_STANDING;
                            } else if (positionType == POSITION_TYPE_STANDING) {
                                positionType = POSITION_TYPE_VERTICAL;
                            }
                        } else if (moveDirection == DIRECTION_DOWN) {
                            if (positionType == POSITION_TYPE_VERTICAL) {
                                positionType = POSITION_TYPE_STANDING;
                            } else if (positionType == POSITION_TYPE_STANDING) {
                                positionType = POSITION_TYPE_VERTICAL;
                            }
                        } else if (moveDirection == DIRECTION_LEFT) {
                            if (positionType == POSITION_TYPE_HORIZONTAL) {
                                positionType = POSITION_TYPE_STANDING;
                            } else if (positionType == POSITION_TYPE_STANDING) {
                                positionType = POSITION_TYPE_HORIZONTAL;
                            }
                        } else if (moveDirection == DIRECTION_RIGHT) {
                            if (positionType == POSITION_TYPE_STANDING) {
                                positionType = POSITION_TYPE_HORIZONTAL;
                            } else if (positionType == POSITION_TYPE_HORIZONTAL) {
                                positionType = POSITION_TYPE_STANDING;
                            }
                        }

                        // Runs before the enter handler of STATE_IDLE, with grid position and
                        // positionType already final.
                        GameCanvas.getInstance().getGameLogic().notifyBlockMoved(this);
                        break;
                    case MSG_UPDATE:
                        // move block from old to new position offset-wise
                        if (moveDirection == DIRECTION_UP) {
                            // Up subtracts both up/down steps and down adds them; left subtracts
                            // the X step and adds the Y step, and right does the opposite. The
                            // poses that jump two cells on exit add the step twice, so the slide
                            // covers both cells.
                            positionOffsetXFP -= moveStepUpDownXFP;
                            positionOffsetYFP -= moveStepUpDownYFP;

                            // a standing block tips over two fields, so it moves a double step
                            if(positionType == POSITION_TYPE_STANDING) {
                                positionOffsetXFP -= moveStepUpDownXFP;
                                positionOffsetYFP -= moveStepUpDownYFP;
                            }
                        } else if (moveDirection == DIRECTION_DOWN) {
                            positionOffsetXFP += moveStepUpDownXFP;
                            positionOffsetYFP += moveStepUpDownYFP;

                            // if we are laying vertically we additionally move the second part of the block
                            if(positionType == POSITION_TYPE_VERTICAL) {
                                positionOffsetXFP += moveStepUpDownXFP;
                                positionOffsetYFP += moveStepUpDownYFP;
                            }
                        } else if (moveDirection == DIRECTION_LEFT) {
                            positionOffsetXFP -= moveStepLeftRightXFP;
                            positionOffsetYFP += moveStepLeftRightYFP;

                            // a standing block tips over two fields, so it moves a double step
                            if(positionType == POSITION_TYPE_STANDING) {
                                positionOffsetXFP -= moveStepLeftRightXFP;
                                positionOffsetYFP += moveStepLeftRightYFP;
                            }
                        } else if (moveDirection == DIRECTION_RIGHT) {
                            positionOffsetXFP += moveStepLeftRightXFP;
                            positionOffsetYFP -= moveStepLeftRightYFP;

                            // if we are laying horizontally we additionally move the second part of the block
                            if(positionType == POSITION_TYPE_HORIZONTAL) {
                                positionOffsetXFP += moveStepLeftRightXFP;
                                positionOffsetYFP -= moveStepLeftRightYFP;
                            }
                        }
                        // Only the integer results are used for drawing, while the FP sums keep
                        // accumulating across steps.
                        positionOffsetX = Utils.toInteger(positionOffsetXFP);
                        positionOffsetY = Utils.toInteger(positionOffsetYFP);

                        // With numMoveSteps at 6, the seventh update makes currentMoveStep 7 and
                        // ends the move, so the total slide is seven steps, or fourteen for a
                        // two-cell jump.
                        currentMoveStep++;
                        if (currentMoveStep > numMoveSteps) {
                            switchState(STATE_IDLE);
                        }

                        break;
                }
                break;

            case STATE_FALLING:
                switch(msgType) {
                    case MSG_ENTER:

                        // Only the master block plays the falling sound and reports that it is
                        // falling.
                        if (isMasterBlock()) {
                            GameCanvas.getInstance().notifyPlaySfx(SFX_BLOCK_FALLING);
                            GameCanvas.getInstance().getGameLogic().notifyMasterBlockIsFalling();
                        }
                        
                        // Counted down by each update's timeStep; when it drops below zero, the
                        // block leaves this state.
                        timerFalling = 2000;
                        // If a part still rests on the ground, the block tips over that part, and
                        // the animation is chosen from the pose and from which part holds.
                        if(firstPartOfBlockOnGround || secondPartOfBlockOnGround) {
                            switch(positionType) {
                                case POSITION_TYPE_VERTICAL:
                                    if(firstPartOfBlockOnGround) {
                                        playAnimation(ANIMATION_TIP_VERTICAL_FIRST_PART_ON_GROUND, 0);
                                    } else {
                                        playAnimation(ANIMATION_TIP_VERTICAL_SECOND_PART_ON_GROUND, 0);
                                    }
                                break;
                                case POSITION_TYPE_HORIZONTAL:
                                    if(firstPartOfBlockOnGround) {
                                        playAnimation(ANIMATION_TIP_HORIZONTAL_FIRST_PART_ON_GROUND, 0);
                                    } else {
                                        playAnimation(ANIMATION_TIP_HORIZONTAL_SECOND_PART_ON_GROUND, 0);
                                    }
                                    break;
                            }
                        } else {

                            // no part of the block rests on the ground, so the fall depends on the last move
                            switch (moveDirection) {
                                // With no support, the block drops in the direction of its last
                                // move. If it lies along that direction, the same fall animation
                                // starts at frame 7 instead of 0; otherwise a variant for lying
                                // across is used. Example: after moving up into a vertical pose,
                                // it plays ANIMATION_FALL_UP from frame 7.
                                case DIRECTION_UP:
                                    if (positionType == POSITION_TYPE_STANDING) {
                                        playAnimation(ANIMATION_FALL_UP, 0);
                                    } else if (positionType == POSITION_TYPE_VERTICAL) {
                                        playAnimation(ANIMATION_FALL_UP, 7);
                                    } else {
                                        playAnimation(ANIMATION_FALL_UP_HORIZONTAL, 0);
                                    }
                                    break;
                                case DIRECTION_DOWN:
                                    if (positionType == POSITION_TYPE_STANDING) {
                                        playAnimation(ANIMATION_FALL_DOWN, 0);
                                    } else if (positionType == POSITION_TYPE_VERTICAL) {
                                        playAnimation(ANIMATION_FALL_DOWN, 7);
                                    } else {
                                        playAnimation(ANIMATION_FALL_DOWN_HORIZONTAL, 0);
                                    }
                                    break;
                                case DIRECTION_LEFT:
                                    if (positionType == POSITION_TYPE_STANDING) {
                                        playAnimation(ANIMATION_FALL_LEFT, 0);
                                    } else if (positionType == POSITION_TYPE_HORIZONTAL) {
                                        playAnimation(ANIMATION_FALL_LEFT, 7);
                                    } else {
                                        playAnimation(ANIMATION_FALL_LEFT_VERTICAL, 0);
                                    }
                                    break;
                                case DIRECTION_RIGHT:
                                    if (positionType == POSITION_TYPE_STANDING) {
                                        playAnimation(ANIMATION_FALL_RIGHT, 0);
                                    } else if (positionType == POSITION_TYPE_HORIZONTAL) {
                                        playAnimation(ANIMATION_FALL_RIGHT, 7);
                                    } else {
                                        playAnimation(ANIMATION_FALL_RIGHT_VERTICAL, 0);
                                    }
                                    break;
                            }
                        }
                        
                        break;
                    case MSG_EXIT:
                        // Mirror blocks leave the fall without any report to the game logic.
                        if(isMasterBlock()) {
                            GameCanvas.getInstance().getGameLogic().notifyMasterBlockFellDown();
                        } else if(isGhostBlock()) {
                            GameCanvas.getInstance().getGameLogic().notifyGhostBlockFellDown();
                        }
                        break;
                    case MSG_UPDATE:
                        // msgParam here is update's timeStep. Example: with a timeStep of 50, the
                        // timer reaches 0 after 40 updates and goes negative on the 41st, which
                        // switches to STATE_UNDEFINED; that state's enter disables the block, and
                        // this state's exit reports the fall.
                        timerFalling -= msgParam;
                        if(firstPartOfBlockOnGround || secondPartOfBlockOnGround) {
                            // While tipping, the draw priority drops to -1 after frame 1, and the
                            // block slides down only once the last frame shows. An unsupported
                            // block slides down 10 pixels on every update.
                            if(player.getCurrentFrame() > 1)
                                setDrawPriorityModifier(-1);
                            if(player.getCurrentFrame() >= player.getFrameCount() - 1)
                                positionOffsetY += 10;                       
                        } else {
                            positionOffsetY += 10;
                        }

                        // disable block once the fall timer ran out so it is not updated anymore
                        if(timerFalling < 0)
                            switchState(STATE_UNDEFINED);
                        
                        break;
                }
                break;

            case STATE_TELEPORTING:
                switch(msgType) {
                    // The block is disabled in this state, so this message arrives only through
                    // endTeleporting; the state has no update handler.
                    case MSG_TELEPORT_END:
                        switchState(STATE_TELEPORTING_END);
                        break;
                }
                break;

            case STATE_TELEPORTING_START:
                switch(msgType) {
                    case MSG_ENTER:

                        // All three effect players are reset, although only the one matching the
                        // block's kind is updated and drawn.
                        teleportEffectPlayer.setAnimation(EFFECT_ANIMATION_VANISH);
                        teleportEffectPlayer.setLoopOffset(-1);

                        teleportGhostBlockEffectPlayer.setAnimation(EFFECT_ANIMATION_VANISH);
                        teleportGhostBlockEffectPlayer.setLoopOffset(-1);

                        teleportMirrorBlockEffectPlayer.setAnimation(EFFECT_ANIMATION_VANISH);
                        teleportMirrorBlockEffectPlayer.setLoopOffset(-1);

                        break;
                    case MSG_UPDATE:

                        // The frame is checked before updating, so one update is spent on the last
                        // frame before the state switches.
                        if(isMasterBlock()) {
                            if (teleportEffectPlayer.getCurrentFrame() == teleportEffectPlayer.getFrameCount() - 1) {
                                switchState(STATE_TELEPORTING);
                            } else {
                                teleportEffectPlayer.update();
                            }
                        } else if(isGhostBlock()) {
                            if (teleportGhostBlockEffectPlayer.getCurrentFrame() == teleportGhostBlockEffectPlayer.getFrameCount() - 1) {
                                switchState(STATE_TELEPORTING);
                            } else {
                                teleportGhostBlockEffectPlayer.update();
                            }
                        } else if(isMirrorBlock()) {
                            if (teleportMirrorBlockEffectPlayer.getCurrentFrame() == teleportMirrorBlockEffectPlayer.getFrameCount() - 1) {
                                switchState(STATE_TELEPORTING);
                            } else {
                                teleportMirrorBlockEffectPlayer.update();
                            }
                        }

                        break;
                    case MSG_EXIT:
                        // Disabling stops updates and drawing until endTeleporting, while the
                        // caller polls isReadyToBeTeleported to learn that the vanish has
                        // finished.
                        readyToBeTeleported = true;
                        setEnabled(false);
                        break;
                }
                break;
           
            case STATE_TELEPORTING_END:
                switch(msgType) {
                    case MSG_ENTER:
                        // Mirrors the teleport start, but with the appear animation.
                        teleportEffectPlayer.setAnimation(EFFECT_ANIMATION_APPEAR);
                        teleportEffectPlayer.setLoopOffset(-1);
                        teleportGhostBlockEffectPlayer.setAnimation(EFFECT_ANIMATION_APPEAR);
                        teleportGhostBlockEffectPlayer.setLoopOffset(-1);
                        teleportMirrorBlockEffectPlayer.setAnimation(EFFECT_ANIMATION_APPEAR);
                        teleportMirrorBlockEffectPlayer.setLoopOffset(-1);
                        break;
                    case MSG_UPDATE:
                         if(isMasterBlock()) {
                            if (teleportEffectPlayer.getCurrentFrame() == teleportEffectPlayer.getFrameCount() - 1) {
                                switchState(STATE_IDLE);
                            } else {
                                teleportEffectPlayer.update();
                            }
                        } else if(isGhostBlock()) {
                            if (teleportGhostBlockEffectPlayer.getCurrentFrame() == teleportGhostBlockEffectPlayer.getFrameCount() - 1) {
                                switchState(STATE_IDLE);
                             } else {
                                teleportGhostBlockEffectPlayer.update();
                            }
                        }  else if(isMirrorBlock()) {
                            if (teleportMirrorBlockEffectPlayer.getCurrentFrame() == teleportMirrorBlockEffectPlayer.getFrameCount() - 1) {
                                switchState(STATE_IDLE);
                            } else {
                                teleportMirrorBlockEffectPlayer.update();
                            }
                        }
                        break;
                    case MSG_EXIT:
                        // Reported on leaving, once the appear effect has finished and just before
                        // the enter handler of STATE_IDLE picks the idle animation.
                        GameCanvas.getInstance().getGameLogic().notifyBlockTeleported(this);
                        break;
                }
                break;

            // Reached only from idle via levelFinished. Nothing here switches state, so the block
            // stays until restoreDefaultState.
            case STATE_LEVEL_FINISHED:
                switch(msgType) {
                    default:
                        switch(msgType) {
                            case MSG_UPDATE:
                                timerLevelFinish -= msgParam;
                                // The flag is set only when the animation sits on its last frame
                                // and the 1000 timer has run out. With a timeStep of 50, that
                                // takes 20 updates unless the animation needs longer.
                                if(player.getCurrentFrame() == player.getFrameCount() - 1) {
                                    if(timerLevelFinish <= 0) {
                                        readyToFinishLevel = true;
                                    }
                                }
                                break;
                            case MSG_ENTER:
                                timerLevelFinish = 1000;
                                playAnimation(ANIMATION_LEVEL_FINISHED, 0);
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Runs under this block's lock. Animations advance before MSG_UPDATE so that last-frame checks
     * see the new frame; disabled blocks are skipped entirely, which is why teleporting waits in a
     * disabled state.
     */
    public final synchronized void update(int timeStep) {
        if (isEnabled()) {
            player.update();
            if (glowPlayer != null)
                glowPlayer.update();
        
            processMessage(MSG_UPDATE, timeStep);
        }
    }

    /**
     * Does nothing when the id is already playing, so the start frame is ignored in that case.
     * Otherwise the block player, and the glow player if present, restart the animation at
     * playerStartFrame.
     */
    private void playAnimation(int animationId, int playerStartFrame) {
        if (currentAnimation != animationId) {
            player.setAnimation(animationId);
            player.setLoopOffset(-1);
            player.setFrame(playerStartFrame);
            currentAnimation = animationId;
            if (glowPlayer != null) {
                glowPlayer.setAnimation(animationId);
                glowPlayer.setLoopOffset(-1);
                glowPlayer.setFrame(playerStartFrame);
            }
        }
    }

    public final int getSpriteDrawX() {
        return super.getSpriteDrawX() + positionOffsetX;
    }

    /**
     * Adds a constant 3 plus the move or fall offset to the base Y; X gets only the offset.
     */
    public final int getSpriteDrawY() {
        return super.getSpriteDrawY() + 3 + positionOffsetY;
    }

    public final int getPositionOffsetXFP() {
        return positionOffsetXFP;
    }

    public final int getPositionOffsetYFP() {
        return positionOffsetYFP;
    }

    /**
     * The flag is cleared first so that a value left from an earlier teleport is not read; only
     * STATE_IDLE reacts to MSG_TELEPORT.
     */
    public final void startTeleporting() {
        readyToBeTeleported = false;
        processMessage(MSG_TELEPORT, -1);
    }

    /**
     * True when either cell of the block is on the tile, using positionType to find the second
     * cell; a disabled, falling or spawning block matches no tile. Example: a horizontal block at
     * (2,1) matches tiles (2,1) and (3,1).
     */
    public final boolean isOnTile(Tile tile) {

        boolean ret = false;
        if(isEnabled() && !isFalling()) {
            switch(positionType) {
                case POSITION_TYPE_HORIZONTAL:
                    ret = (getPositionX() == tile.getPositionX() && getPositionY() == tile.getPositionY()) || 
                            (getPositionX()+1 == tile.getPositionX() && getPositionY() == tile.getPositionY());
                    break;
                case POSITION_TYPE_VERTICAL:
                    ret = (getPositionX() == tile.getPositionX() && getPositionY() == tile.getPositionY()) || 
                            (getPositionX() == tile.getPositionX() && getPositionY()+1 == tile.getPositionY());
                    break;
                case POSITION_TYPE_STANDING:
                    ret = getPositionX() == tile.getPositionX() && getPositionY() == tile.getPositionY();
                    break;
            }
        }
        return ret;
    }

    public final boolean isReadyToBeTeleported() {
        return readyToBeTeleported;
    }

    public final boolean isReadyToFinishLevel() {
        return readyToFinishLevel;
    }

    /**
     * The block must be enabled first: update skips disabled blocks, so the appear effect would
     * otherwise never advance.
     */
    public final void endTeleporting() {
        setEnabled(true);
        processMessage(MSG_TELEPORT_END, -1);
    }

    /**
     * Clears the flag, then asks the current state to finish; only STATE_IDLE handles the message.
     */
    public final void levelFinished() {
        readyToFinishLevel = false;
        processMessage(MSG_LEVEL_FINISHED, -1);
    }

    /**
     * Each move is accepted only in STATE_IDLE; calls made during a move, fall, spawn or teleport
     * are dropped.
     */
    public final void moveUp() {
        processMessage(MSG_MOVE, DIRECTION_UP);
    }

    public final void moveDown() {
        processMessage(MSG_MOVE, DIRECTION_DOWN);
    }

    public final void moveLeft() {
        processMessage(MSG_MOVE, DIRECTION_LEFT);
    }

    public final void moveRight() {
        processMessage(MSG_MOVE, DIRECTION_RIGHT);
    }

    /**
     * Takes effect only from STATE_UNDEFINED.
     */
    public final void spawn() {
        processMessage(MSG_SPAWN, -1);
    }
    
    public final boolean isMoving() {
        return currentState == STATE_MOVING;
    }
    
    public final boolean isLayingHorizontal() {
        return positionType == POSITION_TYPE_HORIZONTAL;
    }
    
    public final boolean isLayingVertical() {
        return positionType == POSITION_TYPE_VERTICAL;
    }
    
    public final boolean isStanding() {
        return positionType == POSITION_TYPE_STANDING;
    }

    /**
     * Stores which parts still rest on the ground before sending MSG_FALL, because the falling
     * enter handler reads them; only STATE_IDLE starts the fall.
     */
    public final void notifyFall(boolean firstPartOnGround, boolean secondPartOnGround) {
        this.firstPartOfBlockOnGround = firstPartOnGround;
        this.secondPartOfBlockOnGround = secondPartOnGround;
        processMessage(MSG_FALL, -1);
    }

    public final boolean isMasterBlock() {
        return getType() == TYPE_MASTER_BLOCK;
    }

    public final boolean isGhostBlock() {
        return getType() == TYPE_GHOST_BLOCK;
    }

    private boolean isMirrorBlock() {
        return getType() == TYPE_MIRROR_BLOCK;
    }

    public final boolean isSpawning() {
        return currentState == STATE_SPAWNING;
    }
    
    /**
     * For a standing block, both getters return the block's own cell.
     */
    public final int getSecondPartPositionX() {
        return isLayingHorizontal() ? getPositionX() + 1 : getPositionX();
    }

    public final int getSecondPartPositionY() {
        return isLayingVertical() ? getPositionY() + 1 : getPositionY();
    }
    
    public final boolean isFalling() {
        return currentState == STATE_FALLING;
    }

    /**
     * Sets the state directly without running the old state's exit, so notifications such as
     * notifyBlockMoved or the fall reports are not sent. The undefined enter handler then disables
     * the block.
     */
    public final void restoreDefaultState() {
        super.restoreDefaultState();
        currentState = STATE_UNDEFINED;
        processMessage(MSG_ENTER, -1);
    }
    
    public final boolean isTeleporting() {
        return currentState == STATE_TELEPORTING;
    }
    
    public final boolean isStartingOrEndingTeleporting() {
        return currentState == STATE_TELEPORTING_START || currentState == STATE_TELEPORTING_END;
    }

}
