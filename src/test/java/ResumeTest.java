/*
 * Checks that leaving play keeps the game for Resume Game, that an interruption pauses it, and
 * that the main menu's items act alike with or without Resume Game listed. One MIDlet and fixed
 * random source serve all tests. mainMenu sets resumed before showing the menu, which decides
 * which menu is built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResumeTest {

    static Fishy fishy;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.steadyRandom();
        fishy = Emulator.start("--rms", "memory");
    }

    static void mainMenu(boolean resumed, int selected) throws InterruptedException {
        fishy.resumed = resumed;
        Emulator.mainMenu(fishy, selected);
    }

    @Test
    public void eitherSoftKeyLeavesForTheMenuAndResumeGoesOnWithTheSameGame() throws Exception {
        // Both soft keys are tried in turn.
        for (int softKey : new int[] {-20, -21}) {
            mainMenu(false, 0);
            FishGame game = Emulator.newGame(fishy);
            Emulator.hold(game);
            game.score = 120;
            game.level = 3;
            // The fish object is kept to show that resuming goes on with the same game rather than
            // a new one.
            Object fish = game.fishes.elementAt(0);
            // The loop runs again so that the soft key leaves a game in motion.
            game.paused = false;

            Emulator.softKey(fishy, softKey);
            assertEquals(120, fishy.screenState);
            assertSame(fishy.mainMenuResumed, UICanvas.bufferCanvas.screen);
            // The menu opens on Resume Game at index 1.
            assertEquals(1, fishy.currentMenu.getSelectedIndex());

            Emulator.softKey(fishy, -21);
            assertEquals(160, fishy.screenState);
            assertEquals(120, game.score);
            assertEquals(3, game.level);
            assertSame(fish, game.fishes.elementAt(0));
        }
    }

    @Test
    public void interruptionPausesTheGameAndShowsTheMenu() throws Exception {
        mainMenu(false, 0);
        FishGame game = Emulator.newGame(fishy);
        // Hiding and showing the canvas, as an incoming call does, pauses the game and brings up
        // the main menu.
        game.hideNotify();
        game.showNotify();
        Emulator.settle(fishy);
        assertTrue(game.paused);
        assertEquals(120, fishy.screenState);
        assertEquals(1, fishy.currentMenu.getSelectedIndex());
    }

    @Test
    public void mainMenuIndexMapsToTheSameActionsWithAndWithoutResumeGame() throws Exception {
        // Each case is the resumed flag, the selected index and the expected screen state: with
        // Resume Game, New Game and Resume both lead to play and index 2 to Options; without it,
        // index 1 is Options.
        int[][] cases = {{0, 1, 180}, {0, 0, 160}, {1, 2, 180}, {1, 1, 160}, {1, 0, 160}};
        for (int[] c : cases) {
            mainMenu(c[0] == 1, c[1]);
            Emulator.softKey(fishy, -21);
            assertEquals(c[2], fishy.screenState);
        }
        // the left soft key on Options returns to the main menu
        mainMenu(true, 2);
        Emulator.softKey(fishy, -21);
        Emulator.softKey(fishy, -20);
        assertEquals(120, fishy.screenState);
    }
}
