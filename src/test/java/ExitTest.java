/*
 * Checks that BACK on the main menu opens the exit confirmation, that a second BACK returns to the
 * menu with the game still running, and that BACK then FIRE stops the game. Opening the record
 * store with false throws if the progress store was never written.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Back on the main menu asks first, then ends the game and saves the progress. */
public class ExitTest {

    @Test
    public void backOnTheMainMenuAsksThenExits() throws Exception {
        GameCanvas canvas = Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(3);
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(0);
        assertEquals(true, canvas.isRunning());

        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(3);
        Emulator.press(Emulator.FIRE);
        Emulator.waitUntil(() -> !canvas.isRunning(), 5000);
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("qbloxGameParams", false);
        assertEquals(1, store.getNumRecords());
    }
}
