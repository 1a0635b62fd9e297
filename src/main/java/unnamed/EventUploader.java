/*
 * Sends the rows of a Reportable table to a server in batches and deletes each batch the server
 * accepts. upload holds lock and loops: it queries the table, records the batch's id and TIME
 * ranges, encodes the cursor, posts it through buildUrl and buildRequest, and saves one
 * UploadStats.SendingRecord per attempt. exportIfEnabled can first hand core measurement rows to
 * CursorExporter. credentials must be set, as an ApiCredentials, before any request is built.
 */
package unnamed;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public class EventUploader {

  public enum UploadFrequency {
    IMMEDIATE,
    STANDARD,
    DAILY,
    TEST
  }

  /**
   * Held for a whole upload call, so calls on one instance run one at a time and do not interleave
   * updates to retryCount.
   */
  public final Object lock = new Object();
  /**
   * Failed attempts since the start of the current upload or its last successful batch; reaching 2
   * ends the loop.
   */
  public int retryCount = 0;
  public ConfigParams credentials;

  public static class Holder {

    public static final EventUploader instance = new EventUploader();
  }

  public final String buildUrl(@NonNull MeasurementKind kind,
      ConfigSource source) {
    UploadUrlBuilder urlBuilder = UploadUrlBuilder.Holder.instance;
    urlBuilder.configSource = source;
    return urlBuilder.build(credentials, kind);
  }

  /**
   * Posts the bytes as UTF-8 JSON with a client id header and an X-hmac header (version 2)
   * computed over those same bytes with the API secret.
   */
  public final HttpRequest buildRequest(@NonNull String endpoint, byte[] oldJsonContent) {
    HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder();
    requestBuilder.url(endpoint);
    requestBuilder.header("Content-Encoding", "gzip");
    String char1 = "Accept";

    String charValue1 = "*/*";
    requestBuilder.header(char1, charValue1);
    char1 = "X-CLIENT-ID";
    charValue1 = ((ApiCredentials) credentials).clientId;
    requestBuilder.headers.add(char1, charValue1);
    String mediaType = "application/json; charset=utf-8";
    ContentType contentType = ContentType.parse(mediaType);
    String post = "POST";
    requestBuilder.method(post, RequestContent.create(contentType, oldJsonContent));
    char1 = "X-hmac";
    charValue1 = HmacSigner.sign(oldJsonContent, ((ApiCredentials) credentials).apiSecret);
    requestBuilder.headers.add(char1, charValue1);
    requestBuilder.headers.add("X-hmac-version", "2");
    return requestBuilder.build();
  }

  /**
   * Exports only CORE or CORE_X_SPEED data, only when the storage permission check returns 0 and
   * autoExport is true; an export IOException is dropped so the upload goes on.
   */
  public final void exportIfEnabled(@NonNull MeasurementKind kind, @NonNull Cursor cursor,
      String reportableName) {
    boolean forgeCoreExport;
    MeasurementKind core = MeasurementKind.CORE;
    if (kind != core && kind != MeasurementKind.CORE_X_SPEED) {
      forgeCoreExport = false;
    } else {
      forgeCoreExport = true;
    }
    boolean isEnabled;
    if (forgeCoreExport
        && ((DeviceContext.Holder) null).instance.permissions
            .check("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
      // The preference is read once from the oscontribution preferences and cached in
      // AppContext.autoExport, so later calls reuse that value.
      if (AppContext.autoExport == null) {
        AppContext.autoExport = AppContext.context.getSharedPreferences("oscontribution", 0)
            .getBoolean("autoExport", false);
      }
      isEnabled = AppContext.autoExport;
    } else {
      isEnabled = false;
    }
    if (isEnabled) {
      CursorExporter jsonExporter = new CursorExporter(AppContext.context, reportableName);
      try {
        jsonExporter.export(cursor);
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Does nothing when uploads are disabled. Each pass re-queries the table and sends all returned
   * rows as one batch; for example, 25 rows: pass 1 succeeds and deletes them, pass 2 finds 0 rows
   * and returns.
   */
  public void upload(@NonNull MeasurementKind kind,
      @NonNull Reportable reportable,
      @Nullable UploadCallback callback,
      UploadFrequency priority,
      ConfigSource source) {
    String reportableName = reportable.getName();
    if (SdkVersion.isUploadDisabled()) {
      return;
    }
    synchronized (lock) {

      // callback is only passed to this 50-second timeout; upload never calls it directly.
      AppContext.startTimeout(callback, reportableName, 50000L);
      retryCount = 0;

      // At most 10 passes, and stops early after 2 failures with no success between them.
      for (int tracking = 0; tracking < 10 && retryCount < 2; tracking++) {
        UploadStats.SendingRecord record = new UploadStats.SendingRecord();
        record.schedule = priority;
        record.time = System.currentTimeMillis();
        record.tableName = reportableName;
        Cursor cursor = reportable.query();
        cursor.moveToFirst();
        int cursorCount = cursor.getCount();
        if (cursorCount != 0) {
          // The first pass sends any non-empty table; later passes need at least 10 rows,
          // otherwise the cursor is closed and the call returns.
          if (tracking <= 0 || cursorCount >= 10) {
            CursorEncoder jsonEncoder = new CursorEncoder();
            exportIfEnabled(kind, cursor, reportableName);
            cursor.moveToFirst();
            String columnName = "_id";
            // The last row's _id becomes maxId and the first row's minId, which spans the batch
            // only if rows come back in ascending _id order.
            long firstColVal = cursor.getLong(cursor.getColumnIndex(columnName));
            cursor.moveToLast();
            long lastColVal = cursor.getLong(cursor.getColumnIndex(columnName));
            long[] minAndMax = {lastColVal, firstColVal};
            long idMax = minAndMax[0];
            long idMin = minAndMax[1];
            record.maxId = idMax;
            record.minId = idMin;
            TableSchema.KeyField keyField = TableSchema.KeyField.TIME;
            cursor.moveToFirst();
            columnName = "TIME";
            long tFirstColVal = cursor.getLong(cursor.getColumnIndex(columnName));
            cursor.moveToLast();
            long tLastColVal = cursor.getLong(cursor.getColumnIndex(columnName));
            long[] tMinAndMax = {tLastColVal, tFirstColVal};
            long tMax = tMinAndMax[0];
            long tMin = tMinAndMax[1];
            record.maxTime = tMax;
            record.minTime = tMin;
            HttpResponse response = null;
            try {
              ProcessMonitor monitor = ProcessMonitor.Holder.instance;
              Thread.currentThread();

              try {
                byte[] body = jsonEncoder.encode(cursor);
                String uploadUrl = buildUrl(kind, source);
                HttpRequest request = buildRequest(uploadUrl, body);
                record.bytesSent = body.length;
                long time1 = System.currentTimeMillis();
                HttpCall call = AppContext.httpClient().newCall(request);
                response = call.execute();
                long time2 = System.currentTimeMillis();
                long transmitDuration = time2 - time1;
                record.addRowsArrayItem(cursorCount);
                record.addResponseCode(response.code);
                boolean wasSuccess = response.isSuccessful();
                boolean uploadSuccess = wasSuccess;
                if (uploadSuccess) {
                  // Deletes the sent id range and resets retryCount, so two further failures are
                  // needed to stop.
                  int rowFirst = (int) record.minId;
                  int rowLast = (int) record.maxId;
                  reportable.deleteRange(rowFirst, rowLast);
                  retryCount = 0;
                } else {
                  retryCount++;
                }
                record.duration = transmitDuration;
                record.rows = cursorCount;
              } catch (IOException | NullPointerException | IllegalStateException | IllegalArgumentException e) {
                retryCount++;
                record.responseCodes.add(0);
              }
              // The finally block runs before the next pass, saving the record and closing the
              // cursor and response.
              continue;
            } finally {
              Thread.currentThread();
              record.save();
              if (!cursor.isClosed()) {
                cursor.close();
              }
              if (response != null) {
                response.close();
              }
            }
          } else {
            cursor.close();
            return;
          }
        }

        // Reached only for an empty table, so there is nothing left to send.
        cursor.close();
        return;
      }
    }
  }
}
