/*
 * Carries one HTTP request on a socket. onHeaders parses the request line, answers Expect:
 * 100-continue once, picks a route and creates a ResponseWrapper. onError and the response's start
 * both lead to finishIfDone, which hands a keep-alive socket back to the SocketHandler or closes
 * it. The errored, continued and bodySent flags carry state between these callbacks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

public class RequestHandler extends BaseRequest {

    public RequestHandler(SocketHandler socketHandler, AsyncSocket socket) {
        this.socketHandler = socketHandler;
        this.socket = socket;
    }

    public final SocketHandler socketHandler;

    public final AsyncSocket socket;

    public boolean errored;

    public boolean continued;

    @Override
    public void onError(final Exception e) {
        // A 101 Switching Protocols status makes errors return here untouched.
        if (response.statusCode == 101) {
            return;
        }
        errored = true;
        reportError(e);
        // From now on, a further request on this connection only ends the response and closes the
        // connection.
        connection.setCallback(new CloseAfterSendCallback(this));
        finishIfDone();
        if (server.isRunning()) {
            socketHandler.streamServer.handleRequest(route, this, response);
        }
    }

    public HandlerContext route;

    public BaseResponse response;
    public boolean bodySent;
    public String uri;
    public String path;

    @Override
    public void onHeaders() {
        // The header is looked up by its lowercased name; the continued flag, set by
        // ContinueCallback, stops the interim reply from being sent twice.
        if (!continued && "100-continue".equals(headers.map.get("Expect".toLowerCase(Locale.US)))) {
            connection.pause();
            SocketWriter.write(connection, "HTTP/1.1 100 Continue\r\n\r\n".getBytes(), new ContinueCallback(this));
            return;
        }
        String[] parts = requestLine.split(" ");
        uri = parts[1];
        // For GET /screen?a=1 HTTP/1.1, uri is /screen?a=1 and path is /screen.
        path = uri.split("\\?")[0];

        method = parts[0];
        // Holds the shared routes lock while scanning; the first entry whose pattern matches the
        // whole path wins.
        synchronized (socketHandler.streamServer.routes) {
            ArrayList<StreamHttpServer.UrlHandlerEntry> handlers = socketHandler.streamServer.routes.get(method);
            if (handlers != null) {
                for (StreamHttpServer.UrlHandlerEntry eh : handlers) {
                    Matcher m = eh.pattern.matcher(path);
                    if (m.matches()) {
                        route = eh.handler;
                        break;
                    }
                }
            }
        }

        response = new ResponseWrapper(this, socket, this);
        if (route == null) {
            response.statusCode = 404;
            response.send();
            return;
        }
        if (!server.isRunning()) {
            socketHandler.streamServer.handleRequest(route, this, response);
        } else if (errored) {
            socketHandler.streamServer.handleRequest(route, this, response);
        }
    }

    public final void finishIfDone() {
        // Goes on only when both errored and bodySent are true; it is called from onError and
        // ResponseWrapper.onStart, so whichever runs second finishes.
        if (!errored || !bodySent) {
            return;
        }
        if (AppContext.isKeepAlive(HttpVersion.HTTP_1_1, headers)) {
            socketHandler.onSocket(socket);
        } else {
            socket.close();
        }
    }
}
