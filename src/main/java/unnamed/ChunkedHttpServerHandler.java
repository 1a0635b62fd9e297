package unnamed;

/** The catch-all route of a ChunkedHttpServer: its server, and the folder it serves files from. */
public class ChunkedHttpServerHandler implements HandlerContext {
    public final ChunkedHttpServer server;
    public final String rootDir;

    public ChunkedHttpServerHandler(ChunkedHttpServer server, String rootDir) {
        this.server = server;
        this.rootDir = rootDir;
    }
}
