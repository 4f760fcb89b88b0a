/*
 * Draws one segment of a laser beam as a game object of type 10. Direction 0 selects animation 1
 * and direction 1 selects animation 2, while any other direction keeps the player's starting
 * animation. Nothing is drawn while the ray is disabled.
 */
import javax.microedition.lcdui.Graphics;

public final class LaserRay extends GameObject {

    private int direction;

    public LaserRay(MSpriteData laserRaySpriteData, int layer, int direction, boolean isEnabled) {
        super(10, layer, laserRaySpriteData, isEnabled);
        this.direction = direction;
        if (this.direction == 0) {
            player.setAnimation(1);
        } else if (this.direction == 1) {
            player.setAnimation(2);
        }
    }

    public final void paint(Graphics g) {
        if (isEnabled()) {
            player.drawFrame(g);
        }
    }
}
