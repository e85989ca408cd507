import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreTest {

    static Fishy fishy;
    static FishGame game;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.steadyRandom();
        fishy = Emulator.start("--rms", "memory");
    }

    static void scores(int... values) {
        for (int i = 0; i < 10; i++) {
            fishy.scoreValues[i] = values[i];
            fishy.scoreNames[i] = "p" + values[i];
        }
    }

    /** Plays a new game to its end with the given score: its last life goes to a fish's bite. */
    static void gameOver(int score) throws Exception {
        game = Emulator.newGame(fishy);
        Emulator.hold(game);
        game.score = score;
        game.lives = 1;
        Emulator.fishAhead(game, 1, -500, 1);
        Emulator.play(game, () -> game.state == 5);
        Emulator.waitFor(() -> fishy.screenState == 120 || fishy.screenState == 200, 2000);
        Emulator.settle(fishy);
    }

    @Test
    public void qualifyingScoreIsSavedUnderTheNameAndHighlightedInTheTable() throws Exception {
        scores(100, 90, 80, 70, 60, 50, 40, 30, 20, 10);
        gameOver(55);
        assertEquals(200, fishy.screenState);

        // declining goes through "No Save?", whose Back returns to the name box
        Emulator.softKey(fishy, -20);
        assertEquals(250, fishy.screenState);
        Emulator.softKey(fishy, -20);
        assertEquals(210, fishy.screenState);
        fishy.commandAction(Fishy.cmdCancel, fishy.nameInput);
        Emulator.settle(fishy);
        assertEquals(250, fishy.screenState);
        Emulator.softKey(fishy, -20);
        assertEquals(210, fishy.screenState);

        fishy.nameInput.setString("walt");
        fishy.commandAction(Fishy.cmdEnter, fishy.nameInput);
        // the "Saving" alert shows while a thread writes the score, then the table
        assertEquals("Saving", fishy.savingAlert.getTitle());
        Emulator.waitFor(() -> fishy.screenState == 170, 5000);
        Emulator.settle(fishy);
        assertEquals("walt", fishy.playerName);
        assertEquals(5, fishy.highScoresMenu.highlightIndex);
        assertSame(fishy.highScoresMenu, UICanvas.bufferCanvas.screen);
        assertArrayEquals(new int[] {100, 90, 80, 70, 60, 55, 50, 40, 30, 20}, fishy.scoreValues);
        assertEquals("walt", fishy.scoreNames[5]);
        assertEquals("p50", fishy.scoreNames[6]);

        // OK leads to the main menu, which has no game to resume
        Emulator.softKey(fishy, -21);
        assertEquals(120, fishy.screenState);
        assertSame(fishy.mainMenu, UICanvas.bufferCanvas.screen);

        // the name is offered again after the next game
        gameOver(500);
        assertEquals("walt", fishy.nameInput.getString());
        // "No Save?" OK goes to the main menu without saving
        Emulator.softKey(fishy, -20);
        Emulator.softKey(fishy, -21);
        assertEquals(120, fishy.screenState);
        assertEquals(100, fishy.scoreValues[0]);
    }

    @Test
    public void scoreThatDoesNotQualifyGoesStraightToTheMainMenu() throws Exception {
        scores(90, 90, 90, 90, 90, 90, 90, 90, 90, 90);
        gameOver(90);
        assertEquals(120, fishy.screenState);
        assertFalse(fishy.resumed);
        assertSame(fishy.mainMenu, UICanvas.bufferCanvas.screen);
    }

    @Test
    public void insertScoreShiftsTheTableAndPlacesAnEqualScoreBelow() {
        scores(100, 90, 80, 70, 60, 50, 40, 30, 20, 10);
        assertFalse(fishy.qualifies(10));
        assertTrue(fishy.qualifies(11));
        assertEquals(-1, fishy.insertScore(10, "none"));
        assertEquals(3, fishy.insertScore(80, "tie"));
        assertArrayEquals(new int[] {100, 90, 80, 80, 70, 60, 50, 40, 30, 20}, fishy.scoreValues);
        assertEquals("p80", fishy.scoreNames[2]);
        assertEquals("tie", fishy.scoreNames[3]);
    }
}
