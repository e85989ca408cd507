import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Fishy in MicroEmulator without a window, the way the phone starts it, once per test JVM
 * (surefire forks one for each test class).
 */
class Emulator {

    static Fishy start(String... options) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = "Fishy";
        Headless.main(args);
        Fishy fishy = (Fishy) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> fishy.screenState == 120 || fishy.screenState == 999, 30000);
        return fishy;
    }

    /** Shows the main menu, as the MIDlet does after leaving a screen, with an item selected. */
    static void mainMenu(Fishy fishy, int selected) throws InterruptedException {
        fishy.currentMenu = fishy.getMainMenu();
        fishy.show(fishy.currentMenu, 120);
        settle(fishy);
        fishy.currentMenu.setSelectedIndex(selected);
    }

    /** Chooses New Game on the main menu with the right soft key and waits until play runs. */
    static FishGame newGame(Fishy fishy) throws InterruptedException {
        fishy.currentMenu.setSelectedIndex(0);
        softKey(fishy, -21);
        return fishy.gameCanvas;
    }

    /** Presses a soft key (-20 left, -21 right) on the canvas the phone shows, then settles. */
    static void softKey(Fishy fishy, int keyCode) throws InterruptedException {
        if (fishy.display.getCurrent() == fishy.gameCanvas) fishy.gameCanvas.keyPressed(keyCode);
        else UICanvas.bufferCanvas.keyPressed(keyCode);
        settle(fishy);
    }

    /** The phone changes screens on its own thread: waits until it shows what Fishy chose. */
    static void settle(Fishy fishy) throws InterruptedException {
        waitFor(() -> {
            Object shown = fishy.display.getCurrent();
            switch (fishy.screenState) {
                case 160: return shown == fishy.gameCanvas && !fishy.gameCanvas.paused;
                case 210: return shown == fishy.nameInput;
                case 220: case 999: return true;
                default: return shown == UICanvas.bufferCanvas;
            }
        }, 5000);
    }

    /**
     * Holds the game loop still, as a pause does, so that a test can set the scene; the loop polls
     * the flag every 250 ms. It goes on when the test clears paused.
     */
    static void hold(FishGame game) throws InterruptedException {
        game.paused = true;
        Thread.sleep(350);
    }

    /**
     * Sets Walter at (88, 100) facing right, at rest, with no fish and no shark. Sprite fields:
     * 0 x, 1 y, 2 dx, 3 dy, 4 ax, 5 ay, 6 facing right, 7 mouth, 8 size, 9 type, in hundredths.
     */
    static void walterAlone(FishGame game) {
        int[] walter = game.playerState;
        walter[0] = 8800; walter[1] = 10000;
        for (int i = 2; i < 6; i++) walter[i] = 0;
        walter[6] = 1;
        game.fishes.removeAllElements();
        game.sharkActive = false;
    }

    /** Walter alone with one resting fish of the given size, gap to his right, facing right (1) or left. */
    static int[] fishAhead(FishGame game, int size, int gap, int facing) {
        walterAlone(game);
        int[] fish = {8800 + gap, 10000, 0, 0, 0, 0, facing, 0, size, 0, 0};
        game.fishes.addElement(fish);
        return fish;
    }

    /**
     * Fixes the game's randomness: every draw of RandomUtil is 1, so fish keep their course and no
     * shark comes below level 10.
     */
    static void steadyRandom() {
        RandomUtil.random = new java.util.Random() {
            public int nextInt() {
                return 1;
            }
        };
    }

    /** Lets the held game loop go on and waits for the condition. */
    static void play(FishGame game, BooleanSupplier until) throws InterruptedException {
        game.paused = false;
        waitFor(until, 8000);
    }

    /** Waits until no track of the sound manager plays. */
    static void quiet(Fishy fishy) throws InterruptedException {
        waitFor(() -> {
            for (SoundTrack track : fishy.soundManager.sounds)
                if (track != null && track.player != null && track.player.getState() == Player.STARTED) return false;
            return true;
        }, 5000);
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
