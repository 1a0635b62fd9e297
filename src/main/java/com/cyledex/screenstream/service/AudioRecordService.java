/*
 * Registers a Binder service that runs audio-recording work on its own Looper thread. main adds
 * the service under the name AudioRecordService only if that name is not already registered. The
 * constructor starts WorkerThread, which creates workerHandler and then loops. setValue and
 * startAudioRecordTest only post messages to that handler, so Binder calls return at once while
 * the work runs in order on the worker thread.
 */
package com.cyledex.screenstream.service;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyledex.screenstream.utils.SystemServiceHelper;

import java.nio.ByteBuffer;

public class AudioRecordService extends IAudioRecordService.Stub {
    private AudioRecordWorkerHandler workerHandler;
    private WorkerThread workerThread = null;

    final class WorkerThread extends Thread {

        public WorkerThread(String name) {
            super(name);
        }

        /**
         * Prepares a Looper and creates the handler on this thread, so its messages are handled
         * here. Looper.loop returns only if the Looper is quit, so "After loop" is logged only
         * then.
         */
        public final void run() {
            Looper.prepare();
            workerHandler = new AudioRecordWorkerHandler();
            Log.i("AudioRecordService", "Before loop");
            Looper.loop();
            Log.i("AudioRecordService", "After loop");
        }
    }

    final class AudioRecordWorkerHandler extends Handler {

        // for audio thread
        protected volatile boolean running = false;
        /**
         * These flags are volatile so that changes made from another thread are seen by the read
         * loop, which checks them before each read.
         */
        protected volatile boolean paused = false;
        protected volatile boolean stopping = false;

        public final void handleMessage(android.os.Message msg) {
            // Exceptions are caught and logged so that one failing message does not end the
            // worker's Looper.
            try {
                // 0: set value, 1: start audio record test
                if (msg.what == 0) {
                    Log.i("AudioRecordService", "set message received: " + msg.arg1);
                } else if (msg.what == 1) {
                    Log.i("AudioRecordService", "start audio record test received");
                    recordAudio();
                }
            } catch (Exception e) {
                Log.e("AudioRecordService", "Exception in AudioRecordWorkerHandler.handleMessage:", e);
            }
        }

        /**
         * Runs on the worker thread and blocks it while recording, so messages sent meanwhile wait
         * until this returns.
         */
        private void recordAudio() {
            // The raised priority stays on the worker thread after this returns, and so also
            // applies to later messages.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            AudioRecord audioRecord = null;

            try {
                int AUDIO_BUFFER_SIZE = 4096;
                // Records from the remote submix source at 48 kHz, stereo, 16-bit, using the
                // platform minimum as the recorder's buffer. On an error result no recorder is
                // made and the failure is logged.
                int minimumBufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                Log.d("AudioRecordService", "Buffer size = " + minimumBufferSize);
                if (minimumBufferSize != AudioRecord.ERROR && minimumBufferSize != AudioRecord.ERROR_BAD_VALUE) {
                    try {
                        audioRecord = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minimumBufferSize);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (final Exception e) {
                        audioRecord = null;
                    }
                }
                Log.d("AudioRecordService", "AudioRecord = " + audioRecord);
                if (audioRecord != null) {
                    running = true;
                    for (; running; ) {
                        // The condition holds only when running is true and both paused and
                        // stopping are false.
                        if ((!running || paused || !stopping) && running && !paused && !stopping) {
                            Log.v("AudioRecordService", "AudioThread:start audio recording");
                            // Each read asks for 4096 bytes, the buffer's capacity, and the buffer
                            // is cleared before every read.
                            final ByteBuffer buf = ByteBuffer.allocateDirect(AUDIO_BUFFER_SIZE);
                            int readBytes;
                            audioRecord.startRecording();
                            try {
                                for (; running && !paused && !stopping; ) {
                                    buf.clear();
                                    readBytes = audioRecord.read(buf, AUDIO_BUFFER_SIZE);
                                    if (readBytes > 0) {
                                        // readBytes is a byte count, so setting the position and
                                        // then flipping leaves the buffer spanning just the bytes
                                        // read.
                                        buf.position(readBytes);
                                        buf.flip();
                                    }
                                }
                            } finally {
                                // Recording stops whenever the inner loop exits, even through an
                                // exception. The recorder itself is released in the outer finally.
                                audioRecord.stop();
                            }
                        }
                    }
                } else {
                    Log.e("AudioRecordService", "failed to initialize AudioRecord");
                }
            } catch (Exception e) {
                Log.e("AudioRecordService", "AudioThread#run", e);
            } finally {
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
            }
            Log.v("AudioRecordService", "AudioThread:finished");
        }
    }

    public AudioRecordService() {
        workerThread = new WorkerThread("AudioRecordServiceWorker");
        workerThread.start();
        Log.i("AudioRecordService", "Spawned worker thread");
    }

    @Override
    public void setValue(int value) {
        Log.i("AudioRecordService", "setValue " + value);
        // Message code 0 carries the value in arg1, and the handler only logs it.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = value;
        workerHandler.sendMessage(msg);
    }

    @Override
    public void startAudioRecordTest() {
        Log.i("AudioRecordService", "startAudioRecordTest");
        Message msg = Message.obtain();
        msg.what = 1;
        workerHandler.sendMessage(msg);
    }

    public static void main(String args[]) {
        String serviceName = "AudioRecordService";
        // Looks up the name first, so a second launch does not register another instance.
        IBinder foundService = SystemServiceHelper.getService(serviceName);
        if (foundService == null) {
            AudioRecordService service = new AudioRecordService();
            SystemServiceHelper.addService(serviceName, service);
        }
    }

}
