/*
 * Runs one upload pass on a worker thread: it waits on the manager's start barrier, opens and
 * configures a connection, writes the header and body, then either handles the response or logs
 * that the threshold was reached. Every failure goes to the manager's error handler with the
 * elapsed time. The connection and stream are released whether the pass succeeds or fails. When
 * the threshold was reached, a one-shot timer starts a further upload action.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BrokenBarrierException;

/**
 * A task that is scheduled to run inside a worker queue, responsible for
 * opening an individual upload connection and writing data to it.
 */
public class UploadTask implements Runnable {

    public final UploadManager uploader;
    public final ConnectionFactory connectionFactory;
    public final ChunkWriter bodyWriter;

    public UploadTask(
            UploadManager uploader,
            ConnectionFactory connectionFactory,
            ChunkWriter bodyWatcher) {
        this.uploader = uploader;
        this.connectionFactory = connectionFactory;
        this.bodyWriter = bodyWatcher;
    }

    @Override
    public void run() {

        final String threadName = Thread.currentThread().getName();
        final UploadEvents.Attribute[] attributes = {new UploadEvents.Attribute("THREAD_NAME", threadName)};

        HttpURLConnection connection = null;
        DataOutputStream requestStream = null;

        try {

            // Blocks until the barrier trips so the upload threads start together. An interrupt or
            // a broken barrier ends the pass through the error handler.
            uploader.startBarrier.await();
            UploadManager.logEvent(uploader, "THREAD_STARTED", attributes);

            connection = connectionFactory.createConnection();

            // The value is 1048576 when large chunks are on and 1024 otherwise. The same value
            // configures the connection and sizes the body writes.
            final int chunkSize = uploader.useLargeChunks() ?
                    1048576
                    : 1024;

            uploader.configureConnection(connectionFactory, connection, chunkSize);

            UploadManager.onConnectionReady(uploader);

            requestStream = uploader.openStream(connection);

            uploader.writeHeader(connectionFactory, requestStream);

            uploader.writeBody(requestStream, chunkSize, bodyWriter);

            // When the body writing stopped at the threshold, the response is not handled.
            if (uploader.thresholdReached.get()) {

                UploadManager.logEvent(uploader, "UPLOAD_THRESHOLD_REACHED", attributes);
            } else {

                UploadManager.handleResponse(uploader, connectionFactory, connection);
            }
        } catch (InterruptedException
                | BrokenBarrierException
                | IOException ioException) {

            uploader.errorHandler.onError(ioException, uploader.elapsedTime());
        } catch (Exception exception) {

            uploader.errorHandler.onError(exception, uploader.elapsedTime());
        } finally {

            // The connection stays null if an exception came before or during its creation, so the
            // check guards the disconnect.
            if (connection != null) {
                connection.disconnect();
            }

            AppUtils.closeQuietly(requestStream);
        }

        UploadManager.logEvent(uploader, "THREAD_FINISHED", attributes);

        /* Schedule another upload pass when the upload threshold was reached. */
        if (uploader.thresholdReached.get()) {

            // A fresh Timer per pass runs the next upload at once on the Timer's own thread. It is
            // cancelled after that single run so its thread does not linger.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        uploader.perform(UploadService.Action.UPLOAD);
                    } finally {
                        timer.cancel();
                    }
                }
            }, 0L);
        }
    }
}
