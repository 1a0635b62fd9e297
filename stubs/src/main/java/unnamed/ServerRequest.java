/* Stand-in for AndroidAsync (an AAR, reached here under other names): an incoming HTTP request. */
package unnamed;

public interface ServerRequest {
}
