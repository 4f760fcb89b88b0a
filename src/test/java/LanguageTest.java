/*
 * Chooses German, list index 1, at the first start, then switches to French through Settings, and
 * checks that the texts and the main menu's first item follow. firstText reads the first line of a
 * language's text resource without its first two characters, for comparison with getText(0) and
 * the main-menu label.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

/** The language chosen at the first start and in Settings > Language sets every text. */
public class LanguageTest {

    private static String firstText(String language) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(LanguageTest.class.getResourceAsStream("/texts_" + language + ".txt"), "UTF-8"));
        return reader.readLine().substring(2);
    }

    @Test
    public void languageAtFirstStartThenFromSettingsRebuildsTheScreens() throws Exception {
        Emulator.start();
        // Index 1 is chosen only if the game shows the language question (menu state 18).
        Emulator.toMainMenu(1, Emulator.FIRE);
        assertEquals(1, GameCanvas.getInstance().getActiveLanguage());
        assertEquals(firstText("de"), Emulator.label(Emulator.element(0, 8)));

        // Main-menu item 5 leads to menu state 2; UP then FIRE there opens the language list,
        // state 19.
        Emulator.openMenuItem(5, 2);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(19);
        // Two DOWNs from German's entry select index 3, the French one.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(5, Emulator.get(Emulator.element(15, 21), "imageResId"));
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(2);
        assertEquals(3, GameCanvas.getInstance().getActiveLanguage());
        assertEquals(firstText("fr"), GameCanvas.getInstance().getText(0));
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(0);
        assertEquals(firstText("fr"), Emulator.label(Emulator.element(0, 8)));
    }
}
