/*
 * Checks what outlasts leaving the game when record stores are kept in files. The test starts the
 * MIDlet, changes settings and plays, exits through the main menu, and starts it again in the same
 * JVM to compare. A game played to its end is then shown not to be offered at the next start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PersistenceTest {

    /** Starts the MIDlet with its record stores in files under a temporary home. */
    static Fishy start() throws Exception {
        return Emulator.start("--rms", "file");
    }

    /** Exit Game on the main menu, as the player leaves. */
    static void exitGame(Fishy fishy) throws Exception {
        // Exit Game is index 3 on the menu with Resume Game and index 2 on the one without.
        Emulator.mainMenu(fishy, fishy.resumed ? 3 : 2);
        UICanvas.bufferCanvas.keyPressed(-21);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != fishy, 5000);
    }

    @Test
    public void exitGameKeepsSettingsNameAndTheGameInProgressForTheNextStart() throws Exception {
        // A new temporary home gives the file record stores an empty start.
        System.setProperty("user.home", Files.createTempDirectory("fishy").toString());
        Emulator.steadyRandom();
        Fishy first = start();
        assertFalse(first.resumed);
        first.soundOn = false;
        first.vibrationOn = false;
        first.playerName = "walt";
        FishGame game = Emulator.newGame(first);
        Emulator.hold(game);
        game.score = 230;
        game.level = 2;
        game.lives = 2;
        // The left soft key leaves play for the main menu while the game stays in progress.
        Emulator.softKey(first, -20);
        // A copy is kept, so the check below compares against the fish as it was on leaving.
        int[] fish = ((int[]) game.fishes.elementAt(3)).clone();
        exitGame(first);

        Fishy second = start();
        assertNotSame(first, second);
        assertFalse(second.soundOn);
        assertFalse(second.vibrationOn);
        assertEquals("walt", second.nameInput.getString());
        // A saved game in progress makes the second start open on the menu with Resume Game.
        assertSame(second.mainMenuResumed, UICanvas.bufferCanvas.screen);
        FishGame saved = second.gameCanvas;
        assertEquals(230, saved.score);
        assertEquals(2, saved.level);
        assertEquals(2, saved.lives);
        assertArrayEquals(fish, (int[]) saved.fishes.elementAt(3));
        // Index 1 on this menu is Resume Game, which brings play back (160).
        second.currentMenu.setSelectedIndex(1);
        Emulator.softKey(second, -21);
        assertEquals(160, second.screenState);

        // a game played to its end is not offered again
        Emulator.hold(saved);
        saved.lives = 1;
        Emulator.fishAhead(saved, 1, -500, 1);
        Emulator.play(saved, () -> second.screenState == 120 || second.screenState == 200);
        // resumed is false after game over, so exitGame picks index 2 here.
        exitGame(second);
        Fishy third = start();
        assertFalse(third.resumed);
        assertSame(third.mainMenu, UICanvas.bufferCanvas.screen);
    }
}
