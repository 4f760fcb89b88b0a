/*
 * Runs the pause menu and its sub-screens (help, high scores, statistics, audio settings,
 * confirmation dialogs and the level finish message) as a message-driven state machine. Each
 * screen is a fixed row of ScreenElement slots built once in the constructor, and slot indices
 * double as touch region ids. Each frame, update turns key presses, pointer taps and drag gestures
 * into input messages for processMessage. processMessage runs the current state's handler and then
 * performs any state switch requested through switchState, sending MSG_DESTROY to the old state
 * and MSG_INIT to the new one. The game reaches the menu through notifyEnterIngameMenu and
 * notifyShowLevelFinishMessage, and the menu reports choices back through GameCanvas notify calls.
 */
import javax.microedition.lcdui.Graphics;

public final class IngameMenu
{
	/**
	 * Indexed by menu item id; the value is the text id passed to getText for that item's label in
	 * the two-argument addMenuItem.
	 */
	private static final int[] menuItemsToTextMapping;

	/**
	 * currentState is the state whose handler receives messages; newState and stateChanged hold a
	 * pending switch until processMessage applies it after the handler returns.
	 */
	private int currentState;
	private int newState;
	private boolean stateChanged;
	
	// states
	final private static int STATE_IDLE = -1;
	/**
	 * State ids are only compared against each other in processState and paint, so their values
	 * carry no order.
	 */
	final private static int STATE_INGAME_MENU = 10;
	/**
	 * Shares the SC_CINEMA screen with the restart confirmation; each state's MSG_INIT overwrites
	 * that screen's text, so the dialog shows whichever question was entered last.
	 */
	final private static int STATE_INGAME_MENU_LEVEL_CINEMA = 11;		// confirm leaving to the main menu
	final private static int STATE_INGAME_MENU_RESTART_CONFIRM = 14;
	final private static int STATE_INGAME_MENU_AUDIO_MENU = 21;
	final private static int STATE_INGAME_MENU_HELP = 22;
	final private static int STATE_INGAME_MENU_HIGHSCORES = 23;
	final private static int STATE_INGAME_MENU_STATISTICS = 24;
	final private static int STATE_INGAME_MENU_LEVEL_FINISH_MESSAGE = 25;

	// messages
	final private static int MSG_INIT = 0;		// state entered
	final private static int MSG_DESTROY = 1;	// state left
	final private static int MSG_UPDATE = 2;
	final private static int MSG_ENTERED_INGAME_MENU = 3;
	final private static int MSG_INPUT_SCROLL_UP = 5;
	final private static int MSG_INPUT_SCROLL_DOWN = 6;
	final private static int MSG_INPUT_LEFT = 7;
	final private static int MSG_INPUT_RIGHT = 8;
	final private static int MSG_INPUT_BACK = 9;
	final private static int MSG_INPUT_FIRE = 10;
	final private static int MSG_INPUT_ENTER = 12;
	final private static int MSG_LEVEL_FINISH_MESSAGE_ENTERED = 15;

	// key masks
	final private static int KEY_SOFT_LEFT = 1;
	final private static int KEY_SOFT_RIGHT = 2;
	final private static int KEYS_UP = 264;
	final private static int KEYS_DOWN = 16400;
	final private static int KEYS_LEFT = 1056;
	final private static int KEYS_RIGHT = 4160;
	final private static int KEYS_FIRE = 2052;

	// codes of the cheat key sequences
	final private static int CHEAT_KEY_UP = 8;
	final private static int CHEAT_KEY_DOWN = 16;
	final private static int CHEAT_KEY_LEFT = 32;
	final private static int CHEAT_KEY_RIGHT = 64;

	/**
	 * Compared with GameCanvas.getGestureDragDirection when turning a drag into a cheat key code.
	 */
	final private static int GESTURE_DRAG_UP = 0;
	final private static int GESTURE_DRAG_DOWN = 1;
	final private static int GESTURE_DRAG_LEFT = 2;
	final private static int GESTURE_DRAG_RIGHT = 3;

	// menu item ids
	final private static int MENU_ITEM_HELP = 2;
	final private static int MENU_ITEM_HIGH_SCORES = 4;
	final private static int MENU_ITEM_AUDIO = 5;
	final private static int MENU_ITEM_CONTINUE = 6;
	final private static int MENU_ITEM_RESTART = 7;
	final private static int MENU_ITEM_AUDIO_MODE = 9;
	final private static int MENU_ITEM_VOLUME = 10;
	
	final private static int SOFTKEY_MAX_OFFSET_FROM_SCREEN_BORDER = 5;
	/**
	 * Text group holding the softkey labels; addSoftkeys reads label ids from it.
	 */
	final private static int SOFTKEYS_TEXT = 160;
	
	/**
	 * Screen whose elements are highlighted, counted and exported as touch regions; set only
	 * through setCurrentScreenId.
	 */
	private int currentScreenId;

	// screen element indices, touch regions use the same indices
	final private static int ELEMENT_LEFT_SOFTKEY = 2;
	final private static int ELEMENT_RIGHT_SOFTKEY = 3;
	final private static int ELEMENT_ARROW_UP = 4;
	final private static int ELEMENT_ARROW_DOWN = 5;
	final private static int REGION_ARROW_LEFT = 6;
	final private static int REGION_ARROW_RIGHT = 7;
	/**
	 * Menu item index i lives in slot i + FIRST_MENU_ITEM_ELEMENT, so slots 8..17 hold up to ten
	 * items, filled without gaps from slot 8.
	 */
	final private static int FIRST_MENU_ITEM_ELEMENT = 8;
	final private static int LAST_MENU_ITEM_ELEMENT = 17;	// incl.
	final private static int ELEMENT_TEXT = 18;

