/*
 * Starts level 1 and rolls the block with Emulator.move and Emulator.play. After each key it
 * checks the block's position and orientation, and the move counter both in the logic and in the
 * HUD text. It then holds UP so the block goes off the tiles, and waits for the level to reset to
 * the start position with zero moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Keys roll the block and count moves; a block off the tiles falls and the level restarts. */
public class RollingTest {

    @Test
    public void keysRollTheBlockAndAFallRestartsTheLevel() {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.startLevel(1);
        Block master = Emulator.block(0);
        int startX = master.getPositionX(), startY = master.getPositionY();
        assertTrue(master.isStanding());

        Emulator.move('R');
        assertEquals(startX + 1, master.getPositionX());
        assertTrue(master.isLayingHorizontal());
        // A block lying horizontal covers two tiles, so one more R moves it two places and it
        // stands at startX + 3.
        Emulator.move('R');
        assertEquals(startX + 3, master.getPositionX());
        assertTrue(master.isStanding());
        Emulator.move('D');
        assertEquals(startY + 1, master.getPositionY());
        assertTrue(master.isLayingVertical());
        assertEquals(3, Emulator.moves());
        assertEquals("3", Emulator.get(Emulator.get(Emulator.logic(), "hudNumberOfMoves"), "text"));

        Emulator.play("UL");
        assertEquals(startX + 1, master.getPositionX());
        GameCanvas.getInstance().keyPressed(Emulator.UP);
        Emulator.waitUntil(() -> master.isFalling(), 3000);
        GameCanvas.getInstance().keyReleased(Emulator.UP);
        // The reset is checked only after the level is idle and the block is enabled again,
        // allowing 20 seconds for the fall and the restart.
        Emulator.waitUntil(() -> Emulator.levelIdle() && master.isEnabled(), 20000);
        assertEquals(startX, master.getPositionX());
        assertEquals(startY, master.getPositionY());
        assertTrue(master.isStanding());
        assertEquals(0, Emulator.moves());
    }
}
