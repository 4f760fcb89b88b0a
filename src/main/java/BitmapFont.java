/*
 * Loads a bitmap font from a binary stream into parallel per-glyph tables and draws text by
 * clipping to each glyph and drawing the whole font image shifted under it. paintString walks the
 * text one glyph at a time, getTextWidth measures with the same spacing rule so anchoring matches,
 * and paintText stacks lines fontSize apart. Characters not in the table fall back to glyph 0. The
 * class also holds a static loader that reads a binary sprite description into MSpriteData tables;
 * that loader shares no state with the font methods.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class BitmapFont
{

    /**
     * Line height: it sets the vertical anchor shift in paintString and both the line spacing and
     * the block shift in paintText.
     */
    private short fontSize;
    /**
     * These glyph arrays run parallel to characters, so index i in each describes the glyph
     * characters[i]. The image arrays give the glyph's top-left corner in the font image.
     */
    private short charactersImageX[];
    private short charactersImageY[];
    private short charactersWidth[];
    private short charactersHeight[];
    /**
     * Offsets move the glyph from the pen position on screen. offsetX also counts toward each
     * glyph's horizontal advance.
     */
    private short charactersOffsetX[];
    private short charactersOffsetY[];
    /**
     * getCharacterIndex searches this array linearly, and entry 0 doubles as the fallback for any
     * character that is not listed.
     */
    private char characters[];
    private int imageResId;

    /**
     * Reads no font data, so every glyph array stays null and imageResId stays 0.
     */
    public BitmapFont()
    {
        super();
    }

    /**
     * Reads the glyph tables first. The stream is closed by the reader, so the caller must not
     * reuse it.
     */
    public BitmapFont( InputStream input, int imageId )
        throws Exception
    {
        readFontConfigFromBinaryFile( input );
        imageResId = imageId;
    }

    /**
     * Reads a binary sprite description from a classpath resource in one fixed order: header,
     * animations, frames, frame modules, image clips, then ellipse, line, rectangle, rounded
     * rectangle and positioner pools. The tables are stored on the sprite only after every read
     * succeeds. Each image found is registered with the single imageId given.
     */
    public final static MSpriteData loadMSprite( String filename, int imageId )
            throws Exception
    {
        MSpriteData sprite = new MSpriteData ( false );
        DataInputStream inputStream = new DataInputStream ( sprite.getClass ().getResourceAsStream( filename ) );

        short[] animationTable;
        short[] frameTable;
        short[] framePoolTable;
        short[] frameTableIndex;
        short[] imageClipPool;
        short[] imageIndexTable;
        int[] ellipseClipPool;
        int[] lineClipPool;
        int[] rectangleClipPool;
        int[] roundedRectangleClipPool;
        short[] positionerRectangleClipPool;

        try
        {
                /* Skip the modules amount and the name string. */
                inputStream.readShort();
                inputStream.readUTF();

                /* Read animations. */
                byte animations = inputStream.readByte();
                // The count is a signed byte, so the usable range is 0 to 127. Each animation
                // takes two shorts.
                animationTable = new short[( animations << 1 )];
                for ( int a = 0; a < animations; a++ )
                {
                        animationTable[( a << 1 ) + 0] = inputStream.readShort();
                        animationTable[( a << 1 ) + 1] = inputStream.readShort();
                }

                /* Read frame list. */
                short frames = inputStream.readShort();
                // Each frame takes four slots, and the second slot holds a byte widened to short.
                frameTable = new short[( frames << 2 )];
                for ( int f = 0; f < frames; f++ )
                {
                        frameTable[( f << 2 ) + 0] = inputStream.readShort();
                        frameTable[( f << 2 ) + 1] = inputStream.readByte();
                        frameTable[( f << 2 ) + 2] = inputStream.readShort();
                        frameTable[( f << 2 ) + 3] = inputStream.readShort();
                }

                /* Create the frame pool table. */
                framePoolTable = new short[inputStream.readShort()];

                /* Create the frame indexation table. */
                short totalFrames = inputStream.readShort();
                // Each frame gets two entries: the pool index of its first value and the pool
                // index of its last value.
                frameTableIndex = new short[( totalFrames << 1 )];

                /* Write cursor into the frame pool. */
                short poolCursor = 0;
                for ( short f = 0; f < totalFrames; f++ )
                {
                        frameTableIndex[( f << 1 )] = poolCursor;

                        short modules = inputStream.readShort();
                        for ( short m = 0; m < modules; m++ )
                        {
                                framePoolTable[poolCursor++] = inputStream.readShort();
                                framePoolTable[poolCursor++] = inputStream.readShort();
                                framePoolTable[poolCursor++] = inputStream.readShort();
                                framePoolTable[poolCursor++] = inputStream.readByte();
                        }
                        // The end index is inclusive. For example, a first frame with 2 modules
                        // fills pool slots 0 to 7 and stores 0 and 7, and the next frame starts at
                        // 8. A frame with no modules stores an end one below its start.
                        frameTableIndex[( f << 1 ) + 1] = ( short ) ( poolCursor - 1 );
                }

                /* Create the image clip pool table and the image index table. */
                short imageClips = inputStream.readShort();
                short images = inputStream.readByte();
                imageClipPool = new short[( imageClips << 2 )];
                // imageIndexTable holds each image's first clip number, not a pool offset.
                // Multiply it by 4 to reach imageClipPool: image 0 with 3 clips gives image 1 the
                // value 3, and its pool offset is 12.
                imageIndexTable = new short[images];

                /* Write cursor into the image clip pool. */
                poolCursor = 0;
                short firstClip = 0;
                for ( short i = 0; i < images; i++ )
                {
                        imageIndexTable[i] = firstClip;

                        short clips = inputStream.readShort();
                        for ( short c = 0; c < clips; c++ )
                        {
                                imageClipPool[poolCursor++] = inputStream.readShort();
                                imageClipPool[poolCursor++] = inputStream.readShort();
                                imageClipPool[poolCursor++] = inputStream.readShort();
                                imageClipPool[poolCursor++] = inputStream.readShort();
                        }
                        firstClip += clips;

                        /* Add a new image to image list. */
                        sprite.imageVector.addElement( new int[] { imageId , -1 , -1  } );
                }

                /* Create the ellipse clip pool table. */
                short ellipse = inputStream.readShort();
                // Each ellipse takes five ints: four shorts, then a full int.
                ellipseClipPool = new int[( ellipse * 5 )];

                int cursor = 0;
                for ( short e = 0; e < ellipse; e++ )
                {
                        ellipseClipPool[cursor++] = inputStream.readShort();
                        ellipseClipPool[cursor++] = inputStream.readShort();
                        ellipseClipPool[cursor++] = inputStream.readShort();
                        ellipseClipPool[cursor++] = inputStream.readShort();
                        ellipseClipPool[cursor++] = inputStream.readInt();
                }

                short line = inputStream.readShort();
                // Lines and rectangles both take three ints: two shorts, then an int.
                lineClipPool = new int[( line * 3 )];

                cursor = 0;
                for ( short e = 0; e < line; e++ )
                {
                        lineClipPool[cursor++] = inputStream.readShort();
                        lineClipPool[cursor++] = inputStream.readShort();
                        lineClipPool[cursor++] = inputStream.readInt();
                }

                short rectangle = inputStream.readShort();
                rectangleClipPool = new int[( rectangle * 3 )];

                cursor = 0;
                for ( short e = 0; e < rectangle; e++ )
                {
                        rectangleClipPool[cursor++] = inputStream.readShort();
                        rectangleClipPool[cursor++] = inputStream.readShort();
                        rectangleClipPool[cursor++] = inputStream.readInt();
                }

                short roundedRectangle = inputStream.readShort();
                roundedRectangleClipPool = new int[( roundedRectangle * 5 )];

                cursor = 0;
                for ( short e = 0; e < roundedRectangle; e++ )
                {
                        roundedRectangleClipPool[cursor++] = inputStream.readShort();
                        roundedRectangleClipPool[cursor++] = inputStream.readShort();
                        roundedRectangleClipPool[cursor++] = inputStream.readShort();
                        roundedRectangleClipPool[cursor++] = inputStream.readShort();
                        roundedRectangleClipPool[cursor++] = inputStream.readInt();
                }

                short positionerRectangle = inputStream.readShort();
                positionerRectangleClipPool = new short[( positionerRectangle << 1 )];

                cursor = 0;
                for ( short e = 0; e < positionerRectangle; e++ )
                {
                        positionerRectangleClipPool[cursor++] = inputStream.readShort();
                        positionerRectangleClipPool[cursor++] = inputStream.readShort();
                }
        }
        catch ( Exception e )
        {
            // The exception passes to the caller unchanged. The finally block still closes the
            // stream, and the sprite's tables are left unassigned.
            throw e;
        }
        finally
        {
            inputStream.close();
        }
        sprite.animationTable               = animationTable;
        sprite.frameTable                   = frameTable;
        sprite.frameTableIndex              = frameTableIndex;
        sprite.framePoolTable               = framePoolTable;
        sprite.imageClipPool                = imageClipPool;
        sprite.ellipseClipPool              = ellipseClipPool;
        sprite.lineClipPool                 = lineClipPool;
        sprite.rectangleClipPool            = rectangleClipPool;
        sprite.roundedRectangleClipPool     = roundedRectangleClipPool;
        sprite.positionerRectangleClipPool  = positionerRectangleClipPool;
        sprite.imageIndexTable              = imageIndexTable;
        return sprite;
    }

    /**
     * Format: fontSize, glyph count, then seven shorts per glyph (character, image x and y, width,
     * height, offset x and y).
     */
    private void readFontConfigFromBinaryFile( InputStream input )
        throws Exception
    {
        DataInputStream is = new DataInputStream(input);
        fontSize = is.readShort();
        short numChars = is.readShort();
        characters      = new char[numChars];
        charactersImageX    = new short[numChars];
        charactersImageY    = new short[numChars];
        charactersWidth = new short[numChars];
        charactersHeight    = new short[numChars];
        charactersOffsetX   = new short[numChars];
        charactersOffsetY   = new short[numChars];
        for(int i=0; i<numChars; i++)
        {
            characters[i]  = (char)is.readShort();
            charactersImageX[i]    = is.readShort();
            charactersImageY[i]    = is.readShort();
            charactersWidth[i] = is.readShort();
            charactersHeight[i]    = is.readShort();
            charactersOffsetX[i]   = is.readShort();
            charactersOffsetY[i]   = is.readShort();
        }
        is.close();
    }

    /**
     * The anchor picks the start offsets. HCENTER wins over RIGHT and VCENTER wins over BOTTOM,
     * and anything else draws from the left or top edge.
     */
    public final void paintString(Graphics g, String text, int x, int y, int anchor )
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int tx = 0;
        int ty = 0;
        if ( ( anchor  & Graphics.HCENTER ) != 0 )
            tx = -( getTextWidth( text ) / 2 );
        else if ( ( anchor & Graphics.RIGHT   ) != 0 )
            tx = -getTextWidth( text );

        if ( ( anchor & Graphics.VCENTER ) != 0 )
            ty = -( fontSize / 2 );
        else if ( ( anchor & Graphics.BOTTOM  ) != 0 )
            ty = -( fontSize    );

        for( int i=0; i<text.length(); i++ )
        {
            int c = getCharacterIndex( text.charAt(i) );
            
            final int srcX = charactersImageX[c];
            final int srcY = charactersImageY[c];
            final int srcOffX = charactersOffsetX[c];
            final int srcOffY = charactersOffsetY[c];
            final int srcWidth = charactersWidth[c];
            final int srcHeight = charactersHeight[c];
            
            // Example: a glyph at image x 40 with offset 1 and pen at x 10 gives a clip starting
            // at 11 and an image drawn at -29, so image column 40 lands on screen column 11.
            final int destX = x - srcX + srcOffX + tx;
            final int destY = y - srcY + srcOffY + ty;
            
            // Clip to the glyph and draw the whole font image shifted under it
            g.clipRect( x + srcOffX + tx, y + srcOffY + ty, srcWidth, srcHeight );
            GameCanvas.drawImageId( g, imageResId, destX, destY, Graphics.LEFT | Graphics.TOP );
            
            // The advance is offset, width and a 1-pixel gap. With offset 1 and width 6, the next
            // glyph starts 8 pixels further right.
            tx += charactersOffsetX[c] + charactersWidth[c] + 1;
            
            // clipRect only narrows the clip, so the saved clip is restored after every glyph.
            // Otherwise each later glyph would be clipped by the earlier ones.
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public final void paintText(Graphics g, String[] str, int x, int y, int anchor)
    {
        // Shifts the whole block up by half or all of its height. Lines are fontSize apart, each
        // drawn from its top, so the vertical anchor is applied once.
        y -= ( ( anchor & Graphics.VCENTER ) != 0 ) ? ( fontSize * str.length / 2 ) :
             ( ( anchor & Graphics.BOTTOM  ) != 0 ) ? ( fontSize * str.length     ) : 0;
        // Vertical bits are removed and TOP is added because each line's y is already computed.
        // For example, fontSize 12 with 3 lines and VCENTER lifts the block by 18.
        int horizontalAnchor = anchor & ( Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT );
        for(int l=0; l<str.length; l++)
        {
            paintString(g, str[l], x, y + ( fontSize * l ), horizontalAnchor | Graphics.TOP);
        }
    }

    /**
     * Sums width plus offset per glyph, then adds a 1-pixel gap between neighbours, matching the
     * advance in paintString without the trailing gap. Widths 5 and 6 give 12. An empty string
     * gives -1.
     */
    public final int getTextWidth( String text )
    {
        int tx = 0;
        for( int i=0; i<text.length(); i++ )
        {
            int c = getCharacterIndex( text.charAt(i) );
            tx += charactersWidth[c] + charactersOffsetX[c];
        }

        return tx + ( text.length() - 1 ) * 1;
    }

    /**
     * Returns the first match, or 0 when the character is missing.
     */
    private int getCharacterIndex( char c )
    {
        for( int i=0; i < characters.length; i++ )
        {
            if( c == characters[i] )
                return i;
        }
        return 0;
    }

    public final int getFontSize()
    {
        return fontSize;
    }

        /**
         * Unknown characters report the values of glyph 0, just as they are drawn.
         */
        public final int getCharacterHeight(char character) {
            int c = getCharacterIndex(character);
        return charactersHeight[c];
    }

        public final int getCharacterOffsetY(char character) {
            int c = getCharacterIndex(character);
        return charactersOffsetY[c];
    }
}
