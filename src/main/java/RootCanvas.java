import javax.microedition.lcdui.Graphics;

public class RootCanvas extends BaseCanvas {

    /**
     * the currently active UI canvas
     */
    UICanvas screen = null;

    /**
     * Paint the current canvas
     *
     * @param g
     *            the Graphics object to be used for rendering the currently
     *            visible content
     */
    public void paint(Graphics g) {
        // Painting and key presses are passed only to the current screen. While screen is null,
        // both do nothing.
        if (screen != null)
            screen.paint(g);
    }

    /**
     * called when a key is pressed.
     *
     * @param keyCode
     *            the key code of the pressed key
     */
    protected void keyPressed(int keyCode) {
        if (screen != null)
            screen.keyPressed(keyCode);
    }

}
