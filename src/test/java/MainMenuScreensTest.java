/*
 * Opens each main menu screen in name order within one started game, checks its content and
 * returns with back. back also moves the cursor to the first item, so each openMenuItem starts
 * from the same place. The last test fills a high score entry and runs the settings resets.
 * Cancelling keeps the completed levels, the confirmed reset clears both progress and that score,
 * and the next reset clears the score again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Help, about, high scores and statistics, Settings with both resets confirmed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuScreensTest {

    @BeforeClass
    public static void toMainMenu() {
        Emulator.start();
        Emulator.toMainMenu();
    }

    private static void back() {
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(0);
        // The loop ends only once currentMenuItem reads 0.
        while ((Integer) Emulator.get(Emulator.menu(), "currentMenuItem") != 0) {
            Emulator.press(Emulator.UP);
        }
    }

    @Test
    public void a_helpScrollsAndShowsItsEightPictures() {
        Emulator.openMenuItem(2, 8);
        PopupTextComponent help = (PopupTextComponent) Emulator.get(Emulator.menu(), "helpWindow");
        // textPositionY starts at 0, becomes negative when DOWN scrolls the text, and returns to 0
        // after UP.
        assertEquals(8, Emulator.get(help, "numImages"));
        assertEquals(0, Emulator.get(help, "textPositionY"));
        Emulator.press(Emulator.DOWN);
        assertTrue((Integer) Emulator.get(help, "textPositionY") < 0);
        Emulator.press(Emulator.UP);
        assertEquals(0, Emulator.get(help, "textPositionY"));
        back();
    }

    @Test
    public void b_aboutShowsTheVersion() {
        Emulator.openMenuItem(3, 9);
        assertEquals("1.0.12", Emulator.label(Emulator.element(3, 21)));
        back();
    }

    @Test
    public void c_highScoresLeadToStatistics() {
        Emulator.openMenuItem(4, 6);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(7);
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(6);
        back();
    }

    @Test
    public void d_resetsInSettingsAskFirst() {
        GameCanvas canvas = GameCanvas.getInstance();
        // One completed level and a filled first score entry give both resets something visible to
        // clear.
        canvas.notifyEnableNextLevel();
        ((String[]) Emulator.get(canvas, "highScoresTab"))[0] = "1 7 ANNA";
        Emulator.openMenuItem(5, 2);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(5);
        // BACK cancels the confirmation, so the completed-level count stays at 1.
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(2);
        assertEquals(1, canvas.getNumberOfCompletedLevels());
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(5);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(2);
        assertEquals(0, canvas.getNumberOfCompletedLevels());
        assertEquals("", ((String[]) Emulator.get(canvas, "highScoresTab"))[0]);

        ((String[]) Emulator.get(canvas, "highScoresTab"))[0] = "1 7 ANNA";
        // The score entry was refilled just above, so this reset also has something to clear.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(4);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(2);
        assertEquals("", ((String[]) Emulator.get(canvas, "highScoresTab"))[0]);
    }
}
