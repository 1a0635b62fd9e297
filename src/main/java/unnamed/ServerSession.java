/*
 * Session contract for a server connection: session state, response, owning server, completion
 * callback and close.
 */
package unnamed;

public interface ServerSession {

    SessionState getSession();

    void close();

    void setResponse(ServerResponse serverResponse);

    NetworkServer getServer();

    void setSession(SessionState state);

    void setCallback(CompletionHandler completionCallback);
}
