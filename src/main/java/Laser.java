/*
 * Models a switchable laser emitter whose sprite player shows animation 21 while on and animation
 * 0 while off. A switch press only records a pending on or off request, and the next update
 * applies it. Applying it toggles the enabled state, sets the animation and reports to the game
 * logic. Switching off also disables each attached ray. A laser with direction value 4 never
 * advances its animation and is never set back to animation 0.
 */
import javax.microedition.lcdui.Graphics;

public final class Laser extends GameObject {

    public int numLaserRays;
    /**
     * Fixed capacity of 100; only the first numLaserRays entries are read, so that count must not
     * exceed the number of filled slots.
     */
    public LaserRay laserRays[] = new LaserRay[100];
    private int laserDirection;
    /**
     * Set by notifySwitchPressed and cleared by update once handled, so a request lasts exactly
     * until the following update.
     */
    private boolean processingSwitchOnNotify, processingSwitchOffNotify;

    public Laser(MSpriteData laserSpriteData, int layer, int laserDirection, boolean isEnabled) {
        super(8, layer, laserSpriteData, isEnabled);
        this.laserDirection = laserDirection;
        // Direction value 4 starts on animation 21 even when created disabled.
        if (laserDirection == 4 || isEnabled()) {
            player.setAnimation(21);
        } else {
            player.setAnimation(0);
        }
    }

    public final int getLaserDirection() {
        return laserDirection;
    }

    public final void paint(Graphics g) {
        player.drawFrame(g);
    }

    public final void update(int deltaTimeMillis) {
        if (laserDirection != 4) {
            player.update();
        }

        if (processingSwitchOnNotify) {
            setEnabled(true);

            if (player.getAnimation() != 21) {
                player.setAnimation(21);
            }

            // The game logic is first told that switch processing has finished, then given this
            // laser as newly enabled.
            GameCanvas.getInstance().getGameLogic().notifyFinishedProcessingSwitchNotify();
            GameCanvas.getInstance().getGameLogic().notifyLaserEnabled(this);

            processingSwitchOnNotify = false;
        }

        if (processingSwitchOffNotify) {
            setEnabled(false);

            // Rays are only disabled here; switching on does not re-enable them.
            for (int i = 0; i < numLaserRays; i++) {
                laserRays[i].setEnabled(false);
            }

            if (player.getAnimation() != 0) {
                if (laserDirection != 4) {
                    player.setAnimation(0);
                }
            }

            GameCanvas.getInstance().getGameLogic().notifyFinishedProcessingSwitchNotify();
            GameCanvas.getInstance().getGameLogic().notifyLaserDisabled(this);

            processingSwitchOffNotify = false;
        }
    }

    public final void notifySwitchPressed() {
        // Repeated presses before the next update set the same flag again, because the enabled
        // state has not changed yet.
        if (isEnabled()) {
            processingSwitchOffNotify = true;
        } else {
            processingSwitchOnNotify = true;
        }
    }

    public final boolean isProcessingSwitchNotify() {
        return processingSwitchOnNotify || processingSwitchOffNotify;
    }

    public final void restoreDefaultState() {
        // The animation is then brought in line with whatever enabled state the base class
        // restored.
        super.restoreDefaultState();

        if (isEnabled()) {
            if (player.getAnimation() != 21) {
                player.setAnimation(21);
            }
        } else {
            if (player.getAnimation() != 0) {
                if (laserDirection != 4) {
                    player.setAnimation(0);
                }
            }
        }
    }
}
