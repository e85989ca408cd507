/*
 * Abstract LCDUI canvas base that reports a fixed height.
 */
import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas {

    /**
     * Returns 206 whatever the device's actual canvas height is.
     */
    public int getHeight() {return 206;}

}
