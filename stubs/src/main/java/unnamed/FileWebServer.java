/* Stand-in for NanoHTTPD's SimpleWebServer under the name the service gives it: serves the files under a root folder. */
package unnamed;

import java.io.File;

public class FileWebServer extends HttpServerBase {
    public FileWebServer(String host, int port, File root, boolean quiet) {
        super(host, port, root, quiet);
    }
}
