/*
 * Steps through the frames of one animation tick by tick and draws the current frame's modules at
 * the draw position the subclass supplies. update advances tick and frame. drawFrame,
 * getNumberOfCollisionRect and getCollisionRect all find the current frame through frameEntry, so
 * they read whatever animation and frame the last setAnimation, setFrame or update left. A module
 * id is resolved by running totals of the pool sizes: image clips go to drawRegion, the shape
 * pools to fill and line calls, and ids past every drawn pool are positioner rectangles, which are
 * reported only as collision rects. The sprite orientation is XORed into each module's flags
 * before a transform is chosen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays the animations of one MSpriteData and draws its frames with MIDP Graphics.
 *
 * Table layout, as BitmapFont.loadMSprite fills it: animation a takes its frames from
 * frameTable entry animationTable[2a] on, animationTable[2a + 1] frames long. A frame entry holds
 * the frame definition (an index into frameTableIndex), its duration in ticks and its x and y
 * offset. A frame definition lists modules in framePoolTable as (module id, x, y, flags). Module
 * ids count the image clips first, then the ellipse, line, rectangle, rounded rectangle and
 * positioner rectangle pools, in the order the file holds them. Positioner rectangles are not
 * drawn: they are the collision rects. Flags 1 mirror an image clip, 2 flip it upside down.
 */
public abstract class MPlayer {

