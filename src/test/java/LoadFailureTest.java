/*
 * Checks that a missing image at start-up leads to the error screen. It moves one PNG resource
 * aside, starts the MIDlet, and expects screen state 999 and the error form holding the error
 * item. OK on that form must end the MIDlet. The After method moves the file back so later test
 * classes find it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class LoadFailureTest {

    Path image;
    Path away;

    @Before
    public void takeAnImageAway() throws Exception {
        image = Paths.get(Fishy.class.getResource("/bottom1.png").toURI());
        away = image.resolveSibling("bottom1.png.away");
        // The resource is moved aside, not deleted, so the After method can restore the same file.
        Files.move(image, away);
    }

    @After
    public void putItBack() throws Exception {
        Files.move(away, image);
    }

    @Test
    public void missingArtShowsTheErrorFormWhoseOkEndsTheMidlet() throws Exception {
        Fishy fishy = Emulator.start("--rms", "memory");
        assertEquals(999, fishy.screenState);
        Emulator.waitFor(() -> fishy.display.getCurrent() == fishy.errorForm, 5000);
        assertSame(fishy.errorItem, fishy.errorForm.get(0));

        fishy.commandAction(Fishy.cmdOk, fishy.errorForm);
        // Ending the MIDlet takes it off the bridge; the wait fails with an AssertionError after
        // five seconds otherwise.
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != fishy, 5000);
    }
}
