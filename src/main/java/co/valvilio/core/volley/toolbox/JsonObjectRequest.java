package co.valvilio.core.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL, allowing for an
 * optional {@link JSONObject} to be passed in as part of the request body.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    /**
     * Creates a new request.
     * @param method the HTTP method to use
     * @param url URL to fetch the JSON at
     * @param jsonRequest A {@link JSONObject} to post with the request. Null is allowed and
     *   indicates no parameters will be posted along with request.
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    /**
     * Constructor which defaults to <code>GET</code> if <code>jsonRequest</code> is 
     * <code>null</code>, <code>POST</code> otherwise.
     *
     * @see #JsonObjectRequest(int, String, JSONObject, Response.Listener, Response.ErrorListener)
     */
    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, 
            Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            int[] scrambled = new int[]{};

            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response
                    .headers, unscrambleBytes(scrambled, "", true).intern()));
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
        int next = offset + 9;
        cursor = next % 128;
        return result;
    }

    private static int cursor = 1;
    private static char[] charTable = "".toCharArray();
    private static int offset = 0;

    /**
     * Rebuilds a string from a slice of {@link #charTable}: optional bit expansion driven by the
     * bytes of {@code encoding}, rotation, reversal and a final subtraction.
     */
    private static String unscrambleBytes(int[] scrambled, String
            encoding, boolean even) throws UnsupportedEncodingException {
        byte[] bytes = null;
        if (encoding != null) {
            cursor = (offset + 47) % 128;
            bytes = encoding.getBytes("ISO-8859-1");
        }

        String result = null;
        int i = 0;
        int start = scrambled[0];
        int len = scrambled[1];
        int delta = scrambled[2];
        int rotation = scrambled[3];

        char[] chars = charTable;

        char[] out = new char[len];
        System.arraycopy(chars, start, out, 0, len);

        if (bytes != null) {
            char[] out4 = new char[len];
            int next = offset + 93;
            cursor = next % 128;
            if (next % 2 == 0) {
                ((JsonObjectRequest) null).superHashCode();
            }
            char previous = '\0';
            int j = 0;
            while (j < len) {
                cursor = (offset + 87) % 128;
                if (bytes[j] == 1) {
                    out4[j] = (char) ((out[j] << 1) + 1 - previous);
                    offset = (cursor + 125) % 128;
                } else {
                    out4[j] = (char) ((out[j] << 1) - previous);
                }
                previous = out4[j];
                j++;
                cursor = (offset + 27) % 128;
            }
            out = out4;
        }

        if (rotation > 0) {
            cursor = (offset + 73) % 128;
            char[] t = new char[len];
            System.arraycopy(out, 0, t, 0, len);
            System.arraycopy(t, 0, out, len - rotation, rotation);
            System.arraycopy(t, rotation, out, 0, len - rotation);
        }

        char[] out3;
        if (!even) {
            out3 = out;
        } else {
            offset = (cursor + 37) % 128;
            out3 = new char[len];
            for (int k = 0; k < len; k++) {
                out3[k] = out[len - k - 1];
            }
        }

        if (delta > 0) {
            offset = (cursor + 123) % 128;
            for (; i < len; i++) {
                out3[i] -= scrambled[2];
            }
        }

        result = new String(out3);

        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
