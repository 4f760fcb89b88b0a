/*
 * Drives one loaded level through drags, a tap and a key sequence, checking moves, block position
 * and the game and menu states. The class setup loads level 1 once, and the tests run in name
 * order (a_, b_, c_) because each builds on what the one before leaves behind. The drag test
 * returns the block to its start after four moves. The menu test leaves the in-game menu open. The
 * finish test types the cheat keys into that open menu and then checks the score and the
 * completed-level count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 6, 14 and 15 in a level: drags roll the block, a tap on the menu button opens the in-game
 * menu, and the finish-level key sequence (read by the in-game menu) finishes the level.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelInputTest {

    @BeforeClass
    public static void toLevel() {
        // Setup runs once for the whole class, so all three tests share one level and one move
        // counter.
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.startLevel(1);
    }

    /** Drags 100 px from the board centre in the direction and waits until the level is idle again. */
    private static void drag(int dx, int dy) {
        // (160, 240) is the board centre the drags start from. Waiting for idle makes each drag a
        // finished move before any position is read.
        Emulator.drag(160, 240, 160 + dx, 240 + dy);
        Emulator.waitUntil(Emulator::levelIdle, 10000);
    }

    @Test
    public void a_dragsRollTheBlock() {
        Block master = Emulator.block(0);
        int x = master.getPositionX(), y = master.getPositionY();
        assertTrue(master.isStanding());
        assertEquals(0, Emulator.moves());

        // Worked trace: a standing block rolled right lies horizontally with x one larger. Rolling
        // down keeps it horizontal with y one larger. Up and left undo both, so after four moves
        // it stands at (x, y) again.
        drag(100, 0);
        assertEquals(1, Emulator.moves());
        assertEquals(x + 1, master.getPositionX());
        assertEquals(y, master.getPositionY());
        assertTrue(master.isLayingHorizontal());

        drag(0, 100);
        assertEquals(2, Emulator.moves());
        assertEquals(x + 1, master.getPositionX());
        assertEquals(y + 1, master.getPositionY());
        assertTrue(master.isLayingHorizontal());

        drag(0, -100);
        assertEquals(3, Emulator.moves());
        assertEquals(y, master.getPositionY());

        drag(-100, 0);
        assertEquals(4, Emulator.moves());
        assertEquals(x, master.getPositionX());
        assertEquals(y, master.getPositionY());
        assertTrue(master.isStanding());
    }

    @Test
    public void b_tapOnTheMenuButtonOpensTheInGameMenu() {
        // The button is read from a field of the game logic and tapped at its screen position.
        Emulator.tap((ScreenElement) Emulator.get(Emulator.logic(), "enterMenuButton"));
        Emulator.waitForState(5);
        assertEquals(10, Emulator.ingameMenuState());
    }

    @Test
    public void c_finishCheatInTheMenuFinishesTheLevel() {
        GameCanvas canvas = GameCanvas.getInstance();
        int[] keys = Config.cheatFinishLevel;
        // The logic state is checked before every key, so each key but the last must leave it at
        // 1. Only after the last key does it become 4, while the canvas state is 5 and no level
        // counts as completed yet.
        for (int i = 0; i < keys.length; i++) {
            assertEquals(1, Emulator.logicState());
            int flag = keys[i];
            Emulator.press(Emulator.keyForCheatFlag(flag));
        }
        assertEquals(4, Emulator.logicState());
        assertEquals(5, Emulator.state());
        assertEquals(0, canvas.getNumberOfCompletedLevels());

        // continue: the finish plays in the level, then the message comes
        Emulator.press(Emulator.FIRE);
        Emulator.waitForState(9);
        assertEquals(4, Emulator.get(canvas, "lastLevelScore"));
        assertEquals(1, canvas.getNumberOfCompletedLevels());
    }
}
