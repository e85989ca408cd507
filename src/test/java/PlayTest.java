/*
 * Drives the running game loop of one game started for the whole class, with every random draw
 * fixed at 1. Before each test the loop is held and the game reset. A test then places Walter and
 * a fish or shark in the sprite layout Emulator documents, lets the loop run until a condition
 * holds, and checks score, size, level, lives and state. State 1 is play, 3 follows a bite, and 4
 * and then 5 end the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    static FishGame game;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.steadyRandom();
        game = Emulator.newGame(Emulator.start("--rms", "memory"));
    }

    @Before
    public void holdAtStart() throws Exception {
        Emulator.hold(game);
        // The reset comes after the hold, so the loop is not moving while fields change.
        game.resetGame();
    }

    @Test
    public void heldDirectionKeyPushesWalterThatWayUntilReleased() throws Exception {
        // Each row is a key code and the expected x and y push of -1, 0 or 1; pressing sets ax and
        // ay to 10000 times that and release sets them back to 0.
        int[][] keys = {
            {game.getKeyCode(Canvas.UP), 0, -1}, {Canvas.KEY_NUM2, 0, -1},
            {game.getKeyCode(Canvas.DOWN), 0, 1}, {Canvas.KEY_NUM8, 0, 1}, {Canvas.KEY_NUM5, 0, 1},
            {game.getKeyCode(Canvas.LEFT), -1, 0}, {Canvas.KEY_NUM4, -1, 0}, {Canvas.KEY_NUM1, -1, 0},
            {game.getKeyCode(Canvas.RIGHT), 1, 0}, {Canvas.KEY_NUM6, 1, 0}, {Canvas.KEY_NUM3, 1, 0},
        };
        for (int[] key : keys) {
            game.keyPressed(key[0]);
            assertEquals(10000 * key[1], game.playerState[4]);
            assertEquals(10000 * key[2], game.playerState[5]);
            game.keyReleased(key[0]);
            assertEquals(0, game.playerState[4]);
            assertEquals(0, game.playerState[5]);
        }

        Emulator.walterAlone(game);
        game.keyPressed(Canvas.KEY_NUM4);
        // With 4 held, Walter moves left from x 8800 to under 8000 and turns to face left.
        Emulator.play(game, () -> game.playerState[0] < 8000);
        assertEquals(0, game.playerState[6]);
        Emulator.hold(game);
        game.keyReleased(Canvas.KEY_NUM4);
        assertEquals(0, game.playerState[4]);
    }

    @Test
    public void walterEatsSmallerFishAndGrowsAfterFiveWithABiggerFishJoining() throws Exception {
        // Each round sets a size-0 fish 5 pixels ahead facing Walter and waits for ten more
        // points; the fifth raises fishSize from 1 to 2 and the level to 2.
        for (int eaten = 1; eaten <= 5; eaten++) {
            Emulator.fishAhead(game, 0, 500, 0);
            int score = 10 * eaten;
            Emulator.play(game, () -> game.score == score);
            Emulator.hold(game);
            assertEquals(eaten < 5 ? 1 : 2, game.fishSize);
        }
        assertEquals(2, game.level);
        // The sprite size index stays one below fishSize: 2 gives 1 here, and 6 gives 5 below.
        assertEquals(1, game.playerState[8]);
        // the eaten fish comes back and a second one joins, both one size above Walter's index
        assertEquals(2, game.fishes.size());
        assertEquals(2, ((int[]) game.fishes.elementAt(1))[8]);

        // ten points for each size step of the fish
        Emulator.fishAhead(game, 1, 500, 0);
        // From 50 to 70: a size-1 fish is worth 20, where a size-0 fish gave 10.
        Emulator.play(game, () -> game.score == 70);
    }

    @Test
    public void biteCostsALifeAndPlayGoesOnAfterTwoSecondsUntilGameOver() throws Exception {
        // a size-1 fish has the same reach as Walter at size 1: the tie goes to the fish
        Emulator.fishAhead(game, 1, -500, 1);
        // A bite sets state 3 and takes one of three lives.
        Emulator.play(game, () -> game.state == 3);
        long bitten = System.currentTimeMillis();
        assertEquals(2, game.lives);
        Emulator.waitFor(() -> game.state == 1, 4000);
        // About two seconds pass before play goes on; 1800 ms leaves room for timing.
        assertTrue(System.currentTimeMillis() - bitten >= 1800);
        assertTrue(game.playerVisible);

        Emulator.hold(game);
        game.lives = 1;
        Emulator.fishAhead(game, 1, -500, 1);
        // Losing the last life gives state 4; the final score is shown a little later, and then
        // state 5 follows.
        Emulator.play(game, () -> game.state == 4);
        assertEquals(0, game.lives);
        assertTrue(!game.finalScoreShown);
        Emulator.waitFor(() -> game.finalScoreShown, 4000);
        Emulator.waitFor(() -> game.state == 5, 4000);
    }

    @Test
    public void walterCannotEatAFishOfEqualReach() throws Exception {
        // Walter at size 1 heading at a size-1 fish that swims away
        Emulator.fishAhead(game, 1, 500, 1);
        game.paused = false;
        // The loop runs 400 ms, longer than its 250 ms poll, with the fish ahead swimming away so
        // that neither can bite.
        Thread.sleep(400);
        assertEquals(0, game.score);
        assertEquals(1, game.state);
    }

    @Test
    public void sharkBitesOnlyInsideItsBoxAndWhenHeadingAtWalter() throws Exception {
        // x distance under 33 pixels, y 10 pixels below the shark's centre within 11
        int[][] cases = {
            {8800 - 3200, 10000 - 1000, 1, 1}, {8800 - 3400, 10000 - 1000, 1, 0},
            {8800 - 3200, 10000 - 2050, 1, 1}, {8800 - 3200, 10000 - 2150, 1, 0},
            {8800 - 3200, 10000 + 50, 1, 1}, {8800 - 3200, 10000 + 150, 1, 0},
            {8800 - 3200, 10000 - 1000, 0, 0}, {8800 + 3200, 10000 - 1000, 0, 1},
        };
        for (int[] c : cases) {
            Emulator.hold(game);
            game.resetGame();
            Emulator.walterAlone(game);
            int[] shark = game.shark;
            // Zero speed keeps the shark where the case puts it.
            shark[0] = c[0]; shark[1] = c[1]; shark[2] = 0; shark[3] = 0; shark[6] = c[2]; shark[9] = -1;
            game.sharkActive = true;
            game.paused = false;
            Thread.sleep(400);
            // Any bite within the 400 ms moves the state off 1.
            assertEquals(c[3] == 1, game.state != 1);
        }
    }

    @Test
    public void stageLengthGrowsByTenAndSizeStopsAtSix() throws Exception {
        // At fishSize 2 the stage is 15 fish, so eating the 14th keeps size 2 and the 15th grows
        // it; the length is 10 times fishSize less 5, giving 55 at size 6.
        game.fishSize = 2;
        game.stageEaten = 13;
        Emulator.fishAhead(game, 0, 500, 0);
        // The sprite size index is set to match fishSize 2.
        game.playerState[8] = 1;
        Emulator.play(game, () -> game.stageEaten == 14);
        Emulator.hold(game);
        assertEquals(2, game.fishSize);
        Emulator.fishAhead(game, 0, 500, 0);
        game.playerState[8] = 1;
        Emulator.play(game, () -> game.fishSize == 3);

        Emulator.hold(game);
        game.fishSize = 6;
        game.stageEaten = 54;
        int level = game.level;
        Emulator.fishAhead(game, 0, 500, 0);
        game.playerState[8] = 5;
        // At size 6 a full stage still raises the level, but size and index stay at 6 and 5.
        Emulator.play(game, () -> game.level == level + 1);
        assertEquals(6, game.fishSize);
        assertEquals(5, game.playerState[8]);
    }
}
