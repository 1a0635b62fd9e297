/* Stand-in for AndroidAsync (an AAR, reached here under other names): what a route hands to the request handler for the requests it matches. */
package unnamed;

public interface HandlerContext {
}
