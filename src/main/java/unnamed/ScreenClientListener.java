package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

/** A web server listener that belongs to the streaming service and tells it about clients. */
public abstract class ScreenClientListener implements ChunkedHttpServer.ClientListener {
    public final ScreenStreamService service;

    protected ScreenClientListener(ScreenStreamService service) {
        this.service = service;
    }
}
