/*
 * With only the dynamic flag set, RIGHT moves to the second item and FIRE requests its link at
 * once, with no question; the menu stays in state 13.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The more games module with MoreGames-Dynamic: select opens the item's link through the host. */
public class MoreGamesDynamicTest {

    @Test
    public void selectOpensTheLink() throws Exception {
        Emulator.useJad("MoreGames-Dynamic: true");
        Emulator.start();
        Emulator.toMainMenu();
        List<String> opened = Emulator.recordPlatformRequests();
        MoreGamesTest.openMoreGames();
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals(Arrays.asList("http://localhost/games/app2"), opened);
        assertEquals(13, Emulator.menuState());
    }
}
