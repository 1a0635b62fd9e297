package com.cyledex.screenstream.recording.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder with its own drain thread. Producers feed it (encode, or an input surface)
 * and call frameAvailableSoon; the drain thread hands each encoded buffer to onEncodedData.
 * mSync guards the request flags; the service pauses an encoder by setting mRequestPause.
 */
public abstract class MediaEncoder implements Runnable {
    private static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        default void onPrepared(MediaEncoder encoder) {
        }

        default void onStopped(MediaEncoder encoder) {
        }
    }

    public final Object mSync = new Object();
    public volatile boolean mIsCapturing;
    public volatile boolean mRequestStop;
    public volatile boolean mRequestPause;
    protected volatile boolean mIsEOS;
    private int mRequestDrain;
    public MediaCodec mMediaCodec;
    protected final WeakReference<ScreenStreamService> mScreenStreamService;
    protected final MediaEncoderListener mListener;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private long prevOutputPTSUs;

    public MediaEncoder(ScreenStreamService service, MediaEncoderListener listener) {
        mScreenStreamService = new WeakReference<>(service);
        mListener = listener;
        synchronized (mSync) {
            new Thread(this, getClass().getSimpleName()).start();
            try {
                mSync.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public abstract void prepare() throws IOException;

    /** Returns false when the encoder no longer takes frames. */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    public void startRecording() {
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mRequestPause = false;
            mSync.notifyAll();
        }
    }

    public void stopRecording() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return;
            }
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    @Override
    public void run() {
        synchronized (mSync) {
            mRequestStop = false;
            mRequestDrain = 0;
            mSync.notifyAll();
        }
        while (true) {
            boolean localRequestStop;
            boolean localRequestDrain;
            synchronized (mSync) {
                localRequestStop = mRequestStop;
                localRequestDrain = mRequestDrain > 0;
                if (localRequestDrain) {
                    mRequestDrain--;
                }
            }
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (mSync) {
                    try {
                        if (!mRequestStop && mRequestDrain == 0) {
                            mSync.wait();
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (mSync) {
            mRequestStop = true;
            mIsCapturing = false;
        }
    }

    /** Stops and frees the codec; the listener hears onStopped. */
    public void release() {
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (Exception e) {
                Log.e("MediaEncoder", "release:", e);
            }
            mMediaCodec = null;
        }
        synchronized (mSync) {
            mRequestStop = true;
            mSync.notifyAll();
        }
        if (mListener != null) {
            mListener.onStopped(this);
        }
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /** Queues raw input; a null buffer marks the end of the stream. */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        if (!mIsCapturing || mMediaCodec == null) {
            return;
        }
        while (mIsCapturing) {
            int inputIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputIndex);
                inputBuffer.clear();
                if (buffer != null) {
                    inputBuffer.put(buffer);
                }
                if (length <= 0) {
                    mIsEOS = true;
                    mMediaCodec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mMediaCodec.queueInputBuffer(inputIndex, 0, length, presentationTimeUs, 0);
                }
                break;
            }
        }
    }

    protected void drain() {
        if (mMediaCodec == null) {
            return;
        }
        while (mIsCapturing) {
            int outputIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!mIsEOS) {
                    break;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onFormatChanged(mMediaCodec.getOutputFormat());
            } else if (outputIndex >= 0) {
                ByteBuffer encoded = mMediaCodec.getOutputBuffer(outputIndex);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && !mRequestPause) {
                    encoded.position(mBufferInfo.offset);
                    encoded.limit(mBufferInfo.offset + mBufferInfo.size);
                    prevOutputPTSUs = mBufferInfo.presentationTimeUs;
                    onEncodedData(encoded, mBufferInfo);
                }
                mMediaCodec.releaseOutputBuffer(outputIndex, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /** The codec's output format, with its codec-specific data, is known. */
    protected void onFormatChanged(MediaFormat format) {
    }

    protected void onEncodedData(ByteBuffer encoded, MediaCodec.BufferInfo info) {
    }

    /** A presentation time that never goes back. */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        return result < prevOutputPTSUs ? prevOutputPTSUs : result;
    }
}
