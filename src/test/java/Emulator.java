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

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
