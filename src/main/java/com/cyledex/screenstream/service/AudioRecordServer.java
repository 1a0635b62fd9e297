/*
 * Runs a loopback TCP server that records audio on request and sends it to local clients as
 * replies to text commands. main loads an optional native library, then runServer starts
 * AudioRecordServerThread and blocks until it ends. The thread runs one non-blocking selector
 * loop: accepted connections are registered for reading, and each read is treated as one command
 * for handleCommand. All clients share a single AudioRecord and an optional AudioTrack. STARTAUDIO
 * must come before READAUDIO returns data; STOPAUDIO releases the devices; STOPSERVER ends the
 * loop, after which run releases whatever is still open.
 */
package com.cyledex.screenstream.service;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class AudioRecordServer {
    /**
     * Set once by main before the server starts. When true, recording is started and stopped
     * through the native methods instead of the AudioRecord calls.
     */
    private static boolean libraryLoaded = false;
    private int port = 0;
    private Thread serverThread = null;

    public AudioRecordServer(int port) {
        this.port = port;
    }

    /**
     * Blocks the caller until the server thread returns, which happens after STOPSERVER or after
     * an exception ends its loop. An interrupt while waiting only prints the trace and returns.
     */
    public void runServer() {
        serverThread = new Thread(new AudioRecordServerThread());
        serverThread.start();
        try {
            serverThread.join();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    public class AudioRecordServerThread implements Runnable {
        private AudioRecord audioRecord = null;
        private AudioTrack audioTrack = null;
        /**
         * Holds one chunk of recorded PCM per READAUDIO. Its 16 KiB capacity equals the size
         * requested from AudioRecord.read, so a read never exceeds it.
         */
        private ByteBuffer audioBuffer = ByteBuffer.allocateDirect(16 * 1024);
        /**
         * Reused for each 4-byte reply header, which is written in the device's native byte order.
         */
        private ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
        /**
         * Shared by all connections, since commands are handled one at a time on this thread. A
         * command longer than 50 bytes arrives over several reads, and each read is handled as a
         * separate command.
         */
        private ByteBuffer commandBuffer = ByteBuffer.allocate(50);
        ServerSocketChannel serverChannel = null;
        Selector selector = null;
        /**
         * Cleared by STOPSERVER or by failed setup, and checked once per selector round.
         */
        private boolean running = false;

        public AudioRecordServerThread() {

        }

        /**
         * Sets up the listening socket, then loops on the selector. If any setup step throws,
         * running stays false and control skips the loop and goes straight to cleanup.
         */
        public void run() {
            try {
                selector = Selector.open();
                serverChannel = ServerSocketChannel.open();
                serverChannel.configureBlocking(false);
                InetAddress inetAddress = InetAddress.getByName("127.0.0.1");
                InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddress, port);
                serverChannel.socket().bind(inetSocketAddress);
                serverChannel.register(selector, SelectionKey.OP_ACCEPT);
                running = true;
            } catch (IOException ie) {
                ie.printStackTrace();
                running = false;
            }

            try {
                while(running) {
                    // select blocks until a connection or a command is ready, so the loop does not
                    // spin while idle.
                    int selected = selector.select();
                    if (selected > 0) {
                        processReadySet(selector.selectedKeys());
                    }

                    // While no recorder is open, each round also pauses for one second, which
                    // slows how quickly commands are picked up until STARTAUDIO succeeds.
                    if (audioRecord == null) {
                        Thread.sleep(1000);
                    }
                }
            } catch (IOException io) {
                io.printStackTrace();
            } catch (Exception e) {
                // Runtime failures from command handling, such as a STARTAUDIO with missing
                // fields, land here and end the loop the same way STOPSERVER does.
                e.printStackTrace();
            }

            try {
                serverChannel.close();
            } catch (IOException io) {
                io.printStackTrace();
            }

            // Uses the same release sequence as STOPAUDIO, so devices still open when the loop
            // ends are freed.
            if (audioRecord != null) {
                if (libraryLoaded) {
                    nativeAudioRecordStop(audioRecord);
                } else {
                    audioRecord.stop();
                }
                audioRecord.release();
                audioRecord = null;
            }

            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }

        public void processReadySet(Set readySet) throws Exception {
            Iterator iterator = readySet.iterator();
            while (iterator.hasNext()) {
                SelectionKey key = (SelectionKey) iterator.next();
                // Each key is removed from the selected set before it is handled; otherwise the
                // selector would report it again on the next round.
                iterator.remove();

                if (key.isAcceptable()) {
                    ServerSocketChannel server = (ServerSocketChannel) key.channel();
                    SocketChannel socket = server.accept();
                    // Client sockets are non-blocking so that one slow client cannot stall the
                    // selector loop. As a result, a write may send fewer bytes than requested.
                    socket.configureBlocking(false);
                    socket.register(key.selector(), SelectionKey.OP_READ);
                }
                if (key.isReadable()) {
                    processRead(key);
                }
            }
        }

        public void processRead(SelectionKey key) throws Exception {
            SocketChannel channel = (SocketChannel) key.channel();
            commandBuffer.clear();
            int read = channel.read(commandBuffer);
            commandBuffer.flip();
            // A negative count means the client closed its end, so its key is cancelled and the
            // socket closed. A count of zero is ignored.
            if (read < 0) {
                key.cancel();
                channel.close();
                return;
            }
            if (read > 0) {
                // only the bytes of this read, not leftovers of an earlier longer command
                String command = new String(commandBuffer.array(), 0, read).trim();
                handleCommand(channel, command);
            }
        }

        private void handleCommand(SocketChannel channel, String command) {
            int bufSize = 0;
            // The reply is a 4-byte native-order length followed by that many PCM bytes. When no
            // recorder exists, or the read returns zero or an error code, nothing is written and
            // the client gets no reply.
            if (command.startsWith("READAUDIO")) {
                audioBuffer.clear();
                bufSize = audioRecord != null ? audioRecord.read(audioBuffer, 16 * 1024) : 0;
                if (bufSize > 0) {
                    // Recorded data is also played locally when STARTAUDIO asked for a track, and
                    // playback starts with the first chunk written.
                    if (audioTrack != null) {
                        // From API 21 the ByteBuffer overload can write without blocking. Older
                        // levels only accept the byte-array overload, which uses the buffer's
                        // backing array.
                        if (Build.VERSION.SDK_INT >= 21) {
                            audioTrack.write(audioBuffer, bufSize, AudioTrack.WRITE_NON_BLOCKING);
                        } else {
                            audioTrack.write(audioBuffer.array(), 0, bufSize);
                        }
                        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                            audioTrack.play();
                        }
                    }
                    // The position is set to the byte count and then flipped, so the buffer spans
                    // exactly the bytes read. For example, 4096 bytes read gives position 0 and
                    // limit 4096.
                    audioBuffer.position(bufSize);
                    audioBuffer.flip();

                    try {
                        lengthBuffer.clear();
                        lengthBuffer.order(ByteOrder.nativeOrder());
                        lengthBuffer.putInt(bufSize);
                        lengthBuffer.flip();
                        channel.write(lengthBuffer);
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }

                    try {
                        // Keeps writing until the whole chunk is sent, because a non-blocking
                        // write can send only part of it. A write that returns zero keeps the loop
                        // going.
                        while (audioBuffer.remaining() > 0) {
                            int bytesWritten = channel.write(audioBuffer);
                            if (bytesWritten < 0) {
                                break;
                            }
                        }
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            } else if (command.startsWith("STARTAUDIO")) {
                // Releases any recorder and track left from an earlier STARTAUDIO before new ones
                // are made, so at most one of each is open.
                handleCommand(channel, "STOPAUDIO");
                // The expected form is STARTAUDIO/sampleRate/audioSource/enableTrack, for example
                // STARTAUDIO/44100/1/1. Missing or non-numeric fields throw out of this method.
                String[] tokens = command.split("/");
                int sampleRate = new Integer(tokens[1]);
                int audioSource = new Integer(tokens[2]);
                int enableTrack = new Integer(tokens[3]);
                int AUDIO_BUFFER_SIZE = 16 * 1024;
                // getMinBufferSize reports failure as ERROR or ERROR_BAD_VALUE. Otherwise the
                // chosen size is at least 16 KiB: a minimum of 3840 gives 16384, and a minimum of
                // 20000 stays 20000.
                int minimumBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                if (minimumBufferSize != AudioRecord.ERROR && minimumBufferSize != AudioRecord.ERROR_BAD_VALUE) {
                    if (minimumBufferSize < 16 * 1024) {
                        AUDIO_BUFFER_SIZE = 16 * 1024;
                    } else {
                        AUDIO_BUFFER_SIZE = minimumBufferSize;
                    }
                    // bufSize is reused here as the reply status. It ends as the recorder's state:
                    // STATE_INITIALIZED when a usable recorder exists, STATE_UNINITIALIZED
                    // otherwise.
                    bufSize = AudioRecord.STATE_INITIALIZED;
                    try {
                        audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, AUDIO_BUFFER_SIZE);
                        bufSize = audioRecord.getState();
                        if (bufSize != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        audioRecord = null;
                        bufSize = AudioRecord.STATE_UNINITIALIZED;
                    }
                } else {
                    bufSize = AudioRecord.STATE_UNINITIALIZED;
                }
                if (audioRecord != null) {
                    if (libraryLoaded) {
                        nativeAudioRecordStart(audioRecord);
                    } else {
                        audioRecord.startRecording();
                    }
                }

                // The client receives this status as a 4-byte native-order int before any track is
                // created, so a track failure never changes the reply.
                try {
                    lengthBuffer.clear();
                    lengthBuffer.order(ByteOrder.nativeOrder());
                    lengthBuffer.putInt(bufSize);
                    lengthBuffer.flip();
                    channel.write(lengthBuffer);
                } catch (IOException ie) {
                    ie.printStackTrace();
                }

                // create audio track
                if (audioRecord != null && enableTrack == 1) {
                    // Only reached when recording succeeded and the fourth field is exactly 1. Any
                    // failure leaves audioTrack null, and READAUDIO then skips playback.
                    minimumBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                    if (minimumBufferSize != AudioTrack.ERROR && minimumBufferSize != AudioTrack.ERROR_BAD_VALUE) {
                        if (minimumBufferSize < 16 * 1024) {
                            AUDIO_BUFFER_SIZE = 16 * 1024;
                        } else {
                            AUDIO_BUFFER_SIZE = minimumBufferSize;
                        }
                        try {
                            audioTrack = new AudioTrack(AudioManager.STREAM_RING, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, AUDIO_BUFFER_SIZE, AudioTrack.MODE_STREAM);
                            // Overwrites bufSize after the status reply has already been sent, so
                            // here it only decides whether the track is kept.
                            bufSize = audioTrack.getState();
                            if (bufSize != AudioTrack.STATE_INITIALIZED) {
                                audioTrack.release();
                                audioTrack = null;
                            }
                        } catch (Exception e) {
                            audioTrack = null;
                        }
                    }
                }
            } else if (command.startsWith("STOPAUDIO")) {
                // Does nothing when no recorder or track is open, which lets STARTAUDIO call it
                // unconditionally.
                if (audioRecord != null) {
                    if (libraryLoaded) {
                        nativeAudioRecordStop(audioRecord);
                    } else {
                        audioRecord.stop();
                    }
                    audioRecord.release();
                    audioRecord = null;
                }
                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
            } else if (command.startsWith("STOPSERVER")) {
                // Only clears the flag. The loop sees it after this selector round finishes, and
                // then run closes the socket and releases the devices.
                running = false;
            }
        }
    }

    /**
     * Called with the recorder in place of startRecording when the native library loaded. The
     * recorder is still created and released in Java.
     */
    private native void nativeAudioRecordStart(Object audioRecord);

    private native void nativeAudioRecordStop(Object audioRecord);

    /**
     * args[0] is the directory holding libNativeAudioRecord.so. With no argument, the
     * ArrayIndexOutOfBoundsException is a RuntimeException and falls into the fallback below.
     */
    public static void main(String[] args) {
        try {
            System.load(args[0] + "/libNativeAudioRecord.so");
            libraryLoaded = true;
        } catch (NoSuchFieldError e) {
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("AudioRecordServer", "Error loading native library " + e);
            Log.e("AudioRecordServer", Log.getStackTraceString(e));
            libraryLoaded = false;
        } catch (RuntimeException e) {
            Log.e("AudioRecordServer", "Error loading native library " + e);
            Log.e("AudioRecordServer", Log.getStackTraceString(e));
            libraryLoaded = false;
        } catch (Error e) {
            Log.e("AudioRecordServer", "Error loading native library " + e);
            Log.e("AudioRecordServer", Log.getStackTraceString(e));
            libraryLoaded = false;
        }

        // The port is fixed, and runServer does not return until the server stops.
        AudioRecordServer server = new AudioRecordServer(45554);
        server.runServer();
    }
}
