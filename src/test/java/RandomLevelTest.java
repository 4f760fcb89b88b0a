/*
 * Enters a random game from the main menu, solves whatever level was drawn and returns to menu
 * state 0. The completed-level count, the move total and that level's high-score entry must all
 * stay untouched.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A random level is any of 1 to 60, and finishing it keeps no record or statistics. */
public class RandomLevelTest {

    @Test
    public void aRandomLevelKeepsNoRecordOrStatistics() {
        GameCanvas canvas = Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil(Emulator::levelIdle, 30000);
        // The drawn level can only be read once the level is idle, so it is taken after the wait
        // above.
        int level = canvas.getCurrentLevelNumber();
        assertTrue(level >= 1 && level <= 60);
        assertEquals(true, Emulator.get(canvas, "isRandomGame"));

        Emulator.play(Emulator.solution(level));
        Emulator.waitForState(9);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(0);
        assertEquals(0, canvas.getNumberOfCompletedLevels());
        assertEquals(0, Emulator.get(canvas, "sumOfMovesOnAllLevels"));
        // highScoresTab is indexed from zero, so level n is read at n - 1.
        assertEquals("", ((String[]) Emulator.get(canvas, "highScoresTab"))[level - 1]);
    }
}
