/*
 * Starts the game in the emulator with the "--rms memory" option, checks that the main menu is
 * shown with "New Game" selected, then sends a soft key and checks that the screen state changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartupTest {

    @Test
    public void splashLeadsToMainMenuAndRightSoftKeyStartsNewGame() throws Exception {
        Fishy fishy = Emulator.start("--rms", "memory");
        assertEquals(120, fishy.screenState);
        // The main menu from getMainMenu must be the very object the buffer canvas shows, not just
        // an equal one.
        assertSame(fishy.getMainMenu(), UICanvas.bufferCanvas.screen);
        assertEquals("New Game", fishy.currentMenu.getListItems()[fishy.currentMenu.getSelectedIndex()]);

        // the phone shows the game canvas, whose showNotify starts play
        Emulator.softKey(fishy, -21);
        assertEquals(160, fishy.screenState);
    }
}
