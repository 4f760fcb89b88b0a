/*
 * Follows GameCanvas.musicResId, which is 145 on the main menu and -1 with no music, across
 * hideNotify and showNotify and then pauseApp and startApp. Each restart of the music is polled
 * for up to 2 s instead of being asserted at once.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** hideNotify stops the music; showNotify and a resumed startApp start it again. */
public class HideShowTest {

    private static int musicResId() {
        return (Integer) Emulator.get(GameCanvas.getInstance(), "musicResId");
    }

    @Test
    public void hidingStopsTheMusicAndShowingStartsItAgain() {
        GameCanvas canvas = Emulator.start();
        Emulator.toMainMenu();
        assertEquals(145, musicResId());
        canvas.hideNotify();
        assertEquals(-1, musicResId());
        canvas.showNotify();
        Emulator.waitUntil(() -> musicResId() == 145, 2000);

        Game.getInstance().pauseApp();
        assertEquals(-1, musicResId());
        Game.getInstance().startApp();
        Emulator.waitUntil(() -> musicResId() == 145, 2000);
    }
}
