/*
 * Holds the parsed tables and image clip pools of one sprite, used by MPlayer and
 * MSpriteAnimationPlayer. The constructor only records the clip-splitting flag; the tables start
 * null and are filled by other code in the package.
 */
import java.util.Vector;

public final class MSpriteData {

    public short[] animationTable;
    public short[] framePoolTable;
    public short[] frameTable;
    public short[] imageIndexTable;
    public short[] imageClipPool;
    public short[] positionerRectangleClipPool;
    public int[] lineClipPool;
    public int[] rectangleClipPool;
    public int[] roundedRectangleClipPool;
    public int[] ellipseClipPool;
    short[] frameTableIndex;
    /**
     * Starts empty.
     */
    Vector imageVector = new Vector();
    boolean splitImageClips = false;

    protected MSpriteData(boolean splitImageClips) {
        this.splitImageClips = splitImageClips;
    }
}
