import java.util.function.BooleanSupplier;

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

    /** Chooses New Game on the main menu with the right soft key and waits until play runs. */
    static FishGame newGame(Fishy fishy) throws InterruptedException {
        fishy.currentMenu.setSelectedIndex2(0);
        UICanvas.bufferCanvas.keyPressed(-21);
        waitFor(() -> fishy.screenState == 160 && !fishy.gameCanvas.paused, 5000);
        return fishy.gameCanvas;
    }

    /**
     * Holds the game loop still, as a pause does, so that a test can set the scene; the loop polls
     * the flag every 250 ms. It goes on when the test clears paused.
     */
    static void hold(FishGame game) throws InterruptedException {
        game.paused = true;
        Thread.sleep(350);
    }

    /** Sets Walter at (88, 100) facing right, at rest, with one fish of the given size ahead. */
    static int[] fishAhead(FishGame game, int size, int gap, int facing) {
        int[] walter = game.playerState;
        walter[0] = 8800; walter[1] = 10000;
        for (int i = 2; i < 6; i++) walter[i] = 0;
        walter[6] = 1;
        int[] fish = {8800 + gap, 10000, 0, 0, 0, 0, facing, 0, size, 0, 0};
        game.fishes.removeAllElements();
        game.fishes.addElement(fish);
        return fish;
    }

    /** Waits until no track of the sound manager plays. */
    static void quiet(Fishy fishy) throws InterruptedException {
        waitFor(() -> {
            for (SoundTrack track : fishy.gameLoop.sounds)
                if (track != null && track.player != null && track.player.getState() == 400) return false;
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
