import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * The canvas that runs the game: a state machine driven by fixed 50 ms ticks, input latched once
 * per tick, an audio settings state machine, and wrapped text chunks.
 */
public final class GameCanvas extends BaseCanvas implements Runnable, CommandListener {

	/** The maximum number of points that can be stored from user input for touch input */
	private static final int			MAX_TOUCH_INPUT_POINTS		= 100;

	/** Pairs of values: the game key flag followed by the device key code it is mapped from */
	private static final int[]			keyMapping					= { 1, Integer.MIN_VALUE, 2, -4, 4, 8, 8, 1, 16, 6, 32, 2, 64, 5, 128,
			Integer.MIN_VALUE, 256, Integer.MIN_VALUE, 512, Integer.MIN_VALUE, 1024, Integer.MIN_VALUE, 2048, Integer.MIN_VALUE, 4096,
			Integer.MIN_VALUE, 8192, Integer.MIN_VALUE, 16384, Integer.MIN_VALUE, 32768, Integer.MIN_VALUE, 65536, Integer.MIN_VALUE, 131072,
			Integer.MIN_VALUE, 262144, Integer.MIN_VALUE, 524288, Integer.MIN_VALUE, 1048576, Integer.MIN_VALUE };

	/** The most recently created instance of GameCanvas */
	private static GameCanvas			instance;

	/** The instance of main game menu */
	private GameMenu					menu;
	/** The instance of in-game menu */
	private IngameMenu					ingameMenu;
	/** The instance of game logic */
	private GameLogic					gameLogic;

	/** The interval, in millis, at which the system should re-draw the screen. */
	private static final int			REPAINT_INTERVAL_MILLIS		= 5;
	/** The interval, in millis, between logic updates.
	 * Therefore the game speed is given by {@code 1000 / TICK_INTERVAL_MILLIS } */
	private static final int			TICK_INTERVAL_MILLIS		= 50;
	/**  Indicates if the main thread is running (game loop). */
	private boolean						isRunning;
	/** Last time the game logic was updated. Used to manage delta time measurement. */
	private long						lastUpdateTime;
	/** Stores the amount of milliseconds that have not been taken into account by the logic update.
     *  This is used for correction of the game speed. */
	private long						accumulator;
	/** Upper bound, in millis, of the time the accumulator can hold. It limits how many ticks are run at once
	 * when the accumulator has filled up (mostly when the application comes back from the background). */
	private int							maxAccumulatedTime			= 100;

	/** Time difference between the last update and this one. */
	private long						timeDelta;

	/** Keys pressed since the last tick. */
	private int							keysPressedTemp;
	/** Keys pressed during the current tick. */
	private int							keysPressed;
	/** Keys currently held down */
	private int							keysRepeated, keysRepeatedTemp;

	/**
	 * Gesture types: -1 none, 0 tap, 1 drag.
	 */
	private int							gestureTypeTemp, gestureType;
	private int							gestureDragDirection;

	private boolean						pointerDown, pointerDownTemp;
	private boolean						pointerPressed;
	private int							pointerX, pointerY;
	private int							pointerXTemp, pointerYTemp;

	// ========= Touch input gestures recognition system
	private int[]						touchInputPoints			= new int[MAX_TOUCH_INPUT_POINTS * 2];
	private int							numTouchInputPoints;
	private boolean						touchInputNeedsToBeTranslated;
	private int							timerTouchInput;

	/**
	 * One x, y, width, height rectangle per key index.
	 */
	private int[][]						touchRegions				= new int[26][4];

	// ========= Accelerometer data
	private int							accelerometerState			= 0;

	private boolean						stateChanged				= false;
	private int							newState;
	private int							currentState;
	// ========= Exception handling text
	private int							exceptionTextScrollY;
	private int							exceptionTextChunkId;
	// ========= RecordStore
	private RecordStoreManager			recordStoreManager			= new RecordStoreManager();
	/** Total number of levels which the player can complete. */
	private int							numberOfAllLevels			= 60;
	/** The number of levels completed by the player */
	private int							numberOfCompletedLevels;
	/** The sum of moves player made on levels during the whole game. */
	private int							sumOfMovesOnAllLevels;
	/** The average number of moves player needs to complete a level. */
	private int							averageMovesPerLevel;
	/** Indicates that player needs to choose the language at game start-up */
	private boolean						needsToChooseLanguage;
	/** The number of currently played level */
	private int							currentLevelNumber;
	/** The score from recently completed level */
	private int							lastLevelScore;
	/** The name of the player. * */
	private String						playerName					= "";
	/** Contains names of the best players and their moves count on all levels.
     * Each entry holds the level number, the moves count and the player's name, separated by spaces */
	private String[]					highScoresTab				= new String[numberOfAllLevels];
	/** True if player has set a new record in current level, false if not. */
	private boolean						hasSetNewRecord;
	/** True if player has finished all the levels, false if not. */
	private boolean						hasFinishedAllLevels;
	/** True if the current level was selected at random. */
	private boolean						isRandomGame;

	// ========= Audio system tweaks
	private int							currentBgMusicResId			= -1;

	/**
	 * -1 means no music resource is playing.
	 */
	private int							musicResId					= -1;

	private boolean						audioResume;

	private int							audioResumeTimer;

	private int							audioSettingsState;
	private int							audioSettingsNewState;
	private boolean						audioSettingsStateChanged;

	private int							nextTextChunkId				= 0;

	private SimpleMap					textChunks					= new SimpleMap();
	/** The active language the game is displayed in */
	private int							activeLanguage;

	/**
	 * Constructs the game canvas and starts loading the initial resources.
	 */
	public GameCanvas() {
		// Set first, so getInstance() already returns this canvas while the rest of the
		// constructor runs.
		instance = this;
		activeLanguage = Parameters.LANG_AVAILABLE[0];
		// Every entry starts as "" rather than null, because entries are split and written with
		// writeUTF later.
		clearHighScoresTable();

		setFullScreenMode(true);

		ResourceManager.initializeInstance(Parameters.RES_CONFIGS, Parameters.RES_NAMES);
		AudioSystem.initializeInstance(ResourceManager.getInstance());

		currentState = 0;
		// Sends "enter" to state 0 directly, which starts loading the initial resources.
		processMessage(0, 0);
	}

