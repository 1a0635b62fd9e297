package com.cyledex.screenstream.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The audio server run from its main, as app_process runs it, talked to over loopback. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordServerTest {

    @Test
    public void startReadStopOverTheCommandSocket() throws Exception {
        Thread server = new Thread(() -> AudioRecordServer.main(new String[]{"/nonexistent"}));
        server.start();
        Socket socket = null;
        for (int i = 0; i < 50 && socket == null; i++) {
            try {
                socket = new Socket("127.0.0.1", 45554);
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        socket.setSoTimeout(5000);
        OutputStream out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());

        // a read before any start has no recorder to read: nothing is sent and the server goes on
        out.write("READAUDIO".getBytes());
        // the server idles a second between reads while it has no recorder; a command sent within
        // it would arrive joined to this one
        Thread.sleep(1500);
        // 48000 Hz: the host gives a minimum buffer of whole frames for it
        out.write("STARTAUDIO/48000/1/0".getBytes());
        assertEquals(AudioRecord.STATE_INITIALIZED, readInt(in));

        out.write("READAUDIO".getBytes());
        int length = readInt(in);
        assertTrue(length > 0 && length <= 16 * 1024);
        in.readFully(new byte[length]);

        out.write("STOPAUDIO".getBytes());
        Thread.sleep(200);
        out.write("STOPSERVER".getBytes());
        server.join(5000);
        assertTrue(!server.isAlive());
        socket.close();
    }

    private static int readInt(DataInputStream in) throws Exception {
        byte[] bytes = new byte[4];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getInt();
    }
}