	/**
	 * Vertical gap in pixels added between consecutive menu items by updateMenuItemsPosition.
	 */
	final private static int MENU_ELEMENT_SPACE = 8;
	
	// menu items (for current screen)
	private int currentMenuItem;
	private int numCurrentMenuItems;
	
	/**
	 * Counts down by dt in update; a held arrow scrolls again only once it reaches zero or below.
	 */
	private int timerInputRepeat;	// timer to prevent keyrepeat

	// menu item selected when the in-game menu is entered
	private int menuItemToSelect;

	// graphics
	private int canvasWidth;
	private int canvasHeight;
	private BitmapFont menuFontNormal;
	private BitmapFont menuFontSelected;

	/**
	 * Set by notifyShowLevelFinishMessage and drawn by paint while the level finish message state
	 * is active.
	 */
	private int textChunkIdLevelFinishMessage;
	
	final private static int MAX_SCREENS = 19;
	final private static int MAX_SCREEN_ELEMENTS = 26;
	
	// screens
	final private static int SC_HELP = 2;
	final private static int SC_INGAME_MENU = 6;
	final private static int SC_HIGHSCORES = 7;
	final private static int SC_STATISTICS = 8;
	final private static int SC_CINEMA = 9;
	final private static int SC_AUDIO_SETTINGS = 16;
	final private static int SC_LEVEL_FINISH_MESSAGE = 17;

	/**
	 * Indexed as screens[screenId][elementSlot]; a null slot means the element is absent, and both
	 * painting and touch region export skip nulls.
	 */
	private ScreenElement[][] screens = new ScreenElement[MAX_SCREENS][MAX_SCREEN_ELEMENTS];
	private PopupTextComponent highscoresWindow;
	private PopupTextComponent statisticsWindow;
	private PopupTextComponent helpWindow;
	
	/**
	 * Each counter records how many keys of its cheat sequence have matched so far; the three
	 * sequences advance independently on the same key.
	 */
	private int numCorrectCheatKeysForUnlockingNextLevel;
	private int numCorrectCheatKeysForUnlockingAllLevels;
	private int numCorrectCheatKeysForFinishingCurrentLevel;
	
	public IngameMenu()
	{
		// Canvas size is read once, so all layout computed here assumes the canvas never changes
		// size.
		canvasWidth = GameCanvas.getInstance().getWidth();
		canvasHeight = GameCanvas.getInstance().getHeight();
		menuFontNormal = ResourceManager.getInstance().getFont(58);
		menuFontSelected = ResourceManager.getInstance().getFont(59);
		
		// IN GAME MENU ITEMS 
		addSoftkeys(SC_INGAME_MENU, SOFTKEYS_TEXT, 11, 6);
		addMenuItem(SC_INGAME_MENU, MENU_ITEM_CONTINUE);
		addMenuItem(SC_INGAME_MENU, MENU_ITEM_RESTART);
		addMenuItem(SC_INGAME_MENU, MENU_ITEM_HELP);
		addMenuItem(SC_INGAME_MENU, MENU_ITEM_HIGH_SCORES);
		addMenuItem(SC_INGAME_MENU, MENU_ITEM_AUDIO);
		updateMenuItemsPosition(SC_INGAME_MENU, 0);
	
		// HELP
		initializeHelpScreen();
		
		// HIGH SCORES
		addSoftkeys(SC_HIGHSCORES, SOFTKEYS_TEXT, 29, 8);
		highscoresWindow = new PopupTextComponent();
		highscoresWindow.setColumnsDefinitions(Config.COLUMN_DEF_HIGHSCORES, Config.MAX_TEXT_COLUMNS_HIGHSCORES);
		highscoresWindow.setTitle(GameCanvas.getInstance().getText(3));
		// The high score and statistics texts are taken once at construction, so later changes
		// appear only in a newly built menu.
		highscoresWindow.setText(GameCanvas.getInstance().getHighScores());
		screens[SC_HIGHSCORES][ELEMENT_ARROW_UP] = highscoresWindow.getArrowUp();
		screens[SC_HIGHSCORES][ELEMENT_ARROW_DOWN] = highscoresWindow.getArrowDown();
		
		// STATISTICS
		addSoftkeys(SC_STATISTICS, SOFTKEYS_TEXT, -1, 8);
		statisticsWindow = new PopupTextComponent();
		statisticsWindow.setTitle(GameCanvas.getInstance().getText(30));
		statisticsWindow.setText(GameCanvas.getInstance().getStatistics());
		screens[SC_STATISTICS][ELEMENT_ARROW_UP] = statisticsWindow.getArrowUp();
		screens[SC_STATISTICS][ELEMENT_ARROW_DOWN] = statisticsWindow.getArrowDown();
		
		// CINEMA / DIALOG SCREEN
		addSoftkeys(SC_CINEMA, SOFTKEYS_TEXT, 9, 10);
		// Starts with a single empty line; the confirmation states replace it with wrapped text on
		// MSG_INIT.
		screens[SC_CINEMA][ELEMENT_TEXT] = ScreenElement.createTextScreenElement(new String[] {""}, menuFontNormal, canvasWidth/2, canvasHeight / 2, Graphics.TOP | Graphics.HCENTER);
		
		// AUDIO SETTINGS
		addSoftkeys(SC_AUDIO_SETTINGS, SOFTKEYS_TEXT, 11, 8);
		addMenuItem(SC_AUDIO_SETTINGS, MENU_ITEM_AUDIO_MODE, getCurrentAudioSettingsString());
		updateMenuItemsPosition(SC_AUDIO_SETTINGS, 0);
		
		// LEVEL FINISH MESSAGE
		addSoftkeys(SC_LEVEL_FINISH_MESSAGE, SOFTKEYS_TEXT, 11, -1);
		
		// no active state yet
		currentState = STATE_IDLE;
		
		// STATE_IDLE has no MSG_INIT case, so this call changes nothing and the menu waits for an
		// entry notification.
		processMessage(MSG_INIT, 0);
	}
	