	public static GameCanvas getInstance() {
		return instance;
	}

	/** Starts the main game thread, which runs all events and main loop */
	public final void startMainThread() {
		isRunning = true;
		(new Thread(this)).start();
	}

	/**
	 * Returns the flag of the first pair whose device code matches, or 0, which adds no flag.
	 */
	private static int getMappedKeyCode(int keyCode) {
		for (int i = 0; i < keyMapping.length; i += 2) {
			if (keyMapping[i + 1] == keyCode) {
				return keyMapping[i];
			}
		}

		return 0;
	}

	private void switchState(int newState) {
		stateChanged = true;
		this.newState = newState;
	}

	private void processMessage(int message, int value) {
		processState(currentState, message, value);

		// Each switch first sends "leave" (1) to the old state, then makes the new state current
		// and sends it "enter" (0). An enter handler may switch again, and the loop runs until no
		// switch is pending.
		while (stateChanged) {
			processState(currentState, 1, value);
			currentState = newState;
			stateChanged = false;
			processState(currentState, 0, value);
		}
	}

	/** Messages: 0 - enter state, 1 - leave state, 2 - tick; the others are game events. */
	private void processState(int state, int message, int value) {

		// Message 16 moves every state to the exception state 8.
		if (message == 16) {
			switchState(8);
		}

		else {
			switch (state) {
			case 0: // loading the initial resources
				switch (message) {
				case 0:
					int[] resourceGroups = new int[Config.everlastingQueue.length + Config.introResourcesQueue.length];
					System.arraycopy(Config.everlastingQueue, 0, resourceGroups, 0, Config.everlastingQueue.length);
					System.arraycopy(Config.introResourcesQueue, 0, resourceGroups, Config.everlastingQueue.length,
							Config.introResourcesQueue.length);

					ResourceManager.getInstance().startLoading(resourceGroups, activeLanguage);

					break;

				case 2:

					ResourceManager.getInstance().tickLoading();

					if (ResourceManager.getInstance().isResourceLoadingFinished()) {
						switchState(1);
					}

					break;
				}

				break;

			case 1: // loading the loading screen and the saved game params
				switch (message) {
				case 0:
					ResourceManager.getInstance().startLoading(Config.loadingScreenResources, activeLanguage);
					break;

				case 2:

					ResourceManager.getInstance().tickLoading();

					if (ResourceManager.getInstance().isResourceLoadingFinished()) {

						// Stays true unless every read below succeeds. Any exception leaves the
						// values read so far and falls back to language selection.
						needsToChooseLanguage = true;
						// read game params from RMS
						try {
							// The reads below must follow the exact order of saveGameParams: name,
							// audio state, language, one string per level, sum of moves, completed
							// levels.
							recordStoreManager.readRMS("qbloxGameParams");

							if (recordStoreManager.isCanRead()) {
								playerName = recordStoreManager.getDataInputStream().readUTF();
								audioSettingsState = recordStoreManager.getDataInputStream().readInt();
								activeLanguage = recordStoreManager.getDataInputStream().readInt();
								for (int i = 0; i < highScoresTab.length; i++) {
									highScoresTab[i] = recordStoreManager.getDataInputStream().readUTF();
								}
								sumOfMovesOnAllLevels = recordStoreManager.getDataInputStream().readInt();
								numberOfCompletedLevels = recordStoreManager.getDataInputStream().readInt();
								recordStoreManager.closeDataInputStreams();
								needsToChooseLanguage = false;
							}
						} catch (Exception ex) {
						}
						menu = new GameMenu();
						if (needsToChooseLanguage) {
							menu.notifyStartWithLanguageSelection();
							switchState(2);
						} else {
							menu.notifyStartWithoutLanguageSelection();
							switchState(7);
						}
					}

					break;
				}
				break;
			case 2: // main menu

				switch (message) {

				case 14:
					activeLanguage = value;
					switchState(7);
					break;

				case 4:
					hasSetNewRecord = false;
					hasFinishedAllLevels = false;
					currentLevelNumber = value;
					switchState(4);
					break;

				case 2:
					menu.update(value);
					break;

				case 9:
					switchState(5);
					break;

				case 13:
					switchState(6);
					break;
				}

				break;
			case 3: // game
				switch (message) {

				case 6:
					switchState(5);
					break;
				case 0:
					gameLogic.notifyResume();
					break;

				case 7:
					lastLevelScore = value;
					// Entries have the form "level moves name" and count only with both fields
					// present. When no entry exists, the config default is the score to beat, and
					// a later matching entry overrides an earlier one.
					int bestLevelScore = Config.defaultHighScoreMovesOnLevel;
					for (int i = 0; i < highScoresTab.length; i++) {
						String[] tempData = Utils.splitLine(highScoresTab[i], 3, " ");
						if (tempData[0].equals(String.valueOf(currentLevelNumber)) && !tempData[1].equals("") && !tempData[2].equals("")) {
							bestLevelScore = Integer.parseInt(tempData[1]);
						}
					}
					// A record needs strictly fewer moves. Random games never set records, finish
					// the game or change the statistics.
					hasSetNewRecord = (lastLevelScore < bestLevelScore) && !isRandomGame;
					hasFinishedAllLevels = (currentLevelNumber == numberOfAllLevels) && !isRandomGame;
					if (!isRandomGame) {
						// Completion advances by one only when the level is beyond the count. With
						// 5 completed, finishing level 6 gives 6, while replaying level 3 leaves
						// 5.
						if (currentLevelNumber > numberOfCompletedLevels) {
							incrementNumberOfCompletedLevels();
						}
						// Replays add their moves too.
						sumOfMovesOnAllLevels += lastLevelScore;
					}
					String messageText;
					if (hasSetNewRecord) {
						messageText = Utils.getFormattedText(getText(160, 23), new Integer[] { new Integer(lastLevelScore) });
					} else {
						messageText = Utils.getFormattedText(getText(160, 22), new Integer[] { new Integer(lastLevelScore) });
					}
					int levelFinishedMessageId = createTextChunk(messageText, ResourceManager.getInstance().getFont(58), getWidth() - 20, "\n", -1);
					ingameMenu.notifyShowLevelFinishMessage(levelFinishedMessageId);

					notifyPlaySfx(151);

					switchState(9);
					break;

				case 2:

					gameLogic.update(value);
					break;
				}

				break;

			case 7: // loading the resources of the active language
				switch (message) {

				case 0:
					ResourceManager.getInstance().unloadQueue(Config.internationalResourcesQueue, activeLanguage);
					ResourceManager.getInstance().startLoading(Config.internationalResourcesQueue, activeLanguage);
					break;

				case 2:
					ResourceManager.getInstance().tickLoading();

					if (ResourceManager.getInstance().isResourceLoadingFinished()) {
						menu.notifyLanguageChanged();
						switchState(2);
					}
					break;
				}

				break;

			case 4: // loading the game resources
				switch (message) {

				case 0:
					// Drops the menu and stops music before the menu resources are unloaded, so
					// neither uses them while the game resources load.
					menu = null;
					setupBackgroundMusic(-1);

					ResourceManager.getInstance().unloadQueue(Config.menuResourcesQueue, activeLanguage);
					ResourceManager.getInstance().startLoading(Config.gameResourcesQueue, activeLanguage);

					break;

				case 2:
					// The finished check comes before tickLoading, so a tick that completes
					// loading switches on the following tick.
					if (ResourceManager.getInstance().isResourceLoadingFinished()) {
						ingameMenu = new IngameMenu();

						// GameLogic must exist before loadLevel, because loadLevel adds objects to
						// it.
						gameLogic = new GameLogic();
						gameLogic.setLevelLayersDataTab(loadLevel(currentLevelNumber));
						gameLogic.notifyStartLevel();

						switchState(3);
					} else {
						ResourceManager.getInstance().tickLoading();
					}

					break;
				}

				break;
			case 5: // in-game menu
				switch (message) {
				case 0:
					gameLogic.notifyPause();
					ingameMenu.notifyEnterIngameMenu();
					break;

				case 2:
					ingameMenu.update(value);
					break;

				case 5:
					switchState(3);
					break;

				case 4:
					switchState(4);
					break;

				case 8:
					switchState(10);
					break;

				case 15:
					gameLogic.notifyRestartLevel();
					switchState(3);
					break;

				case 12:
					gameLogic.notifyFinishLevel();
				}

				break;

			case 10: // loading the menu resources
				switch (message) {
				case 0:
					// Game objects are released before the game resources are unloaded.
					gameLogic = null;
					ingameMenu = null;
					setupBackgroundMusic(-1);

					ResourceManager.getInstance().unloadQueue(Config.gameResourcesQueue, activeLanguage);
					ResourceManager.getInstance().startLoading(Config.menuResourcesQueue, activeLanguage);

					break;

				case 2:
					if (ResourceManager.getInstance().isResourceLoadingFinished()) {
						menu = new GameMenu();
						menu.initialize();
						menu.notifyEnterMainMenu(isRandomGame, hasSetNewRecord, hasFinishedAllLevels);
						switchState(2);
					} else {
						ResourceManager.getInstance().tickLoading();
					}

					break;
				}

				break;

			case 9: // level finished message
				switch (message) {
				case 2:
					ingameMenu.update(value);
					break;
				case 17:
					switchState(10);
					break;
				}
				break;

			case 6: // exit
				switch (message) {

				case 0:
					ResourceManager.getInstance().unloadAllResources();

					// Ends the run loop after its current iteration.
					isRunning = false;
					Game.getInstance().destroyApp(false);
					break;
				}
				break;

			case 8: // exception
				switch (message) {

				case 0:
					exceptionTextChunkId = createTextChunk(null, ResourceManager.getInstance().getFont(60), getWidth(), "\n", -1);
					break;

				case 2:
					// Each constant combines two mapped key flags, so either key acts. A tap
					// gesture (type 0) also quits.
					if (isKeyDown(2052) || (gestureType == 0)) {
						Game.getInstance().notifyDestroyed();
					} else if (isKeyDown(264)) {
						exceptionTextScrollY += 5;
					} else if (isKeyDown(16400)) {
						exceptionTextScrollY -= 5;
					}

					break;
				}

				break;
			}
		}
	}

