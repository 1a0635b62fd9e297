/*
 * Serves screen-streaming HTTP requests: handleRequest turns a routed request into either a
 * chunked live stream or a file under the handler's rootDir. Paths starting with /screen are first
 * rewritten to a player page or to /data, depending on the service's video format, cast device,
 * connected device, user agent and preferences. /data and /mjpeg take a MIME type from the stream
 * format, with DLNA headers when the client asks for content features. Files must pass
 * isInsideDirectory.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

@TargetApi(5)
public class StreamHttpServer {

    public ArrayList<AsyncServer> servers = new ArrayList<AsyncServer>();

    /**
     * Built during field initialization with this instance, so that handler's streamServer refers
     * back to this server.
     */
    public ServerHandler socketHandler = new SocketHandler(this);

    /**
     * Static, but filled by the constructor, so it stays empty until an instance exists and each
     * further instance puts the same entries again.
     */
    public static Hashtable<String, String> MIME_TYPES = new Hashtable<String, String>();

    public static Hashtable<Integer, String> STATUS_MESSAGES = new Hashtable<Integer, String>();

    static {
        STATUS_MESSAGES.put(200, "OK");
        STATUS_MESSAGES.put(202, "Accepted");
        STATUS_MESSAGES.put(206, "Partial Content");
        STATUS_MESSAGES.put(101, "Switching Protocols");
        STATUS_MESSAGES.put(301, "Moved Permanently");
        STATUS_MESSAGES.put(302, "Found");
        STATUS_MESSAGES.put(404, "Not Found");
    }

    /**
     * Maps an HTTP method to its ordered route entries. RequestHandler scans a list while
     * synchronized on this table, so code that edits a list needs the same lock.
     */
    public final Hashtable<String, ArrayList<UrlHandlerEntry>> routes = new Hashtable<String, ArrayList<UrlHandlerEntry>>();

    public StreamHttpServer() {
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("json", "application/json");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
    }

    /**
     * One route: pattern must match the entire request path through Matcher.matches, and handler
     * is the context passed to handleRequest.
     */
    public static class UrlHandlerEntry {
        public Pattern pattern;
        public HandlerContext handler;
    }

    /**
     * A null context does nothing; otherwise the casts below throw ClassCastException unless the
     * context, request and response are the expected subclasses.
     */
    public void handleRequest(HandlerContext handlerContext, ServerRequest httpRequest, ServerResponse httpResponse) {
        if (handlerContext != null) {
            ChunkedHttpServerHandler chunkedHttpServerHandler = (ChunkedHttpServerHandler) handlerContext;
            RequestHandler request = (RequestHandler) httpRequest;
            BaseResponse response = (BaseResponse) httpResponse;

            String file = request.path;

            // A case-insensitive prefix test, so /Screen, /screen.html and /screenshot all take
            // the page-selection branch.
            if (file.toLowerCase().startsWith("/screen")) {

                boolean useHtml5Browser = true;

                // Page selection reads the service through the listener, so without a listener the
                // reply is 500.
                if (chunkedHttpServerHandler.server.listener == null) {
                    response.statusCode = 500;
                    response.send();
                    return;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((ScreenClientListener) chunkedHttpServerHandler.server.listener).service);
                String userAgent = null;
                // A missing header leaves userAgent null, and every later user-agent test checks
                // for that.
                userAgent = ((BaseRequest) request).headers.map.get("user-agent".toLowerCase(Locale.US));
                if (prefs.getBoolean("use_browser_html5_method_value", true)) {
                    useHtml5Browser = true;
                } else {
                    useHtml5Browser = false;
                }

                boolean isCast = "Chromecast".equals(((ScreenClientListener) chunkedHttpServerHandler.server.listener).service.castDeviceType);

                ScreenStreamService service = ((ScreenClientListener) chunkedHttpServerHandler.server.listener).service;
                int videoFormat = service.videoFormat;
                // Video format 2 serves an MJPEG page, with a parser variant for user agents
                // containing QtCarBrowser.
                if (videoFormat == 2) {
                    if ((userAgent != null) && (userAgent.contains("QtCarBrowser"))) {
                        file = "screen_mjpeg_parser.html";
                    } else {
                        file = "screen_mjpeg.html";
                    }
                } else if (videoFormat == 6 || videoFormat == 7 || isCast || service.connectedDevice != null || (userAgent != null && (userAgent.toLowerCase(Locale.US).contains("vlc"))) || (userAgent != null && (userAgent.toLowerCase(Locale.US).contains("xbmc"))) || (userAgent != null && (userAgent.toLowerCase(Locale.US).contains("kodi"))) || (userAgent != null && (userAgent.toLowerCase(Locale.US).contains("gstreamer")))) {
                    // Video formats 6 and 7, a Chromecast target, a connected device, or a user
                    // agent containing vlc, xbmc, kodi or gstreamer in any case get the raw /data
                    // stream instead of a page.
                    file = "/data";
                } else {
                    // An empty type and a version of -1 mean unknown, which never passes the HTML5
                    // thresholds below.
                    String browserType = "";
                    int browserVersion = -1;
                    try {
                        String browserVersionStr = "";
                        // Edge is tested before Chrome, and Chrome before Safari, because their
                        // user-agent strings also contain the later tokens.
                        if (userAgent != null && userAgent.indexOf("Edge") != -1) {
                            browserType = "Edge";
                            // Skips the token and the one separator after it, leaving the version
                            // followed by the rest of the string.
                            browserVersionStr = userAgent.substring(userAgent.indexOf("Edge") + "Edge".length() + 1);
                        } else if (userAgent != null && userAgent.indexOf("Chrome") != -1) {
                            browserType = "Chrome";
                            browserVersionStr = userAgent.substring(userAgent.indexOf("Chrome") + "Chrome".length() + 1);
                        } else if (userAgent != null && userAgent.indexOf("Firefox") != -1) {
                            browserType = "Firefox";
                            browserVersionStr = userAgent.substring(userAgent.indexOf("Firefox") + "Firefox".length() + 1);
                        } else if (userAgent != null && userAgent.indexOf("Safari") != -1) {
                            browserType = "Safari";
                            browserVersionStr = userAgent.substring(userAgent.indexOf("Safari") + "Safari".length() + 1);
                        }
                        // Keep only the major version number
                        int index = browserVersionStr.indexOf(";");
                        // Cuts at the first semicolon, then the first space, then the first dot.
                        // For example, 45.0.1 Safari/x becomes 45.0.1 and then 45.
                        if (index != -1) browserVersionStr = browserVersionStr.substring(0, index);
                        index = browserVersionStr.indexOf(" ");
                        if (index != -1) browserVersionStr = browserVersionStr.substring(0, index);
                        index = browserVersionStr.indexOf(".");
                        if (index != -1) browserVersionStr = browserVersionStr.substring(0, index);
                        // An empty or non-numeric string, or a token at the very end of the agent,
                        // throws inside this try. The version then stays -1 while the type may
                        // already be set.
                        browserVersion = Integer.parseInt(browserVersionStr, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Needs the preference on and a known browser at or above its minimum: Chrome
                    // 45 passes the 43 threshold, while Firefox 41 fails the 42 threshold.
                    boolean html5Browser = useHtml5Browser && (
                            browserType.equals("Chrome") && browserVersion >= 43 ||
                                    browserType.equals("Firefox") && browserVersion >= 42 ||
                                    browserType.equals("Edge") && browserVersion >= 15 ||
                                    browserType.equals("Safari") && browserVersion >= 603
                    );

                    if (html5Browser) {
                        if (prefs.getBoolean("use_browser_html5_turbo_value", true)) {
                            file = "screen_html5_no_stash.html";
                        } else {
                            file = "screen_html5_stash.html";
                        }
                    } else {
                        // Unknown browsers, low versions, failed parses and a disabled HTML5
                        // preference all get the Flash page.
                        file = "screen_flash.html";
                    }
                }
            }
            // Page names chosen above have no leading slash, so only a direct /data or /mjpeg
            // request or the /data rewrite reaches streaming.
            if (file.equals("/data") || file.equals("/mjpeg")) {
                if (((ChunkedHttpServerHandler) handlerContext).server.listener == null) {
                    response.statusCode = 500;
                    response.send();
                } else {
                    // Uses the original request path, so a /screen request rewritten to /data
                    // never takes the /mjpeg branch below.
                    String uri = request.path;
                    String mimeType = null;
                    String streamFormat = ((ScreenClientListener) chunkedHttpServerHandler.server.listener).service.streamFormat;
                    String userAgent = ((BaseRequest) request).headers.map.get("user-agent".toLowerCase(Locale.US));
                    String clientInfo = ((BaseRequest) request).headers.map.get("x-av-client-info".toLowerCase(Locale.US));
                    String getContentFeatures = ((BaseRequest) request).headers.map.get("getcontentfeatures.dlna.org".toLowerCase(Locale.US));
                    String mkvMimeType = "video/x-matroska";
                    // The DLNA branch runs only when the getcontentfeatures.dlna.org header is
                    // exactly 1.
                    if ("1".equals(getContentFeatures)) {
                        // Missing headers become empty strings so the contains checks below do not
                        // throw on null.
                        if (userAgent == null) userAgent = "";
                        if (clientInfo == null) clientInfo = "";

                        // These case-insensitive checks only change the MIME type used for mkv.
                        // They run in order and the first match wins; otherwise video/x-matroska
                        // stays.
                        if (clientInfo.toLowerCase(Locale.US).contains("Blu-ray Disc Player".toLowerCase(Locale.US)) ||
                                clientInfo.toLowerCase(Locale.US).contains("Home Theater System".toLowerCase(Locale.US)) ||
                                clientInfo.toLowerCase(Locale.US).contains("Home Theatre System".toLowerCase(Locale.US)) ||
                                clientInfo.toLowerCase(Locale.US).contains("Media Player".toLowerCase(Locale.US)) ||
                                clientInfo.toLowerCase(Locale.US).contains("Philips".toLowerCase(Locale.US))) {
                            mkvMimeType = "video/vnd.dlna.mpeg-tts";
                        } else if (clientInfo.toLowerCase(Locale.US).contains("KDL-".toLowerCase(Locale.US))) {
                            mkvMimeType = "video/x-matroska";
                        } else if (userAgent.toLowerCase(Locale.US).contains("SEC_".toLowerCase(Locale.US)) && userAgent.toLowerCase(Locale.US).contains("DLNADOC/1.50".toLowerCase(Locale.US))) {
                            mkvMimeType = "video/x-mkv";
                        }

                        // A stream format other than mpeg-ts, mkv or mp4 leaves mimeType null for
                        // respondChunked; a null streamFormat throws here.
                        if (streamFormat.equals("mpeg-ts")) {
                            mimeType = "video/vnd.dlna.mpeg-tts";
                        } else if (streamFormat.equals("mkv")) {
                            mimeType = mkvMimeType;
                        } else if (streamFormat.equals("mp4")) {
                            mimeType = "video/mp4";
                        }

                        response.headers.put("transferMode.dlna.org", "Streaming");
                        response.headers.put("contentFeatures.dlna.org", "DLNA.ORG_OP=01;DLNA.ORG_CI=0");
                        response.headers.put("Server", "UPnP/1.0 DLNADOC/1.50 SSM/2.6");
                        chunkedHttpServerHandler.server.respondChunked(mimeType, httpResponse);
                        return;
                    }
                    // A direct /mjpeg request without the DLNA header gets a multipart reply with
                    // boundary --boundary, whatever the stream format.
                    if ("/mjpeg".equals(uri)) {
                        chunkedHttpServerHandler.server.respondChunked("multipart/x-mixed-replace; boundary=--boundary", httpResponse);
                        return;
                    }

                    // Non-DLNA clients get video/mpegts instead of the DLNA transport type, and
                    // x-flv is recognised only here; other formats leave mimeType null.
                    if (streamFormat.equals("mpeg-ts")) {
                        mimeType = "video/mpegts";
                    } else if (streamFormat.equals("mkv")) {
                        mimeType = "video/x-matroska";
                    } else if (streamFormat.equals("x-flv")) {
                        mimeType = "video/x-flv";
                    } else if (streamFormat.equals("mp4")) {
                        mimeType = "video/mp4";
                    }
                    chunkedHttpServerHandler.server.respondChunked(mimeType, httpResponse);
                }
            } else if (file.equals("/")) {
                response.statusCode = 404;
                response.send();
            } else {
                // Page names from the /screen branch lack a slash, so screen_flash.html becomes
                // rootDir + /screen_flash.html.
                if (!file.startsWith("/")) {
                    file = "/" + file;
                }

                String extension = "";
                String mimeType = null;

                final File f = new File(chunkedHttpServerHandler.rootDir + file);

                // Any path whose canonical form leaves rootDir, such as /../x, gets 404 before a
                // file is opened.
                if (!isInsideDirectory(new File(chunkedHttpServerHandler.rootDir + "/"), f)) {
                    response.statusCode = 404;
                    response.send();
                    return;
                }

                try {
                    // Keeps a Content-Type that is already set. Otherwise the extension after the
                    // last dot picks the type, so /a/style.css maps to text/css. An unknown or
                    // differently cased extension such as PNG, or no dot at all, gives text/plain.
                    if (response.headers.map.get("Content-Type".toLowerCase(Locale.US)) == null) {
                        String path = f.getAbsolutePath();
                        int index = path.lastIndexOf(".");
                        if (index != -1) {
                            extension = path.substring(index + 1);
                            mimeType = MIME_TYPES.get(extension);
                            if (mimeType == null) {
                                mimeType = "text/plain";
                            }
                        } else {
                            mimeType = "text/plain";
                        }
                        response.headers.put("Content-Type", mimeType);
                    }
                    // A missing file or a directory makes this constructor throw
                    // FileNotFoundException, answered with 404; a readable file is streamed
                    // through a 64000-byte buffer along with its length.
                    final FileInputStream fin = new FileInputStream(f);
                    BufferedInputStream bin = new BufferedInputStream(fin, 64000);
                    response.sendStream(bin, f.length());
                } catch (final FileNotFoundException e) {
                    response.statusCode = 404;
                    response.send();
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments. The base-plus-separator prefix stops a
     * sibling like /root2 from passing for /root. The base itself counts as inside, and an
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File f) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = f.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