	/**
	 * Only records the request; the switch happens in processMessage after the current handler
	 * returns, so code after a switchState call in the same case still runs in the old state.
	 */
	private void switchState(int state)
	{
		stateChanged = true;
		newState = state;
	}
	
	/**
	 * A handler that calls switchState during MSG_INIT or MSG_DESTROY sets stateChanged again, so
	 * the loop keeps switching until a state settles. The original parameter is passed on to
	 * MSG_DESTROY and MSG_INIT.
	 */
	private void processMessage(int messageId, int parameter)
	{
		// Je potrebne spracovanie prijatej spravy v samotnom stave? Napr.: Mam stlaceny nejaky button a chcem vykonat nejaku akciu ako patri, nie nacitat novy stav!
		processState(currentState, messageId, parameter);

		int numStateSwitches = 0;

		while (stateChanged) {
			
			processState(currentState, MSG_DESTROY, parameter);
			currentState = newState;
			stateChanged = false;
			processState(currentState, MSG_INIT, parameter);			
			
			if (numStateSwitches <= 20) {
				numStateSwitches++;
			}
		}
	}		
	
	// this function should get called only when a message for the current state was received
	private void processState(int state, int messageId, int parameter)
	{
		switch (state) {
			//////////////////////////////////////////////////////////////
			// no active state - waits till the in-game menu or a level finish message is entered
			case STATE_IDLE:
				switch (messageId) {
					case MSG_ENTERED_INGAME_MENU:
						switchState(STATE_INGAME_MENU);
						break;
					case MSG_LEVEL_FINISH_MESSAGE_ENTERED:
						switchState(STATE_INGAME_MENU_LEVEL_FINISH_MESSAGE);
						break;
				}
				break;
					
			//////////////////////////////////////////////////////////////
			// Menu with menu items
			case STATE_INGAME_MENU:
				switch (messageId) {
					case MSG_INIT:
						// The screen must be set before selectMenuItem, because selection reads
						// currentScreenId and the item count computed here.
						setCurrentScreenId(SC_INGAME_MENU);
						selectMenuItem(menuItemToSelect);
						updateTouchRegions();
						break;
					
					case MSG_INPUT_SCROLL_UP:
						selectPreviousMenuItem();
						break;
						
					case MSG_INPUT_SCROLL_DOWN:
						selectNextMenuItem();
						break;
		
					case MSG_INPUT_BACK:
						switchState(STATE_INGAME_MENU_LEVEL_CINEMA);
						break;
						
					case MSG_INPUT_FIRE:
						switch (getCurrentMenuItemId()) {
							case MENU_ITEM_HELP:
								switchState(STATE_INGAME_MENU_HELP);
								break;
								
							case MENU_ITEM_HIGH_SCORES:
								switchState(STATE_INGAME_MENU_HIGHSCORES);
								break;
								
							case MENU_ITEM_AUDIO:
								switchState(STATE_INGAME_MENU_AUDIO_MENU);
								break;
								
							case MENU_ITEM_CONTINUE:
								GameCanvas.getInstance().notifyResume();
								switchState(STATE_IDLE);
								break;
								
							case MENU_ITEM_RESTART:
								switchState(STATE_INGAME_MENU_RESTART_CONFIRM);
								break;
						}
						// Runs after the item switch for every item, so the index is remembered
						// even when FIRE leaves for IDLE through CONTINUE.
						menuItemToSelect = currentMenuItem;
						break;

					case MSG_INPUT_ENTER:
						// The parameter is the tapped item index from update: tapping the
						// highlighted item activates it, tapping another only highlights it. The
						// nested processMessage finishes any resulting state switch before
						// returning.
						if (currentMenuItem == parameter) {
							processMessage(MSG_INPUT_FIRE, 1);
						} else {
							selectMenuItem(parameter);
						}
						break;
				}
				break;
				
			//////////////////////////////////////////////////////////////
			// Confirmation of leaving to the main menu
			case STATE_INGAME_MENU_LEVEL_CINEMA:
				switch (messageId) {
					case MSG_INIT:
						setCurrentScreenId(SC_CINEMA);
						// Leaves a 20 pixel total margin for the centered text, e.g. a 240 pixel
						// canvas wraps lines at 220 pixels.
						int textWidth = canvasWidth - 20;
						String[] lines = Utils.splitTextToLines(GameCanvas.getInstance().getText(36), textWidth, menuFontNormal);						
						screens[SC_CINEMA][ELEMENT_TEXT].setText(lines);
						
						updateTouchRegions();
						break;
						
					case MSG_INPUT_BACK:
						// Going back cancels leaving and notifies GameCanvas that the in-game menu
						// is shown again, then returns to the item list.
						GameCanvas.getInstance().notifyInGameMenu();
						
						switchState(STATE_INGAME_MENU);
						break;

					case MSG_INPUT_FIRE:
						// Confirming leaves the level for the main menu and makes this menu idle
						// until it is entered again.
						GameCanvas.getInstance().notifyBackToMenuFromInGameMenu();
						switchState(STATE_IDLE);
						break;
				}
				break;

			//////////////////////////////////////////////////////////////
			// Confirmation of restarting the level
			case STATE_INGAME_MENU_RESTART_CONFIRM:
				switch (messageId) {
					case MSG_INIT:
						setCurrentScreenId(SC_CINEMA);
						int textWidth = canvasWidth - 20;
						String[] lines = Utils.splitTextToLines(GameCanvas.getInstance().getText(27), textWidth, menuFontNormal);
						screens[SC_CINEMA][ELEMENT_TEXT].setText(lines);

						updateTouchRegions();
						break;

					case MSG_INPUT_BACK:
						switchState(STATE_INGAME_MENU);
						break;

					case MSG_INPUT_FIRE:
						GameCanvas.getInstance().notifyRestartLevel();
						switchState(STATE_IDLE);
						break;
				}
				break;
			
			//////////////////////////////////////////////////////////////
			// Screen based in game messages, e.g. "Next level"
			case STATE_INGAME_MENU_LEVEL_FINISH_MESSAGE:
				switch (messageId) {
					case MSG_INIT:
						setCurrentScreenId(SC_LEVEL_FINISH_MESSAGE);
						updateTouchRegions();
						break;

					case MSG_INPUT_FIRE:
						GameCanvas.getInstance().notifyExitedFromLevelFinishMessage();
						switchState(STATE_IDLE);
						break;
				}
				break;

			//////////////////////////////////////////////////////////////
			// Audio settings
			case STATE_INGAME_MENU_AUDIO_MENU:
				switch (messageId) {
					case MSG_INIT:
						setCurrentScreenId(SC_AUDIO_SETTINGS);
						// Always highlights the first item on entry instead of remembering a
						// previous choice.
						selectMenuItem(0);
			
						updateTouchRegions();
						
						// Refreshes the label because the audio mode may have been changed
						// elsewhere since the constructor built it.
						screens[SC_AUDIO_SETTINGS][FIRST_MENU_ITEM_ELEMENT].setText(getCurrentAudioSettingsString());
						break;

					case MSG_ENTERED_INGAME_MENU:
						switchState(STATE_INGAME_MENU);
						break;
					
					case MSG_INPUT_SCROLL_UP:
						selectPreviousMenuItem();
						break;
						
					case MSG_INPUT_SCROLL_DOWN:
						selectNextMenuItem();
						break;
		
					case MSG_INPUT_BACK:
						switchState(STATE_INGAME_MENU);
						break;
						
					case MSG_INPUT_FIRE:
						switch (getCurrentMenuItemId()) {	
							case MENU_ITEM_AUDIO_MODE:
								GameCanvas.getInstance().notifyToggleAudioMode();
								// The label is rebuilt from the current audio flags right after
								// the toggle, so it shows the new mode.
								screens[SC_AUDIO_SETTINGS][FIRST_MENU_ITEM_ELEMENT].setText(getCurrentAudioSettingsString());
								break;

							case MENU_ITEM_VOLUME:
								GameCanvas.changeVolumeUp();
								screens[SC_AUDIO_SETTINGS][FIRST_MENU_ITEM_ELEMENT + 1].setText(0 + "%");
								break;
						}
						break;
						
					case MSG_INPUT_ENTER:
						
						if (currentMenuItem == parameter) {
							processMessage(MSG_INPUT_FIRE, 1);
						} else {
							selectMenuItem(parameter);
						}
						break;
				}				
				break;
			
			//////////////////////////////////////////////////////////////
			// Help
			case STATE_INGAME_MENU_HELP:
				switch (messageId) {
					case MSG_INIT:
						setCurrentScreenId(SC_HELP);
						updateTouchRegions();						
						break;
					
					case MSG_INPUT_SCROLL_UP:
						// The help screen has no MSG_INPUT_FIRE case, and its left softkey was
						// created as none.
						helpWindow.scrollUp();
						break;
						
					case MSG_INPUT_SCROLL_DOWN:
						helpWindow.scrollDown();
						break;
		
					case MSG_INPUT_BACK:
						switchState(STATE_INGAME_MENU);
						break;
				}				
				break;
			
			//////////////////////////////////////////////////////////////
			// Highscores/statistics
			case STATE_INGAME_MENU_HIGHSCORES:
				switch (messageId) {
					case MSG_INIT:
						setCurrentScreenId(SC_HIGHSCORES);
						updateTouchRegions();						
						break;
					
					case MSG_INPUT_SCROLL_UP:
						highscoresWindow.scrollUp();
						break;
						
					case MSG_INPUT_SCROLL_DOWN:
						highscoresWindow.scrollDown();
						break;
		
					case MSG_INPUT_BACK:
						switchState(STATE_INGAME_MENU);
						break;
						
					case MSG_INPUT_FIRE:
						// FIRE pages forward to statistics; the statistics state sends both FIRE
						// and BACK back here, so the two screens alternate.
						switchState(STATE_INGAME_MENU_STATISTICS);
						break;
				}				
				break;
			
			//////////////////////////////////////////////////////////////
			// Highscores/statistics
			case STATE_INGAME_MENU_STATISTICS:
				switch (messageId) {
					case MSG_INIT:
						setCurrentScreenId(SC_STATISTICS);
						updateTouchRegions();						
						break;
					
					case MSG_INPUT_SCROLL_UP:
						statisticsWindow.scrollUp();
						break;
						
					case MSG_INPUT_SCROLL_DOWN:
						statisticsWindow.scrollDown();
						break;
		
					case MSG_INPUT_BACK:
					case MSG_INPUT_FIRE:
						switchState(STATE_INGAME_MENU_HIGHSCORES);
						break;
				}				
				break;
		}
		
	}
	
