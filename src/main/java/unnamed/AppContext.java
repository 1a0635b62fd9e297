package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.cyledex.screenstream.recording.overlay.IScreenOverlay;
import com.cyledex.screenstream.recording.overlay.ImageOverlay;
import com.cyledex.screenstream.recording.overlay.WebOverlay;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

/** Device, resource and settings lookups that the service and the screens share. */
public class AppContext {

    /** A system property as a number, e.g. ro.sf.hwrotation; def when it is unset or unreadable. */
    public static Integer getIntProperty(Context context, String key, int def) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (Integer) properties.getMethod("getInt", String.class, int.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static Point getDisplaySizeLegacy(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return new Point(display.getWidth(), display.getHeight());
    }

    /** The whole screen, system bars included, as the capture sees it. */
    public static Point getRealDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /** Video encoders take even dimensions: the nearest even number. */
    public static int roundDimension(double value) {
        return (int) Math.round(value / 2.0) * 2;
    }

    /** The app's string of that resource name, or null when there is none. */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    /** The app's dimension of that resource name in pixels, or 0 when there is none. */
    public static float getDimensionByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        return id != 0 ? context.getResources().getDimension(id) : 0f;
    }

    /** The microphone (1) where the device has one, else no audio (0). */
    public static String getDefaultAudioSource(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE) ? "1" : "0";
    }

    /** The image and web overlays chosen in the settings, sized to the encoded frame. */
    public static Collection<IScreenOverlay> getEncoderOverlays(int width, int height, int fps, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<IScreenOverlay> overlays = new ArrayList<>();
        int position = Integer.parseInt(preferences.getString("overlay_position_value", String.valueOf(IScreenOverlay.OVERLAY_DISPLAY_TOP_LEFT)));
        int size = preferences.getInt("overlay_size_value", 100);
        String image = preferences.getString("overlay_image_value", "");
        if (!TextUtils.isEmpty(image)) {
            overlays.add(new ImageOverlay(image, width, height, position, size, size));
        }
        String page = preferences.getString("overlay_web_value", "");
        if (!TextUtils.isEmpty(page)) {
            overlays.add(new WebOverlay(page, width, height, position, size, size, fps, context));
        }
        return overlays;
    }

    public static boolean hasNetworkConnection(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The transport for Google's APIs. The system property screencast.google.api, such as
     * http://127.0.0.1:8089, sends every request to that server instead, path and query kept.
     */
    public static HttpTransport newTransport() {
        final String apiServer = System.getProperty("screencast.google.api");
        if (apiServer == null) {
            return AndroidHttp.newCompatibleTransport();
        }
        return new NetHttpTransport.Builder().setConnectionFactory(url ->
                (HttpURLConnection) new URL(apiServer + url.getFile()).openConnection()).build();
    }

    /** HTTP/1.1 keeps the connection unless it says close; HTTP/1.0 only when it says keep-alive. */
    public static boolean isKeepAlive(HttpVersion version, HeaderMap headers) {
        String connection = headers.map.get("connection");
        if (connection != null) {
            if (version == HttpVersion.HTTP_1_1) {
                return !"close".equalsIgnoreCase(connection.trim());
            }
            return "keep-alive".equalsIgnoreCase(connection);
        }
        return version == HttpVersion.HTTP_1_1;
    }

    /** No licence server answers here, so the licence check refuses. */
    public static boolean isLicensed(Context context) {
        return false;
    }
}
