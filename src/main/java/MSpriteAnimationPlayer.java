/**
 * Drives sprite animation for an object that owns its own position. Draw coordinates are read from
 * the supplied MSprite on every call, orientation is always 0, and move requests are discarded, so
 * the player never changes where the sprite sits.
 */
public final class MSpriteAnimationPlayer extends MPlayer {

    private MSprite sprite;

    public MSpriteAnimationPlayer(MSpriteData spriteData, MSprite sprite) {
        super(spriteData);
        this.sprite = sprite;
    }

    public final byte getSpriteOrientation() {
        return 0;
    }

    public final int getSpriteDrawX() {
        return sprite.getSpriteDrawX();
    }

    public final int getSpriteDrawY() {
        return sprite.getSpriteDrawY();
    }

    public final void updateSpritePositionBy(int moveX, int moveY) {
        // requested update sprite position event is ignored
    }
}
