/* Stand-in for Glide's RequestBuilder (an AAR): decodes an image file, or a video's first frame, into a bitmap; the error image when that fails. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestFutureTarget;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.Executor;

public class RequestBuilder extends RequestOptions {
    private final Context context;
    private Object model;

    public RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        copyFrom(options);
        return this;
    }

    public void into(final RequestFutureTarget target, final RequestFutureTarget listener, final RequestOptions options, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = load(options.errorId);
                if (bitmap != null) {
                    target.onResourceReady(bitmap);
                } else {
                    target.onLoadFailed(new IllegalStateException("cannot decode " + model));
                }
            }
        });
    }

    /** Shows the placeholder, then the decoded image or the error image once loaded. */
    public void into(final ImageView view) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(errorId);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The model's image, else the error image when there is one, else null. */
    private Bitmap load(int errorId) {
        Bitmap bitmap = decode(String.valueOf(model).replaceFirst("^file://", ""));
        if (bitmap == null && errorId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), errorId);
        }
        return bitmap;
    }

    private static Bitmap decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException notAVideo) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
