/*
 * Stand-in for the phone's media player (JSR-135). MicroEmulator 2.0.4 serves only a placeholder
 * of this API, whose createPlayer(String) returns null, and no machine here has an audio device.
 * Compiled from stubs/ ahead of microemu-midp, this Manager takes the place of that one. Its
 * players are silent: each prints a line naming the file when it starts, and tells its listeners
 * of the start, of the end of the media after the media's own length (read from the file), of a
 * stop and of the close, as the phone's player does.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {

    /**
     * Takes a "file://" locator naming a MIDlet resource, with or without the leading slash.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        String name = locator.substring("file://".length());
        String path = name.startsWith("/") ? name : "/" + name;
        InputStream in = Manager.class.getResourceAsStream(path);
        if (in == null) throw new MediaException("no media " + locator);
        try {
            return new SilentPlayer(name, lengthMillis(path, new BufferedInputStream(in)));
        } finally {
            in.close();
        }
    }

    private static long lengthMillis(String path, InputStream in) throws MediaException {
        try {
            if (path.endsWith(".mid")) return MidiSystem.getSequence(in).getMicrosecondLength() / 1000;
            AudioInputStream audio = AudioSystem.getAudioInputStream(in);
            return (long) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
        } catch (Exception e) {
            throw new MediaException("cannot read " + path + ": " + e);
        }
    }
}

/**
 * A player that plays nothing for the media's length, once per loop.
 */
final class SilentPlayer extends BasicPlayer implements Runnable {

    private final String name;
    private final long millis;
    private Thread playing;

    SilentPlayer(String name, long millis) {
        this.name = name;
        this.millis = millis;
        setLoopCount(1);
    }

    public void start() {
        synchronized (this) {
            if (getState() == STARTED) return;
            setState(STARTED);
            playing = new Thread(this);
            playing.start();
        }
        System.out.println("[media] playing " + name);
        send(PlayerListener.STARTED, new Long(0));
    }

    public void run() {
        Thread self = Thread.currentThread();
        int loops = getLoopCount();
        while (true) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
            boolean last;
            synchronized (this) {
                if (playing != self) return;
                last = loops > 0 && --loops == 0;
                if (last) {
                    playing = null;
                    setState(PREFETCHED);
                }
            }
            send(PlayerListener.END_OF_MEDIA, new Long(millis));
            if (last) return;
        }
    }

    public void stop() {
        synchronized (this) {
            if (getState() != STARTED) return;
            playing = null;
            setState(PREFETCHED);
        }
        send(PlayerListener.STOPPED, new Long(0));
    }

    public void close() {
        synchronized (this) {
            if (getState() == CLOSED) return;
            playing = null;
            setState(CLOSED);
        }
        send(PlayerListener.CLOSED, null);
    }

    private void send(String event, Object data) {
        Object[] listeners = getListenersVector().toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((PlayerListener) listeners[i]).playerUpdate(this, event, data);
        }
    }

    public Control getControl(String type) {
        return null;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public String getContentType() {
        return name.endsWith(".mid") ? "audio/midi" : "audio/basic";
    }
}