    /**
     * Indexed by the two flag bits: 1 alone mirrors, 2 alone is MIRROR_ROT180 (a vertical flip),
     * and 3 is ROT180 (mirror plus flip).
     */
    private static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };

    private MSpriteData data;
    /**
     * Index of a pair in animationTable.
     */
    private int animation;
    /**
     * Frame number within the current animation, counted from 0, not a frameTable index.
     */
    private int frame;
    /**
     * Ticks the current frame has lasted so far; reset to 0 whenever the frame changes.
     */
    private int tick;
    /** The frame an animation goes on with after its last one; -1 holds the last frame. */
    private int loopOffset;
    /**
     * Returned by getCollisionRect and overwritten on each call, so callers copy the values they
     * keep.
     */
    private int[] collisionRect = new int[4];

    /**
     * Animation, frame and loop offset start at 0, so a new player loops animation 0 from its
     * first frame.
     */
    public MPlayer(MSpriteData data) {
        this.data = data;
    }

    public abstract int getSpriteDrawX();

    public abstract int getSpriteDrawY();

    /**
     * XORed into each module's flags in drawFrame; it changes only the image clip transforms, not
     * the module positions.
     */
    public abstract byte getSpriteOrientation();

    public abstract void updateSpritePositionBy(int moveX, int moveY);

    /** Starts the animation at its first frame; the loop offset is kept. */
    public final void setAnimation(int animation) {
        this.animation = animation;
        // Resetting through setFrame also clears tick, so the first frame gets its full duration.
        setFrame(0);
    }

    public final int getAnimation() {
        return animation;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        tick = 0;
    }

    public final int getCurrentFrame() {
        return frame;
    }

    public final int getFrameCount() {
        // The second value of an animation's pair is its frame count.
        return data.animationTable[(animation << 1) + 1];
    }

    public final void setLoopOffset(int loopOffset) {
        this.loopOffset = loopOffset;
    }

    /** One tick of 50 ms: moves to the next frame once the current one has lasted its duration. */
    public final void update() {
        // Example: with duration 3, calls 1 and 2 return and call 3 advances; a duration of 0 or 1
        // advances on every call.
        if (++tick < data.frameTable[(frameEntry() << 2) + 1]) {
            return;
        }
        tick = 0;
        // At the last frame, playback jumps to loopOffset, a frame number within the same
        // animation.
        if (frame < getFrameCount() - 1) {
            frame++;
        } else if (loopOffset >= 0) {
            frame = loopOffset;
        }
    }

    public final void drawFrame(Graphics g) {
        // Each frameTable entry is four ints (definition, duration, x offset, y offset), hence the
        // shift by 2.
        int entry = frameEntry() << 2;
        int x = getSpriteDrawX() + data.frameTable[entry + 2];
        int y = getSpriteDrawY() + data.frameTable[entry + 3];
        // frameTableIndex holds a start and an end index into framePoolTable for each definition,
        // hence the doubling.
        int definition = data.frameTable[entry] << 1;
        // Running totals of module ids; each pool's entry size divides its length. Example: 8
        // image ints and 5 ellipse ints make ids 0 and 1 clips, id 2 the ellipse, and lines start
        // at 3.
        int imageClips = data.imageClipPool.length >> 2;
        int ellipses = imageClips + data.ellipseClipPool.length / 5;
        int lines = ellipses + data.lineClipPool.length / 3;
        int rectangles = lines + data.rectangleClipPool.length / 3;
        int roundedRectangles = rectangles + data.roundedRectangleClipPool.length / 5;
        // Each module is four ints. Ids at or past roundedRectangles are positioner rectangles,
        // match no branch and are not drawn.
        for (int m = data.frameTableIndex[definition]; m < data.frameTableIndex[definition + 1]; m += 4) {
            int id = data.framePoolTable[m];
            int mx = x + data.framePoolTable[m + 1];
            int my = y + data.framePoolTable[m + 2];
            // The orientation toggles the module's own flags, so a mirrored module on a mirrored
            // sprite draws unmirrored; the mask keeps the index within TRANSFORMS.
            int flags = (data.framePoolTable[m + 3] ^ getSpriteOrientation()) & 3;
            if (id < imageClips) {
                // A clip entry is source x, y, width and height in the image that holds the clip.
                int c = id << 2;
                g.drawRegion(imageOfClip(id), data.imageClipPool[c], data.imageClipPool[c + 1], data.imageClipPool[c + 2],
                        data.imageClipPool[c + 3], TRANSFORMS[flags], mx, my, Graphics.LEFT | Graphics.TOP);
            } else if (id < ellipses) {
                // Shape modules ignore the flags. An ellipse entry is width, height, start angle,
                // arc angle, then colour.
                int[] e = data.ellipseClipPool;
                int c = (id - imageClips) * 5;
                g.setColor(e[c + 4]);
                g.fillArc(mx, my, e[c], e[c + 1], e[c + 2], e[c + 3]);
            } else if (id < lines) {
                // A line entry is the end's offset dx, dy from the module position, then colour.
                int c = (id - ellipses) * 3;
                g.setColor(data.lineClipPool[c + 2]);
                g.drawLine(mx, my, mx + data.lineClipPool[c], my + data.lineClipPool[c + 1]);
            } else if (id < rectangles) {
                // A rectangle entry is width, height, colour.
                int c = (id - lines) * 3;
                g.setColor(data.rectangleClipPool[c + 2]);
                g.fillRect(mx, my, data.rectangleClipPool[c], data.rectangleClipPool[c + 1]);
            } else if (id < roundedRectangles) {
                int[] r = data.roundedRectangleClipPool;
                // A rounded rectangle entry is width, height, arc width, arc height, colour.
                int c = (id - rectangles) * 5;
                g.setColor(r[c + 4]);
                g.fillRoundRect(mx, my, r[c], r[c + 1], r[c + 2], r[c + 3]);
            }
        }
    }

    /** Counts the positioner rectangles of the current frame. */
    public final int getNumberOfCollisionRect() {
        // Walks the same module range as drawFrame and counts the ids that positionerRectangle
        // maps to 0 or more.
        int count = 0;
        int definition = data.frameTable[frameEntry() << 2] << 1;
        for (int m = data.frameTableIndex[definition]; m < data.frameTableIndex[definition + 1]; m += 4) {
            if (positionerRectangle(data.framePoolTable[m]) >= 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * The index-th positioner rectangle of the current frame as x, y, width and height, relative
     * to the sprite position. The array is reused by the next call.
     */
    public final int[] getCollisionRect(int index) {
        // index counts down only on positioner modules. Example: modules clip, rect A, ellipse,
        // rect B with index 1 give rect B.
        int entry = frameEntry() << 2;
        int definition = data.frameTable[entry] << 1;
        for (int m = data.frameTableIndex[definition]; m < data.frameTableIndex[definition + 1]; m += 4) {
            int p = positionerRectangle(data.framePoolTable[m]);
            if (p >= 0 && index-- == 0) {
                // The position is frame offset plus module offset, without the draw position and
                // without the orientation flags.
                collisionRect[0] = data.frameTable[entry + 2] + data.framePoolTable[m + 1];
                collisionRect[1] = data.frameTable[entry + 3] + data.framePoolTable[m + 2];
                // Positioner entries are two ints, width then height.
                collisionRect[2] = data.positionerRectangleClipPool[p << 1];
                collisionRect[3] = data.positionerRectangleClipPool[(p << 1) + 1];
                break;
            }
        }
        return collisionRect;
    }

    private int frameEntry() {
        // Example: with animationTable {0, 3, 3, 2}, animation 1 starts at entry 3, so its frame 1
        // is entry 4, read at frameTable[16..19].
        return data.animationTable[animation << 1] + frame;
    }

    /** The positioner rectangle a module id names, or -1 for any other module. */
    private int positionerRectangle(int id) {
        // The same running total as roundedRectangles in drawFrame: ids below it are drawn
        // modules, ids from it on index pairs in positionerRectangleClipPool.
        int first = (data.imageClipPool.length >> 2) + data.ellipseClipPool.length / 5 + data.lineClipPool.length / 3
                + data.rectangleClipPool.length / 3 + data.roundedRectangleClipPool.length / 5;
        return id >= first ? id - first : -1;
    }

    private Image imageOfClip(int clip) {
        // imageIndexTable holds the first clip id of each image in ascending order; the scan from
        // the end stops at the last image that starts at or before the clip. Example: {0, 5, 9}
        // and clip 6 skip image 2 (9 > 6) and pick image 1.
        int image = data.imageIndexTable.length - 1;
        while (data.imageIndexTable[image] > clip) {
            image--;
        }
        // The matching imageVector element is an int array whose first value is the resource id
        // that ResourceManager loads.
        return ResourceManager.getInstance().getImage(((int[]) data.imageVector.elementAt(image))[0]);
    }
}
