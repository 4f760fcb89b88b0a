/**
 * Animation player that keeps its own draw position, for sprites that are not game objects.
 */
public final class MSimpleAnimationPlayer extends MPlayer {

    /**
     * The draw position, used by drawFrame as the base for frame and module offsets; only the
     * setters and updateSpritePositionBy change it.
     */
    private int spriteX;
    private int spriteY;

    public MSimpleAnimationPlayer(MSpriteData spriteData, int x, int y) {
        super(spriteData);
        spriteX = x;
        spriteY = y;
    }

    public final void setSpriteX(int x) {
        spriteX = x;
    }

    public final void setSpriteY(int y) {
        spriteY = y;
    }

    public final int getSpriteDrawX() {
        return spriteX;
    }

    public final int getSpriteDrawY() {
        return spriteY;
    }

    /**
     * Always 0, so the module flags reach the transform unchanged.
     */
    public final byte getSpriteOrientation() {
        return 0;
    }

    public final void updateSpritePositionBy(int moveX, int moveY) {
        spriteX += moveX;
        spriteY += moveY;
    }
}
