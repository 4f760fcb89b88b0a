/*
 * Plays each level in a range with its recorded solution. A level counts as finished when the
 * canvas reaches state 9; the others are collected and returned. After a finish the result is
 * confirmed, UP is pressed first when the player name is empty, and the level's high score entry
 * is checked. An unfinished level is left through the in-game menu so the loop can start the next
 * one.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

/** Test helper: plays levels with their recorded solutions through the real game. */
final class LevelSolutions {

    private LevelSolutions() {
    }

    /** Plays levels from..to in turn; returns those that were not finished by their solution. */
    static List<Integer> play(int from, int to) {
        GameCanvas canvas = Emulator.start();
        Emulator.toMainMenu();
        canvas.notifyEnableAllLevels();
        List<Integer> unfinished = new ArrayList<>();
        for (int level = from; level <= to; level++) {
            Emulator.startLevel(level);
            Emulator.play(Emulator.solution(level));
            try {
                Emulator.waitForState(9);
            } catch (AssertionError e) {
                unfinished.add(level);
                Emulator.press(Emulator.BACK);
                Emulator.waitForState(5);
                Emulator.press(Emulator.BACK);
                Emulator.press(Emulator.FIRE);
                Emulator.waitForMenuState(0);
                continue;
            }
            Emulator.press(Emulator.FIRE);
            Emulator.waitUntil(() -> Emulator.state() == 2 && Emulator.menuState() == 12, 30000);
            if (canvas.getPlayerName().isEmpty()) {
                Emulator.press(Emulator.UP);
            }
            Emulator.press(Emulator.FIRE);
            Emulator.waitUntil(() -> Emulator.menuState() == 1 || Emulator.menuState() == 23, 10000);
            // Fire presses are not counted as moves. For example, solution "RRFDD" on level 3
            // gives 4 moves, so the entry must read "3 4 A".
            int moves = Emulator.solution(level).replace("F", "").length();
            assertEquals(level + " " + moves + " A", ((String[]) Emulator.get(canvas, "highScoresTab"))[level - 1]);
        }
        return unfinished;
    }
}
