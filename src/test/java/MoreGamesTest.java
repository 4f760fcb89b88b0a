/*
 * Checks the static more-games screen and holds the helpers openMoreGames and itemText, which the
 * other two more-games tests also use. openMoreGames asserts that element (0, 14) shows text 41
 * before tapping it twice. The item cursor wraps in both directions, and selecting an item shows a
 * text chunk ending with that item's link.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The static more games module of the JAD: items of the active language, wrapping, the link shown. */
public class MoreGamesTest {

    static void openMoreGames() {
        ScreenElement item = Emulator.element(0, 14);
        assertEquals(GameCanvas.getInstance().getText(41), Emulator.label(item));
        Emulator.tap(item);
        Emulator.tap(item);
        Emulator.waitForMenuState(13);
    }

    static String itemText() {
        return String.join(" ", (String[]) Emulator.get(Emulator.element(10, 18), "textLines"));
    }

    @Test
    public void itemsWrapAndSelectShowsTheLink() {
        Emulator.start();
        // Language 1 is chosen on the way to the main menu, and the first item's text check below
        // depends on it.
        Emulator.toMainMenu(1, Emulator.FIRE);
        openMoreGames();
        assertTrue(itemText(), itemText().startsWith("Rätsel-Paket"));
        // Worked trace: LEFT from item 0 wraps to 3, and two RIGHT presses then go 3 → 0 → 1.
        Emulator.press(Emulator.LEFT);
        assertEquals(3, Emulator.get(Emulator.menu(), "gmgCurrentItem"));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, Emulator.get(Emulator.menu(), "gmgCurrentItem"));

        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(21);
        // The text shown is looked up by the chunk id the menu stores, and it must end with item
        // 1's link.
        String shown = Emulator.textChunk((Integer) Emulator.get(Emulator.menu(), "gmgUrlTextChunkId"));
        assertTrue(shown, shown.endsWith("http://localhost/games/app2"));
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(13);
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(0);
    }
}
