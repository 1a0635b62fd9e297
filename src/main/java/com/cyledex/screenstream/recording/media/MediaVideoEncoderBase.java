package com.cyledex.screenstream.recording.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A video encoder fed through an input surface. Its output goes to the service's native
 * pipeline: the codec-specific data through nativeSaveFormat, each frame through
 * writeVideoBuffer.
 */
public abstract class MediaVideoEncoderBase extends MediaEncoder {
    protected int mWidth;
    protected int mHeight;
    protected final int mFps;
    public int mBitRate;
    private final String codec;
    private final int iFrameInterval;

    public MediaVideoEncoderBase(ScreenStreamService service, MediaEncoderListener listener, int width, int height,
                                 int fps, int bitRate, String codec, int iFrameInterval) {
        super(service, listener);
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mBitRate = bitRate;
        this.codec = codec;
        this.iFrameInterval = iFrameInterval;
    }

    /** Configures the codec for surface input and returns that surface. */
    protected Surface prepare_surface_encoder() throws IOException {
        mIsEOS = false;
        MediaFormat format = MediaFormat.createVideoFormat(codec, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        mMediaCodec = MediaCodec.createEncoderByType(codec);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return mMediaCodec.createInputSurface();
    }

    @Override
    protected void signalEndOfInputStream() {
        if (mMediaCodec != null) {
            mMediaCodec.signalEndOfInputStream();
            mIsEOS = true;
        }
    }

    @Override
    protected void onFormatChanged(MediaFormat format) {
        ScreenStreamService service = mScreenStreamService.get();
        ByteBuffer csd0 = format.getByteBuffer("csd-0");
        ByteBuffer csd1 = format.getByteBuffer("csd-1");
        if (service != null && csd0 != null) {
            byte[] first = new byte[csd0.remaining()];
            csd0.get(first);
            byte[] second = new byte[csd1 != null ? csd1.remaining() : 0];
            if (csd1 != null) {
                csd1.get(second);
            }
            service.nativeSaveFormat(first, first.length, second, second.length);
        }
    }

    @Override
    protected void onEncodedData(ByteBuffer encoded, MediaCodec.BufferInfo info) {
        ScreenStreamService service = mScreenStreamService.get();
        if (service != null) {
            service.writeVideoBuffer(encoded, info.size);
        }
    }
}
