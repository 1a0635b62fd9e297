/* Stand-in for AndroidAsync (an AAR, reached here under other names): the HTTP protocol versions. */
package unnamed;

public enum HttpVersion {
    HTTP_1_0, HTTP_1_1
}
