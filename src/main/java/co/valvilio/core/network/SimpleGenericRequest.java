/*
 * Base for the typed Volley requests, holding a fixed body, a lazily built mutable header map and
 * an optional content type pulled out of those headers. Errors take two routes: parseNetworkError
 * reports them to errorCallback, and the ErrorListener wraps them in BaseNetworkError for the
 * NetworkCallback. Successful results reach the subclass through the final deliverResponse calling
 * onResponse. Content-type extraction runs only from addRequestHeader and setRequestHeaders, so
 * headers added straight into the getHeaders map skip it.
 */
package co.valvilio.core.network;

import co.valvilio.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class SimpleGenericRequest<T> extends Request<T> {
    /**
     * Character table read by decodeText; each call copies params[1] chars starting at index
     * params[0].
     */
    private static char[] encodedChars = new char[]{};

    private String bodyContentType;
    private Map<String, String> headers;
    private final byte[] body;
    private ICallback<Exception> errorCallback;

    /**
     * Subclasses receive the parsed result here, called only from deliverResponse.
     */
    abstract void onResponse(T response);

    SimpleGenericRequest(int method, String url, byte[] body, NetworkCallback<T> callback) {
        this(method, url, body, callback, (byte) 0);
    }


    /**
     * The byte argument is unused and only gives this constructor its own signature. The listener
     * turns each Volley error into a BaseNetworkError for callback.onError and ignores errors when
     * callback is null.
     */
    private SimpleGenericRequest(int method, String url, byte[] body, final NetworkCallback<T> callback, byte dummy) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new BaseNetworkError(error));
                }
            }
        });
        this.body = body;
    }

    protected void setErrorCallback(ICallback<Exception> errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Builds the map through getHeaders first so Volley's default headers are kept, then re-runs
     * content-type extraction after the change.
     */
    public void addRequestHeader(String value, String key) {
        this.headers = getHeaders();
        headers.put(key, value);
        extractContentType();
    }

    public void setRequestHeaders(Map<String, String> headers){
        this.headers = getHeaders();
        this.headers.putAll(headers);
        extractContentType();
    }

    /**
     * When the headers hold the decoded key, its value becomes bodyContentType and the entry is
     * removed, so the type reaches Volley through getBodyContentType rather than as a plain
     * header.
     */
    private void extractContentType() {
        if (headers != null && headers.containsKey(decodeText(new int[]{}, "", false).intern())) {
            bodyContentType = headers.get(decodeText(new int[]{}, "", false).intern());
            headers.remove(decodeText(new int[]{}, "", false).intern());
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Copies the parent's headers once into a mutable HashMap and returns that same map
        // afterwards, so later puts persist. On AuthFailureError it returns an empty map and
        // leaves headers null, so the next call tries again.
        if(headers == null){
            try{
                Map<String, String> h = super.getHeaders();
                headers = new HashMap<String, String>();
                headers.putAll(h);
            }catch (AuthFailureError ex) {
                return Collections.emptyMap();
            }
        }

        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Falls back to Volley's default when no type was extracted.
        return (this.bodyContentType != null) ? this.bodyContentType : super.getBodyContentType();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // The error is still handed unchanged to the parent, so the ErrorListener fires as well.
        if(errorCallback != null){
            errorCallback.onFinished(volleyError);
        }

        return super.parseNetworkError(volleyError);
    }

    @Override
    protected final void deliverResponse(T response) {
        // Final, so subclasses handle results only through onResponse.
        onResponse(response);
    }

    @Override
    public byte[] getBody() {
        // Returns the array given to the constructor as is, which may be null.
        return body;
    }

    // Decodes a slice of the shared character table: delta step, rotation, optional reversal, then subtraction.
    private static String decodeText(int[] params, String flags, boolean reverse) {
        byte[] out;
        try {
            out = flags != null ? flags.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw rethrow(e);
        }
        int max = params[0];
        int step = params[1];
        int offset = params[2];
        int dir = params[3];

        // Copies a slice of step chars starting at max.
        char[] data = new char[step];
        System.arraycopy(encodedChars, max, data, 0, step);
        char[] dpcm = data;
        int leap = 0;
        // With flags present, each char is doubled, plus one where its flag byte is 1, minus the
        // previous output char; for example data 5, flag 1 and previous 3 give 10 + 1 - 3 = 8.
        if (out != null) {
            dpcm = new char[step];
            for (int i = 0; i < step; i++) {
                if (out[i] == 1) {
                    dpcm[i] = (char) ((data[i] << 1) + 1 - leap);
                } else {
                    dpcm[i] = (char) ((data[i] << 1) - leap);
                }
                leap = dpcm[i];
            }
        }

        // Rotates left by dir; for example step 4 and dir 1 turn abcd into bcda.
        if (dir > 0) {
            int move = dir;
            char[] rollto = new char[step];

            System.arraycopy(dpcm, 0, rollto, 0, step);
            System.arraycopy(rollto, move, dpcm, 0, step - move);
            System.arraycopy(rollto, 0, dpcm, step - move, move);
        }

        if (reverse) {
            char[] reversed = new char[step];
            for (int i = 0; i < step; i++) {
                reversed[i] = dpcm[step - i - 1];
            }
            dpcm = reversed;
        }

        // Subtracts params[2] from every char.
        if (offset > 0) {
            for (int i = 0; i < step; i++) {
                dpcm[i] -= params[2];
            }
        }

        return new String(dpcm);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The unchecked generic cast lets a checked exception escape undeclared. The
        // RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
        // the branch end.
        throw (E) thrown;
    }

}