	/**
	 * The font reset walks filled slots from the first item and stops at the first gap; the chosen
	 * index must be within 0..numCurrentMenuItems-1 on the current screen, since its slot is
	 * dereferenced without a null check.
	 */
	private void selectMenuItem(int menuItemId)
	{
		for (int i=FIRST_MENU_ITEM_ELEMENT; i<LAST_MENU_ITEM_ELEMENT; ++i) {
			if (screens[currentScreenId][i] != null) {
				screens[currentScreenId][i].setFont(menuFontNormal);
			} else {
				break;
			}
		}
		currentMenuItem = menuItemId;
		screens[currentScreenId][currentMenuItem + FIRST_MENU_ITEM_ELEMENT].setFont(menuFontSelected);
	}

	private void selectNextMenuItem()
	{
		// Wraps around, e.g. with five items the index after 4 is 0.
		int nextMenuItem = currentMenuItem + 1;
		if (nextMenuItem > numCurrentMenuItems - 1) {
			nextMenuItem = 0;
		}
		selectMenuItem(nextMenuItem);
	}
	
	private void selectPreviousMenuItem()
	{
		// Wraps around, e.g. with five items the index before 0 is 4.
		int previousMenuItem = currentMenuItem - 1;
		if (previousMenuItem < 0) {
			previousMenuItem = numCurrentMenuItems - 1;
		}
		selectMenuItem(previousMenuItem);
	}
	
