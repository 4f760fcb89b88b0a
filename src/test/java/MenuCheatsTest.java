/*
 * Types two cheat key sequences from Config on the main menu and checks the completed-level count
 * after each: 1 after the unlock-next sequence and 60 after the unlock-all sequence.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The key sequences of Config unlock the next level or all levels from the main menu. */
public class MenuCheatsTest {

    private static void enter(int[] flags) {
        // Each flag is turned into its key before pressing.
        for (int flag : flags) {
            Emulator.press(Emulator.keyForCheatFlag(flag));
        }
    }

    @Test
    public void cheatSequencesUnlockLevels() {
        GameCanvas canvas = Emulator.start();
        Emulator.toMainMenu();
        enter(Config.cheatUnlockNextLevel);
        assertEquals(1, canvas.getNumberOfCompletedLevels());
        Emulator.press(Emulator.DOWN);
        enter(Config.cheatUnlockAllLevels);
        assertEquals(60, canvas.getNumberOfCompletedLevels());
    }
}
