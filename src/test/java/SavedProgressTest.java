/*
 * Builds progress in one run, restarts the emulator and checks that the new run reads it back. The
 * first run leaves the start flow with choice 2 and BACK, then solves level 1. It goes through
 * menu states 12 and 1 back to the main menu and presses FIRE twice on an item in menu 5. After
 * the restart the name, audio mode, language, high-score line, move total and completed count must
 * match, and the language choice must be skipped.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Name, audio mode, language, high scores, moves and completed levels survive a restart. */
public class SavedProgressTest {

    @Test
    public void progressSurvivesARestartAndSkipsTheLanguageChoice() {
        Emulator.start();
        Emulator.toMainMenu(2, Emulator.BACK);
        Emulator.startLevel(1);
        Emulator.play(Emulator.solution(1));
        Emulator.waitForState(9);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(12);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(1);
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(0);
        Emulator.openMenuItem(5, 2);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.BACK);
        Emulator.waitForMenuState(0);
        // The solution string holds one character per move, so its length is the count that the
        // high-score line and move total must show.
        int moves = Emulator.solution(1).length();

        GameCanvas canvas = Emulator.restart();
        Emulator.waitUntil(() -> Emulator.state() == 2, 20000);
        assertEquals(false, Emulator.get(canvas, "needsToChooseLanguage"));
        assertEquals(2, Emulator.get(canvas, "audioSettingsState"));
        assertEquals(2, canvas.getActiveLanguage());
        assertEquals("A", canvas.getPlayerName());
        // The high-score line is the level, the moves and the player name, joined by single
        // spaces.
        assertEquals("1 " + moves + " A", ((String[]) Emulator.get(canvas, "highScoresTab"))[0]);
        assertEquals(moves, Emulator.get(canvas, "sumOfMovesOnAllLevels"));
        assertEquals(1, canvas.getNumberOfCompletedLevels());
        Emulator.toMainMenu();
        assertEquals(GameCanvas.getInstance().getText(0), Emulator.label(Emulator.element(0, 8)));
    }
}