	/**
	 * update in game menu data, handle input
	 * 
	 * @param dt time in miliseconds since last update
	 * 
	 */
	public final void update(int dt)
	{
		// Decremented before any input check, so a timer set to 150 fires again on the first frame
		// after 150 ms have passed.
		timerInputRepeat -= dt;
		
		// arrows || NOTE: arrows movement repeats only when key is pressed/held
		GameCanvas gc = GameCanvas.getInstance();

		// UP
		if (gc.isKeyDown(KEYS_UP)) {
			processMessage(MSG_INPUT_SCROLL_UP, 1);
			// A newly pressed arrow scrolls immediately and then waits 750 ms before auto-repeat;
			// if isKeyPressed is also true in this frame, the timer just set keeps the repeat
			// branch below from scrolling a second time.
			timerInputRepeat = 750;	// initial repeat delay
		}
		// DOWN
		else if (gc.isKeyDown(KEYS_DOWN)) {
			processMessage(MSG_INPUT_SCROLL_DOWN, 1);
			timerInputRepeat = 750;	// initial repeat delay
		}
		
		// Held-key repeat: after the first 750 ms delay, each further scroll comes 150 ms after
		// the previous one while the key stays held.
		if (gc.isKeyPressed(KEYS_UP)) {
			if (timerInputRepeat <= 0) {
				processMessage(MSG_INPUT_SCROLL_UP, 1);
				timerInputRepeat = 150;	// repeat time
			}
		} else if (gc.isKeyPressed(KEYS_DOWN)) {
			if (timerInputRepeat <= 0) {
				processMessage(MSG_INPUT_SCROLL_DOWN, 1);
				timerInputRepeat = 150;	// repeat time
			}
		}

		// LEFT
		if (gc.isKeyDown(KEYS_LEFT)) {
			processMessage(MSG_INPUT_LEFT, 1);
		}
		// RIGHT
		else if (gc.isKeyDown(KEYS_RIGHT)) {
			processMessage(MSG_INPUT_RIGHT, 1);
		}
		
		// SOFT_LEFT
		if (gc.isKeyDown(KEY_SOFT_LEFT)) {
			// The left softkey acts as FIRE and the right softkey as BACK, matching the softkey
			// labels built by addSoftkeys.
			processMessage(MSG_INPUT_FIRE, 1);
		} 
		// SOFT_RIGHT
		else if (gc.isKeyDown(KEY_SOFT_RIGHT)) {
			processMessage(MSG_INPUT_BACK, 1);
		}
		
		// FIRE
		if (gc.isKeyDown(KEYS_FIRE)) {
			processMessage(MSG_INPUT_FIRE, 1);
		}
		
		// alternate touch input
		if (GameCanvas.getInstance().isPointerDown()) {
			// Touch regions use the element slot ids registered by updateTouchRegions, so a tap on
			// a softkey or arrow element maps to the same message as its key.
			if (GameCanvas.getInstance().isPointerInRegion(ELEMENT_LEFT_SOFTKEY)) {
				processMessage(MSG_INPUT_FIRE, 1);
			} else if (GameCanvas.getInstance().isPointerInRegion(ELEMENT_RIGHT_SOFTKEY)) {
				processMessage(MSG_INPUT_BACK, 1);
			} else if (GameCanvas.getInstance().isPointerInRegion(ELEMENT_ARROW_UP)) {
				processMessage(MSG_INPUT_SCROLL_UP, 1);
				timerInputRepeat = 750;
			} else if (GameCanvas.getInstance().isPointerInRegion(ELEMENT_ARROW_DOWN)) {
				processMessage(MSG_INPUT_SCROLL_DOWN, 1);
				timerInputRepeat = 750;
			} else if (GameCanvas.getInstance().isPointerInRegion(REGION_ARROW_LEFT)) {
				processMessage(MSG_INPUT_LEFT, 1);
			} else if (GameCanvas.getInstance().isPointerInRegion(REGION_ARROW_RIGHT)) {
				processMessage(MSG_INPUT_RIGHT, 1);
			} else {
				// check region of i-th menu item				
				int menuItemIndex = 0;
				// Slots 8..17 map to item indices 0..9; a hit sends MSG_INPUT_ENTER with that
				// index, and only the first matching region counts.
				for (int regionIndex=FIRST_MENU_ITEM_ELEMENT; regionIndex<=LAST_MENU_ITEM_ELEMENT; regionIndex++) {
					if (GameCanvas.getInstance().isPointerInRegion(regionIndex)) {
						processMessage(MSG_INPUT_ENTER, menuItemIndex);
						break;
					}
					menuItemIndex++;
				}
			}
		}
	
		// While the pointer stays on an arrow, scrolling repeats on the same 750 ms then 150 ms
		// schedule as held keys.
		if (GameCanvas.getInstance().isPointerPressed()) {
			// check for pressed for arrows, repeat and repeat speedup settings
			if (GameCanvas.getInstance().isPointerInRegion(ELEMENT_ARROW_UP)) {
				if (timerInputRepeat <= 0) {
					processMessage(MSG_INPUT_SCROLL_UP, 1);				
					timerInputRepeat = 150;
				}
			} else if (GameCanvas.getInstance().isPointerInRegion(ELEMENT_ARROW_DOWN)) {
				if (timerInputRepeat <= 0) {
					processMessage(MSG_INPUT_SCROLL_DOWN, 1);
					timerInputRepeat = 150;
				}
			}		
		}
		
		// Zero means no direction input this frame; only a nonzero code moves the cheat sequences.
		int code = 0;
		
		
		if (GameCanvas.getInstance().isKeyDown(KEYS_UP)) {
			code = CHEAT_KEY_UP;
		} else if (GameCanvas.getInstance().isKeyDown(KEYS_DOWN)) {
			code = CHEAT_KEY_DOWN;
		} else if (GameCanvas.getInstance().isKeyDown(KEYS_LEFT)) {
			code = CHEAT_KEY_LEFT;
		} else if (GameCanvas.getInstance().isKeyDown(KEYS_RIGHT)) {
			code = CHEAT_KEY_RIGHT;
		}

		// A drag gesture is checked after the keys, so its direction replaces any key code found
		// in the same frame.
		if (GameCanvas.getInstance().gestureDragOccurred()) {
			if (GameCanvas.getInstance().getGestureDragDirection() == GESTURE_DRAG_UP) {
				code = CHEAT_KEY_UP;
			} else if (GameCanvas.getInstance().getGestureDragDirection() == GESTURE_DRAG_DOWN) {
				code = CHEAT_KEY_DOWN;
			} else if (GameCanvas.getInstance().getGestureDragDirection() == GESTURE_DRAG_LEFT) {
				code = CHEAT_KEY_LEFT;
			} else if (GameCanvas.getInstance().getGestureDragDirection() == GESTURE_DRAG_RIGHT) {
				code = CHEAT_KEY_RIGHT;
			}
		}
		if (code != 0) {		
			final int[] unlockNextLevelCheatKeys = Config.cheatUnlockNextLevel;
			// The clamp keeps the index within the sequence array even if the counter ever exceeds
			// it.
			int i = Utils.clamp(numCorrectCheatKeysForUnlockingNextLevel, 0, unlockNextLevelCheatKeys.length - 1);
			if (code == unlockNextLevelCheatKeys[i]) {	// correct key in sequence
				// A matching key advances the count; a wrong key resets it to zero, and that key
				// is not tested again as the first key of the sequence.
				numCorrectCheatKeysForUnlockingNextLevel++;
			} else {
				// reset input
				numCorrectCheatKeysForUnlockingNextLevel = 0;
			}
			 
			// For a sequence of four codes, the fourth consecutive match makes the count 4,
			// triggers the cheat and starts counting again from zero.
			if (numCorrectCheatKeysForUnlockingNextLevel == unlockNextLevelCheatKeys.length) {
				GameCanvas.getInstance().notifyEnableNextLevel();
				// reset input
				numCorrectCheatKeysForUnlockingNextLevel = 0;
			}
			
			// unlock all levels cheat
			final int[] unlockAllLevelsCheatKeys = Config.cheatUnlockAllLevels;
			i = Utils.clamp(numCorrectCheatKeysForUnlockingAllLevels, 0, unlockAllLevelsCheatKeys.length - 1);
			if (code == unlockAllLevelsCheatKeys[i]) {	// correct key in sequence
				numCorrectCheatKeysForUnlockingAllLevels++;
			} else {
				// reset input
				numCorrectCheatKeysForUnlockingAllLevels = 0;
			}
			 
			if (numCorrectCheatKeysForUnlockingAllLevels == unlockAllLevelsCheatKeys.length) {
				GameCanvas.getInstance().notifyEnableAllLevels();
				// reset input
				numCorrectCheatKeysForUnlockingAllLevels = 0;
			}
			
			// cheat key finish current level
			final int[] finishCurrentLevelCheatKeys = Config.cheatFinishLevel;
			i = Utils.clamp(numCorrectCheatKeysForFinishingCurrentLevel, 0, finishCurrentLevelCheatKeys.length - 1);
			if (code == finishCurrentLevelCheatKeys[i]) {	// correct key in sequence
				numCorrectCheatKeysForFinishingCurrentLevel++;
			} else {
				// reset input
				numCorrectCheatKeysForFinishingCurrentLevel = 0;
			}
			 
			if (numCorrectCheatKeysForFinishingCurrentLevel == finishCurrentLevelCheatKeys.length) {
				GameCanvas.getInstance().notifyFinishCurrentLevel();
				// reset input
				numCorrectCheatKeysForFinishingCurrentLevel = 0;
			}
		}
		
		// Sent after all input so handlers see this frame's state changes; no state in
		// processState acts on it.
		processMessage(MSG_UPDATE, dt);
	}
	
