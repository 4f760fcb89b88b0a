/*
 * Taps screen elements in the main menu and the level menu, and checks the selected item and level
 * number read from the menu by reflection.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Taps on menu items, soft keys and arrows. */
public class TouchMenuTest {

    @Test
    public void tapsSelectItemsUseSoftKeysAndArrows() {
        GameCanvas canvas = Emulator.start();
        Emulator.toMainMenu();
        // The first tap on this element only selects item 2, and a second tap on it opens menu
        // state 8.
        Emulator.tap(Emulator.element(0, 10));
        assertEquals(2, Emulator.get(Emulator.menu(), "currentMenuItem"));
        Emulator.tap(Emulator.element(0, 10));
        Emulator.waitForMenuState(8);
        Emulator.tap(Emulator.element(2, 3));
        Emulator.waitForMenuState(0);

        // Unlocking the next level lets the level menu open at level 2, so elements 4 and 5 can
        // step it down and back up.
        canvas.notifyEnableNextLevel();
        Emulator.tap(Emulator.element(0, 8));
        Emulator.tap(Emulator.element(0, 8));
        Emulator.waitForMenuState(1);
        assertEquals(2, Emulator.get(Emulator.menu(), "currentLevelNumber"));
        Emulator.tap(Emulator.element(1, 4));
        assertEquals(1, Emulator.get(Emulator.menu(), "currentLevelNumber"));
        Emulator.tap(Emulator.element(1, 5));
        assertEquals(2, Emulator.get(Emulator.menu(), "currentLevelNumber"));
        Emulator.tap(Emulator.element(1, 3));
        Emulator.waitForMenuState(0);
    }
}
