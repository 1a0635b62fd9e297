package unnamed;

import com.google.android.exoplayer2.Player;

/**
 * BufferMonitor polls the buffering level of the video playback once a
 * second while the {@link BufferListener} is monitoring and reports the
 * level to it.
 */
public class BufferMonitor implements Runnable {

    public final BufferListener owner;
    public final Player player;

    /**
     * Construct a BufferMonitor instance.
     *
     * @param bufferListener the listener who is interested in the buffer level
     * @param player         the player for the video playback
     */
    public BufferMonitor(BufferListener bufferListener, Player player) {
        owner = bufferListener;
        this.player = player;
    }

    @Override
    public void run() {

        // Stops only when the owner clears its monitoring flag. Because the check runs once a
        // second, stopping can lag by up to a second.
        while (owner.monitoring) {

            // With a null player the loop keeps sleeping without reporting anything.
            if (player != null) {
                int bufferingLevel = player.getBufferedPercentage();
                player.getBufferedPosition();

                owner.onBufferingLevel(bufferingLevel);
            }

            AppUtils.sleep(1000L);
        }
    }
}