	public final void paint(Graphics g)
	{
		// Popup states paint their screen's elements first and the popup window afterwards, so the
		// window draws on top; other states paint only the current screen.
		switch (currentState) {
		case STATE_INGAME_MENU_LEVEL_FINISH_MESSAGE:
			// The level finish text is drawn centered on the canvas before the screen elements, so
			// the softkey draws over it where they overlap.
			GameCanvas.getInstance().drawTextChunk(g, textChunkIdLevelFinishMessage, canvasWidth/2, canvasHeight/2, Graphics.HCENTER | Graphics.VCENTER);
			paintScreen(g, currentScreenId);
			break;
		case STATE_INGAME_MENU_STATISTICS:
			paintScreen(g, SC_STATISTICS);
			statisticsWindow.paint(g);
			break;
		case STATE_INGAME_MENU_HIGHSCORES:
			paintScreen(g, SC_HIGHSCORES);
			highscoresWindow.paint(g);
			break;
		case STATE_INGAME_MENU_HELP:
			paintScreen(g, SC_HELP);
			helpWindow.paint(g);
			break;
		default:
			paintScreen(g, currentScreenId);
			break;
		}
	}
	
	private void paintScreen(Graphics g, int screenId)
	{
		// Elements paint in slot order, so higher slots such as menu items and text draw over
		// softkeys and arrows.
		for (int i=0; i<screens[screenId].length; ++i) {
			if (screens[screenId][i] != null) {
				screens[screenId][i].paint(g);
			}
		}
	}

