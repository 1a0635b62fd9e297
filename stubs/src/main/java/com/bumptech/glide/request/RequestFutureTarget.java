/* Stand-in for Glide's RequestFutureTarget (an AAR): a future that the request completes with the bitmap. */
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFutureTarget implements Future<Bitmap> {
    public final int width;
    public final int height;
    private final CompletableFuture<Bitmap> result = new CompletableFuture<>();

    /** Integer.MIN_VALUE for both keeps the image's own size. */
    public RequestFutureTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void onResourceReady(Bitmap bitmap) {
        result.complete(bitmap);
    }

    public void onLoadFailed(Exception e) {
        result.completeExceptionally(e);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return result.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return result.isCancelled();
    }

    @Override
    public boolean isDone() {
        return result.isDone();
    }

    @Override
    public Bitmap get() throws InterruptedException, ExecutionException {
        return result.get();
    }

    @Override
    public Bitmap get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return result.get(timeout, unit);
    }
}
