/*
 * Runs the game's menu system as a message-driven state machine. The canvas calls update every
 * tick and paint every frame. update turns key presses, pointer touches and gesture drags into
 * numbered messages, passes them to processMessage, and finishes with an update message carrying
 * the frame delta. processState handles each message according to the current state id; a handler
 * asks for a transition through switchState, and processMessage then sends exit (1) to the old
 * state and enter (0) to the new one. The screens table holds each screen's elements in fixed
 * slots (0 background, 1 title, 2 and 3 softkeys, 4–7 arrows, 8–17 menu items, 18 message, 21 and
 * up extras), and every slot index is also used as the touch region id. initializeScreens builds
 * most screens once menu resources have loaded, and rebuildScreens builds them again after a
 * language change.
 */
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu
{
	/**
	 * Indexed by the menu item id that addMenuItem stores with setId; each entry is the text id
	 * passed to GameCanvas.getText for that item's label.
	 */
	private static final int[] menuItemsToTextMapping = new int[16];
	/**
	 * Set by notifyEnterMainMenu and read when a high-score name is confirmed, to choose between
	 * the outro state (23) and level selection (1).
	 */
	private boolean playerHasFinishedAllLevels;
	/**
	 * First index is the screen id, second is the element slot. updateTouchRegions registers each
	 * slot index as a touch region id, and update maps region ids to messages, so moving an
	 * element to another slot changes what a touch on it does.
	 */
	private ScreenElement[][] screens = new ScreenElement[21][26];
	/**
	 * Row of screens used by default painting, menu item counting, item selection and touch
	 * regions; setCurrentScreenId must run before selectMenuItem or updateTouchRegions in an enter
	 * handler.
	 */
	private int currentScreenId;
	/**
	 * -1 means no menu is active; that state reacts only to the enter notifications 16–19.
	 */
	private int currentState;
	/**
	 * Pending target state written by switchState and applied by the loop in processMessage.
	 */
	private int newState;
	private boolean stateChanged = false;
	private int canvasWidth;
	private int canvasHeight;
	private BitmapFont menuFontNormal;
	private BitmapFont menuFontSelected;
	/**
	 * Progress bar geometry and colour, used only by the loading state's painting.
	 */
	private int progressBarHeight = 5;
	private int progressBarPaintY = 384;
	private int progressBarColor = 0xFF0000;
	/**
	 * Relative index into slots 8 and up of the current screen, not the item id stored on the
	 * element.
	 */
	private int currentMenuItem;
	/**
	 * Counts down by each update delta; a fresh up/down press sets it to 750, and while the key or
	 * arrow stays held a move repeats each time it reaches zero, reloading 150.
	 */
	private int timerInputRepeat;
	/**
	 * Level shown on the level selection screen, kept between 1 and the last unlocked level
	 * (completed + 1), capped at 60.
	 */
	private int currentLevelNumber;
	private PopupTextComponent highscoresWindow;
	private PopupTextComponent statisticsWindow;
	private PopupTextComponent helpWindow;
	private PopupTextComponent aboutWindow;
	/**
	 * Cursor into hiScoreName, kept between 0 and 4.
	 */
	private int hiScoreNameIndex;
	/**
	 * Five name letters; '_' marks a blank slot, and the name is cut at the first blank when it is
	 * confirmed.
	 */
	private char[] hiScoreName = new char[5];
	/**
	 * Number of consecutive non-null item slots from slot 8 on the current screen, recomputed by
	 * setCurrentScreenId and used for wrap-around.
	 */
	private int numCurrentMenuItems;
	/**
	 * Main menu item highlighted again when the main menu is entered.
	 */
	private int menuItemToSelect;
	private int timerIntro;
	private int currentIntroImage;
	/**
	 * -1 until the outro first creates its text chunk; the previous chunk is destroyed before each
	 * new one is created.
	 */
	private int textChunkIdOutroMessage = -1;
	/**
	 * Fixed-point scroll speed of the outro text; negative, so the text moves up the screen.
	 */
	private int outroMessageStepPerSecondFP;
	private int outroMessageFastStepPerSecondFP;
	/**
	 * Fixed-point Y of the outro text centre; outroMessagePositionY holds its integer part for
	 * painting.
	 */
	private int outroMessagePositionYFP;
	private int outroMessagePositionY;
	private boolean outroMessageAnimationFinished;
	/**
	 * Each counter holds how many keys in a row have matched its cheat sequence in Config.
	 */
	private int numCorrectCheatKeysForUnlockingNextLevel;
	private int numCorrectCheatKeysForUnlockingAllLevels;
	private int numCorrectCheatKeysForFinishingCurrentLevel;
	private int gmgCurrentItem;
	private int gmgNumItems;
	/**
	 * Index of the item whose config lines contain "Operator", or -1 when there is none; that
	 * item's image is drawn at a different position.
	 */
	private int gmgOperatorItemIndex;
	/**
	 * Parallel arrays of ten entries filled by parseGmgConfigLine, indexed by item number.
	 */
	private String[] gmgUrls;
	private String[] gmgTexts;
	private String[] gmgImageNames;
	private Image gmgImage;
	/**
	 * Text chunk showing the URL info screen, -1 until first created.
	 */
	private int gmgUrlTextChunkId;
	
	// menu item id -> text id
	static 
	{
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
		menuItemsToTextMapping[10] = -1; // empty item
		menuItemsToTextMapping[11] = 16;
		menuItemsToTextMapping[12] = 17;
		menuItemsToTextMapping[13] = 41;
		menuItemsToTextMapping[14] = 45;
		menuItemsToTextMapping[15] = 47;
	}

	/**
	 * Caches the canvas size and the two menu fonts. The state starts at -1, and the enter message
	 * sent here is ignored by that state, so the menu stays idle until a notify method is called.
	 */
	public GameMenu()
	{
		canvasWidth = GameCanvas.getInstance().getWidth();
		canvasHeight = GameCanvas.getInstance().getHeight();
		menuFontNormal = ResourceManager.getInstance().getFont(58);
		menuFontSelected = ResourceManager.getInstance().getFont(59);
		currentState = -1;
		processMessage(0, 0);
	}

	/**
	 * Assigns the state directly rather than through switchState, so no exit message goes to the
	 * previous state; the enter message then builds the startup language menu.
	 */
	public void notifyStartWithLanguageSelection()
	{
		currentState = 18;
		processMessage(0, 1);
	}

	/**
	 * State 20 has no enter handling; it only waits for message 14 before starting the intro.
	 */
	public void notifyStartWithoutLanguageSelection()
	{
		currentState = 20;
		processMessage(0, 1);
	}

	/**
	 * Only records the request. The switch happens after the running handler returns, so code
	 * placed after switchState in a handler still runs; level selection's select case relies on
	 * this when it calls notifyStartLevel after switchState(-1).
	 */
	private void switchState(int p_newStateId)
	{
		stateChanged = true;
		newState = p_newStateId;
	}

	/**
	 * Delivers the message to the current state, then applies pending switches one after another,
	 * because an enter handler may itself request another switch. The same p_param goes to the
	 * exit and enter messages. Handlers that call processMessage again from inside (the
	 * tap-to-confirm cases) finish their transition within that nested call, so the outer loop
	 * then finds stateChanged false.
	 */
	private void processMessage(int p_message, int p_param)
	{
		processState(currentState, p_message, p_param);

		int numStateSwitches = 0;
		while(stateChanged == true)
		{
			// exit old state, enter new one
			processState(currentState, 1, p_param);
			currentState = newState;
			stateChanged = false;
			processState(currentState, 0, p_param);

			if(numStateSwitches <= 20)
			{
				numStateSwitches++;
			}
		}
	}

	// messages: 0 enter, 1 exit, 2 update, 5 up, 6 down, 7 left, 8 right, 9 back,
	// 10 select, 12 select item index, 14 language changed, 16-19 enter main menu notifications
	private void processState(int p_state, int p_message, int p_param)
	{
		// Each case is one state id and the inner switch handles the messages that state uses;
		// messages a state does not list are ignored.
		switch (p_state)
		{
		// no menu active
		case -1:
			{
				switch (p_message)
				{
				// Notifications from notifyEnterMainMenu: 16 main menu, 17 level selection, 18
				// high-score name entry, 19 outro.
				case 16:
					switchState(0);
					break;
				case 17:
					switchState(1);
					break;
				case 18:
					switchState(12);
					break;
				case 19:
					switchState(23);
					break;
				}
			}
			break;
		// main menu
		case 0:
			{
				switch (p_message)
				{
				case 0:
					// The screen id is set first because selectMenuItem and updateTouchRegions
					// both work on currentScreenId.
					setCurrentScreenId(0);
					selectMenuItem(menuItemToSelect);
					updateTouchRegions();

					// load menu music
					GameCanvas.getInstance().setupBackgroundMusic(145);
					break;
				case 5:
					selectPreviousMenuItem();
					break;
				case 6:
					selectNextMenuItem();
					break;
				case 9:
					switchState(3);
					break;
				case 10:
					{
						// Remembers the highlighted row so returning to the main menu highlights
						// it again.
						menuItemToSelect = currentMenuItem;
						
						// menu item id
						int id = screens[currentScreenId][8 + currentMenuItem].getId();

						// Dispatch uses the stored item id, so the items can appear in any row
						// order: 0 level selection, 1 random level, 2 help (8), 3 about (9), 4
						// high scores (6), 5 audio settings (2), 13 more games.
						switch (id)
						{
						case 0:
							switchState(1);
							break;
						case 1:
							// After a random level the main menu opens on its first item instead
							// of the remembered one.
							menuItemToSelect = 0;
							GameCanvas.getInstance().notifyStartRandomLevel();
							switchState(-1);
							break;
						case 2:
							switchState(8);
							break;
						case 3:
							switchState(9);
							break;
						case 4:
							switchState(6);
							break;
						case 5:
							switchState(2);
							break;
						case 13:
							switchState(13);
							break;
						}
					}
					break;
				// p_param is the tapped item's index from update: a tap on an unselected item only
				// highlights it, and a second tap on the same item acts as select.
				case 12:
					{
						// if menu item was selected, simulate SELECT click
						if (currentMenuItem == p_param)
						{
							processMessage(10, 1);
						}
						else
						{
							selectMenuItem(p_param);
						}
					}
					break;
				}
			}
			break;
		// level selection
		case 1:
			{
				switch (p_message)
				{
				case 0:
					GameCanvas.getInstance().setupBackgroundMusic(145);
					setCurrentScreenId(1);
					updateTouchRegions();

					// save game to preserve some progress in case of application closing
					try
					{
						// Any exception from saving is swallowed so that entering level selection
						// cannot fail.
						GameCanvas.getInstance().saveGameParams();
					}
					catch (Exception ex)
					{
						// ignore this
					}

					// by default point to last unlocked level (levelId = number of completed levels + 1)
					currentLevelNumber = GameCanvas.getInstance().getNumberOfCompletedLevels() + 1;
					// but not greater than max number of levels (60)
					if (currentLevelNumber > 60)
					{
						// Example: with 72 completed levels the start value 73 is capped to 60.
						currentLevelNumber = 60;
					}
					setScreenElementLevelNumber(currentLevelNumber);
					break;
				case 5:
					{
						// Up raises the number and wraps to 1 once it reaches the last unlocked
						// level or 60. Example: with 4 completed levels, the choices are 1–5 and
						// pressing up on 5 gives 1.
						if ( (currentLevelNumber == 60) || (currentLevelNumber == (GameCanvas.getInstance().getNumberOfCompletedLevels() + 1)) )
						{
							currentLevelNumber = 1;
						}
						else
						{
							currentLevelNumber++;
						}
						setScreenElementLevelNumber(currentLevelNumber);
					}
					break;
				case 6:
					{
						// Down from 1 wraps to the last unlocked level, capped at 60, matching the
						// starting value on enter.
						if (currentLevelNumber == 1)
						{
							currentLevelNumber = GameCanvas.getInstance().getNumberOfCompletedLevels() + 1;
							if (currentLevelNumber > 60)
							{
								currentLevelNumber = 60;
							}
						}
						else
						{
							currentLevelNumber--;
						}
						setScreenElementLevelNumber(currentLevelNumber);
					}
					break;
				case 9:
					switchState(0);
					break;
				case 10:
					// start selected level
					switchState(-1);
					// The state is already set to idle (-1) when the canvas is told to start the
					// level, because the transition runs once this handler returns.
					GameCanvas.getInstance().notifyStartLevel(currentLevelNumber);
					break;
				}
			}
			break;
		// audio settings menu
		case 2:
			{
				switch (p_message)
				{
				case 0:
					{
						setCurrentScreenId(4);
						selectMenuItem(0);
						updateTouchRegions();
						// Slot 8 is the first item (id 9); its label is set again on enter so it
						// shows the current audio mode.
						screens[4][8].setText(getCurrentAudioSettingsString());
					}
					break;
				case 5:
					selectPreviousMenuItem();
					break;
				case 6:
					selectNextMenuItem();
					break;
				case 9:
					switchState(0);
					break;
				case 10:
					{

						// menu item id
						int id = screens[currentScreenId][8 + currentMenuItem].getId();

						// Item ids here: 9 toggles the audio mode and refreshes its label, 11 asks
						// to reset the game (state 5), 12 asks to reset high scores (state 4), 14
						// opens language selection (state 19).
						switch (id)
						{
						case 9:
							GameCanvas.getInstance().notifyToggleAudioMode();
							screens[4][8].setText(getCurrentAudioSettingsString());
							break;
						case 10:
							GameCanvas.changeVolumeUp();
							break;
						case 11:
							switchState(5);
							break;
						case 12:
							switchState(4);
							break;
						case 14:
							switchState(19);
							break;
						case 15:
							screens[4][10].setText(GameCanvas.getInstance().getText(47));
							break;
						}
					}
					break;
				case 12:
					{
						// if menu item was selected, simulate SELECT click
						if (currentMenuItem == p_param)
						{
							processMessage(10, 1);
						}
						else
						{
							selectMenuItem(p_param);
						}
					}
					break;
				}
			}
			break;
		// confirm exit
		case 3:
			{
				switch (p_message)
				{
				case 0:
					{
						setCurrentScreenId(9);
						// States 3, 4 and 5 share confirmation screen 9 and put their own question
						// into slot 18 on enter, wrapped to the canvas width minus 20.
						String[] textLines = Utils.splitTextToLines(GameCanvas.getInstance().getText(24), canvasWidth - 20, menuFontNormal);
						screens[9][18].setText(textLines);
						updateTouchRegions();
					}
					break;
				case 9:
					switchState(0);
					break;
				case 10:
					// Select confirms the exit; back returns to the main menu.
					GameCanvas.getInstance().notifyExitGame();
					break;
				}
			}
			break;
		// confirm reset highscores
		case 4:
			{
				switch (p_message)
				{
				case 0:
					{
						setCurrentScreenId(9);
						String[] textLines = Utils.splitTextToLines(GameCanvas.getInstance().getText(25), canvasWidth - 20, menuFontNormal);
						screens[9][18].setText(textLines);
						updateTouchRegions();
					}
					break;
				case 9:
					switchState(2);
					break;
				case 10:
					{
						// High scores are reset first and the popup text is refreshed afterwards,
						// so the high-score screen shows the cleared list.
						GameCanvas.getInstance().notifyResetHiscores();
						updateHighscores();
						switchState(2);
					}
					break;
				}
			}
			break;
		// confirm reset game
		case 5:
			{
				switch (p_message)
				{
				case 0:
					{
						setCurrentScreenId(9);
						String[] textLines = Utils.splitTextToLines(GameCanvas.getInstance().getText(26), canvasWidth - 20, menuFontNormal);
						screens[9][18].setText(textLines);
						updateTouchRegions();
					}
					break;
				case 9:
					switchState(2);
					break;
				case 10:
					{
						// reset game
						GameCanvas.getInstance().notifyResetGame();

						// clear highscore name
						clearHighScoreName();
						
						// update menu screen elements
						updateHighscores();

						// Statistics are reloaded because the game reset changes them, and the
						// name letters were cleared above.
						statisticsWindow.setText(GameCanvas.getInstance().getStatistics());

						switchState(2);
					}
					break;
				}
			}
			break;
		// highscores
		case 6:
			{
				switch (p_message)
				{
				case 0:
					setCurrentScreenId(7);
					updateTouchRegions();
					break;
				case 5:
					highscoresWindow.scrollUp();
					break;
				case 6:
					highscoresWindow.scrollDown();
					break;
				case 9:
					switchState(0);
					break;
				case 10:
					// Select on high scores opens statistics, and back or select there returns
					// here.
					switchState(7);
					break;
				}
			}
			break;
		// statistics
		case 7:
			{
				switch (p_message)
				{
				case 0:
					setCurrentScreenId(8);
					updateTouchRegions();
					break;
				case 5:
					statisticsWindow.scrollUp();
					break;
				case 6:
					statisticsWindow.scrollDown();
					break;
				case 9:
					switchState(6);
					break;
				case 10:
					switchState(6);
					break;
				}
			}
			break;
		// help
		case 8:
			{
				switch (p_message)
				{
				case 0:
					setCurrentScreenId(2);
					updateTouchRegions();
					break;
				case 5:
					helpWindow.scrollUp();
					break;
				case 6:
					helpWindow.scrollDown();
					break;
				case 9:
				case 10:
					switchState(0);
					break;
				}
			}
			break;
		// about
		case 9:
			{
				switch (p_message)
				{
				case 0:
					setCurrentScreenId(3);
					updateTouchRegions();
					break;
				case 5:
					aboutWindow.scrollUp();
					break;
				case 6:
					aboutWindow.scrollDown();
					break;
				case 9:
				case 10:
					switchState(0);
					break;
				}
			}
			break;
		// enter highscore name
		case 12:
			{
				switch (p_message)
				{
				case 0:
					// Name entry builds no elements on enter; it uses screen 5 from
					// initializeScreens and keeps any letters already entered.
					GameCanvas.getInstance().setupBackgroundMusic(145);
					setCurrentScreenId(5);

					// hide empty name warning
					screens[5][18].setVisible(false);
					updateTouchRegions();
					break;
				case 5:
					{
						// hide empty name warning
						screens[5][18].setVisible(false);

						// A-Z sequence followed by '_' (blank)
						if (hiScoreName[hiScoreNameIndex] == '_')
						{
							// Up cycles forward through blank, 'A'…'Z', blank. Example: 'Y' gives
							// 'Z', 'Z' goes past 'Z' and becomes '_', and '_' gives 'A'.
							hiScoreName[hiScoreNameIndex] = 'A';
						}
						else
						{
							hiScoreName[hiScoreNameIndex]++;
							if (hiScoreName[hiScoreNameIndex] > 'Z')
							{
								hiScoreName[hiScoreNameIndex] = '_';
							}
						}

						// a letter in the middle of the name can't become blank
						if (hiScoreNameIndex + 1 < hiScoreName.length)
						{
							// When the next slot holds a letter, a blank here is replaced, so the
							// letters stay without gaps. Example: with "ZB___" and the cursor on
							// 'Z', up would give '_' but becomes 'A'.
							if (hiScoreName[hiScoreNameIndex + 1] != '_')
							{
								if (hiScoreName[hiScoreNameIndex] == '_')
								{
									hiScoreName[hiScoreNameIndex] = 'A';
								}
							}
						}
						// Slots 21–25 of screen 5 are the letter labels, one per name index.
						screens[5][21 + hiScoreNameIndex].setText("" + hiScoreName[hiScoreNameIndex]);
					}
					break;
				case 6:
					{
						// hide empty name warning
						screens[5][18].setVisible(false);

						// Down cycles the other way: blank gives 'Z', and 'A' goes below 'A' and
						// becomes blank unless a letter follows.
						if (hiScoreName[hiScoreNameIndex] == '_')
						{
							hiScoreName[hiScoreNameIndex] = 'Z';
						}
						else
						{
							hiScoreName[hiScoreNameIndex]--;
							if (hiScoreName[hiScoreNameIndex] < 'A')
							{
								hiScoreName[hiScoreNameIndex] = '_';
							}
						}
						// a letter in the middle of the name can't become blank
						if (hiScoreNameIndex + 1 < hiScoreName.length)
						{
							if (hiScoreName[hiScoreNameIndex + 1] != '_')
							{
								if (hiScoreName[hiScoreNameIndex] == '_')
								{
									hiScoreName[hiScoreNameIndex] = 'Z';
								}
							}
						}
						screens[5][21 + hiScoreNameIndex].setText("" + hiScoreName[hiScoreNameIndex]);
					}
					break;
				case 7:
					{
						// The cursor arrows (slots 4 and 5) move to the letter's x, 15 pixels per
						// index from the first letter; touch regions are rebuilt because those
						// rectangles moved.
						hiScoreNameIndex--;
						if (hiScoreNameIndex < 0)
						{
							hiScoreNameIndex = 0;
						}
						int cursorX = screens[5][21].getPositionX() + hiScoreNameIndex * 15;
						screens[5][4].setPositionX(cursorX);
						screens[5][5].setPositionX(cursorX);
						updateTouchRegions();
					}
					break;
				case 8:
					{
						// move forward only past a non-empty letter
						if (hiScoreName[hiScoreNameIndex] != '_')
						{
							// Clamped at the last of the five slots, so moving right there leaves
							// the cursor in place.
							hiScoreNameIndex++;
							if (hiScoreNameIndex > hiScoreName.length - 1)
							{
								hiScoreNameIndex = hiScoreName.length - 1;
							}
						}
						int cursorX = screens[5][21].getPositionX() + hiScoreNameIndex * 15;
						screens[5][4].setPositionX(cursorX);
						screens[5][5].setPositionX(cursorX);
						updateTouchRegions();
					}
					break;
				case 9:
					{
						// Back clears the whole name and stays on this screen; it does not leave
						// the state.
						clearHighScoreName();
						updateTouchRegions();
					}
					break;
				case 10:
					{
						// Because letters can't be left blank in the middle and the cursor only
						// moves past letters, blanks only trail. Example: "BOB__" is cut to "BOB",
						// and a name starting with '_' becomes empty.
						String newName = "";
						for (int i = 0; i < hiScoreName.length; i++)
						{
							newName += hiScoreName[i];
						}

						// trim name
						if (newName.indexOf('_') != -1)
						{
							newName = newName.substring(0, newName.indexOf('_'));
						}
						// if it is empty, back
						if (newName.equals(""))
						{
							// show warning that an empty name can't be confirmed
							screens[5][18].setVisible(true);
						}
						else
						{
							// store new highscore
							GameCanvas.getInstance().notifyPlayerHasEnteredNewHighscore(newName);

							// update screen
							updateHighscores();

							// The flag set by notifyEnterMainMenu decides whether the outro
							// follows a new high score.
							if (playerHasFinishedAllLevels)
							{
								switchState(23);
							}
							else
							{
								switchState(1);
							}
						}
					}
					break;
				}
			}
			break;
		// more games view
		case 13:
			{
				switch (p_message)
				{
				case 0:
					{
						setCurrentScreenId(10);
						updateTouchRegions();
						selectGmgItem(gmgCurrentItem);
					}
					break;
				case 7:
					{
						// Left and right wrap around the item list. Example: with 3 items, left on
						// item 0 gives item 2.
						gmgCurrentItem--;
						if (gmgCurrentItem < 0)
						{
							gmgCurrentItem = gmgNumItems - 1;
						}

						selectGmgItem(gmgCurrentItem);
					}
					break;
				case 8:
					{
						gmgCurrentItem++;
						if (gmgCurrentItem > (gmgNumItems - 1))
						{
							gmgCurrentItem = 0;
						}

						selectGmgItem(gmgCurrentItem);
					}
					break;
				case 9:
					switchState(0);
					break;
				case 10:
					{
						// When the module is dynamic the URL is opened at once, unless the app is
						// set to close after the browser opens, in which case state 22 asks first;
						// otherwise state 21 shows the URL as text.
						if ( Game.getInstance().isMoreGamesModuleDynamic() )
						{
							if ( Game.getInstance().isMoreGamesClosingAppAfterBrowserIsOpenEnabled() )
							{
								// ask user first
								switchState(22);
								// Leaves the message switch so the URL is not opened before the
								// user confirms.
								break;
							}

							GameCanvas.notifyOpenMoreGamesUrl(gmgUrls[gmgCurrentItem]);
						}
						else
						{
							// show url first
							switchState(21);
						}
					}
					break;
				}
			}
			break;
		// intro
		case 15:
			{
				switch (p_message)
				{
				case 0:
					// Each intro image stays up for 1500 units of the delta passed in update
					// messages.
					timerIntro = 1500;
					
					// start intro images presentation
					setCurrentScreenId(11);
					
					currentIntroImage = 0;
					// Slot 0 holds the current intro image and replaces any earlier element there;
					// the title in slot 1 stays hidden until the last image.
					screens[11][0] = ScreenElement.createImageScreenElement(
							Config.introCfg[currentIntroImage],
							canvasWidth / 2, canvasHeight / 2,
							Graphics.HCENTER | Graphics.VCENTER);

					addBackgroundTitle(11, 21);
					screens[11][1].setVisible(false);
					
					break;
				case 1:
					{
						// unload intro screen resources
						ResourceManager.getInstance().unloadQueue(Config.introResourcesQueue, GameCanvas.getInstance().getActiveLanguage());
					}
					break;
				case 2:
					{
						// When the timer runs out the next image is shown. The last one shows the
						// title and is anchored to the bottom centre; after it, sound confirmation
						// (state 16) follows.
						timerIntro -= p_param;
						if (timerIntro <= 0)
						{
							currentIntroImage++;
							if (currentIntroImage < Config.NUM_INTRO_SCREENS)
							{
								timerIntro = 1500;

								screens[currentScreenId][0].setImage(Config.introCfg[currentIntroImage]);

								if (currentIntroImage == Config.NUM_INTRO_SCREENS - 1)
								{
									screens[currentScreenId][1].setVisible(true);
									screens[currentScreenId][0].setPosition(canvasWidth / 2, canvasHeight);
									screens[currentScreenId][0].setAnchor(Graphics.HCENTER | Graphics.BOTTOM);
								}
							}
							else
							{
								switchState(16);
							}
						}
					}
					break;
				case 10:
					{
						// Select skips the current image: the next update message finds the timer
						// at zero and moves on.
						timerIntro = 0;
					}
					break;
				}
			}
			break;
		// confirm sound settings
		case 16:
			{
				switch (p_message)
				{
				case 0:
					{
						// Screen 12 is built here rather than in initializeScreens, which only
						// runs after menu resources have loaded in state 17.
						setCurrentScreenId(12);

						ScreenElement confirmationMessage = ScreenElement.createTextLabelScreenElement(
								GameCanvas.getInstance().getText(14),
								menuFontNormal, canvasWidth / 2, 320, Graphics.HCENTER | Graphics.VCENTER);

						screens[12][18] = confirmationMessage;
						addSoftkeys(12, 160, 9, 10);
						addBackground(12, 52);
						addBackgroundTitle(12, 21);
						updateTouchRegions();
					}
					break;
				case 9:
					{
						// Back starts with audio off and select with audio on; either way menu
						// resources are loaded next.
						GameCanvas.getInstance().notifySetupAudio(false);
						switchState(17);
					}
					break;
				case 10:
					{
						GameCanvas.getInstance().notifySetupAudio(true);
						switchState(17);
					}
					break;
				}
			}
			break;
		// loading menu resources
		case 17:
			{
				switch (p_message)
				{
				case 0:
					{
						// Loading screen 13 is built on enter for the same reason as screen 12.
						setCurrentScreenId(13);

						ScreenElement loadingMessage = ScreenElement.createTextLabelScreenElement(
								GameCanvas.getInstance().getText(13),
								menuFontNormal, canvasWidth / 2, 320, Graphics.HCENTER | Graphics.VCENTER);

						addBackground(13, 52);
						addBackgroundTitle(13, 21);
						screens[13][18] = loadingMessage;

						// set maximum allowed tick time to speed up loading
						GameCanvas.getInstance().setMaxAccumulatedTime(1);

						// start loading
						ResourceManager.getInstance().startLoading(Config.menuResourcesQueue, GameCanvas.getInstance().getActiveLanguage());
					}
					break;
				case 1:
					{
						// Leaving the loading state sets the maximum accumulated tick time back to
						// 2, after it was lowered to 1 on enter.
						GameCanvas.getInstance().setMaxAccumulatedTime(2);
					}
					break;
				case 2:
					{
						// still loading
						if (!ResourceManager.getInstance().isResourceLoadingFinished())
						{
							// Loading is advanced one step per update; once finished, initialize
							// builds the screens before the main menu is entered.
							ResourceManager.getInstance().tickLoading();
						}
						// loading ended, switch state
						else
						{
							initialize();
							
							// switch to main state
							switchState(0);
						}
					}
					break;
				}
			}
			break;
		// language selection at startup
		case 18:
			{
				switch (p_message)
				{
				case 0:
					{
						// build menu
						GameCanvas gameCanvas = GameCanvas.getInstance();
						// One item per available language, with item id equal to its index, so
						// currentMenuItem is the language index used for notifySetLanguage and the
						// flag table.
						int[] languages = GameCanvas.getAvailableLanguages();

						for (int i = 0; i < languages.length; i++)
						{
							addMenuItem(14, i, gameCanvas.getCommonText(Config.languagesNames[i]));
						}

						updateMenuItemsPosition(14, 40);

						// Only the left softkey is added; this screen has no back action.
						addSoftkeys(14, 161, 0, -1);

						// image over menu
						int imageX = canvasWidth / 2;
						// The flag is drawn 20 pixels above the top of the first language item.
						int imageY = screens[14][8].getTop() - 20;
						ScreenElement imageElement = ScreenElement.createImageScreenElement(
								Config.languagesFlagsCfg[GameCanvas.getInstance().getActiveLanguage()], imageX, imageY, Graphics.HCENTER | Graphics.BOTTOM);

						screens[14][21] = imageElement;

						setCurrentScreenId(14);
						selectMenuItem(0);
						updateTouchRegions();
					}
					break;
				case 5:
					selectPreviousMenuItem();
					screens[14][21].setImage(Config.languagesFlagsCfg[currentMenuItem]);
					break;
				case 6:
					selectNextMenuItem();
					screens[14][21].setImage(Config.languagesFlagsCfg[currentMenuItem]);
					break;
				case 10:
					// Selecting a language does not leave this state; it moves on to the intro
					// only when message 14 arrives through notifyLanguageChanged.
					GameCanvas.getInstance().notifySetLanguage(currentMenuItem);
					break;
				case 12:
					{
						// if menu item was selected, simulate SELECT click
						if (currentMenuItem == p_param)
						{
							processMessage(10, 1);
						}
						else
						{
							selectMenuItem(p_param);
						}

						screens[14][21].setImage(Config.languagesFlagsCfg[currentMenuItem]);
					}
					break;
				case 14:
					switchState(15);
					break;
				}
			}
			break;
		// language selection from settings
		case 19:
			{
				switch (p_message)
				{
				case 0:
					{
						setCurrentScreenId(15);
						updateTouchRegions();
						// Screen 15 comes from initializeScreens; the active language is
						// highlighted and its flag shown.
						selectMenuItem(GameCanvas.getInstance().getActiveLanguage());
						screens[15][21].setImage(Config.languagesFlagsCfg[currentMenuItem]);
					}
					break;
				case 5:
					selectPreviousMenuItem();
					screens[15][21].setImage(Config.languagesFlagsCfg[currentMenuItem]);
					break;
				case 6:
					selectNextMenuItem();
					screens[15][21].setImage(Config.languagesFlagsCfg[currentMenuItem]);
					break;
				case 9:
					switchState(2);
					break;
				case 10:
					GameCanvas.getInstance().notifySetLanguage(currentMenuItem);
					break;
				case 12:
					{
						// if menu item was selected, simulate SELECT click
						if (currentMenuItem == p_param)
						{
							processMessage(10, 1);
						}
						else
						{
							selectMenuItem(p_param);
						}
						screens[15][21].setImage(Config.languagesFlagsCfg[currentMenuItem]);
					}
					break;
				case 14:
					{
						// All screens are rebuilt so their texts use the new language, then audio
						// settings is entered on the rebuilt screen 4.
						rebuildScreens();
						switchState(2);
					}
					break;
				}
			}
			break;
		// startup without language selection
		case 20:
			{
				switch (p_message)
				{
				// Startup without a language menu waits only for the language-changed message,
				// then starts the intro.
				case 14:
					switchState(15);
					break;
				}
			}
			break;
		// more games url info
		case 21:
			{
				switch (p_message)
				{
				case 0:
					{
						// The previous chunk is destroyed before a new one is made, so reentering
						// this state does not keep the old chunks; the id starts at -1.
						GameCanvas.getInstance().destroyTextChunk(gmgUrlTextChunkId);

						setCurrentScreenId(19);
						updateTouchRegions();

						// add url info
						String messageText = GameCanvas.getInstance().getText(46) + ":\n\n";
						messageText += gmgUrls[gmgCurrentItem];
						// Text 46, a colon, a blank line and the current item's URL, wrapped to
						// the canvas width minus 10.
						gmgUrlTextChunkId = GameCanvas.getInstance().createTextChunk(messageText, menuFontNormal, canvasWidth - 10, "\n", -1);
					}
					break;
				case 9:
					{
						switchState(13);
					}
					break;
				}
			}
			break;
		// confirm opening more games url and closing the game
		case 22:
			{
				switch (p_message)
				{
				case 0:
					{
						setCurrentScreenId(20);
						updateTouchRegions();
					}
					break;
				case 9:
					{
						switchState(13);
					}
					break;
				case 10:
					{
						// Opens the URL and then exits the game, as the user has just confirmed.
						GameCanvas.notifyOpenMoreGamesUrl(gmgUrls[gmgCurrentItem]);
						GameCanvas.getInstance().notifyExitGame();
					}
					break;
				}
			}
			break;
		// outro message after all levels are finished
		case 23:
			{
				switch (p_message)
				{
				case 0:
					{
						setCurrentScreenId(18);
						updateTouchRegions();
						
						// prepare
						String gameText = GameCanvas.getInstance().getText(21);
						// The outro text chunk is rebuilt on each entry, wrapped to the canvas
						// width minus 20.
						GameCanvas.getInstance().destroyTextChunk(textChunkIdOutroMessage);
						textChunkIdOutroMessage = GameCanvas.getInstance().createTextChunk(gameText, menuFontNormal, canvasWidth - 20, "\n", -1);
						
						// play outro message start sfx
						GameCanvas.getInstance().notifyPlaySfx(151);

						// Speed is one font height per second upward; pressing select before the
						// end switches to the tenfold fast speed.
						outroMessageStepPerSecondFP = -Utils.toFixedPoint(menuFontNormal.getFontSize());
						outroMessageFastStepPerSecondFP = outroMessageStepPerSecondFP * 10;
						// Starts with the text centre half the chunk height below the bottom edge,
						// so the whole text begins just off screen.
						outroMessagePositionYFP = Utils.toFixedPoint(canvasHeight + GameCanvas.getInstance().getTextChunkHeight(textChunkIdOutroMessage) / 2);
						outroMessagePositionY = Utils.toInteger(outroMessagePositionYFP);
						outroMessageAnimationFinished = false;
						
						// softkey shown only after the animation
						screens[18][2].setVisible(false);
					}
					break;
				case 2:
					{
						if (!outroMessageAnimationFinished)
						{
							// The update delta is converted to fixed point and divided by
							// 1000000000 to give the factor applied to the per-second step.
							int deltaTimeFP = (int) Utils.div(Utils.toFixedPoint(p_param), 1000000000L);

							outroMessagePositionYFP += Utils.mul(deltaTimeFP, outroMessageStepPerSecondFP);
							outroMessagePositionY = Utils.toInteger(outroMessagePositionYFP);

							// Scrolling stops once the text centre reaches the middle of the
							// canvas; only then does the softkey in slot 2 appear and select lead
							// back.
							if (outroMessagePositionY <= (canvasHeight / 2))
							{
								outroMessageAnimationFinished = true;
								
								screens[18][2].setVisible(true);
							}
						}
					}
					break;
				case 10:
					{
						// wait till the end of animation to continue, and stop to allow player see message first
						if (outroMessageAnimationFinished)
						{
							// back to main menu
							switchState(0);
						}
						else
						{
							// make it faster
							outroMessageStepPerSecondFP = outroMessageFastStepPerSecondFP;
						}
					}
					break;
				}
			}
			break;
		}
	}

	/**
	 * Called after a reset, a game reset or a new entry so the high-score popup shows the canvas's
	 * current list.
	 */
	private void updateHighscores()
	{
		highscoresWindow.setText(GameCanvas.getInstance().getHighScores());
	}

	/**
	 * Called once loading finishes. Builds all screens, then copies the stored player name into
	 * hiScoreName and fills the remaining slots with '_'.
	 */
	public void initialize()
	{
		initializeScreens();
		
		// get stored player name
		for (int i = 0; i < GameCanvas.getInstance().getPlayerName().length(); i++)
		{
			hiScoreName[i] = GameCanvas.getInstance().getPlayerName().charAt(i);
		}
		for (int i = GameCanvas.getInstance().getPlayerName().length(); i < hiScoreName.length; i++)
		{
			hiScoreName[i] = '_';
		}

		// update
		updateHighscoreNameScreenElements();
	}

	/**
	 * Loads the item's image from the /gmg/ resources and wraps its text into slot 18 of screen
	 * 10. If any step throws, the text is not updated and gmgImage keeps its previous value.
	 */
	private void selectGmgItem(int currentItem)
	{
		String imgFile = "/gmg/" + gmgImageNames[gmgCurrentItem];
		try
		{
			gmgImage = Image.createImage(imgFile);

			// split text into lines
			String[] textLines = Utils.splitTextToLines(gmgTexts[currentItem], canvasWidth - 10, screens[10][18].getFont());

			screens[10][18].setText(textLines);
		}
		catch (Exception ex)
		{
			// images created with errors
		}
	}

	/**
	 * Slot 22 of screen 1 is the number label next to the level text.
	 */
	private void setScreenElementLevelNumber(int number)
	{
		screens[1][22].setText("" + number);
	}

	/**
	 * Sets the normal font on the consecutive item slots from 8 until a null slot or slot 16, then
	 * the selected font on slot 8 + item. item must point to an existing element on the current
	 * screen, otherwise a NullPointerException is thrown.
	 */
	private void selectMenuItem(int item)
	{
		// reset all
		int screenElementId = 8;
		while ((screenElementId < 17)
				&& (screens[currentScreenId][screenElementId] != null))
		{
			screens[currentScreenId][screenElementId].setFont(menuFontNormal);
			screenElementId++;
		}

		currentMenuItem = item;

		// now set selected font only on item that is selected
		screens[currentScreenId][8 + currentMenuItem].setFont(menuFontSelected);
	}

	private void selectNextMenuItem()
	{
		// Wraps to the top. Example: with 7 items, next from index 6 gives 0.
		int nextItem = currentMenuItem + 1;
		if (nextItem > (numCurrentMenuItems - 1))
		{
			nextItem = 0;
		}
		selectMenuItem(nextItem);
	}

	private void selectPreviousMenuItem()
	{
		// Wraps to the bottom: from index 0 it goes to numCurrentMenuItems - 1.
		int prevItem = currentMenuItem - 1;
		if (prevItem < 0)
		{
			prevItem = numCurrentMenuItems - 1;
		}
		selectMenuItem(prevItem);
	}

	private void clearHighScoreName()
	{
		// clear 
		for (int i = 0; i < hiScoreName.length; i++)
		{
			// Also moves the cursor back to the first letter and places both cursor arrows there.
			hiScoreName[i] = '_';
		}
		hiScoreNameIndex = 0;
		int cursorX = screens[5][21].getPositionX() + hiScoreNameIndex * 15;
		screens[5][4].setPositionX(cursorX);
		screens[5][5].setPositionX(cursorX);

		// update
		updateHighscoreNameScreenElements();
	}

	private void updateHighscoreNameScreenElements()
	{
		// The stored player name's length splits the slots: that many labels show hiScoreName
		// letters and the rest show '_'.
		for (int i = 0; i < GameCanvas.getInstance().getPlayerName().length(); i++)
		{
			screens[5][21 + i].setText("" + hiScoreName[i]);
		}
		for (int i = GameCanvas.getInstance().getPlayerName().length(); i < hiScoreName.length; i++)
		{
			screens[5][21 + i].setText("_");
		}
	}

	/**
	 * Input is checked in a fixed order: vertical keys, left/right, select/back, then pointer,
	 * then cheat sequences. Each hit is sent at once with processMessage, so several messages can
	 * arrive in one tick, possibly in different states. The update message with the delta goes
	 * last.
	 */
	public void update(int p_deltaTime)
	{
		timerInputRepeat -= p_deltaTime;

		GameCanvas gameCanvas = GameCanvas.getInstance();

		// check input (264 up, 16400 down)
		if (gameCanvas.isKeyDown(264))
		{
			// A fresh press moves at once and sets a 750 delay before the first auto-repeat.
			processMessage(5, 1);
			timerInputRepeat = 750;
		}
		else if (gameCanvas.isKeyDown(16400))
		{
			processMessage(6, 1);
			timerInputRepeat = 750;
		}

		// auto repeat menu moves
		if (gameCanvas.isKeyPressed(264))
		{
			// While the key stays held, a move repeats each time the timer reaches zero, then
			// every 150.
			if (timerInputRepeat <= 0)
			{
				processMessage(5, 1);
				timerInputRepeat = 150;
			}
		}
		else if (gameCanvas.isKeyPressed(16400))
		{
			if (timerInputRepeat <= 0)
			{
				processMessage(6, 1);
				timerInputRepeat = 150;
			}
		}

		// left / right
		if (gameCanvas.isKeyDown(1056))
		{
			processMessage(7, 1);
		}
		else if (gameCanvas.isKeyDown(4160))
		{
			processMessage(8, 1);
		}
		// select / back
		if (gameCanvas.isKeyDown(1))
		{
			processMessage(10, 1);
		}
		else if (gameCanvas.isKeyDown(2))
		{
			processMessage(9, 1);
		}

		// Key code 2052 is handled as a second select key.
		if (gameCanvas.isKeyDown(2052))
		{
			processMessage(10, 1);
		}

		// touch regions match screen element slots
		if (GameCanvas.getInstance().isPointerDown())
		{
			// Region ids are screen slots: 2 left softkey (select), 3 right softkey (back), 4/5
			// up/down arrows, 6/7 left/right arrows.
			if (GameCanvas.getInstance().isPointerInRegion(2))
			{
				processMessage(10, 1);
			}
			else if (GameCanvas.getInstance().isPointerInRegion(3))
			{
				processMessage(9, 1);
			}
			else if (GameCanvas.getInstance().isPointerInRegion(4))
			{
				processMessage(5, 1);
				timerInputRepeat = 750;
			}
			else if (GameCanvas.getInstance().isPointerInRegion(5))
			{
				processMessage(6, 1);
				timerInputRepeat = 750;
			}
			else if (GameCanvas.getInstance().isPointerInRegion(6))
			{
				processMessage(7, 1);
			}
			else if (GameCanvas.getInstance().isPointerInRegion(7))
			{
				processMessage(8, 1);
			}
			else
			{
				// menu items
				int menuItemIndex = 0;
				// Slots 8–17 are menu items; the tap is sent as message 12 with the item index i -
				// 8, so slot 10 gives index 2.
				for (int i = 8; i <= 17; i++)
				{
					if (GameCanvas.getInstance().isPointerInRegion(i))
					{
						processMessage(12, menuItemIndex);
						break;
					}
					menuItemIndex++;
				}
			}
		}
		// Holding the pointer on an up or down arrow repeats the move like a held key, using the
		// same timer.
		if (GameCanvas.getInstance().isPointerPressed())
		{
			if (GameCanvas.getInstance().isPointerInRegion(4))
			{
				if (timerInputRepeat <= 0)
				{
					processMessage(5, 1);
					timerInputRepeat = 150;
				}
			}
			else if (GameCanvas.getInstance().isPointerInRegion(5))
			{
				if (timerInputRepeat <= 0)
				{
					processMessage(6, 1);
					timerInputRepeat = 150;
				}
			}
		}

		// cheat key codes: 8 up, 16 down, 32 left, 64 right
		int cheatKey;
		// Only one direction is taken per tick, and a gesture drag below overrides the key.
		if (GameCanvas.getInstance().isKeyDown(264))
		{
			cheatKey = 8;
		}
		else if (GameCanvas.getInstance().isKeyDown(16400))
		{
			cheatKey = 16;
		}
		else if (GameCanvas.getInstance().isKeyDown(1056))
		{
			cheatKey = 32;
		}
		else if (GameCanvas.getInstance().isKeyDown(4160))
		{
			cheatKey = 64;
		}
		else
		{
			cheatKey = 0;
		}

		// Drag directions 0–3 map to the same codes as up, down, left and right.
		if (GameCanvas.getInstance().gestureDragOccurred())
		{
			if (GameCanvas.getInstance().getGestureDragDirection() == 0)
			{
				cheatKey = 8;
			}
			else if (GameCanvas.getInstance().getGestureDragDirection() == 1)
			{
				cheatKey = 16;
			}
			else if (GameCanvas.getInstance().getGestureDragDirection() == 2)
			{
				cheatKey = 32;
			}
			else if (GameCanvas.getInstance().getGestureDragDirection() == 3)
			{
				cheatKey = 64;
			}
		}

		// Each of the three sequences is tracked on its own: a matching key advances its counter,
		// any other direction resets it to zero, and a full match fires the notification and
		// starts again. The clamp keeps the index within the sequence.
		if (cheatKey != 0)
		{
			// used to unlock next level
			int keyIndex = Utils.clamp(numCorrectCheatKeysForUnlockingNextLevel, 0, Config.cheatUnlockNextLevel.length - 1);
			if (cheatKey == Config.cheatUnlockNextLevel[keyIndex])
			{
				numCorrectCheatKeysForUnlockingNextLevel++;
			}
			else
			{
				numCorrectCheatKeysForUnlockingNextLevel = 0;
			}
			// Example: for a four-key sequence, the fourth matching key makes the counter 4 and
			// triggers the unlock.
			if (numCorrectCheatKeysForUnlockingNextLevel == Config.cheatUnlockNextLevel.length)
			{
				GameCanvas.getInstance().notifyEnableNextLevel();
				numCorrectCheatKeysForUnlockingNextLevel = 0;
			}

			// used to unlock all levels
			keyIndex = Utils.clamp(numCorrectCheatKeysForUnlockingAllLevels, 0, Config.cheatUnlockAllLevels.length - 1);
			if (cheatKey == Config.cheatUnlockAllLevels[keyIndex])
			{
				numCorrectCheatKeysForUnlockingAllLevels++;
			}
			else
			{
				numCorrectCheatKeysForUnlockingAllLevels = 0;
			}
			if (numCorrectCheatKeysForUnlockingAllLevels == Config.cheatUnlockAllLevels.length)
			{
				GameCanvas.getInstance().notifyEnableAllLevels();
				numCorrectCheatKeysForUnlockingAllLevels = 0;
			}

			// used to tell for current level as being finished
			keyIndex = Utils.clamp(numCorrectCheatKeysForFinishingCurrentLevel, 0, Config.cheatFinishLevel.length - 1);
			if (cheatKey == Config.cheatFinishLevel[keyIndex])
			{
				numCorrectCheatKeysForFinishingCurrentLevel++;
			}
			else
			{
				numCorrectCheatKeysForFinishingCurrentLevel = 0;
			}
			if (numCorrectCheatKeysForFinishingCurrentLevel == Config.cheatFinishLevel.length)
			{
				GameCanvas.getInstance().notifyFinishCurrentLevel();
				numCorrectCheatKeysForFinishingCurrentLevel = 0;
			}
		}

		// Sent last so a state reacts to this tick's input before its timers or animations
		// advance.
		processMessage(2, p_deltaTime);
	}

	public void paint(Graphics g)
	{
		// States whose screens need more than their elements paint them here; every other state
		// falls to the default and paints the current screen.
		switch (currentState)
		{
		case 6:
			{
				// Scrolling popup windows are painted after the screen elements, so they appear on
				// top.
				paintScreen(g, 7);

				highscoresWindow.paint(g);
			}
			break;
		case 7:
			{
				paintScreen(g, 8);

				statisticsWindow.paint(g);
			}
			break;
		case 8:
			{
				paintScreen(g, 2);
				
				helpWindow.paint(g);
			}
			break;
		case 9:
			{
				// screen/background
				screens[3][0].paint(g);
				// title
				screens[3][1].paint(g);
				// right softkey
				screens[3][3].paint(g);

				// The about screen paints only background, title and right softkey, then the
				// window, then the version label on top of it.
				aboutWindow.paint(g);
				screens[3][21].paint(g);
			}
			break;
		case 13:
			{
				// black out background
				g.setColor(0x000000);
				g.fillRect(0, 0, canvasWidth, canvasHeight);

				paintScreen(g, 10);

				// no image is drawn when no item could be loaded
				if (gmgImage != null)
				{
					// The operator item's image sits at the bottom right, 5 pixels above the right
					// softkey; other items are centred.
					if (gmgCurrentItem == gmgOperatorItemIndex)
					{
						int imageX = canvasWidth - 5;
						int imageY = screens[currentScreenId][3].getTop() - 5;

						g.drawImage(gmgImage, imageX, imageY, Graphics.RIGHT | Graphics.BOTTOM);
					}
					else
					{
						g.drawImage(gmgImage, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
			break;
		case 15:
			{
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, canvasWidth, canvasHeight);

				paintScreen(g, 11);
			}
			break;
		case 17:
			{
				paintScreen(g, 13);

				int progress = ResourceManager.getInstance().getLoadingProgress();

				// progress bar
				g.setColor(progressBarColor);
				// The clip is reset to the whole canvas before the bar is filled.
				g.setClip(0, 0, canvasWidth, canvasHeight);

				// calculate progress bar length
				int y = progressBarPaintY;
				int height = progressBarHeight;
				// The bar's length is scaled to the canvas width. Example: progress 50 on a
				// 480-wide canvas gives 240 pixels.
				int length = (progress * canvasWidth) / 100;

				// fill rect
				g.fillRect(0, y, length, height);
			}
			break;
		case 18:
			{
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, canvasWidth, canvasHeight);

				paintScreen(g, 14);
			}
			break;
		case 21:
			{
				// black out background
				g.setColor(0x000000);
				g.fillRect(0, 0, canvasWidth, canvasHeight);

				paintScreen(g, 19);

				GameCanvas.getInstance().drawTextChunk(g, gmgUrlTextChunkId, 5, canvasHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			}
			break;
		case 22:
			{
				// black out background
				g.setColor(0x000000);
				g.fillRect(0, 0, canvasWidth, canvasHeight);

				paintScreen(g, 20);
			}
			break;
		case 23:
			{
				// screen/background
				paintScreen(g, currentScreenId);

				// The outro text is drawn at the Y that update messages animate.
				GameCanvas.getInstance().drawTextChunk(g, textChunkIdOutroMessage, canvasWidth / 2, outroMessagePositionY, Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		default:
			{
				// Paint current screen
				paintScreen(g, currentScreenId);
			}
			break;
		}
	}

	private void paintScreen(Graphics g, int screenId)
	{
		// Slots are painted in index order, so the background in slot 0 comes first and higher
		// slots draw over lower ones.
		for (int i = 0; i < screens[screenId].length; i++)
		{
			if (screens[screenId][i] != null)
			{
				screens[screenId][i].paint(g);
			}
		}
	}

	/**
	 * Priority order: main menu, then name entry, then the outro, otherwise level selection. The
	 * flag is stored first so name entry can later choose the outro. Only state -1 handles these
	 * messages, so this takes effect only while the menu is idle.
	 */
	public void notifyEnterMainMenu(boolean showMainMenu, boolean enterHighscoreName, boolean allLevelsFinished)
	{
		playerHasFinishedAllLevels = allLevelsFinished;
		if (showMainMenu)
		{
			processMessage(16, 1);
			return;
		}

		if (enterHighscoreName)
		{
			processMessage(18, 1);
			return;
		}

		if (allLevelsFinished)
		{
			processMessage(19, 1);
			return;
		}

		processMessage(17, 1);
	}

	private static String getCurrentAudioSettingsString()
	{
		// Text 35 when audio is off, text 33 when music is on, text 34 otherwise.
		return GameCanvas.getInstance().isAudioOff() ? 
				GameCanvas.getInstance().getText(35) :
				GameCanvas.getInstance().isMusicEnabled() ?
				GameCanvas.getInstance().getText(33) :
					GameCanvas.getInstance().getText(34);
	}

	public void notifyLanguageChanged()
	{
		// Message 14 is handled by states 18, 19 and 20; in other states it is ignored.
		processMessage(14, 1);
	}

	private void updateTouchRegions()
	{
		// clear all
		GameCanvas.getInstance().clearAllTouchRegions();

		// reset from screen elements
		for (int i = 0; i < 26; i++)
		{
			// made sure there is a screen element
			if (screens[currentScreenId][i] != null)
			{
				// set touch region in screen space
				GameCanvas.getInstance().setTouchRegion(i, screens[currentScreenId][i].getRectInScreenSpace());
			}
		}
	}

	/**
	 * Builds every screen that does not depend on a state's enter handler. The more-games screens
	 * are built only when that module is enabled. The high-score, help, about and statistics
	 * popups are created anew on each call.
	 */
	private void initializeScreens()
	{
		// MAIN MENU
		{
			// Main menu item ids 0–5 always, and 13 when more games is enabled; order here is the
			// order on screen.
			addDefaultBackgroundAndTitle(0);

			addSoftkeys(0, 160, 11, 39);

			// menu items
			addMenuItem(0, 0);
			addMenuItem(0, 1);
			addMenuItem(0, 2);
			addMenuItem(0, 3);
			addMenuItem(0, 4);
			addMenuItem(0, 5);

			if (Game.getInstance().isMoreGamesModuleEnabled())
			{
				addMenuItem(0, 13);
			}

			// update text positions
			updateMenuItemsPosition(0, 40);
		}

		// MAP SELECTION
		{
			addDefaultBackgroundAndTitle(1);

			addSoftkeys(1, 160, 11, 8);

			String levelText = GameCanvas.getInstance().getText(15);

			MSpriteData arrows = ResourceManager.getInstance().getSprite(37);
			int positionX = canvasWidth / 2;
			int positionY = canvasHeight / 2;
			// text
			ScreenElement elementText = ScreenElement.createTextLabelScreenElement(levelText, menuFontNormal, canvasWidth / 2 - 5, positionY, Graphics.HCENTER | Graphics.VCENTER);
			// Slot 21 is the level text, slightly left of centre, and slot 22 is the number,
			// placed 5 pixels right of the text's rectangle.
			screens[1][21] = elementText;

			// number next to text
			int[] textRect = screens[1][21].getRectInScreenSpace();
			int levelNumberX = textRect[0] + textRect[2] + 5;
			int levelNumberY = positionY;
			ScreenElement levelNumberElement = ScreenElement.createTextLabelScreenElement("0", menuFontNormal, levelNumberX, levelNumberY, Graphics.LEFT | Graphics.VCENTER);
			screens[1][22] = levelNumberElement;

			// arrows
			screens[1][4] = 
				ScreenElement.createSpriteScreenElement(arrows, 2, positionX, positionY - 30);
			// Slots 4 and 5 hold the up and down arrow frames 30 pixels above and below centre;
			// their touch regions send up and down.
			screens[1][5] = 
				ScreenElement.createSpriteScreenElement(arrows, 3, positionX, positionY + 30);
		}

		// AUDIO SETTINGS
		{
			addDefaultBackgroundAndTitle(4);

			addSoftkeys(4, 160, 11, 8);

			// menu items
			addMenuItem(4, 9, getCurrentAudioSettingsString());

			// Audio items use ids 9, 11, 12 and 14, matching the audio settings state's select
			// handling.
			addMenuItem(4, 11);
			addMenuItem(4, 12);

			addMenuItem(4, 14);

			updateMenuItemsPosition(4, 40);
		}

		// LANGUAGE SELECTION
		{
			// build menu
			GameCanvas gameCanvas = GameCanvas.getInstance();
			int[] languages = GameCanvas.getAvailableLanguages();

			for (int i = 0; i < languages.length; i++)
			{
				addMenuItem(15, i, gameCanvas.getCommonText(Config.languagesNames[i]));
			}

			// Items are added before the background, but slots 8 and up don't overlap slots 0 and
			// 1. The flag is placed from slot 8's top, so it must come after positioning.
			updateMenuItemsPosition(15, 45);

			addSoftkeys(15, 160, 11, 8);

			// background
			addDefaultBackgroundAndTitle(15);

			// remove title image
			screens[15][1].setVisible(false);

			// image over menu
			int imageX = canvasWidth / 2;
			// The flag sits 20 pixels above the first item and is changed by the language state as
			// the selection moves.
			int imageY = screens[15][8].getTop() - 20;
			ScreenElement imageElement = ScreenElement.createImageScreenElement(
					Config.languagesFlagsCfg[GameCanvas.getInstance().getActiveLanguage()], imageX, imageY, Graphics.HCENTER | Graphics.BOTTOM);

			screens[15][21] = imageElement;
		}

		// ENTER HIGHSCORE NAME
		{
			addDefaultBackgroundAndTitle(5);

			addSoftkeys(5, 160, 11, 12);

			MSpriteData arrows = ResourceManager.getInstance().getSprite(37);
			String[] messageText = Utils.splitTextToLines(GameCanvas.getInstance().getText(37), canvasWidth - 20, menuFontSelected);

			// five letter slots, 15 pixels apart
			int letterX = (canvasWidth - 75) / 2;
			// Five letters, 15 pixels apart and centred as a 75-pixel row. Example: a 480-wide
			// canvas puts the first letter at 202 and the last at 262.
			int letterY = canvasHeight / 2;
			for (int i = 0; i < 5; i++)
			{
				// Slots 21–25 are the letter labels read and written by the name entry state.
				screens[5][21 + i] = ScreenElement.createTextLabelScreenElement("_", menuFontNormal, letterX + i * 15, letterY, Graphics.HCENTER | Graphics.VCENTER);
			}

			// arrows
			screens[5][4] = ScreenElement.createSpriteScreenElement(arrows, 2, letterX, letterY - 30);
			// Up and down arrows start over the first letter; clearHighScoreName and left/right
			// move them with the cursor.
			screens[5][5] = ScreenElement.createSpriteScreenElement(arrows, 3, letterX, letterY + 30);
			screens[5][6] = ScreenElement.createSpriteScreenElement(arrows, 0, letterX - 30, letterY);
			// letterX becomes the last letter's x, so the right arrow sits 30 pixels right of the
			// last letter, mirroring the left arrow.
			letterX += 60;
			screens[5][7] = ScreenElement.createSpriteScreenElement(arrows, 1, letterX + 30, letterY);

			// warning shown when an empty name is confirmed
			screens[5][18] = ScreenElement.createTextScreenElement(messageText, menuFontSelected, canvasWidth / 2, 320, Graphics.HCENTER | Graphics.TOP);
			// Slot 18 starts hidden and is shown only when an empty name is confirmed.
			screens[5][18].setVisible(false);
		}

		// HELP
		{
			addDefaultBackgroundAndTitle(2);

			addSoftkeys(2, 160, -1, 8);

			helpWindow = new PopupTextComponent();

			String keysHelpText = GameCanvas.getInstance().getText(18);
			String controlsHelpText = GameCanvas.getInstance().getText(20);
			// Controls text comes before keys text in the help popup.
			String helpText = controlsHelpText + keysHelpText;
			helpWindow.setText(helpText);
			helpWindow.setTitle(GameCanvas.getInstance().getText(5));

			for (int i = 0; i < Config.helpImages.length; i++)
			{
				helpWindow.addImage(Config.helpImages[i]);
			}

			screens[2][4] = helpWindow.getArrowUp();
			screens[2][5] = helpWindow.getArrowDown();
		}

		// ABOUT
		{
			addDefaultBackgroundAndTitle(3);

			addSoftkeys(3, 160, -1, 8);

			// about window
			aboutWindow = new PopupTextComponent();
			aboutWindow.setTitle(GameCanvas.getInstance().getText(4));

			String aboutText = GameCanvas.getInstance().getText(40);
			aboutWindow.setText(aboutText);

			screens[3][4] = aboutWindow.getArrowUp();
			screens[3][5] = aboutWindow.getArrowDown();

			// version number
			BitmapFont versionFont = ResourceManager.getInstance().getFont(60);
			int digitHeight = versionFont.getCharacterHeight('0');
			int x = aboutWindow.getRight() - 10;
			int y = aboutWindow.getBottom() - 10;
			// Adjusts the label's bottom using the digit's height and vertical offset within the
			// font.
			y += versionFont.getFontSize() - digitHeight + versionFont.getCharacterOffsetY('0');

			ScreenElement versionElement = ScreenElement.createTextLabelScreenElement("1.0.12", versionFont, x, y, Graphics.RIGHT | Graphics.BOTTOM);
			screens[3][21] = versionElement;
		}

		// HIGHSCORES SCREEN
		{
			addDefaultBackgroundAndTitle(7);

			addSoftkeys(7, 160, 29, 8);

			// highscores
			highscoresWindow = new PopupTextComponent();
			// The high-score popup shows its text in columns defined in Config.
			highscoresWindow.setColumnsDefinitions(Config.COLUMN_DEF_HIGHSCORES, Config.MAX_TEXT_COLUMNS_HIGHSCORES);
			highscoresWindow.setTitle(GameCanvas.getInstance().getText(3));
			highscoresWindow.setText(GameCanvas.getInstance().getHighScores());

			screens[7][4] = highscoresWindow.getArrowUp();
			screens[7][5] = highscoresWindow.getArrowDown();
		}

		// STATISTICS SCREEN
		{
			addDefaultBackgroundAndTitle(8);

			addSoftkeys(8, 160, -1, 8);

			// statistics
			statisticsWindow = new PopupTextComponent();
			statisticsWindow.setTitle(GameCanvas.getInstance().getText(30));
			statisticsWindow.setText(GameCanvas.getInstance().getStatistics());

			screens[8][4] = statisticsWindow.getArrowUp();
			screens[8][5] = statisticsWindow.getArrowDown();
		}

		// CONFIRMATION SCREEN
		{
			// background
			addDefaultBackgroundAndTitle(9);

			addSoftkeys(9, 160, 9, 10);

			// Placeholder text; each confirmation state sets the real question on enter.
			ScreenElement elementMessage = ScreenElement.createTextScreenElement(new String[]
			{
				""
			}
			, menuFontNormal, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.TOP);

			screens[9][18] = elementMessage;
		}

		// SCREEN 17
		{
			// Screen 17 gets only a left softkey.
			addSoftkeys(17, 160, 11, -1);
		}

		// OUTRO SCREEN
		{
			// Outro screen 18 has its own background and no title; its left softkey stays hidden
			// until the text animation ends.
			addBackground(18, 53);
			addSoftkeys(18, 160, 11, -1);
		}

		// MORE GAMES SCREEN
		if (Game.getInstance().isMoreGamesModuleEnabled())
		{
			// Slot 18 starts with one empty line and is filled by selectGmgItem.
			String[] textLines = 
			{
				""
			};
			int posY = 25;

			MSpriteData whiteArrows = ResourceManager.getInstance().getSprite(37);

			addSoftkeys(10, 160, 44, 8);

			// arrows
			screens[10][6] = 
				ScreenElement.createSpriteScreenElement(whiteArrows, 0, 25, canvasHeight / 2);
			screens[10][7] = 
				ScreenElement.createSpriteScreenElement(whiteArrows, 1, canvasWidth - 25, canvasHeight / 2);

			// instruction
			screens[10][18] = 
				ScreenElement.createTextScreenElement(textLines, menuFontNormal, canvasWidth / 2, posY, Graphics.HCENTER | Graphics.TOP);

			// The config is loaded after the arrows exist, because loading may hide them when
			// there are fewer than two items.
			loadGmgConfig();
			gmgUrlTextChunkId = -1;

		}

		// MORE GAMES URL INFO SCREEN
		if (Game.getInstance().isMoreGamesModuleEnabled())
		{
			String[] messageText = 
			{
				""
			};

			// URL info screen 19 has only a back softkey; its text is drawn from a text chunk
			// during painting.
			addSoftkeys(19, 160, -1, 8);

			// message
			screens[19][18] = 
				ScreenElement.createTextScreenElement(messageText, menuFontNormal, canvasWidth / 2, 25, Graphics.HCENTER | Graphics.TOP);
		}

		// CONFIRM OPEN URL AND CLOSE SCREEN
		if (Game.getInstance().isMoreGamesModuleEnabled())
		{
			// The open-and-close question is wrapped once here rather than on enter.
			String confirmationText = GameCanvas.getInstance().getText(42);
			String[] messageText = Utils.splitTextToLines(confirmationText, canvasWidth - 20, menuFontNormal);

			addSoftkeys(20, 160, 9, 10);

			// message
			screens[20][18] = 
				ScreenElement.createTextScreenElement(messageText, menuFontNormal, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private void rebuildScreens()
	{
		// clear
		for (int i = 0; i < screens.length; i++)
		{
			// Every slot of every screen is cleared, including screens normally built by enter
			// handlers; those stay empty until their states are entered again.
			for (int j = 0; j < screens[i].length; j++)
			{
				screens[i][j] = null;
			}
		}

		// build
		initializeScreens();
		// the rebuilt name letters show the name being entered
		updateHighscoreNameScreenElements();
	}

	/**
	 * Resets the item data and reads /gmg/GMG_App_description_<language>.txt as UTF-8. If the file
	 * is missing, getResourceAsStream returns null and the reader constructor throws; the catch
	 * leaves zero items.
	 */
	private void loadGmgConfig()
	{
		int i;

		gmgOperatorItemIndex = -1;
		gmgNumItems = 0;
		gmgImage = null;

		// arrays
		gmgUrls = new String[10];
		// Each array holds ten items, the most one file can describe here.
		gmgTexts = new String[10];
		gmgImageNames = new String[10];

		String iniLang = GameCanvas.getActiveLanguageShortName();

		try
		{
			String ini = "/gmg/GMG_App_description_" + iniLang + ".txt";
			// The short name of the active language selects the file, so rebuilding after a
			// language change reads that language's file.
			InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(ini), "UTF-8");

			String line;
			while ((line = Utils.readLine(reader)) != null)
			{
				if (line.length() > 0)
				{
					// each item is described by three key=value lines
					parseGmgConfigLine(line);
					// Each non-empty line starts an item and the next two lines complete it.
					// Example: AppImage=…, AppText=…, AppUrl=… in any order, since lines are
					// matched by key.
					for (i = 1; i < 3; i++)
					{
						parseGmgConfigLine(Utils.readLine(reader));
					}
					// The item counter goes up only after all three lines are parsed, so they are
					// all stored at the same index.
					gmgNumItems++;
				}
			}
			// The arrows are hidden only if the whole file was read without an exception.
			reader.close();

			// if there is only one item, do not show left & right arrows
			if (gmgNumItems < 2)
			{
				screens[10][6].setVisible(false);
				screens[10][7].setVisible(false);
			}

			// Starts on the first item and loads its image and text.
			gmgCurrentItem = 0;
			selectGmgItem(gmgCurrentItem);
		}
		catch (Exception ex)
		{
			// it is not an error that the file is/isn't not found.
		}
	}

	/**
	 * Splits the line at its first '='. A line without '=' makes substring throw, which ends
	 * parsing in loadGmgConfig's catch. Unknown keys are ignored.
	 */
	private void parseGmgConfigLine(String line)
	{
		int equalPos = line.indexOf('=');

		String key = line.substring(0, equalPos);
		String value = line.substring(equalPos + 1);

		if (key.equals("AppImage") == true || key.equals("OperatorImage") == true)
		{
			gmgImageNames[gmgNumItems] = value;
		}
		else if (key.equals("AppText") == true || key.equals("OperatorText") == true)
		{
			gmgTexts[gmgNumItems] = value;
		}
		else if (key.equals("AppUrl") == true || key.equals("OperatorUrl") == true)
		{
			gmgUrls[gmgNumItems] = value;
		}

		// Any line containing "Operator", in key or value, marks the current item; if several do,
		// the last one is kept.
		if (line.indexOf("Operator") >= 0)
		{
			// found operator item
			gmgOperatorItemIndex = gmgNumItems;
		}
	}

	private void addBackground(int screenId, int backgroundId)
	{
		// Slot 0, anchored at the bottom centre of the canvas.
		screens[screenId][0] = ScreenElement.createImageScreenElement(backgroundId, canvasWidth / 2, canvasHeight, Graphics.HCENTER | Graphics.BOTTOM, 1, 1);
	}

	/**
	 * Slot 1, centred horizontally 10 pixels below the top.
	 */
	private void addBackgroundTitle(int screenId, int titleId)
	{
		screens[screenId][1] = ScreenElement.createImageScreenElement(titleId, canvasWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
	}

	private void addDefaultBackgroundAndTitle(int screenId)
	{
		addBackground(screenId, 52);
		addBackgroundTitle(screenId, 21);
	}

	/**
	 * Left softkey goes to slot 2 and right to slot 3, both 5 pixels in from the bottom corners; a
	 * text id of -1 adds no softkey.
	 */
	private void addSoftkeys(int screenId, int textGroupId, int leftTextId, int rightTextId)
	{
		// Slot 2 is touch region 2, which update treats as select, and slot 3 as back.
		if (leftTextId != -1)
		{
			String text = GameCanvas.getText(textGroupId, leftTextId);
			screens[screenId][2] = 
				ScreenElement.createTextLabelScreenElement(text, menuFontNormal, 5, canvasHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
		}

		if (rightTextId != -1)
		{
			String text = GameCanvas.getText(textGroupId, rightTextId);
			screens[screenId][3] = 
				ScreenElement.createTextLabelScreenElement(text, menuFontNormal, canvasWidth - 5, canvasHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Puts the item into the first free slot from 8 to 17 with y 0; updateMenuItemsPosition sets
	 * the real y. If all ten slots are filled the item is not added.
	 */
	private void addMenuItem(int screenId, int itemId, String itemText)
	{
		for (int i = 8; i <= 17; i++)
		{
			// the first available slot is target for menu item
			if (screens[screenId][i] == null)
			{
				// add single line menu item
				screens[screenId][i] = ScreenElement.createTextLabelScreenElement(itemText, menuFontNormal, canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);

				// set item ID as well
				screens[screenId][i].setId(itemId);

				// ended
				break;
			}
		}
	}

	/**
	 * Same as the overload above, with the label looked up through menuItemsToTextMapping.
	 */
	private void addMenuItem(int screenId, int itemId)
	{
		String itemText = GameCanvas.getInstance().getText(menuItemsToTextMapping[itemId]);

		for (int i = 8; i <= 17; i++)
		{
			// the first available slot is target for menu item
			if (screens[screenId][i] == null)
			{
				// add single line menu item
				screens[screenId][i] = ScreenElement.createTextLabelScreenElement(itemText, menuFontNormal, canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);

				// set item ID as well
				screens[screenId][i].setId(itemId);

				// ended
				break;
			}
		}
	}

	/**
	 * Stacks items from slot 8 down with 8 pixels between them, centring the block and shifting it
	 * by offsetY.
	 */
	private void updateMenuItemsPosition(int screenId, int offsetY)
	{
		// calculate number of active menu items
		int numItems = 0;
		// The count is raised before the null check. Example: 7 items give numItems 8; with a
		// 30-pixel font, totalHeight is 8 × 30 + 7 × 8 = 296, and on a 640-high canvas with offset
		// 40 the first item goes to y = 212.
		for (int i = 8; i <= 17; i++)
		{
			numItems++;

			if (screens[screenId][i] == null)
			{
				break;
			}
		}

		int itemSpacing = 8;
		int itemHeight = menuFontNormal.getFontSize();
		int totalHeight = itemHeight * numItems + (numItems - 1) * itemSpacing;

		int y = ((canvasHeight - totalHeight) / 2) + offsetY;
		for (int i = 8; i <= 17; i++)
		{
			if (screens[screenId][i] != null)
			{
				screens[screenId][i].setPositionY(y);
				y += itemHeight + itemSpacing;
			}
			else
			{
				break;
			}
		}
	}

	/**
	 * Switching screens also recounts the items, so wrap-around in selectNext/PreviousMenuItem
	 * follows the new screen.
	 */
	private void setCurrentScreenId(int screenId)
	{
		currentScreenId = screenId;

		// count active menu items
		numCurrentMenuItems = 0;
		// Counts consecutive items from slot 8 up to the first null; items beyond a gap are not
		// counted.
		for (int i = 8; i <= 17; i++)
		{
			// continue until there are no items (NULL) or till the end of menu items list
			if (screens[screenId][i] == null)
			{
				break;
			}

			numCurrentMenuItems++;
		}
	}
}