	public final void notifyEnterIngameMenu()
	{
		// Only STATE_IDLE and the audio menu state handle this message, both switching to the item
		// list; other states ignore it.
		processMessage(MSG_ENTERED_INGAME_MENU, 1);
	}
	
	private static String getCurrentAudioSettingsString()
	{
		// Audio off takes precedence; otherwise the label depends on whether music is enabled.
		return GameCanvas.getInstance().isAudioOff() ? GameCanvas.getInstance().getText(35) :
			(GameCanvas.getInstance().isMusicEnabled() ? GameCanvas.getInstance().getText(33) : GameCanvas.getInstance().getText(34));
	}
	
	static {
		menuItemsToTextMapping = new int[16];
		menuItemsToTextMapping[0] = 0;
		menuItemsToTextMapping[1] = 2;
		menuItemsToTextMapping[2] = 5;
		menuItemsToTextMapping[3] = 4;
		menuItemsToTextMapping[4] = 3;
		menuItemsToTextMapping[5] = 7;
		menuItemsToTextMapping[6] = 1;
		menuItemsToTextMapping[7] = 38;
		menuItemsToTextMapping[8] = 15;
		menuItemsToTextMapping[9] = 33;
		menuItemsToTextMapping[10] = -1;
		menuItemsToTextMapping[11] = 16;
		menuItemsToTextMapping[12] = 17;
		menuItemsToTextMapping[13] = 41;
		menuItemsToTextMapping[14] = 45;
		menuItemsToTextMapping[15] = 47;
	}

	public final void notifyShowLevelFinishMessage(int textChunkIdInLevelFinishMenu)
	{
		// The chunk id is stored before the message so paint already has it once the state switch
		// happens; the message is acted on only from STATE_IDLE.
		textChunkIdLevelFinishMessage = textChunkIdInLevelFinishMenu;
		processMessage(MSG_LEVEL_FINISH_MESSAGE_ENTERED, 1);
	}

	/**
	 *	Extracts current visible menu elements to touch regions
	 */
	private void updateTouchRegions()
	{		
		// Clearing first removes regions of the previous screen, so a slot empty on this screen
		// cannot still catch taps.
		GameCanvas.getInstance().clearAllTouchRegions();
		for (int i=0; i<MAX_SCREEN_ELEMENTS; ++i) {
			if (screens[currentScreenId][i] != null) {
				GameCanvas.getInstance().setTouchRegion(i, screens[currentScreenId][i].getRectInScreenSpace());
			}
		}
	}
	
	
	private void initializeHelpScreen()
	{
		addSoftkeys(SC_HELP, SOFTKEYS_TEXT, -1, 8);
		helpWindow = new PopupTextComponent();
		
		String text = GameCanvas.getInstance().getText(18);
		String text2 = GameCanvas.getInstance().getText(20);
		// text2 is placed before text in the help body.
		helpWindow.setText(text2 + text);
		helpWindow.setTitle(GameCanvas.getInstance().getText(5));
		
		for (int i=0; i < Config.helpImages.length; i++) {
			helpWindow.addImage(Config.helpImages[i]);
		}

		// The popup's scroll arrows are stored in the arrow slots, so they are painted with the
		// screen and registered as touch regions.
		screens[SC_HELP][ELEMENT_ARROW_UP] = helpWindow.getArrowUp();
		screens[SC_HELP][ELEMENT_ARROW_DOWN] = helpWindow.getArrowDown();
	}
	
