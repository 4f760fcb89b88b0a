/*
 * Follows a first start from language choice to main menu. In menu state 18 the first language is
 * English and FIRE picks it. State 15 is checked by a screenshot, and state 16 asks about sound.
 * After FIRE the flow reaches main menu state 0 with Play as its first item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The first start leads through the language choice, intro and sound question to the main menu. */
public class StartTest {

    @Test
    public void firstStartShowsLanguageChoiceIntroSoundQuestionAndMainMenu() {
        Emulator.start();
        Emulator.waitForMenuState(18);
        assertEquals("English", Emulator.label(Emulator.element(14, 8)));
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(15);
        Image logo = Emulator.screenshot();
        assertNotEquals(0xffffff, Emulator.pixel(logo, 160, 240));
        Emulator.waitForMenuState(16);
        assertEquals("Enable sound?", Emulator.label(Emulator.element(12, 18)));
        Emulator.press(Emulator.FIRE);
        // Either state ends this wait, so the test does not depend on state 17 being seen before
        // the main menu.
        Emulator.waitUntil(() -> Emulator.menuState() == 17 || Emulator.menuState() == 0, 10000);
        Emulator.waitForMenuState(0);
        assertEquals("Play", Emulator.label(Emulator.element(0, 8)));
        Image menu = Emulator.screenshot();
        assertNotEquals(Emulator.pixel(menu, 5, 240), Emulator.pixel(menu, 160, 30));
    }
}
