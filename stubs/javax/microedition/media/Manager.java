/*
 * Stand-in for the phone's audio player (JSR-135), found before MicroEmulator's Manager of the same name on the
 * classpath. MicroEmulator 2.0.4's WAV player never reaches PREFETCHED, and where there is no sound device it cannot
 * be created at all. This player plays to no device: it reads the clip's length from the WAV header, moves through
 * REALIZED to PREFETCHED, and is STARTED until the clip has played its loop count of times.
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new WavPlayer(new DataInputStream(stream));
    }

    static class WavPlayer implements Player, VolumeControl {
        private long duration; // microseconds
        private int state = UNREALIZED;
        private int loopCount = 1;
        private long endTime; // milliseconds
        private int level = 100;

        /* walks the RIFF chunks after "RIFF", size, "WAVE": "fmt " gives the bytes a second, "data" the clip's bytes */
        WavPlayer(DataInputStream in) throws IOException {
            in.skipBytes(12);
            long byteRate = 0;
            while (true) {
                byte[] id = new byte[4];
                in.readFully(id);
                String name = new String(id, "US-ASCII");
                int size = Integer.reverseBytes(in.readInt());
                if (name.equals("data")) {
                    duration = size * 1000000L / byteRate;
                    return;
                }
                if (name.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt());
                    size -= 12;
                }
                in.skipBytes(size + (size & 1));
            }
        }

        public synchronized void realize() {
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() {
            if (state < PREFETCHED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() {
            state = STARTED;
            endTime = loopCount < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + duration * loopCount / 1000;
        }

        public synchronized int getState() {
            if (state == STARTED && System.currentTimeMillis() >= endTime) {
                state = PREFETCHED;
            }
            return state;
        }

        public void setLoopCount(int count) {
            loopCount = count;
        }

        public Control getControl(String name) {
            return name.endsWith("VolumeControl") ? this : null;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public int getLevel() {
            return level;
        }

        public long getDuration() {
            return duration;
        }

        public void stop() {
        }

        public void deallocate() {
        }

        public void close() {
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        public String getContentType() {
            return "audio/x-wav";
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] { this };
        }

        public void setMute(boolean mute) {
        }

        public boolean isMuted() {
            return false;
        }
    }
}