	/**
	 * 
	 * @param screenId screen to add the softkeys to
	 * @param textGroupId text group of the softkey texts
	 * @param leftSoftKeyTextId text of the left softkey, -1 for none
	 * @param rightSoftKeyTextId text of the right softkey, -1 for none
	 */
	private void addSoftkeys(int screenId, int textGroupId, int leftSoftKeyTextId, int rightSoftKeyTextId)
	{
		// Softkeys sit SOFTKEY_MAX_OFFSET_FROM_SCREEN_BORDER pixels from the bottom corners,
		// anchored at their bottom-left or bottom-right so text of any width stays on screen.
		if (leftSoftKeyTextId != -1) {
			String text = GameCanvas.getText(textGroupId, leftSoftKeyTextId);
			screens[screenId][ELEMENT_LEFT_SOFTKEY] = ScreenElement.createTextLabelScreenElement(text, menuFontNormal, SOFTKEY_MAX_OFFSET_FROM_SCREEN_BORDER, canvasHeight - SOFTKEY_MAX_OFFSET_FROM_SCREEN_BORDER, Graphics.BOTTOM | Graphics.LEFT);
		}
		
		if (rightSoftKeyTextId != -1) {
			String text = GameCanvas.getText(textGroupId, rightSoftKeyTextId);
			screens[screenId][ELEMENT_RIGHT_SOFTKEY] = ScreenElement.createTextLabelScreenElement(text, menuFontNormal, canvasWidth - SOFTKEY_MAX_OFFSET_FROM_SCREEN_BORDER, canvasHeight - SOFTKEY_MAX_OFFSET_FROM_SCREEN_BORDER, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	
	/**
	 * adds the audio mode item to the audio settings screen
	 */
	private void addMenuItem(int menuId, int itemIndex, String text)
	{
		for (int i=FIRST_MENU_ITEM_ELEMENT; i<=LAST_MENU_ITEM_ELEMENT; ++i) {
			if (screens[SC_AUDIO_SETTINGS][i] == null) {
				screens[SC_AUDIO_SETTINGS][i] = ScreenElement.createTextLabelScreenElement(text, menuFontNormal, canvasWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
				screens[SC_AUDIO_SETTINGS][i].setId(MENU_ITEM_AUDIO_MODE);
				break;
			}	
		}
	}
	
	private void addMenuItem(int menuId, int menuItemId)
	{
		// The label comes from menuItemsToTextMapping, so menuItemId must be a valid index into
		// that array.
		String text = GameCanvas.getInstance().getText(menuItemsToTextMapping[menuItemId]);

		for (int i=FIRST_MENU_ITEM_ELEMENT; i<=LAST_MENU_ITEM_ELEMENT; ++i) {
			if (screens[SC_INGAME_MENU][i] == null) {
				screens[SC_INGAME_MENU][i] = ScreenElement.createTextLabelScreenElement(text, menuFontNormal, canvasWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
				// The stored id is what getCurrentMenuItemId returns, which the FIRE handling
				// switches on.
				screens[SC_INGAME_MENU][i].setId(menuItemId);
				break;
			}	
		}
	}

	/**
	 * The count stops at the first empty slot and includes that slot, e.g. five items give
	 * numMenuItems 6. With a 320 pixel canvas and a 16 pixel font that yields (320 - (5 * 24 +
	 * 16)) / 2 = 92 as the first Y, and each next item is 24 pixels lower.
	 */
	private void updateMenuItemsPosition(int menuId, int itemIndex)
	{
		int numMenuItems = 0;
		for (int i=FIRST_MENU_ITEM_ELEMENT; i<=LAST_MENU_ITEM_ELEMENT; ++i) {
			numMenuItems++;
			if (screens[menuId][i] == null) {
				break;
			}	
		}

		// total height of all menu items and spacers between them form middle
		int firstElementCenterY = (canvasHeight - ((numMenuItems - 1) * (MENU_ELEMENT_SPACE + menuFontNormal.getFontSize()) + menuFontNormal.getFontSize())) / 2;
		int posY = firstElementCenterY;
		for (int i=FIRST_MENU_ITEM_ELEMENT; i<=LAST_MENU_ITEM_ELEMENT; ++i) {
			if (screens[menuId][i] != null) {
				screens[menuId][i].setPositionY(posY);
				posY += menuFontNormal.getFontSize() + MENU_ELEMENT_SPACE;
			} else {
				break;
			}
		}
	}
	
	/**
	 * Counts the filled item slots from the first one up to the first gap; this count drives the
	 * wrap-around in selectNextMenuItem and selectPreviousMenuItem.
	 */
	private void setCurrentScreenId(int screenId)
	{
		currentScreenId = screenId;
		numCurrentMenuItems = 0;
		for (int i=FIRST_MENU_ITEM_ELEMENT; i<=LAST_MENU_ITEM_ELEMENT; ++i) {
			if (screens[currentScreenId][i] != null) {
				numCurrentMenuItems++;
			} else {
				break;
			}
		}
	}
	
	private int getCurrentMenuItemId()
	{
		// The selected index is shifted by FIRST_MENU_ITEM_ELEMENT to reach its slot; the id
		// returned is the one given by setId when the item was added.
		return screens[currentScreenId][currentMenuItem + FIRST_MENU_ITEM_ELEMENT].getId();
	}
	
}
