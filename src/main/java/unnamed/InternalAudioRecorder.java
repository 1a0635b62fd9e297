package unnamed;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records what other apps play (API 29 playback capture through the screen projection) as 16-bit
 * stereo PCM at 48000 Hz, the rate of the device's mixer, and hands each buffer to the callback. sync guards the request flags;
 * the service pauses it by setting requestPause.
 */
@TargetApi(29)
public class InternalAudioRecorder {
    public interface Callback {
        default void onAudioData(ByteBuffer buffer, int length, long presentationTimeUs) {
        }
    }

    private static final int SAMPLE_RATE = 48000;
    private static final int BUFFER_SIZE = 4096;

    public final Object sync = new Object();
    public volatile boolean capturing;
    public volatile boolean requestStop;
    public volatile boolean requestPause;
    private final AudioRecord audioRecord;
    private final Callback callback;
    private Thread thread;

    public InternalAudioRecorder(MediaProjection projection, Callback callback) throws IOException {
        this.callback = callback;
        AudioPlaybackCaptureConfiguration configuration = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(SAMPLE_RATE)
                .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                .build();
        int minimum = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord.Builder()
                    .setAudioFormat(format)
                    .setBufferSizeInBytes(Math.max(minimum, BUFFER_SIZE * 4))
                    .setAudioPlaybackCaptureConfig(configuration)
                    .build();
        } catch (UnsupportedOperationException | SecurityException e) {
            throw new IOException("playback capture is not available", e);
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("playback capture did not initialize");
        }
    }

    /** Starts or resumes the recording thread. */
    public void startRecording() {
        synchronized (sync) {
            requestPause = false;
            requestStop = false;
            if (!capturing) {
                capturing = true;
                audioRecord.startRecording();
                thread = new Thread(this::record, "InternalAudioRecorder");
                thread.start();
            }
            sync.notifyAll();
        }
    }

    public void release() {
        synchronized (sync) {
            requestStop = true;
            sync.notifyAll();
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        audioRecord.release();
    }

    private void record() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        try {
            while (true) {
                synchronized (sync) {
                    while (requestPause && !requestStop) {
                        sync.wait();
                    }
                    if (requestStop) {
                        break;
                    }
                }
                buffer.clear();
                int read = audioRecord.read(buffer, BUFFER_SIZE);
                if (read > 0) {
                    buffer.limit(read);
                    callback.onAudioData(buffer, read, System.nanoTime() / 1000L);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            audioRecord.stop();
            capturing = false;
        }
    }
}
