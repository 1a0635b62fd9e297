/*
 * Holds a JSON request with its target url, JSON body, creation timestamp, expiry time and a retry
 * counter, and decides whether it is still usable. isValid combines a wall-clock check on the
 * expiry time with a comparison of the retry count, which callers raise through
 * increaseNumberOfRetries, against the retry limit. The custom writeObject and readObject use
 * default serialization; on failure they pass a fixed string through decodeString and rethrow the
 * original exception.
 */
package co.valvilio.core.io;

import co.valvilio.core.log.Logger;

import com.stringcipher.runtime.CharPairCipher;

import java.io.IOException;

/**
 * Json Request Item datatype
 *
 */
public class JsonRequestItem implements IRestrictedFolderItem {

    private String url;
    private String jsonData;

    private int numberOfRetries;
    private long timestamp;
    private int maxRetries;
    private long expiryTime;

	/**
	 * Stamps the item with the current time in milliseconds.
	 */
	public JsonRequestItem(String url, String jsonData, long expiryTime) {
		this(url,jsonData,System.currentTimeMillis(),expiryTime);
	}

    public JsonRequestItem(String url, String jsonData, long timestamp, long expiryTime) {
        // Uses a retry limit of 5 when none is given.
        this(url,jsonData,timestamp,expiryTime,5);
    }

    /**
     * expiryTime is compared directly with System.currentTimeMillis in isValid, so it is a point
     * in time in milliseconds, not a duration; the retry count always starts at zero.
     */
    public JsonRequestItem(String url, String jsonData, long timestamp, long expiryTime, int maxRetires) {
        this.url = url;
        this.jsonData = jsonData;
        this.numberOfRetries = 0;
        this.timestamp = timestamp;
        this.expiryTime = expiryTime;
        this.maxRetries = maxRetires;
    }

    public String getUrl() {
        return url;
    }

    public String getJsonData() {
        return jsonData;
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }
    /**
     * Pre-increments, so the returned value is the new count, for example 1 after the first call.
     */
    public int increaseNumberOfRetries() {
        return ++numberOfRetries;
    }

    
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
    	try {
            out.defaultWriteObject();
        } catch (IOException ex) {
            // The exception is rethrown unchanged after the string is decoded and interned.
            decodeString("-\u9dc8\ua6f6\u830d\ucd19\ud25a\u34db\u0803\ud60b\u0c07\u8dc5\u35c5\u79a2\u5647").intern();
            throw ex;
        }
    }
    
    
    /**
     * Read the object
     *
     * @param in
     * @throws java.io.IOException
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            in.defaultReadObject();
        } catch (IOException ex) {
            decodeString("\u1058\ubd9e\u83df\u6723\u9457\ud718\u41ed\u3647\ufa61\u7fb0\u4a9a\uafdd\ued98\uaf97").intern();
            throw ex;
        } catch (ClassNotFoundException ex) {
            decodeString("\u1058\ubd9e\u83df\u6723\u9457\ud718\u41ed\u3647\ufa61\u7fb0\u4a9a\uafdd\ued98\uaf97").intern();
            throw ex;
        }
    }

    @Override
    public long getItemTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isValid() {
        boolean isValidTime = expiryTime > System.currentTimeMillis();
        // A limit of zero or less turns off the retry check. With the default of 5, counts 0 to 4
        // pass, and the item becomes invalid once increaseNumberOfRetries has returned 5.
        boolean isRetriesInValidRange = maxRetries <= 0 || maxRetries > numberOfRetries;

        return isValidTime && isRetriesInValidRange;
    }
    
    private static char cipherKey1 = '\u2e5f';
    private static char cipherKey2 = '\u664e';
    private static char cipherKey3 = '\uf79e';
    private static char cipherKey4 = '\u61fd';

    static {
        // Runs once, when the class is initialised.
        new Logger();
    }

    /**
     * Decodes an obfuscated string two chars at a time; the first decoded char holds the length.
     */
    private static String decodeString(String encodedString) {
        char[] chars = encodedString != null ? encodedString.toCharArray() : null;

        // The input is handled in pairs of chars. Each pair is run through CharPairCipher.decipher
        // with the four static keys and written back at the same positions in result.
        char[] result = new char[chars.length];
        char[] xorData = new char[2];

        int i = 0;
        while (i < chars.length) {
			xorData[0] = chars[i];
			xorData[1] = chars[i + 1];

			CharPairCipher.decipher(xorData, cipherKey1, cipherKey2, cipherKey3, cipherKey4);

			result[i] = xorData[0];
			result[i + 1] = xorData[1];
			i += 2;
        }

        // The first decoded char gives the length, so the string is taken from index 1 and leaves
        // out that length char.
        return new String(result, 1, result[0]);
    }
}