	/**
	 * Only the game state (3) reacts to message 6, by opening the in-game menu.
	 */
	public final void pauseGame() {
		processMessage(6, 0);
	}

	/**
	 * Message 4 stops music only in the music-on state.
	 */
	public final void pauseApp() {
		processAudioSettingsMessage(4, 0);
	}

	public final void resumeApp() {
		resumeBackgroundMusic();
	}

	/** The <code>Runnable</code> loop where the game is continuously updated and repainted. */
	public final void run() {
		try {
			lastUpdateTime = System.currentTimeMillis();

			while (isRunning) {
				try {
					Thread.sleep(REPAINT_INTERVAL_MILLIS);
				} catch (Exception ex) {
				}

				fixedRateUpdate();
				repaint();
				serviceRepaints();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Fixed-step update: elapsed real time is collected in the accumulator and spent in whole 50
	 * ms ticks, with any remainder carried to the next call. With the default cap of 100, a 120 ms
	 * gap is clamped to 100 and runs exactly two ticks.
	 */
	private synchronized void fixedRateUpdate() {

		timeDelta = System.currentTimeMillis() - lastUpdateTime;
		lastUpdateTime += timeDelta;
		accumulator += timeDelta;

		// A negative delta, when the clock goes back, is clamped to 0 and runs no tick.
		accumulator = Utils.clamp((int) accumulator, 0, maxAccumulatedTime);

		while (accumulator >= TICK_INTERVAL_MILLIS) {

			if (audioResume) {
				audioResumeTimer -= TICK_INTERVAL_MILLIS;

				if (audioResumeTimer < 0) {
					processAudioSettingsMessage(3, 0);
					audioResume = false;
				}
			}

			// Callbacks write only the Temp fields, and they are copied here once per tick, so all
			// logic in one tick sees the same input. Presses are cleared after being copied, so
			// isKeyDown is true for a single tick. When several ticks run in one call, only the
			// first sees the press.
			keysPressed = keysPressedTemp;
			keysPressedTemp = 0;

			// Held keys are not cleared; they persist until keyReleased changes the Temp flags.
			keysRepeated = keysRepeatedTemp;

			pointerDown = pointerDownTemp;
			pointerDownTemp = false;
			pointerX = pointerXTemp;
			pointerY = pointerYTemp;

			// The timer starts at 0, so the first tick after a press already turns the points
			// gathered so far into a gesture. Later, it only does so when a press has not been
			// translated yet.
			if (pointerPressed) {
				timerTouchInput -= TICK_INTERVAL_MILLIS;

				if (timerTouchInput < 0) {
					timerTouchInput = 750;

					if (touchInputNeedsToBeTranslated) {
						translateTouchInputToGestures();
					}
				}
			}

			// A gesture is visible for exactly one tick; -1 means none.
			gestureType = gestureTypeTemp;
			// no gesture
			gestureTypeTemp = -1;

			processMessage(2, TICK_INTERVAL_MILLIS);

			accumulator -= TICK_INTERVAL_MILLIS;
		}
	}

	/**
	 * Sets the maximum time which can be accumulated for fixedRateUpdate. This is to avoid situations where
	 * the user returns to application after hiding it, and the game experiences feature high FPS until the
	 * catch up is done.
	 * 
	 * The amount of time is given in ticks count.
	 */
	public final void setMaxAccumulatedTime(int maxTicks) {
		// For example, 3 ticks give 151 ms. That allows at most 3 ticks per call, since 151 < 4 *
		// 50, and carries 1 ms over.
		maxAccumulatedTime = maxTicks * TICK_INTERVAL_MILLIS + 1;
	}

	private synchronized void translateTouchInputToGestures() {
		int dx, dy;
		int sumDx, sumDy;

		dx = dy = sumDx = sumDy = 0;

		// The summed deltas equal the last point minus the first. With fewer than two points, both
		// sums stay 0 and the input counts as a tap.
		for (int i = 0; i < numTouchInputPoints - 1; i++) {
			dx = touchInputPoints[((i + 1) << 1)] - touchInputPoints[(i << 1)];
			dy = touchInputPoints[(((i + 1) << 1) + 1)] - touchInputPoints[((i << 1) + 1)];

			sumDx += dx;
			sumDy += dy;
		}

		int adx = Math.abs(sumDx);
		int ady = Math.abs(sumDy);

		// A drag needs more than 50 pixels of net movement on either axis, and the larger axis
		// decides the direction. For example, the points (10,10), (40,20) and (80,30) give sums of
		// 70 and 20, which is a drag to the right.
		if ((adx > 50) || (ady > 50)) {
			if (adx > ady) {
				// 2 - left, 3 - right
				gestureDragDirection = (sumDx < 0) ? 2 : 3;
			} else {
				// 0 - up, 1 - down
				gestureDragDirection = (sumDy < 0) ? 0 : 1;
			}

			// drag
			gestureTypeTemp = 1;
		} else {
			// tap
			gestureTypeTemp = 0;
		}

		// Resetting here makes the next press start a fresh point list and timer.
		numTouchInputPoints = 0;
		timerTouchInput = 750;
		touchInputNeedsToBeTranslated = false;
	}

	/**
	 * Both this and fixedRateUpdate are synchronized on the canvas, so a paint never runs in the
	 * middle of a tick.
	 */
	public final synchronized void paint(Graphics g) {
		try {

			paintTo(g);

		} catch (Exception ex) {
		}
	}

	private synchronized void paintTo(Graphics g) {
		switch (currentState) {

		case 2:

			menu.paint(g);

			break;

		case 3:

			gameLogic.paint(g);

			break;

		case 4:
		case 10:

			GameCanvas.drawImageId(g, 52, getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
			int percent = ResourceManager.getInstance().getLoadingProgress();

			g.setColor(0xFF0000);
			g.setClip(0, 0, getWidth(), getHeight());
			// The bar is 5 pixels high at y 384. At 50% on a 240-pixel-wide screen, it is 120
			// pixels wide.
			g.fillRect(0, 384, (percent * getWidth() / 100), 5);

			break;

		case 5:
			gameLogic.paint(g);
			int gameWidth = getWidth();
			int gameHeight = getHeight();
			final int BLOCK_WIDTH = 32;
			final int BLOCK_HEIGHT = 32;
			int[] rgbData = new int[BLOCK_WIDTH * BLOCK_HEIGHT];

			// semi-transparent white overlay
			for (int i = 0; i < rgbData.length; i++) {
				// Alpha 0x8A; drawRGB blends this because processAlpha is true. Blocks that run
				// past the screen edge are cut off by the clip.
				rgbData[i] = 0x8AFFFFFF;
			}

			g.setClip(0, 0, gameWidth, gameHeight);

			for (int y = 0; y < gameHeight; y += BLOCK_HEIGHT) {
				for (int x = 0; x < gameWidth; x += BLOCK_WIDTH) {
					g.drawRGB(rgbData, 0, BLOCK_WIDTH, x, y, BLOCK_WIDTH, BLOCK_HEIGHT, true);
				}
			}

			ingameMenu.paint(g);

			break;

		case 9:
			gameLogic.paint(g);
			ingameMenu.paint(g);

			break;

		case 8:
			gameWidth = getWidth();
			gameHeight = getHeight();

			g.setClip(0, 0, gameWidth, gameHeight);
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, gameWidth, gameHeight);

			drawTextChunk(g, exceptionTextChunkId, 0, exceptionTextScrollY, Graphics.LEFT | Graphics.TOP);
			break;
		}
	}

	/** Called when the midlet is brought from background into the foreground. */
	protected final void showNotify() {
		resumeBackgroundMusic();
	}

	/** Called when the midlet is taken to background. */
	protected final void hideNotify() {
		processAudioSettingsMessage(4, 0);
	}

	/** Checks if the given key has been pressed in the current tick.
	 * @param key The key code EXLUSIVELY after mapping with {@link #keyMapping} */
	public final boolean isKeyDown(int key) {
		return (keysPressed & (key)) != 0;
	}

	/** Checks if the given key is currently held down. */
	public final boolean isKeyPressed(int key) {
		return (keysRepeated & (key)) != 0;
	}

	public final boolean isAccelerometerState(int state) {
		return (accelerometerState & (state)) != 0;
	}

	/** Called when the players presses a key. */
	public final void keyPressed(int key) {
		keysPressedTemp |= getMappedKeyCode(key);
		keysRepeatedTemp |= getMappedKeyCode(key);
	}

	/** Called when players releases a key. */
	protected final void keyReleased(int key) {
		keysRepeatedTemp &= ~getMappedKeyCode(key);
	}

	/** Called when a key is being repeatedly pressed. */
	protected final void keyRepeated(int key) {

	}

	/** Called when the pointer is first pressed. */
	protected final void pointerPressed(int x, int y) {
		pointerXTemp = x;
		pointerYTemp = y;

		pointerPressed = true;
		pointerDownTemp = true;

		addTouchPoint(x, y);
		touchInputNeedsToBeTranslated = true;
	}

	/** Called when the pointer is released. */
	protected final void pointerReleased(int x, int y) {
		pointerXTemp = x;
		pointerYTemp = y;

		pointerPressed = false;

		addTouchPoint(x, y);

		if (touchInputNeedsToBeTranslated) {
			translateTouchInputToGestures();
		}
	}

	/** Called when a drag request arrives (dragging, using touch screen). */
	protected final void pointerDragged(int x, int y) {
		pointerXTemp = x;
		pointerYTemp = y;

		addTouchPoint(x, y);
	}

	private synchronized void addTouchPoint(int x, int y) {
		// Points beyond the 100th are dropped. The array holds x,y pairs, so point n is at 2n and
		// 2n+1.
		if (numTouchInputPoints < MAX_TOUCH_INPUT_POINTS) {
			touchInputPoints[numTouchInputPoints << 1] = x;
			touchInputPoints[(numTouchInputPoints << 1) + 1] = y;

			numTouchInputPoints++;
		}
	}
	
	public final boolean isPointerPressed() {
		return pointerPressed;
	}

	public final boolean isPointerDown() {
		return pointerDown;
	}

	public static String getText(int langGroup, int textId) {
		return ResourceManager.getInstance().getText(langGroup, textId);
	}

	/** Gets text from current language group */
	public final String getText(int textId) {
		return getText(160, textId);
	}

	/** Gets text from the common group */
	public final String getCommonText(int textId) {
		return getText(161, textId);
	}

	/** Resets game - clears the player name, the high scores and the statistics */
	public final void notifyResetGame() {
		playerName = "";
		clearHighScoresTable();
		numberOfCompletedLevels = 0;
		sumOfMovesOnAllLevels = 0;
		averageMovesPerLevel = 0;
	}
	
	public final void notifyStartRandomLevel() {
		isRandomGame = true;
		processMessage(4, Utils.randomization(numberOfAllLevels, 1));
	}

	/** Clears the high scores table */
	public final void notifyResetHiscores() {
		clearHighScoresTable();
	}

	/** Called when user has chosen a level to play */
	public final void notifyStartLevel(int levelNumber) {
		isRandomGame = false;
		processMessage(4, levelNumber);
	}

	/** Called when the in-game "Restart level" option is selected */
	public final void notifyRestartLevel() {
		processMessage(15, 0);
	}

	/** Notifies that user has chosen to resume the game */
	public final void notifyResume() {
		processMessage(5, 0);
	}

	/** Notifies that user has chosen to exit the game */
	public final void notifyExitGame() {
		processMessage(13, 0);
	}

	/** Notifies player has finished a level with given score (number of moves). */
	public final void notifyLevelFinished(int score) {
		processMessage(7, score);
	}

	/** Notifies player has entered a new highscore. */
	public final void notifyPlayerHasEnteredNewHighscore(String name) {
		// Levels are numbered from 1, so level n is stored at n - 1.
		highScoresTab[currentLevelNumber - 1] = currentLevelNumber + " " + lastLevelScore + " " + name;
		playerName = name;
	}

	/** Notifies user has chosen the option of returning to main menu from the ingame menu */
	public final void notifyBackToMenuFromInGameMenu() {
		processMessage(8, 0);
	}

	public final void notifyExitedFromLevelFinishMessage() {
		processMessage(17, 0);
	}

	/** Requests the in-game menu. */
	public final void notifyInGameMenu() {
		processMessage(9, 0);
	}

	/** Notifies that user has chosen a different language */
	public final void notifySetLanguage(int languageId) {
		processMessage(14, languageId);
	}

	private int[][] loadLevel(int levelNumber) {
		// Each layer row holds width, height, and the first two shorts read from the layer header.
		int[][] layers = new int[3][4];
		try {
			MSpriteData sprites = ResourceManager.getInstance().getSprite(42);
			String filename = Parameters.PATH_MAPS + levelNumber + Parameters.PATH_MAP;
			// Layer layout: one byte, two shorts, width, height, width*height block bytes, an
			// object count, then the objects. Each object is a type byte, uid, cell index, a flag
			// byte and type-specific fields.
			DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(filename));

			for (int nl = 0; nl < 3; nl++) {
				dataInputStream.readByte();// unused layer info byte
				layers[nl][2] = dataInputStream.readShort();
				layers[nl][3] = dataInputStream.readShort();
				layers[nl][0] = dataInputStream.readShort();// layer width
				layers[nl][1] = dataInputStream.readShort();// layer height

				int arraySize = layers[nl][0] * layers[nl][1];
				byte[] blocks = new byte[arraySize];

				dataInputStream.readFully(blocks, 0, arraySize);
				GameObject go;

				for (int i = 0; i < arraySize; i++) {
					// Only block values 0 to 3 create a tile. The cell index gives the position:
					// with width 8, index 19 is (3,2).
					switch (blocks[i]) {
					case 0:
					case 1:
					case 2:
					case 3:
						go = Tile.createNormalTile(sprites, blocks[i], nl);
						go.setPosition(i % layers[nl][0], i / layers[nl][0]);
						gameLogic.addGameObject(go);
					}
				}

				int numObjects = dataInputStream.readShort();

				for (int i = 0; i < numObjects; i++) {
					byte type = dataInputStream.readByte();
					short uid = dataInputStream.readShort();

					short idIn1d = dataInputStream.readShort();
					byte boolInfo = dataInputStream.readByte();

					int px = idIn1d % layers[nl][0];
					int py = idIn1d / layers[nl][0];
					go = null;
					boolean ignition = (boolInfo == 1);

					switch (type) {
					case 5: // switch
						byte paramGroup = dataInputStream.readByte();
						byte targetsNum = dataInputStream.readByte();
						short[] targets = new short[targetsNum];

						for (int h = 0; h < targetsNum; h++) {
							targets[h] = dataInputStream.readShort();
						}

						go = Tile.createSwitch(sprites, nl, paramGroup, targets, ignition);
						break;
					case 8: // laser, placed on a normal tile
						paramGroup = dataInputStream.readByte();

						go = new Laser(sprites, nl, paramGroup, ignition);

						// The laser sits on a normal tile of type 2 at the same cell.
						Tile dummyCannon = Tile.createNormalTile(sprites, 2, nl);
						dummyCannon.setPosition(px, py);
						dummyCannon.setObjectOnTile(go);
						gameLogic.addGameObject(dummyCannon);

						break;

					case 6: // teleport
						go = Tile.createTeleportTile(sprites, nl, dataInputStream.readShort(), dataInputStream.readByte(), ignition);
						break;
					case 7: // spawner
						go = Tile.createSpawnerTile(sprites, nl, dataInputStream.readByte(), dataInputStream.readShort(), dataInputStream.readByte(), ignition);
						break;

					case 4: // bridge
						go = Tile.createBridgeTile(sprites, nl, ignition);
						break;
					}

					go.setUid(uid);
					go.setPosition(px, py);
					gameLogic.addGameObject(go);
				}
			}

			dataInputStream.close();
		} catch (Exception e) {
		}

		return layers;
	}

	public static void changeVolumeUp() {
		Utils.roundToNearestMultiple(20, 20);
	}

	public final boolean gestureDragOccurred() {
		return gestureType == 1;
	}

	public final int getGestureDragDirection() {
		return gestureDragDirection;
	}

	/** Returns true if the main thread is running (game loop), false if not. */
	public final boolean isRunning() {
		return isRunning;
	}

	/** Returns the number of currently played level */
	public final int getCurrentLevelNumber() {
		return currentLevelNumber;
	}

	/**
	 * The write order must match the reads in state 1, which read highScoresTab.length strings.
	 */
	public final void saveGameParams() throws Exception {
		recordStoreManager.getDataOutputStream().writeUTF(playerName);
		recordStoreManager.getDataOutputStream().writeInt(audioSettingsState);
		recordStoreManager.getDataOutputStream().writeInt(activeLanguage);
		for (int i = 0; i < highScoresTab.length; i++) {
			recordStoreManager.getDataOutputStream().writeUTF(highScoresTab[i]);
		}
		recordStoreManager.getDataOutputStream().writeInt(sumOfMovesOnAllLevels);
		recordStoreManager.getDataOutputStream().writeInt(numberOfCompletedLevels);
		recordStoreManager.saveRMS("qbloxGameParams");
	}

	private void clearHighScoresTable() {
		for (int i = 0; i < highScoresTab.length; i++) {
			highScoresTab[i] = "";
		}
	}

	/** Returns the high scores table filled with all players stats */
	public final String getHighScores() {

		String highScoresTxt = "";
		String[] tempData;
		for (int i = 0; i < highScoresTab.length; i++) {
			tempData = Utils.splitLine(highScoresTab[i], 3, " ");
			if (tempData[1] == null) {
				tempData[1] = "";
			}
			if (tempData[2] == null) {
				tempData[2] = "";
			}
			highScoresTxt = highScoresTxt + Utils.getFormattedText(getText(160, 28), new Object[] { new Integer(i + 1),
					tempData[1], tempData[2] }) + " ";
			// Appends the two characters backslash and n, not a newline.
			highScoresTxt = highScoresTxt + "\\n";
			highScoresTxt = highScoresTxt + " ";
		}

		return highScoresTxt;
	}

	/** Returns the statistics of the player */
	public final String getStatistics() {
		String statisticsTxt = new String();
		if (numberOfCompletedLevels != 0) {
			// Integer division: 125 moves over 10 levels gives 12. With no completed levels, the
			// previous average is kept.
			averageMovesPerLevel = sumOfMovesOnAllLevels / numberOfCompletedLevels;
		}
		statisticsTxt = Utils.getFormattedText(getText(160, 31), new Object[] { new Integer(numberOfCompletedLevels),
				new Integer(sumOfMovesOnAllLevels), new Integer(averageMovesPerLevel) });
		return statisticsTxt;
	}

	/** Returns the language enabled at the moment */
	public final int getActiveLanguage() {
		return activeLanguage;
	}

	public static String getActiveLanguageShortName() {
		String shortName = null;

		// Needs a constructed instance. Language ids other than 0 to 4 give null.
		switch (instance.activeLanguage) {
		case 0:
			shortName = "en";
			break;
		case 1:
			shortName = "de";
			break;
		case 2:
			shortName = "es";
			break;
		case 3:
			shortName = "fr";
			break;
		case 4:
			shortName = "it";
			break;
		}

		return shortName;
	}

	/** Enables all levels to be selected without finishing them */
	public final void notifyEnableAllLevels() {
		numberOfCompletedLevels = numberOfAllLevels;
	}

	public final void notifyEnableNextLevel() {
		incrementNumberOfCompletedLevels();
	}

	public final void notifyFinishCurrentLevel() {
		processMessage(12, 0);
	}

	public final String getPlayerName() {
		return playerName;
	}

	private void incrementNumberOfCompletedLevels() {
		// Kept within 0 to numberOfAllLevels.
		numberOfCompletedLevels = Utils.clamp(numberOfCompletedLevels + 1, 0, numberOfAllLevels);
	}

	public final int getNumberOfCompletedLevels() {
		return numberOfCompletedLevels;
	}

	public final void setTouchRegion(int key, int[] coords) {
		touchRegions[key][0] = coords[0];
		touchRegions[key][1] = coords[1];
		touchRegions[key][2] = coords[2];
		touchRegions[key][3] = coords[3];

		// Keys 2 to 7 get a 10-pixel margin and all others 4.
		switch (key) {
		case 2:
		case 3:
			addMarginToTouchRegion(key, 10);
			break;

		case 4:
		case 5:
		case 6:
		case 7:
			addMarginToTouchRegion(key, 10);
			break;

		default:
			addMarginToTouchRegion(key, 4);
			break;
		}
	}

	private void addMarginToTouchRegion(int key, int margin) {
		// Grows the rectangle on every side: (100,50,40,20) with margin 10 becomes (90,40,60,40).
		touchRegions[key][0] -= margin;
		touchRegions[key][1] -= margin;

		touchRegions[key][2] += margin << 1;
		touchRegions[key][3] += margin << 1;
	}

	public final boolean isPointerInRegion(int key) {
		return Utils.pointIsInRect(pointerX, pointerY, touchRegions[key]);
	}

	public final void clearAllTouchRegions() {
		for (int i = 0; i < touchRegions.length; i++) {
			for (int j = 0; j < touchRegions[i].length; j++) {
				touchRegions[i][j] = 0;
			}
		}
	}

	public static void notifyOpenMoreGamesUrl(String url) {
		try {
			Game.getInstance().platformRequest(url);
		} catch (Exception e) {
		}
	}

	public final void notifySetupAudio(boolean musicIsOn) {
		if (musicIsOn) {
			processAudioSettingsMessage(10, 0);
		} else {
			processAudioSettingsMessage(8, 0);
		}
	}

	public final void notifyToggleAudioMode() {
		processAudioSettingsMessage(2, 0);
	}

	public final void notifyPlaySfx(int sfxGroup) {
		processAudioSettingsMessage(5, sfxGroup);
	}

	public final void setupBackgroundMusic(int resId) {
		// Requesting the current id again does nothing, so the running track is not restarted.
		if (resId != currentBgMusicResId) {
			currentBgMusicResId = resId;
			processAudioSettingsMessage(9, 0);
		}
	}

	private void resumeBackgroundMusic() {
		// With the timer at 0, music resumes on the first tick, through message 3 in
		// fixedRateUpdate, rather than in this callback.
		audioResume = true;
		audioResumeTimer = 0;
	}

	/**
	 * More than 21 switches within one call throws, so a switching cycle cannot loop forever.
	 */
	private void processAudioSettingsMessage(int message, int value) {
		processAudioSettingsState(audioSettingsState, message, value);

		int counter = 0;

		while (audioSettingsStateChanged) {
			processAudioSettingsState(audioSettingsState, 1, value);
			audioSettingsState = audioSettingsNewState;

			audioSettingsStateChanged = false;

			processAudioSettingsState(audioSettingsState, 0, value);

			if (counter > 20) {
				throw new RuntimeException("State machine encountered error: there were " + counter + " state switches during one processMessage() call");
			} else {
				counter += 1;
			}
		}
	}

	private void processAudioSettingsState(int state, int message, int value) {
		switch (state) {
		// Message 2 cycles the states 0 to 1 to 2 to 0. Message 10 turns music on from off, and
		// message 8 turns audio off.
		case 0: // audio off
			switch (message) {
			case 2:
			case 10:
				switchAudioSettingsState(1);
				break;

			}

			break;
		case 1: // music on
			switch (message) {
			case 0:
				if (currentBgMusicResId != -1) {
					playMusic(currentBgMusicResId);
				}
				break;
			case 1:
				stopMusic();
				break;
			case 2:
				switchAudioSettingsState(2);
				break;
			case 3:
				if (currentBgMusicResId != -1) {
					playMusic(currentBgMusicResId);
				}
				break;
			case 4:
				stopMusic();
				break;
			case 6:
				AudioSystem audioSystem = AudioSystem.getInstance();

				if (musicResId != -1) {
					boolean musicIsBeingPlayed = false;

					// Scans the 16 slots for the music; if no player is found in the STARTED
					// state, it is resumed.
					for (int i = 0; i < 16; i++) {
						if (audioSystem.soundResId[i] == musicResId) {
							if (audioSystem.players[i] != null) {
								musicIsBeingPlayed = audioSystem.players[i].getState() == Player.STARTED;
							}

							break;
						}
					}
					if (!musicIsBeingPlayed) {
						audioSystem.resumeSound(musicResId);
					}
				}
				break;
			case 7:
				if (musicResId != -1) {
					AudioSystem.getInstance().pauseSound(musicResId);
				}
				break;
			case 8:
				switchAudioSettingsState(0);
				break;
			case 9:
				stopMusic();

				if (currentBgMusicResId != -1) {
					playMusic(currentBgMusicResId);
				}
				break;
			}

			break;
		// Sound effects play only in this state. Leaving state 1 stops the music, and states 0 and
		// 1 ignore message 5.
		case 2:
			switch (message) {
			case 2:
				switchAudioSettingsState(0);
				break;
			case 5:
				AudioSystem.getInstance().playSound(value, 10, 1);
				break;
			case 8:
				switchAudioSettingsState(0);
				break;
			}

			break;
		}
	}

	private void switchAudioSettingsState(int newState) {
		audioSettingsStateChanged = true;
		audioSettingsNewState = newState;
	}

	public final boolean isMusicEnabled() {
		return audioSettingsState == 1;
	}

	public final boolean isAudioOff() {
		return audioSettingsState == 0;
	}

	private void playMusic(int resId) {
		// Stops the previous track first, so at most one music resource plays.
		stopMusic();

		AudioSystem.getInstance().playSound(resId, 1, 0);

		musicResId = resId;
	}

	private void stopMusic() {
		if (musicResId != -1) {
			AudioSystem.getInstance().stopSound(musicResId);

			musicResId = -1;
		}
	}

	public final GameLogic getGameLogic() {
		return gameLogic;
	}

	public static void drawImageId(Graphics g, int imageId, int x, int y, int anchor) {
		g.drawImage(ResourceManager.getInstance().getImage(imageId), x, y, anchor);
	}

	public static int getImageWidth(int imageId) {
		return ResourceManager.getInstance().getImage(imageId).getWidth();
	}

	public static int getImageHeight(int imageId) {
		return ResourceManager.getInstance().getImage(imageId).getHeight();
	}

	public static int[] getAvailableLanguages() {
		return Parameters.LANG_AVAILABLE;
	}

	public final int createTextChunk(String text, BitmapFont font, int maxWidth, String lineBreak, int alignment) {
		// Ids only grow and are never reused.
		int textChunkId = nextTextChunkId++;

		Object[] textChunk = (Object[]) textChunks.get(textChunkId);
		short[] lineOffsetData;

		if (textChunk == null) {
			textChunk = new Object[3];
		}

		// Two passes over the text: the first, with null, only counts lines, sized here at two
		// shorts per line (start, length); the second fills them in. Both passes must get the same
		// arguments or the array size will not match.
		lineOffsetData = new short[splitText(text, font, maxWidth, lineBreak, null) << 1];

		splitText(text, font, maxWidth, lineBreak, lineOffsetData);

		textChunk[0] = text;
		textChunk[1] = lineOffsetData;
		textChunk[2] = font;

		textChunks.put(textChunkId, textChunk);

		return textChunkId;
	}

	public final void destroyTextChunk(int id) {
		// -1 is the id of no chunk yet; SimpleMap cannot take a negative key.
		if (id >= 0)
			textChunks.remove(id);
	}

	public final void drawTextChunk(Graphics g, int id, int x, int y, int alignment) {
		Object[] textChunk = (Object[]) textChunks.get(id);

		String text = (String) textChunk[0];
		short[] lineOffsetData = (short[]) textChunk[1];
		BitmapFont font = (BitmapFont) textChunk[2];
		int lineHeight = font.getFontSize();
		// Total height is lines times font size. For example, 3 lines at size 12 give 36, and
		// VCENTER moves the text up 18.
		int additionalLineHeight = lineOffsetData.length / 2 * font.getFontSize();

		// Vertical bits are removed; each line is drawn TOP-anchored at its own y.
		int horizontalAlignment = alignment & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT);

		if ((alignment & Graphics.VCENTER) != 0) {
			y -= additionalLineHeight / 2;
		} else if ((alignment & Graphics.BOTTOM) != 0) {
			y -= additionalLineHeight;
		}

		for (int i = 0; i < lineOffsetData.length; i += 2) {
			int offset = lineOffsetData[i];
			font.paintString(g, text.substring(offset, offset + lineOffsetData[i + 1]), x, y, horizontalAlignment | Graphics.TOP);
			y += lineHeight;
		}
	}

	public final int getTextChunkHeight(int id) {
		Object[] textChunk = (Object[]) textChunks.get(id);
		short[] lineOffsetData = (short[]) textChunk[1];
		BitmapFont font = (BitmapFont) textChunk[2];

		return lineOffsetData.length / 2 * font.getFontSize();
	}

	// ################ AUXILIARY FUNCTIONS ################

	/** Splits the text into lines not wider than maxWidth. Stores the start and length of each line into
	 * lineData when it is not null, and returns the number of lines. */
	private int splitText(String text, BitmapFont font, int maxWidth, String lineBreak, short[] lineData) {
		int textLength = text.length();
		int breakLength = lineBreak.length();
		boolean storeLines = lineData != null;
		int nextLineBreakIdx = 0;
		int numLines = 0;

		for (int startSearch = 0; startSearch < textLength; startSearch = nextLineBreakIdx) {
			// indexOf returns -1 when no break follows, which makes this index breakLength - 1,
			// and the next check tests for exactly that value. For example, in "ab\ncd" the first
			// pass finds the break at 2, so the index is 3 and the line "ab" has length 3 - 1 - 0
			// = 2.
			nextLineBreakIdx = text.indexOf(lineBreak, startSearch) + breakLength;

			// no further line break, the line runs to the end of the text
			if (nextLineBreakIdx == breakLength - 1) {
				// Pretends a break sits just past the end, so lineLength becomes textLength -
				// startSearch. For "cd" starting at 3 in a 5-character text, this gives 5 + 1 - 1
				// - 3 = 2, and the outer loop ends because 6 >= 5.
				nextLineBreakIdx = textLength + breakLength;
			}

			int lineLength = nextLineBreakIdx - breakLength - startSearch;

			if (font.getTextWidth(text.substring(startSearch, startSearch + lineLength)) <= maxWidth) {
				if (storeLines) {
					// Starts and lengths are stored as short, so they hold positions only up to
					// 32767.
					lineData[numLines << 1] = (short) startSearch;
					lineData[(numLines << 1) + 1] = (short) lineLength;
				}

				numLines += 1;
			} else {
				// the line is too wide, so it is wrapped at spaces
				int endSearch = nextLineBreakIdx - breakLength;
				int wrappedLength;

				for (; startSearch < endSearch; startSearch += wrappedLength) {
					int wrapIdx = startSearch;

					while (wrapIdx < endSearch) {
						int nextSpaceIdx = text.indexOf(' ', wrapIdx) + 1;

						if (nextSpaceIdx == 0 || nextSpaceIdx > endSearch) {
							nextSpaceIdx = endSearch;
						}

						int candidateLength = nextSpaceIdx - startSearch;

						if (font.getTextWidth(text.substring(startSearch, startSearch + candidateLength)) <= maxWidth) {
							wrapIdx = nextSpaceIdx;
							continue;
						}

						// the first word alone is too wide, so it is broken inside
						if (wrapIdx == startSearch) {
							// Looks for the first prefix that is too wide and keeps one character
							// fewer, so a single long word is split across lines.
							for (int i = 1; i <= candidateLength; i++) {
								if (font.getTextWidth(text.substring(startSearch, startSearch + i)) > maxWidth) {
									wrapIdx = startSearch + i - 1;
									break;
								}
							}
						}

						break;
					}

					wrappedLength = wrapIdx - startSearch;

					if (storeLines) {
						// a trailing space is left out of the stored line
						int storedLength = text.charAt(startSearch + wrappedLength - 1) == ' ' ? wrappedLength - 1 : wrappedLength;

						lineData[numLines << 1] = (short) startSearch;
						lineData[(numLines << 1) + 1] = (short) storedLength;
					}

					numLines += 1;
				}
			}
		}

		return numLines;
	}

	public final void commandAction(Command command, Displayable displayable) {
	}

	/** Returns the width of the canvas in pixels. */
	public final int getWidth() {
		return super.getWidth();
	}

	/** Returns the height of the canvas in pixels. */
	public final int getHeight() {
		return super.getHeight();
	}
}
