/*
 * Loads the decorations sprite file once, after the emulator reaches the main menu, and shares it
 * across the tile tests. Those tests advance animations through update in 50 ms steps and read the
 * player's current frame. The drawing tests paint sprite screen elements onto a black image and
 * probe pixels at and just past their edges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sprite player, through sprite files loaded by BitmapFont.loadMSprite as the game loads them. */
public class SpritePlayerTest {

    /**
     * Set by startEmulator, which runs once for the class before any test, so every test reads the
     * same loaded data.
     */
    private static MSpriteData decorations;

    @BeforeClass
    public static void startEmulator() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        decorations = BitmapFont.loadMSprite("/decorations.anu", 27);
    }

    @Test
    public void aBridgeSetOnItsLastFrameStaysThere() {
        // Passing true creates the bridge on its last frame, and 20 updates of 50 ms must not move
        // it.
        Tile bridge = Tile.createBridgeTile(decorations, 0, true);
        int last = bridge.player.getFrameCount() - 1;
        for (int i = 0; i < 20; i++) {
            bridge.update(50);
        }
        assertEquals(last, bridge.player.getCurrentFrame());
    }

    @Test
    public void anAnimationPlayedOnceStopsOnItsLastFrame() {
        Tile bridge = Tile.createBridgeTile(decorations, 0, true);
        bridge.notifySwitchPressed();
        // After two switch notifications the bridge is back at frame 0. From there 40 updates, two
        // seconds in all, must end on the last frame without ever stepping back.
        bridge.notifySwitchPressed();
        assertEquals(0, bridge.player.getCurrentFrame());
        int frames = bridge.player.getFrameCount();
        int[] seen = new int[40];
        for (int i = 0; i < seen.length; i++) {
            bridge.update(50);
            seen[i] = bridge.player.getCurrentFrame();
        }
        assertEquals(frames - 1, seen[seen.length - 1]);
        for (int i = 1; i < seen.length; i++) {
            assertEquals("frames never go back", true, seen[i] >= seen[i - 1]);
        }
    }

    @Test
    public void aDefaultAnimationWrapsToItsFirstFrame() {
        Tile teleport = Tile.createTeleportTile(decorations, 0, 0, (byte) 0, true);
        boolean left = false, wrapped = false;
        // The loop ends at the first return to frame 0 after any later frame was seen, or after
        // 100 updates.
        for (int i = 0; i < 100 && !wrapped; i++) {
            teleport.update(50);
            left |= teleport.player.getCurrentFrame() > 0;
            wrapped = left && teleport.player.getCurrentFrame() == 0;
        }
        assertEquals(true, wrapped);
    }

    @Test
    public void aModuleIsDrawnAtTheSpritePosition() {
        ScreenElement centre = ScreenElement.createSpriteScreenElement(ResourceManager.getInstance().getSprite(47), 8, 100, 200);
        Image image = Image.createImage(320, 480);
        Graphics g = image.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, 320, 480);
        centre.paint(g);
        // The top-left pixel and the bottom-right pixel, at x + width - 1 and y + height - 1, must
        // be painted, while the pixels one step left, above and right stay black.
        assertNotEquals(0, Emulator.pixel(image, 100, 200));
        assertNotEquals(0, Emulator.pixel(image, 100 + centre.getWidth() - 1, 200 + centre.getHeight() - 1));
        assertEquals(0, Emulator.pixel(image, 99, 200));
        assertEquals(0, Emulator.pixel(image, 100, 199));
        assertEquals(0, Emulator.pixel(image, 100 + centre.getWidth(), 200));
    }

    @Test
    public void collisionRectZeroGivesAScreenElementItsBounds() {
        ScreenElement arrow = ScreenElement.createSpriteScreenElement(ResourceManager.getInstance().getSprite(37), 0, 50, 60);
        // The reported left 40 and top 50 are the given position 50, 60, each less 10, which is
        // half of the 20-pixel size.
        assertEquals(20, arrow.getWidth());
        assertEquals(20, arrow.getHeight());
        assertEquals(40, arrow.getLeft());
        assertEquals(50, arrow.getTop());
    }
}
