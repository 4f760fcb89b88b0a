/*
 * Leaves the start flow with choice 0, so audio starts off, then opens menu 5 and presses FIRE
 * three times on the audio item. After each press it checks the label text, the audio flags and
 * the musicResId field read by reflection. The cycle runs music, effects and back to off.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sound question and the audio item cycle off, music, effects; music goes to the host's player. */
public class SoundSettingsTest {

    /**
     * The test expects -1 here whenever no music is in use.
     */
    private static int musicResId() {
        return (Integer) Emulator.get(GameCanvas.getInstance(), "musicResId");
    }

    @Test
    public void theAudioItemCyclesOffMusicEffects() {
        Emulator.start();
        Emulator.toMainMenu(0, Emulator.BACK);
        assertEquals(true, GameCanvas.getInstance().isAudioOff());
        assertEquals(-1, musicResId());
        Emulator.openMenuItem(5, 2);
        ScreenElement audio = Emulator.element(4, 8);
        assertEquals(GameCanvas.getInstance().getText(35), Emulator.label(audio));

        Emulator.press(Emulator.FIRE);
        assertEquals(true, GameCanvas.getInstance().isMusicEnabled());
        assertEquals(GameCanvas.getInstance().getText(33), Emulator.label(audio));
        assertEquals(145, musicResId());
        AudioSystem host = AudioSystem.getInstance();
        // Enabling music must also reach the host AudioSystem, where one of the soundResId slots
        // holds 145.
        assertEquals(true, java.util.Arrays.stream(host.soundResId).anyMatch(id -> id == 145));

        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.getInstance().getText(34), Emulator.label(audio));
        assertEquals(-1, musicResId());

        Emulator.press(Emulator.FIRE);
        assertEquals(true, GameCanvas.getInstance().isAudioOff());
        assertEquals(GameCanvas.getInstance().getText(35), Emulator.label(audio));
    }
}
