/**
 * Supplies the screen position at which an animation player draws.
 */
public interface MSprite {

    int getSpriteDrawX();

    int getSpriteDrawY();
}
