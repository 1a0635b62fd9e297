/*
 * Captures microphone PCM on a background thread and feeds it to an AAC encoder. prepare looks for
 * any encoder that lists audio/mp4a-latm, configures mono 44.1 kHz AAC-LC at 64 kbps, starts the
 * codec and notifies the listener. startRecording then launches AudioThread once. That thread
 * opens the first audio source that initializes, reads chunks into a direct buffer and passes each
 * one to encode with a getPTSUs timestamp, then calls frameAvailableSoon so queued output gets
 * drained. The base-class flags mIsCapturing, mRequestStop, mRequestPause and mIsEOS decide when
 * it pauses, resumes or ends.
 */
package com.cyledex.screenstream.recording.media;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Class for encode audio data.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) // API >= 18
public class MediaAudioEncoder extends MediaEncoder {

    /**
     * Tried in this order; the first source whose AudioRecord reaches STATE_INITIALIZED is used
     * and the rest are skipped.
     */
    private static final int[] audioSources = new int[] {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    /**
     * Also used as the byte count for each read, so one read takes at most 1024 bytes, which is
     * 512 16-bit mono samples or about 11.6 ms at 44100 Hz.
     */
    public static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Default AudioRecord buffer is 1024 * 25 = 25600 bytes.
     */
    public static final int FRAMES_PER_BUFFER = 25;

    /**
     * The null check in startRecording keeps repeated calls from starting a second thread;
     * clearing the field in release does not stop a running thread, which ends on its own once
     * mIsCapturing is false.
     */
    private AudioThread audioThread = null;

    /**
     * Constructor.
     * @param parent
     * @param listener
     */
    public MediaAudioEncoder(final ScreenStreamService parent, final MediaEncoderListener listener) {
        super(parent, listener);
    }

    /**
     * Prepares the encoder for media recording.
     *
     * @throws IOException If an error is thrown while preparing the {@link MediaCodec} encoder.
     */
    @Override
    public void prepare() throws IOException {
        // Resets end-of-stream, because the read loop exits as soon as mIsEOS is set.
        mIsEOS = false;
        int channelCount = 1;

        MediaCodecInfo audioCodecInfo = null;

        // Search for the encoder
        for (int i = 0, nc = MediaCodecList.getCodecCount(); i < nc; i++) {
            // Linear scan in which the first encoder listing the AAC type wins; the inner break
            // leaves the type loop and the check below leaves the codec loop.
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) continue;

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase("audio/mp4a-latm")) {
                    audioCodecInfo = codecInfo;
                    break;
                }
            }
            if (audioCodecInfo != null) {
                break;
            }
        }
        // With no match, prepare returns without creating mMediaCodec and without calling
        // onPrepared.
        if (audioCodecInfo == null) {
            Log.e("MediaAudioEncoder", "Unable to find an appropriate codec for audio/mp4a-latm");
            return;
        }

        // Configure audio
        final MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);

        // Create and configure the encoder
        mMediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        // The codec comes from createEncoderByType, not from audioCodecInfo; the search above only
        // decides whether to go on.
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        // Listener failures are logged so that prepare does not throw after the codec has started.
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                Log.e("MediaAudioEncoder", "prepare:", e);
            }
        }
    }

    /**
     * Starts the recording and the audio thread.
     */
    @Override
    public void startRecording() {
        // The base class runs first so its state is set before the thread starts reading the
        // flags.
        super.startRecording();
        if (audioThread == null) {
            // start audio thread
            audioThread = new AudioThread();
            audioThread.start();
        }
    }

    /**
     * Releases all local objects.
     */
    @Override
    public void release() {
        audioThread = null;
        super.release();
    }

    /**
     * Thread to handle the audio capturing.
     */
    private final class AudioThread extends Thread {
        @Override
        public final void run() {
            // Urgent-audio priority lets reads keep up with the recorder.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            AudioRecord audioRecord = null;
            try {
                final int minBufferSize = AudioRecord.getMinBufferSize(44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
                // Example: if minBufferSize is 30000, then 30000 / 1024 = 29, plus 1 is 30, and 30
                // * 1024 * 2 = 61440 bytes.
                if (bufferSize < minBufferSize)
                    bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;

                for (int src : audioSources) {
                    try {
                        // A source can throw or come back uninitialized; either way audioRecord
                        // ends up null and the next source is tried.
                        audioRecord = new AudioRecord(src, 44100,
                                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (final Exception e) {
                        audioRecord = null;
                    }
                    if (audioRecord != null) break;
                }
                if (audioRecord != null) {
                    try {
                        while (true) {
                            // wait while paused; leave once capturing has ended
                            boolean canRecord = false;
                            // Spins while capturing and leaves with canRecord true once neither
                            // stop nor pause is requested; if capturing ends first, canRecord
                            // stays false and the outer loop exits.
                            while (mIsCapturing) {
                                if (mIsCapturing && !mRequestStop && !mRequestPause) {
                                    canRecord = true;
                                    break;
                                }
                            }
                            if (!canRecord) {
                                break;
                            }
                            // A fresh direct buffer is allocated each time recording resumes after
                            // a pause.
                            final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
                            int readBytes;
                            // Started once per resume cycle; the finally below stops it so a pause
                            // leaves the recorder stopped while the spin loop waits.
                            audioRecord.startRecording();
                            try {
                                for (; mIsCapturing && !mRequestStop && !mRequestPause && !mIsEOS ;) {
                                    // read audio data
                                    buf.clear();
                                    readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);
                                    if (readBytes > 0) {
                                        // set audio data to encoder
                                        buf.position(readBytes);
                                        // Setting the position and then flipping gives limit =
                                        // readBytes and position 0, so encode sees exactly the
                                        // bytes read.
                                        buf.flip();
                                        encode(buf, readBytes, getPTSUs());
                                        frameAvailableSoon();
                                    }
                                }
                                // One more call after the loop ends so the last queued input is
                                // drained.
                                frameAvailableSoon();
                            } finally {
                                audioRecord.stop();
                            }
                        }
                    } finally {
                        // Runs however the outer loop ends, including by exception.
                        audioRecord.release();
                    }
                } else {
                    Log.e("MediaAudioEncoder", "failed to initialize AudioRecord");
                }
            } catch (final Exception e) {
                // Any failure is logged and the thread ends without crashing the process.
                Log.e("MediaAudioEncoder", "AudioThread#run", e);
            }
        }
    }
}
