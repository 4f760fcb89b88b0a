/*
 * Checks the level selection and the load of a level from it. Two levels are unlocked, so the
 * selection opens on level 3. UP moves from 3 to 1 and DOWN from 1 back to 3, so the cursor wraps
 * over only the unlocked levels. Selecting level 2 loads it, and every canvas/logic state pair
 * passed on the way is recorded until the level is idle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Only unlocked levels can be chosen, up and down wrap, and select loads the level. */
public class LevelSelectionTest {

    private static int selected() {
        return (Integer) Emulator.get(Emulator.menu(), "currentLevelNumber");
    }

    @Test
    public void onlyUnlockedLevelsWrapAndSelectLoadsTheLevel() {
        GameCanvas canvas = Emulator.start();
        Emulator.toMainMenu();
        canvas.notifyEnableNextLevel();
        canvas.notifyEnableNextLevel();
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(1);
        assertEquals(3, selected());
        Emulator.press(Emulator.UP);
        assertEquals(1, selected());
        Emulator.press(Emulator.DOWN);
        assertEquals(3, selected());
        Emulator.press(Emulator.DOWN);
        assertEquals(2, selected());

        List<String> seen = new ArrayList<>();
        Emulator.press(Emulator.FIRE);
        // Advancing one tick at a time catches short-lived state pairs. The 30-second cap ends the
        // loop if the level never idles, and the assertions then print the pairs seen.
        long end = System.currentTimeMillis() + 30000;
        while (!Emulator.levelIdle() && System.currentTimeMillis() < end) {
            String now = Emulator.state() + "/" + Emulator.logicState();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
                seen.add(now);
            }
            Emulator.ticks(1);
        }
        assertTrue(seen.toString(), seen.contains("4/-2"));
        assertTrue(seen.toString(), seen.indexOf("3/11") >= 0);
        assertEquals(2, canvas.getCurrentLevelNumber());
        Block master = Emulator.block(0);
        assertTrue(master.isEnabled() && master.isStanding() && !master.isSpawning());
        // Every start tile in the array is compared with the master, so the master must stand on
        // each one.
        for (GameObject object : (GameObject[]) Emulator.get(Emulator.logic(), "gameObjects")) {
            if (object instanceof Tile && ((Tile) object).isStartTile()) {
                assertEquals(object.getPositionX(), master.getPositionX());
                assertEquals(object.getPositionY(), master.getPositionY());
            }
        }
    }
}
