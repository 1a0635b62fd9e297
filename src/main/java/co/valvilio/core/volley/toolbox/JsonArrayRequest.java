/*
 * Turns a Volley network response into a JSONArray. The body bytes are decoded using the charset
 * that HttpHeaderParser picks from the response headers, with a fallback name built by
 * unscrambleText, and the text is then parsed. The result is wrapped with cache metadata taken
 * from the same headers. Encoding or JSON failures become ParseError responses. The static cursor
 * and offset fields are shared by every call and are updated modulo 128 as the methods run.
 */
package co.valvilio.core.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import com.cipher.grid.CharGrid;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A request for retrieving a {@link JSONArray} response body at a given URL.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     * Creates a new request.
     * @param url URL to fetch the JSON at
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener
            errorListener) {
        // Always GET with a null body, so the request carries no payload.
        super(Method.GET, url, null, listener, errorListener);
    }

    public JsonArrayRequest(int method, String url, JSONArray jsonRequest,
            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null array means no body; otherwise the array's JSON text becomes the body string
        // handed to JsonRequest.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response
                    .headers, unscrambleText("", 5, (byte) '}').intern()));
            result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both catch branches return early, so the cursor update below runs only after a
            // successful parse.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
        // offset always lies in 0..127, so cursor does too; e.g. offset 0 gives next 23 and cursor
        // 23, while offset 110 gives 133, which wraps to 5.
        int next = offset + 23;
        cursor = next % 128;
        return result;
    }

    /**
     * Static, so these values are shared by every instance and every call rather than held per
     * request.
     */
    private static int cursor = 1;
    private static char keyChar = 3;
    private static int offset = 0;
    private static char[] alphabet = "".toCharArray();

    /**
     * Decodes the text pairwise on a character grid keyed by {@link #keyChar}.
     */
    private static String unscrambleText(String text, int length, byte
            dummy) {
        char[] textChars = (text != null) ? text.toCharArray() : null;
        char[] chars = alphabet;
        char key = keyChar;
        // The output always has exactly length characters, whatever the input text holds.
        char[] chars2 = new char[length];
        // an odd trailing character is only shifted
        if (length % 2 != 0) {
            // With an odd length, the last character is decoded on its own by subtracting dummy;
            // e.g. length 5 decodes index 4 here and leaves indices 0 to 3 for the pair loop.
            offset = (cursor + 27) % 128;
            length--;
            chars2[length] = (char) (textChars[length] - dummy);
            int next = offset + 45;
            cursor = next % 128;
            if (next % 2 == 0) {
                ((JsonArrayRequest) null).superHashCode();
            }
        }
        if (length > 1) {
            int next = offset + 47;
            cursor = next % 128;
            // The parity of offset + 47 sets where pairs start; e.g. offset 0 gives 47, which is
            // odd, so the loop starts at index 0.
            int index = (next % 2 == 0) ? 1 : 0;
            for (; index < length; index += 2) {
                char c2 = textChars[index];
                char c1 = textChars[index + 1];
                // Equal characters skip the grid and are shifted like the odd trailing character.
                if (c2 == c1) {
                    chars2[index] = (char) (c2 - dummy);
                    int n1 = index + 1;
                    chars2[n1] = (char) (c1 - dummy);
                } else {
                    int row1 = CharGrid.rowOf(c2, key);
                    int column1 = CharGrid.columnOf(c2, key);
                    int row2 = CharGrid.rowOf(c1, key);
                    int column2 = CharGrid.columnOf(c1, key);

                    if (column1 == column2) {
                        // same column: step both rows
                        cursor = (offset + 113) % 128;
                        // Each row is stepped by CharGrid.shift with the key while the shared
                        // column is kept.
                        int shiftedRow1 = CharGrid.shift(row1, key);
                        int shiftedRow2 = CharGrid.shift(row2, key);
                        int cell1 = CharGrid.cellIndex(shiftedRow1, column1, key);
                        int cell2 = CharGrid.cellIndex(shiftedRow2, column2, key);
                        chars2[index] = chars[cell1];
                        int n1 = index + 1;
                        chars2[n1] = chars[cell2];
                    } else if (row1 == row2) {
                        // same row: step both columns
                        offset = (cursor + 63) % 128;
                        int shiftedColumn1 = CharGrid.shift(column1, key);
                        int shiftedColumn2 = CharGrid.shift(column2, key);
                        int cell1 = CharGrid.cellIndex(row1, shiftedColumn1, key);
                        int cell2 = CharGrid.cellIndex(row2, shiftedColumn2, key);
                        chars2[index] = chars[cell1];
                        int n1 = index + 1;
                        chars2[n1] = chars[cell2];
                    } else {
                        // rectangle: swap the columns
                        int cell1 = CharGrid.cellIndex(row1, column2, key);
                        // Together with the line above, each character keeps its own row but takes
                        // its partner's column.
                        int cell2 = CharGrid.cellIndex(row2, column1, key);
                        chars2[index] = chars[cell1];
                        int n1 = index + 1;
                        chars2[n1] = chars[cell2];
                    }
                }
            }
        }
        text = new String(chars2);

        return text;
    }

    /**
     * Returns the superclass hashCode for this instance; its only caller in this file is
     * unscrambleText.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
