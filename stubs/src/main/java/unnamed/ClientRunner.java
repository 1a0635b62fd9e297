/* Stand-in for NanoHTTPD's DefaultAsyncRunner: one daemon thread a connection, with the running handlers in a list the service reads. */
package unnamed;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientRunner implements NanoHTTPD.AsyncRunner {
    public final List<ClientHandler> runningHandlers = Collections.synchronizedList(new ArrayList<ClientHandler>());

    @Override
    public void closeAll() {
        for (ClientHandler handler : new ArrayList<>(runningHandlers)) {
            handler.close();
        }
    }

    @Override
    public void closed(NanoHTTPD.ClientHandler handler) {
        runningHandlers.remove(handler);
    }

    @Override
    public void exec(NanoHTTPD.ClientHandler handler) {
        runningHandlers.add((ClientHandler) handler);
        Thread thread = new Thread(handler, "NanoHttpd Request Processor");
        thread.setDaemon(true);
        thread.start();
    }
}
