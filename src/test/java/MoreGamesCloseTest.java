/*
 * With both more-games JAD flags set, selecting an item first asks a question and opens nothing.
 * BACK returns to the item list and still opens nothing. Confirming the question requests the
 * item's link through the recorded platform requests and stops the canvas. The question must be
 * painted inside its bounds, so every pixel row above its top reads 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The more games module with MoreGames-Dynamic and MoreGames-CloseAppAfterOpeningBrowser: ask, open, exit. */
public class MoreGamesCloseTest {

    @Test
    public void selectAsksThenOpensTheLinkAndExits() throws Exception {
        Emulator.useJad("MoreGames-Dynamic: true", "MoreGames-CloseAppAfterOpeningBrowser: true");
        GameCanvas canvas = Emulator.start();
        Emulator.toMainMenu();
        List<String> opened = Emulator.recordPlatformRequests();
        MoreGamesTest.openMoreGames();
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(22);
        // the question is painted within its bounds, which centre it on the screen
        ScreenElement question = Emulator.element(20, 18);
        // Every row above the question's top is scanned across the 320-pixel screen width.
        Image screen = Emulator.screenshot();
        for (int y = 0; y < question.getTop(); y++) {
            for (int x = 0; x < 320; x++) {
                assertEquals("pixel " + x + "," + y, 0, Emulator.pixel(screen, x, y));
            }
        }
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(13);
        assertTrue(opened.isEmpty());
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(22);
        Emulator.press(Emulator.FIRE);
        // The second FIRE confirms. The link is requested and the canvas stops running, which the
        // wait polls for up to 5 seconds.
        Emulator.waitUntil(() -> !canvas.isRunning(), 5000);
        assertEquals(Arrays.asList("http://localhost/games/app1"), opened);
    }
}
