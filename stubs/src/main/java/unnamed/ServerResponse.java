/* Stand-in for AndroidAsync (an AAR, reached here under other names): the response to a request. */
package unnamed;

public interface ServerResponse {
    void end();
}
