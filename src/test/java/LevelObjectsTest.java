/*
 * Plays each level-object feature on the level that introduces it, with real keys and taps,
 * asserting block positions, object flags and the GameLogic state sequence of each move. Every key
 * goes through move, which clears the shared states and visited lists and passes record to
 * Emulator.move as a per-poll callback. record appends changes of state and of the switch camera's
 * target, then runs probe, which a test may replace to latch transient conditions. The class setup
 * unlocks every level, and leaveLevel returns to the level selection after each test so the next
 * can call startLevel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The level objects, each on the level that introduces it, driven by keys and taps as a
 * player would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelObjectsTest {

    /** GameLogic states seen during the last move, in order, without repeats. */
    private static final List<Integer> states = new ArrayList<>();
    /** Uids of the objects the switch camera visited (GameLogic state 15) during the last move. */
    private static final List<Integer> visited = new ArrayList<>();
    /** Extra check run on every poll of a move. */
    private static Runnable probe = () -> {
    };

    @BeforeClass
    public static void startGame() {
        Emulator.start();
        Emulator.toMainMenu();
        // Unlocking every level lets each test start its own level without finishing the ones
        // before it.
        GameCanvas.getInstance().notifyEnableAllLevels();
    }

    /** Leaves the level through the in-game menu (back, back, confirm); the level selection loads. */
    @After
    public void leaveLevel() {
        // probe is reset before the state check, so a test's check never runs during a later
        // test's moves, even when no level is open.
        probe = () -> {
        };
        // Only canvas state 3 is handled; in any other state the method returns and leaves the
        // screen as it is.
        if (Emulator.state() != 3) {
            return;
        }
        // The long wait lets a move that is still animating end before the menu keys arrive.
        Emulator.waitUntil(Emulator::levelIdle, 20000);
        Emulator.press(Emulator.BACK);
        Emulator.waitForState(5);
        Emulator.press(Emulator.BACK);
        Emulator.waitUntil(() -> Emulator.ingameMenuState() == 11, 5000);
        Emulator.press(Emulator.FIRE);
        // Either menu state 0 or 1 counts as having reached the level selection.
        Emulator.waitUntil(() -> Emulator.state() == 2 && (Emulator.menuState() == 1 || Emulator.menuState() == 0), 30000);
    }

    // ---------------------------------------------------------------- the rules

    /** Level 2: lying over a collapsible tile is safe; standing on one breaks it, the master falls and the level restarts. */
    @Test
    public void test02CollapsibleTileBreaksUnderAStandingBlock() {
        Emulator.startLevel(2);
        Tile collapsible = tile(1, 4, 0);
        assertEquals(3, collapsible.getType());

        // Rolling down from the start lays the block vertically over (1,2) and the collapsible
        // tile at (1,3). The tile stays enabled and the logic never leaves state 1, so lying on it
        // is harmless.
        move('D');
        assertEquals(3, tile(1, 3, 0).getType());
        assertTrue(tile(1, 3, 0).isEnabled());
        assertBlock(0, 1, 2, 0, 'V');
        assertEquals(Arrays.asList(1), states);

        // The fall and the broken tile exist only during the move, because the restart restores
        // both. The probe therefore latches them into the array on every poll.
        boolean[] seen = new boolean[2];
        probe = () -> {
            seen[0] |= Emulator.block(0).isFalling();
            seen[1] |= !collapsible.isEnabled();
        };
        move('D');
        assertTrue("the master falls", seen[0]);
        assertTrue("the collapsible tile breaks", seen[1]);
        assertEquals("fall (7), restart (8), play (1)", Arrays.asList(1, 7, 8, 1), states);
        // After the restart the master stands on the start cell (1,1), and the move count is back
        // to 0.
        assertBlock(0, 1, 1, 0, 'S');
        assertEquals(0, Emulator.moves());
        assertTrue("the restart restores the tile", collapsible.isEnabled());
    }

    /**
     * Level 3: lying on the subtype 0 switch does nothing; standing on it opens the two bridge
     * tiles, the camera visits them (last uid first) and comes back, and the block crosses.
     */
    @Test
    public void test03StandingSwitchOpensTheBridge() {
        Emulator.startLevel(3);
        // byUid skips blocks and laser rays, so uids 2 and 3 can only resolve to other objects,
        // here the two bridge tiles.
        Tile bridge1 = (Tile) byUid(2), bridge2 = (Tile) byUid(3);
        assertFalse(bridge1.isEnabled() || bridge2.isEnabled());

        // After these seven moves the block lies over the switch. states is still [1], so nothing
        // was triggered.
        play("RDLURDR");
        assertBlock(0, 3, 2, 0, 'H'); // over (3,2) and the switch at (4,2)
        assertEquals(Arrays.asList(1), states);
        assertFalse(bridge1.isEnabled() || bridge2.isEnabled());

        // Six more moves stand the block on the switch. The logic passes through 15 and 13 before
        // returning to 1, and the camera visits uid 3 before uid 2.
        play("LULDRR");
        assertBlock(0, 4, 2, 0, 'S');
        assertEquals(Arrays.asList(1, 15, 13, 1), states);
        assertEquals(Arrays.asList(3, 2), visited);
        assertTrue(bridge1.isEnabled() && bridge2.isEnabled());

        play("RR");
        assertBlock(0, 7, 2, 0, 'S'); // standing on the first bridge tile
        play("R");
        assertBlock(0, 8, 2, 0, 'H');
        // 16 = 7 + 6 + 2 + 1, the keys played in this test.
        assertEquals(16, Emulator.moves());
    }

    /** Level 4: a block lying over a subtype 1 switch opens the bridge. */
    @Test
    public void test04LyingBlockPressesASubtype1Switch() {
        Emulator.startLevel(4);
        assertEquals(5, tile(5, 3, 0).getType());
        Tile bridge = tile(7, 1, 0);
        assertFalse(bridge.isEnabled());
        // The final R ends vertical over (5,2) and the type 5 tile at (5,3). That single move
        // makes the camera visit four objects.
        play("RRD");
        move('R');
        assertBlock(0, 5, 2, 0, 'V'); // over (5,2) and the switch at (5,3)
        assertEquals(4, visited.size());
        assertTrue(bridge.isEnabled());
    }

    /**
     * Level 5: while the laser is lit, a move of the master into a ray is refused; standing on the
     * switch turns the laser and its rays off, and the same move is then made.
     */
    @Test
    public void test05LaserRayStopsTheMasterUntilSwitchedOff() {
        Emulator.startLevel(5);
        Laser laser = (Laser) byUid(2);
        assertTrue(laser.isEnabled());
        // numLaserRays bounds the live entries of laserRays; ray and the loop below read only
        // those entries.
        assertEquals(4, laser.numLaserRays);

        play("RDLULDRURRDR");
        assertBlock(0, 6, 2, 0, 'S');
        LaserRay ray = ray(laser, 7, 2);
        assertTrue(ray.isEnabled());
        // The tile at (7,2) holds the ray as its object, which is the cell the next roll would
        // enter.
        assertTrue(tile(7, 2, 0).getObjectOnTile() == ray);

        // The refused roll leaves the block standing in place, and the count stays at 12, the
        // length of the sequence above.
        move('R');
        assertBlock(0, 6, 2, 0, 'S');
        assertEquals(12, Emulator.moves());

        play("LL");
        assertBlock(0, 3, 2, 0, 'S'); // on the switch
        assertEquals(Arrays.asList(2), visited);
        assertFalse(laser.isEnabled());
        for (int i = 0; i < laser.numLaserRays; i++) {
            assertFalse(laser.laserRays[i].isEnabled());
        }

        // 17 = 12 + 2 + 3: the refused R added no move.
        play("RRR");
        assertBlock(0, 7, 2, 0, 'H'); // over the ray cells (7,2) and (8,2)
        assertEquals(17, Emulator.moves());
    }

    /** Level 6: a block standing on the teleport reappears standing on its target cell. */
    @Test
    public void test06TeleportMovesAStandingBlock() {
        Emulator.startLevel(6);
        play("RD");
        move('R');
        // A single teleported block shows one pass through state 2, whereas test09 expects 14 when
        // two blocks are teleported by one move.
        assertEquals("single teleport state", Arrays.asList(1, 2, 1), states);
        assertBlock(0, 9, 1, 0, 'S');
        // Three moves: R, D and the R that lands on the teleport; the teleport adds none.
        assertEquals(3, Emulator.moves());
    }

    /**
     * Level 7: the ghost spawner spawns the ghost and gives it control; the ghost presses the
     * switch while the master stays; fire and the on-screen swap button hand control over.
     */
    @Test
    public void test07GhostTakesControlAndHandsItBack() {
        Emulator.startLevel(7);
        // Index 2 is the ghost, which is disabled until the spawner runs.
        assertFalse(Emulator.block(2).isEnabled());
        play("RR");
        // states covers only the last key, so state 9 must occur during the second R.
        assertTrue(states.contains(9));
        assertBlock(2, 8, 2, 0, 'S');
        assertEquals(2, currentBlock());
        assertTrue(visible("switchToMasterBlockButton"));

        play("RDR");
        assertBlock(2, 11, 3, 0, 'S'); // the ghost on the switch
        assertBlock(0, 4, 1, 0, 'S');
        // The camera visits uids 6, 5, 4, 3 in that order, and all four objects end up enabled.
        assertEquals(Arrays.asList(6, 5, 4, 3), visited);
        for (int uid = 3; uid <= 6; uid++) {
            assertTrue(byUid(uid).isEnabled());
        }

        // 'F' goes through Emulator.move like the roll letters. Here it gives control back to
        // block 0 and shows the opposite swap button.
        move('F');
        assertEquals(0, currentBlock());
        assertTrue(visible("switchToGhostBlockButton"));

        // Each tap hands control over and must hide the tapped button, which swapByTap asserts.
        swapByTap("switchToGhostBlockButton", 2);
        swapByTap("switchToMasterBlockButton", 0);

        // Only the master rolls, from (4,1) to lying at (2,1); the ghost stays on the switch.
        move('L');
        assertBlock(0, 2, 1, 0, 'H');
        assertBlock(2, 11, 3, 0, 'S');
    }

    /** Level 8: the mirror spawns and then repeats the active block's moves, pressing a switch. */
    @Test
    public void test08MirrorRepeatsTheMoves() {
        Emulator.startLevel(8);
        // states covers only the last key, so state 10 must occur during the final R of this
        // sequence.
        play("RDLULDRUR");
        assertTrue(states.contains(10));
        assertBlock(0, 3, 1, 0, 'S');
        assertBlock(1, 1, 6, 0, 'S');
        assertEquals(0, currentBlock());

        // Both blocks make the same step: master x 3→4 and mirror x 1→2, both now lying
        // horizontally.
        move('R');
        assertBlock(0, 4, 1, 0, 'H');
        assertBlock(1, 2, 6, 0, 'H');

        move('R');
        assertBlock(0, 6, 1, 0, 'S');
        assertBlock(1, 4, 6, 0, 'S'); // the mirror on the switch
        // Standing the mirror on the switch makes the camera visit six objects, uids 2 to 7, all
        // enabled afterwards.
        assertEquals(6, visited.size());
        for (int uid = 2; uid <= 7; uid++) {
            assertTrue(byUid(uid).isEnabled());
        }
    }

    /** Level 9: one move puts master and mirror on two teleports; both are teleported in turn. */
    @Test
    public void test09OneMoveTeleportsMasterAndMirror() {
        Emulator.startLevel(9);
        play("RRR");
        assertBlock(0, 5, 1, 0, 'H');
        assertBlock(1, 2, 6, 0, 'H');
        move('R');
        // One pass through state 14 covers both teleports, unlike the state 2 pass of test06.
        assertEquals("several teleports state", Arrays.asList(1, 14, 1), states);
        assertBlock(0, 10, 1, 0, 'S');
        assertBlock(1, 1, 9, 0, 'S');
    }

    /** Level 10: the teleport takes the master to layer 1, where it rolls on. */
    @Test
    public void test10TeleportToTheSecondLayer() {
        Emulator.startLevel(10);
        play("RDDR");
        assertBlock(0, 1, 1, 1, 'S');
        move('R');
        assertBlock(0, 2, 1, 1, 'H');
        // Five moves: the four of RDDR plus the final R.
        assertEquals(5, Emulator.moves());
    }

    // ---------------------------------------------------------------- helpers

    private static void play(String keys) {
        // Each key clears states and visited, so after play they describe only the last key.
        for (char key : keys.toCharArray()) {
            move(key);
        }
    }

    /** One key, as Emulator.move, recording the GameLogic states and the switch camera's visits. */
    private static void move(char key) {
        states.clear();
        visited.clear();
        Emulator.move(key, LevelObjectsTest::record);
    }

    private static void record() {
        GameLogic logic = Emulator.logic();
        int state = Emulator.logicState();
        // Only changes are appended, so a state held across many polls is listed once. Visits are
        // likewise listed once per run of polls on the same object.
        if (states.isEmpty() || states.get(states.size() - 1) != state) {
            states.add(state);
        }
        // The linked object is read on every poll but recorded only while the state is 15.
        GameObject object = (GameObject) Emulator.get(logic, "switchLinkedObject");
        if (state == 15 && object != null && (visited.isEmpty() || visited.get(visited.size() - 1) != object.getUid())) {
            visited.add(object.getUid());
        }
        // probe runs last, so it sees the same poll that was just recorded.
        probe.run();
    }

    /** Taps the named swap button and waits until the given block has control and the level is idle. */
    private static void swapByTap(String name, int expectedBlock) {
        ScreenElement button = button(name);
        assertTrue(name + " visible", visible(name));
        Emulator.tap(button);
        // Waiting for idle as well as control keeps the next swap from starting during the
        // hand-over.
        Emulator.waitUntil(() -> currentBlock() == expectedBlock && Emulator.levelIdle(), 10000);
        assertFalse(name + " hidden after the swap", visible(name));
    }

    private static ScreenElement button(String name) {
        return (ScreenElement) Emulator.get(Emulator.logic(), name);
    }

    private static boolean visible(String name) {
        return (Boolean) Emulator.get(button(name), "visible");
    }

    private static int currentBlock() {
        // The field holds a Short, which is unboxed and widened to int.
        return (Short) Emulator.get(Emulator.logic(), "currentBlock");
    }

    /** Asserts block i is enabled at rest at (x, y) on the layer, S standing, H horizontal, V vertical. */
    private static void assertBlock(int i, int x, int y, int layer, char position) {
        Block block = Emulator.block(i);
        // The index picks the name used in messages: 0 master, 1 mirror, 2 ghost. Any other index
        // throws ArrayIndexOutOfBoundsException.
        String name = new String[] { "master", "mirror", "ghost" }[i];
        assertTrue(name + " enabled", block.isEnabled());
        assertFalse(name + " falling", block.isFalling());
        // Comparing x, y and layer as one list reports all three values on a mismatch.
        assertEquals(name + " at " + x + "," + y + " layer " + layer, Arrays.asList(x, y, layer),
                Arrays.asList(block.getPositionX(), block.getPositionY(), block.getLayer()));
        // '?' marks a block in none of the three positions, so the comparison then fails for any
        // expected S, H or V.
        char actual = block.isStanding() ? 'S' : block.isLayingHorizontal() ? 'H' : block.isLayingVertical() ? 'V' : '?';
        assertEquals(name + " position type", position, actual);
    }

    private static GameObject[] objects() {
        GameLogic logic = Emulator.logic();
        // The array and its count are read under the logic's lock, and only the first
        // numGameObjects entries are copied, which are taken as the live objects.
        synchronized (logic) {
            GameObject[] all = (GameObject[]) Emulator.get(logic, "gameObjects");
            return Arrays.copyOf(all, (Integer) Emulator.get(logic, "numGameObjects"));
        }
    }

    private static GameObject byUid(int uid) {
        for (GameObject object : objects()) {
            // A uid shared with a block or laser ray never shadows the object sought.
            if (object.getUid() == uid && !object.isLaserRay() && !object.isBlock()) {
                return object;
            }
        }
        throw new AssertionError("no object with uid " + uid);
    }

    private static GameObject tileAt(int x, int y, int layer) {
        for (GameObject object : objects()) {
            if (object.isTile() && object.getPositionX() == x && object.getPositionY() == y && object.getLayer() == layer) {
                return object;
            }
        }
        // Returning null lets tile turn a miss into a failure that names the coordinates.
        return null;
    }

    private static Tile tile(int x, int y, int layer) {
        GameObject tile = tileAt(x, y, layer);
        assertNotNull("tile at " + x + "," + y, tile);
        return (Tile) tile;
    }

    private static LaserRay ray(Laser laser, int x, int y) {
        for (int i = 0; i < laser.numLaserRays; i++) {
            if (laser.laserRays[i].getPositionX() == x && laser.laserRays[i].getPositionY() == y) {
                return laser.laserRays[i];
            }
        }
        throw new AssertionError("no ray at " + x + "," + y);
    }
}
