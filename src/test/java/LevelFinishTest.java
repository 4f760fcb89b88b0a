/*
 * Plays level 1 twice and level 60 once in one session, in name order, and checks what follows
 * each finish. a_ ends in the name entry, b_ works it with the keys, c_ finishes with extra moves,
 * and d_ unlocks every level and finishes the last. The helpers read the finish message from the
 * in-game menu's text chunk, and read the five-letter name buffer, its cursor and the warning at
 * screen 5, slot 18 from GameMenu fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Finishing a level, the message with the moves or the new record, the name entry for a
 * record, level selection without one, and the outro after level 60.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelFinishTest {

    @BeforeClass
    public static void toMainMenu() {
        Emulator.start();
        Emulator.toMainMenu();
    }

    /** The text of the level-finished message chunk the in-game menu shows. */
    private static String finishMessage() {
        return Emulator.textChunk((Integer) Emulator.get(Emulator.get(GameCanvas.getInstance(), "ingameMenu"), "textChunkIdLevelFinishMessage"));
    }

    private static char[] name() {
        return (char[]) Emulator.get(Emulator.menu(), "hiScoreName");
    }

    private static int cursor() {
        return (Integer) Emulator.get(Emulator.menu(), "hiScoreNameIndex");
    }

    private static boolean warningVisible() {
        return (Boolean) Emulator.get(Emulator.element(5, 18), "visible");
    }

    @Test
    public void a_firstFinishShowsTheRecordAndAsksForAName() {
        Emulator.startLevel(1);
        Emulator.play(Emulator.solution(1));
        // Right after the last move the logic is in the finish state 4 while the canvas stays in
        // 3; canvas state 9 follows.
        assertEquals(4, Emulator.logicState());
        assertEquals(3, Emulator.state());
        Emulator.waitForState(9);
        // The solution takes 7 moves, so the score is 7, and text 23, the record message, gets 7
        // for %0U.
        assertEquals(7, Emulator.get(GameCanvas.getInstance(), "lastLevelScore"));
        assertEquals(GameCanvas.getInstance().getText(23).replace("%0U", "7"), finishMessage());
        Emulator.press(Emulator.FIRE);
        // FIRE on the message opens the name entry, menu state 12, with every letter blank.
        Emulator.waitForMenuState(12);
        assertEquals("_____", new String(name()));
        assertFalse(warningVisible());
    }

    @Test
    public void b_nameEntryLettersCursorClearAndWarning() {
        // UP steps from _ to A to B; DOWN steps back, and _ sits between Z and A: B, A, _, Z, then
        // UP returns to _.
        Emulator.press(Emulator.UP);
        assertEquals('A', name()[0]);
        // Slots 21 and 22 of screen 5 show letters 0 and 1.
        assertEquals("A", Emulator.label(Emulator.element(5, 21)));
        Emulator.press(Emulator.UP);
        assertEquals('B', name()[0]);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals('_', name()[0]);
        Emulator.press(Emulator.DOWN);
        assertEquals('Z', name()[0]);
        Emulator.press(Emulator.UP);
        assertEquals('_', name()[0]);

        // right moves only past a non-empty letter
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, cursor());
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, cursor());
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        assertEquals("AB___", new String(name()));
        assertEquals("B", Emulator.label(Emulator.element(5, 22)));
        Emulator.press(Emulator.LEFT);
        assertEquals(0, cursor());
        Emulator.press(Emulator.LEFT);
        assertEquals(0, cursor());
        // a letter before a non-empty one cannot become blank: A goes to Z
        Emulator.press(Emulator.DOWN);
        assertEquals("ZB___", new String(name()));

        // BACK clears the whole name and returns the cursor to 0.
        Emulator.press(Emulator.BACK);
        assertEquals("_____", new String(name()));
        assertEquals(0, cursor());
        assertEquals("_", Emulator.label(Emulator.element(5, 22)));

        // FIRE with an empty name shows the warning and stays in state 12; the next letter key
        // hides it.
        Emulator.press(Emulator.FIRE);
        assertTrue(warningVisible());
        assertEquals(12, Emulator.menuState());
        Emulator.press(Emulator.UP);
        assertFalse(warningVisible());

        // Letter 0 is already A from the UP above. RIGHT and two UPs add B, and FIRE stores AB and
        // opens the level selection.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(1);
        GameCanvas canvas = GameCanvas.getInstance();
        // A high-score row reads level, moves, name.
        assertEquals("1 7 AB", ((String[]) Emulator.get(canvas, "highScoresTab"))[0]);
        assertEquals("AB", canvas.getPlayerName());
        assertEquals(1, canvas.getNumberOfCompletedLevels());
    }

    @Test
    public void c_moreMovesGiveNoRecordAndLeadToLevelSelection() {
        Emulator.startLevel(1);
        // Two extra moves, right and then back left, give 9 moves and text 22, the message without
        // a record.
        Emulator.play("RL" + Emulator.solution(1));
        Emulator.waitForState(9);
        assertEquals(GameCanvas.getInstance().getText(22).replace("%0U", "9"), finishMessage());
        // a tap on the end of the left soft key, beyond the level's swap button
        ScreenElement select = ((ScreenElement[][]) Emulator.get(Emulator.get(GameCanvas.getInstance(), "ingameMenu"), "screens"))[17][2];
        // Taps 2 pixels inside the right edge of the left soft key.
        Emulator.tap(select.getRight() - 2, (select.getTop() + select.getBottom()) / 2);
        Emulator.waitForState(2);
        assertEquals(1, Emulator.menuState());
        GameCanvas canvas = GameCanvas.getInstance();
        assertEquals("1 7 AB", ((String[]) Emulator.get(canvas, "highScoresTab"))[0]);
        assertEquals(1, canvas.getNumberOfCompletedLevels());
        // 16 is 7 from the first finish plus 9 from this one; the record and the completed-level
        // count stay as they were.
        assertEquals(16, Emulator.get(canvas, "sumOfMovesOnAllLevels"));
    }

    @Test
    public void d_level60EndsWithTheScrollingOutro() {
        // Unlocks every level so that startLevel can reach 60.
        GameCanvas.getInstance().notifyEnableAllLevels();
        Emulator.startLevel(60);
        Emulator.play(Emulator.solution(60));
        Emulator.waitForState(9);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(12);
        // the stored name is offered again
        assertEquals("AB___", new String(name()));
        Emulator.press(Emulator.FIRE);
        Emulator.waitForMenuState(23);
        // Level 60's row is the sixtieth, index 59.
        assertTrue(((String[]) Emulator.get(GameCanvas.getInstance(), "highScoresTab"))[59].startsWith("60 "));
        int y0 = (Integer) Emulator.get(Emulator.menu(), "outroMessagePositionY");
        // The outro text starts below the 480-pixel screen, and each 10 ticks leave it higher.
        assertTrue(y0 > 480);
        Emulator.ticks(10);
        int y1 = (Integer) Emulator.get(Emulator.menu(), "outroMessagePositionY");
        assertTrue(y0 + " then " + y1, y1 < y0);
        Emulator.ticks(10);
        assertTrue((Integer) Emulator.get(Emulator.menu(), "outroMessagePositionY") < y1);
    }
}
