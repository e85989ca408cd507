/*
 * Checks the choices SoundManager makes by watching its tracks' players: a new Player object after
 * an action means the track was started again, while the same object means it was not. One MIDlet
 * and game serve all tests. quiet waits until no track plays, so one test's sounds do not disturb
 * the next. Vibration is seen through the emulator's vibrator lines on standard output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {

    static Fishy fishy;
    static FishGame game;

    @BeforeClass
    public static void startGame() throws Exception {
        fishy = Emulator.start("--rms", "memory");
        game = Emulator.newGame(fishy);
    }

    static SoundTrack track(int which) {
        return fishy.soundManager.sounds[which];
    }

    /** Walter eats the fish set just ahead of him; returns the gulp's player afterwards. */
    static Player walterEats(int scoreBefore) throws Exception {
        Emulator.quiet(fishy);
        Emulator.hold(game);
        Emulator.fishAhead(game, 0, 500, 0);
        Emulator.play(game, () -> game.score == scoreBefore + 10);
        return track(SoundManager.WALTER_GULP).getPlayer();
    }

    @Test
    public void walterEatingPlaysHisGulpOnlyWhileSoundIsOn() throws Exception {
        fishy.soundOn = false;
        // With sound off the gulp's player stays the same object, so the gulp never started.
        Player before = track(SoundManager.WALTER_GULP).getPlayer();
        assertSame(before, walterEats(game.score));

        fishy.soundOn = true;
        assertNotSame(before, walterEats(game.score));
    }

    @Test
    public void enemyGulpIsFollowedByTheBurpAndVibratesOnlyWhileVibrationIsOn() throws Exception {
        fishy.soundOn = true;
        for (boolean vibration : new boolean[] {true, false}) {
            fishy.vibrationOn = vibration;
            Emulator.quiet(fishy);
            Player burp = track(SoundManager.ENEMY_BURP).getPlayer();
            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // Standard output is captured to read the vibrator lines and is put back in finally,
            // even if an assertion fails.
            System.setOut(new PrintStream(printed, true));
            try {
                fishy.soundManager.playEnemyGulp();
                // The enemy gulp starts at once, and the burp's player changes within three
                // seconds after it.
                assertEquals(Player.STARTED, track(SoundManager.ENEMY_GULP).getPlayer().getState());
                Emulator.waitFor(() -> track(SoundManager.ENEMY_BURP).getPlayer() != burp, 3000);
                // the vibrator goes off again by itself
                if (vibration) Emulator.waitFor(() -> printed.toString().contains("[vibrator] off"), 3000);
            } finally {
                System.setOut(out);
            }
            // The vibrator comes on only while the vibration flag is set.
            assertEquals(vibration, printed.toString().contains("[vibrator] on"));
        }
    }

    @Test
    public void sharkDoesNotCutIntoEnemyGulpButMusicDoes() throws Exception {
        fishy.soundOn = true;
        Emulator.quiet(fishy);
        Player shark = track(SoundManager.SHARK).getPlayer();
        Player music = track(SoundManager.GAMEOVER_MUSIC).getPlayer();

        fishy.soundManager.playEnemyGulp();
        fishy.soundManager.playShark();
        // The shark, asked for while the enemy gulp plays, keeps its old player.
        assertSame(shark, track(SoundManager.SHARK).getPlayer());

        fishy.soundManager.playGameOver();
        // Game-over music does start while the enemy gulp plays.
        Emulator.waitFor(() -> track(SoundManager.GAMEOVER_MUSIC).getPlayer() != music, 3000);
    }

    @Test
    public void musicChosenWhileSoundIsOffStartsWhenSoundIsTurnedOn() throws Exception {
        fishy.soundOn = false;
        Emulator.quiet(fishy);
        Player music = track(SoundManager.GAME_MUSIC).getPlayer();
        fishy.soundManager.playGameMusic();
        Thread.sleep(300);
        // With sound off, the music is not started within 300 ms.
        assertSame(music, track(SoundManager.GAME_MUSIC).getPlayer());

        fishy.soundOn = true;
        // Turning sound on is enough to start the music chosen earlier.
        Emulator.waitFor(() -> track(SoundManager.GAME_MUSIC).getPlayer() != music, 3000);
    }

    @Test
    public void playingATrackAgainClosesItsLastPlayer() throws Exception {
        fishy.soundOn = true;
        Emulator.quiet(fishy);
        SoundTrack shark = track(SoundManager.SHARK);
        shark.play(1);
        Player first = shark.getPlayer();
        shark.play(1);
        // Playing the track again closes the player it had before.
        assertEquals(Player.CLOSED, first.getState());
    }
}
