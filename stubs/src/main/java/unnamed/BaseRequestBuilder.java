/* Stand-in for Glide's RequestBuilder (an AAR): decodes an image file, or a video's first frame, into a bitmap; the error image when that fails. */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.Executor;

public class BaseRequestBuilder extends ImageOptions {
    private final Context context;
    private Object model;

    public BaseRequestBuilder(Context context) {
        this.context = context;
    }

    public BaseRequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    public BaseRequestBuilder apply(ImageOptions options) {
        copyFrom(options);
        return this;
    }

    public void into(final ImageFutureTarget target, final ImageFutureTarget listener, final ImageOptions options, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(String.valueOf(model).replaceFirst("^file://", ""));
                if (bitmap == null && options.errorId != 0) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), options.errorId);
                }
                if (bitmap != null) {
                    target.onResourceReady(bitmap);
                } else {
                    target.onLoadFailed(new IllegalStateException("cannot decode " + model));
                }
            }
        });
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
