/*
 * Works through the in-game menu in one level-1 session. The tests run in name order and each
 * relies on where the one before left the menu. openMenu presses BACK and waits for canvas state
 * 5; fireItem moves the cursor down to an item, fires it and checks the IngameMenu state that
 * follows. c_ and e_ end back on the menu, so d_ and f_ start there without opening it, and f_
 * finally leaves the level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-game menu opened with the back key: continue, restart (confirmed), help, high
 * scores and statistics, audio, and back asking to leave the level for the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {

    // IngameMenu states
    private static final int MENU = 10, LEAVE_CONFIRM = 11, RESTART_CONFIRM = 14, AUDIO = 21, HELP = 22, HIGH_SCORES = 23, STATISTICS = 24;

    @BeforeClass
    public static void toLevel() {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.startLevel(1);
    }

    private static Object ingameMenu() {
        return Emulator.get(GameCanvas.getInstance(), "ingameMenu");
    }

    private static void openMenu() {
        Emulator.press(Emulator.BACK);
        Emulator.waitForState(5);
        assertEquals(MENU, Emulator.ingameMenuState());
    }

    /** Selects the item at the index with the down key and fires it. */
    private static void fireItem(int index, int expectedState) {
        // Relies on DOWN reaching every item, so the index must exist in the menu.
        while ((Integer) Emulator.get(ingameMenu(), "currentMenuItem") != index) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(expectedState, Emulator.ingameMenuState());
    }

    @Test
    public void a_backOpensTheMenuAndContinueReturns() {
        ScreenElement menuButton = (ScreenElement) Emulator.get(Emulator.logic(), "enterMenuButton");
        openMenu();
        assertEquals(1, Emulator.logicState());
        assertFalse((Boolean) Emulator.get(menuButton, "visible"));
        // Continue leaves the IngameMenu in state -1 and returns the canvas to the game, state 3.
        fireItem(0, -1);
        Emulator.waitForState(3);
        assertTrue((Boolean) Emulator.get(menuButton, "visible"));
        Emulator.waitUntil(Emulator::levelIdle, 5000);
    }

    @Test
    public void b_restartAsksFirstThenPutsTheBlockBackAtTheStart() {
        Block master = Emulator.block(0);
        int x = master.getPositionX(), y = master.getPositionY();
        // One step right moves the master block, block 0, by one column and counts one move.
        Emulator.move('R');
        assertEquals(1, Emulator.moves());
        assertEquals(x + 1, master.getPositionX());

        openMenu();
        fireItem(1, RESTART_CONFIRM);
        // BACK on the restart question cancels: the menu stays open and the move count is
        // unchanged.
        Emulator.press(Emulator.BACK);
        assertEquals(MENU, Emulator.ingameMenuState());
        assertEquals(5, Emulator.state());
        assertEquals(1, Emulator.moves());

        fireItem(1, RESTART_CONFIRM);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(3);
        // The restarted level must be idle again before the positions are compared.
        Emulator.waitUntil(Emulator::levelIdle, 10000);
        assertEquals(0, Emulator.moves());
        assertEquals(x, master.getPositionX());
        assertEquals(y, master.getPositionY());
        assertTrue(master.isStanding());
    }

    @Test
    public void c_helpOpensAndBackReturns() {
        openMenu();
        fireItem(2, HELP);
        Emulator.press(Emulator.BACK);
        assertEquals(MENU, Emulator.ingameMenuState());
    }

    @Test
    public void d_highScoresLeadToStatistics() {
        // Still on the menu from c_: item 3 opens the high scores, FIRE there goes to the
        // statistics, and each BACK goes back one screen.
        fireItem(3, HIGH_SCORES);
        Emulator.press(Emulator.FIRE);
        assertEquals(STATISTICS, Emulator.ingameMenuState());
        Emulator.press(Emulator.BACK);
        assertEquals(HIGH_SCORES, Emulator.ingameMenuState());
        Emulator.press(Emulator.BACK);
        assertEquals(MENU, Emulator.ingameMenuState());
    }

    @Test
    public void e_audioItemCyclesTheMode() {
        GameCanvas canvas = GameCanvas.getInstance();
        fireItem(4, AUDIO);
        // Slot 8 of screen 16 is the audio item's label, whose text follows the mode.
        ScreenElement label = ((ScreenElement[][]) Emulator.get(ingameMenu(), "screens"))[16][8];
        // The mode cycles from music on (text 33) to music off with audio on (34), then to all
        // audio off (35), then back to music on.
        assertTrue(canvas.isMusicEnabled());
        assertEquals(canvas.getText(33), Emulator.label(label));
        Emulator.press(Emulator.FIRE);
        assertFalse(canvas.isMusicEnabled());
        assertFalse(canvas.isAudioOff());
        assertEquals(canvas.getText(34), Emulator.label(label));
        Emulator.press(Emulator.FIRE);
        assertTrue(canvas.isAudioOff());
        assertEquals(canvas.getText(35), Emulator.label(label));
        Emulator.press(Emulator.FIRE);
        assertTrue(canvas.isMusicEnabled());
        assertEquals(canvas.getText(33), Emulator.label(label));
        Emulator.press(Emulator.BACK);
        assertEquals(MENU, Emulator.ingameMenuState());
    }

    @Test
    public void f_backAsksBeforeLeavingTheLevel() {
        // The menu is open from e_. BACK on it asks whether to leave (state 11), and BACK on that
        // question cancels.
        Emulator.press(Emulator.BACK);
        assertEquals(LEAVE_CONFIRM, Emulator.ingameMenuState());
        Emulator.press(Emulator.BACK);
        assertEquals(MENU, Emulator.ingameMenuState());
        assertEquals(5, Emulator.state());
        Emulator.press(Emulator.BACK);
        assertEquals(LEAVE_CONFIRM, Emulator.ingameMenuState());
        // FIRE on the question leaves the level for the menu, canvas state 2.
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(2);
        // The menu loads on the level selection for a chosen level (GameCanvas state 10 passes
        // isRandomGame as "show the main menu"); back there leads to the main menu itself.
        assertEquals(1, Emulator.menuState());
        Emulator.press(Emulator.BACK);
        assertEquals(0, Emulator.menuState());
    }
}
