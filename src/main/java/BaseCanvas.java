import javax.microedition.lcdui.Canvas;

/**
 * Empty base; adds nothing to Canvas.
 */
public abstract class BaseCanvas extends Canvas
{
}
