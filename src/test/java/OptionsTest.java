/*
 * Drives the Options menu and its screens in one MIDlet started for the whole class with in-memory
 * record stores. Keys go to the shared buffer canvas: soft keys through the Emulator helper and
 * game actions through key. Each test begins on Options, reached from the main menu as the player
 * does. The tests cover the high-score table, the sound and vibration lists, wrapped help and
 * credits text, and the decoding of saved preferences and game state. They change fields shared by
 * the whole class, so some of them set back what they touched.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OptionsTest {

    static Fishy fishy;

    @BeforeClass
    public static void startGame() throws Exception {
        fishy = Emulator.start("--rms", "memory");
    }

    /** Shows Options, as Select on the main menu's Options does. */
    @Before
    public void options() throws Exception {
        // With resumed cleared, the main menu is the one without Resume Game, so Options sits at
        // index 1 there.
        fishy.resumed = false;
        Emulator.mainMenu(fishy, 1);
        Emulator.softKey(fishy, -21);
        assertEquals(180, fishy.screenState);
    }

    /**
     * Select is the right soft key acting on the item set here; softKey then waits until the
     * screen the MIDlet chose is shown.
     */
    static void select(UICanvas menu, int index) throws InterruptedException {
        menu.setSelectedIndex(index);
        Emulator.softKey(fishy, -21);
    }

    /**
     * keyPressed takes key codes, so the game action is turned into this canvas's own code first.
     */
    static void key(int gameAction) {
        UICanvas.bufferCanvas.keyPressed(UICanvas.bufferCanvas.getKeyCode(gameAction));
    }

    @Test
    public void highScoresShowTenEmptyRowsOnAFirstRunAndOkReturnsToOptions() throws Exception {
        select(fishy.optionsMenu, 0);
        assertEquals(170, fishy.screenState);
        UICanvas table = fishy.highScoresMenu;
        // -1 means no row is highlighted, while after a saved score this holds the new row's
        // index.
        assertEquals(-1, table.highlightIndex);
        assertArrayEquals(new int[10], table.scores);
        for (String name : table.scoreNames) assertEquals("empty", name);
        // all ten rows fit: the table does not scroll
        key(Canvas.DOWN);
        assertEquals(0, table.firstVisible);
        assertEquals(9, table.lastVisible);
        // nor does a table of three rows
        table.showScores("High Scores", new String[] {"a", "b", "c"}, new int[3], -1);
        // The table is repainted at once so that the key below acts on the three-row table as
        // drawn.
        table.requestRepaint();
        table.flushRepaint();
        key(Canvas.DOWN);
        assertEquals(0, table.firstVisible);
        assertEquals(2, table.lastVisible);

        // OK on the table goes back to Options (180), and the left soft key there goes back to the
        // main menu (120).
        Emulator.softKey(fishy, -21);
        assertEquals(180, fishy.screenState);
        Emulator.softKey(fishy, -20);
        assertEquals(120, fishy.screenState);
    }

    @Test
    public void effectsListsOpenOnTheSettingSelectSetsItAndExitKeepsIt() throws Exception {
        select(fishy.optionsMenu, 1);
        // Each pair is an item of the effects menu and the screen state its list shows: 0 is sound
        // at 310 and 1 is vibration at 320.
        int[][] lists = {{0, 310}, {1, 320}};
        for (int[] list : lists) {
            UICanvas menu = list[0] == 0 ? fishy.soundMenu : fishy.vibrationMenu;
            select(fishy.effectsMenu, list[0]);
            assertEquals(list[1], fishy.screenState);
            // The list opens on the current setting; the selections below show that index 0 turns
            // the effect on and index 1 turns it off.
            assertEquals(0, menu.getSelectedIndex());
            select(menu, 1);
            assertEquals(135, fishy.screenState);
            assertFalse(list[0] == 0 ? fishy.soundOn : fishy.vibrationOn);

            select(fishy.effectsMenu, list[0]);
            assertEquals(1, menu.getSelectedIndex());
            // Moving the selection and then leaving with the left soft key must leave the flag as
            // it was.
            menu.setSelectedIndex(0);
            Emulator.softKey(fishy, -20);
            assertEquals(135, fishy.screenState);
            assertFalse(list[0] == 0 ? fishy.soundOn : fishy.vibrationOn);

            select(fishy.effectsMenu, list[0]);
            // Choosing on again leaves both effects on for the other tests in this JVM.
            select(menu, 0);
            assertTrue(list[0] == 0 ? fishy.soundOn : fishy.vibrationOn);
        }
        Emulator.softKey(fishy, -20);
        assertEquals(180, fishy.screenState);
    }

    @Test
    public void helpAndCreditsAreWrappedToTheScreenAndScrollWithinTheirLength() throws Exception {
        // Every wrapped line must fit in the canvas width less 20 pixels.
        int width = UICanvas.bufferCanvas.getWidth() - 20;
        for (int item = 2; item <= 3; item++) {
            UICanvas form = item == 2 ? fishy.helpForm : fishy.creditsForm;
            select(fishy.optionsMenu, item);
            assertEquals(item == 2 ? 140 : 150, fishy.screenState);
            String[] lines = form.wrapMessage(text(form));
            for (String line : lines) assertTrue(line, UICanvas.plainFont.stringWidth(line) <= width);
            // One item per wrapped line, so scrolling moves line by line.
            assertEquals(lines.length, form.itemCount);

            // Pressing past both ends checks that scrolling stops. Going down, the range ends at
            // lines.length - 11 through lines.length - 1, eleven lines at once: 30 lines end
            // showing 19 to 29; fewer than eleven never scroll.
            for (int i = 0; i < lines.length + 2; i++) key(Canvas.DOWN);
            assertEquals(Math.max(0, lines.length - 11), form.firstVisible);
            assertEquals(lines.length - 1, form.lastVisible);
            for (int i = 0; i < lines.length + 2; i++) key(Canvas.UP);
            assertEquals(0, form.firstVisible);

            Emulator.softKey(fishy, -21);
            assertEquals(180, fishy.screenState);
        }
        // no MIDlet-Version property is set here
        assertTrue(text(fishy.creditsForm).contains("Version 1.0.0\n"));
    }

    @Test
    public void wrappingSplitsOnSpaceRunsAndNewlinesAndCutsAWordWiderThanTheLine() {
        // Leading, trailing and repeated spaces yield no empty words.
        assertArrayEquals(new String[] {"one", "two", "three"}, UICanvas.splitWords("  one   two three "));
        UICanvas form = fishy.helpForm;
        // A run of spaces becomes one, and each newline ends a line, so two newlines leave an
        // empty line between.
        assertArrayEquals(new String[] {"one two", "", "three"}, form.wrapMessage("one  two\n\nthree"));

        // The word grows until it is wider than two 156-pixel lines, so it needs three pieces.
        StringBuilder word = new StringBuilder();
        while (UICanvas.plainFont.stringWidth(word.toString()) <= 2 * 156) word.append("W");
        String[] lines = form.wrapMessage("a " + word);
        // The word does not fit after "a ", so that line keeps its trailing space and the word
        // starts below.
        assertEquals("a ", lines[0]);
        assertEquals(4, lines.length);
        assertEquals(word.toString(), lines[1] + lines[2] + lines[3]);
        for (String line : lines) assertTrue(UICanvas.plainFont.stringWidth(line) <= 156);
    }

    @Test
    public void shortPrefsRecordLeavesTheFlagsItLacks() {
        fishy.soundOn = true;
        fishy.vibrationOn = true;
        // Byte 0 sets sound and byte 1 sets vibration; a one-byte record leaves vibration as it
        // was.
        fishy.decodePrefs(new byte[] {0});
        assertFalse(fishy.soundOn);
        assertTrue(fishy.vibrationOn);
        fishy.decodePrefs(new byte[] {1, 0});
        assertTrue(fishy.soundOn);
        assertFalse(fishy.vibrationOn);
        // Vibration is set back on for the tests that follow.
        fishy.vibrationOn = true;
    }

    @Test
    public void savedStateRestoresAGameInProgressOnlyAndAlwaysTheName() {
        // the game canvas has not been shown here, so its loop stands still
        FishGame game = fishy.gameCanvas;
        fishy.resumed = true;
        fishy.playerName = "ann";
        game.score = 340;
        game.level = 4;
        game.fishSize = 3;
        game.lives = 1;
        game.sharkActive = true;
        game.fishes.addElement(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 2, 0, 11});
        // Snapshot of a game in progress, since resumed is true.
        byte[] inProgress = game.serializeState();

        fishy.resumed = false;
        fishy.playerName = "bob";
        game.resetGame();
        // Snapshot taken after the game ended and was reset.
        byte[] finished = game.serializeState();

        game.deserializeState(inProgress);
        assertTrue(fishy.resumed);
        assertEquals("ann", fishy.playerName);
        assertEquals(340, game.score);
        assertEquals(4, game.level);
        assertEquals(3, game.fishSize);
        assertEquals(1, game.lives);
        assertTrue(game.sharkActive);
        assertEquals(8, game.fishes.size());
        // The added fish comes back eighth, after the seven the game already held.
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 2, 0, 11}, (int[]) game.fishes.elementAt(7));

        // Loading a finished game sets resumed and the name but leaves score and fish as the last
        // load left them, 340 and eight.
        game.deserializeState(finished);
        assertFalse(fishy.resumed);
        assertEquals("bob", fishy.playerName);
        assertEquals(340, game.score);
        assertEquals(8, game.fishes.size());
        // The game is reset again so the shared canvas starts clean for other tests.
        game.resetGame();
    }

    /**
     * Help and credits hold a Form whose first item is a StringItem with the whole text, which is
     * what wrapping is measured against.
     */
    static String text(UICanvas form) {
        return ((StringItem) ((Form) form.currentScreen).get(0)).getText();
    }
}
