package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

/** The service's listener on its HTTP server: the pages and streams read its settings. */
public class WebRequestCallback extends ScreenClientListener {
    public WebRequestCallback(ScreenStreamService service) {
        super(service);
    }
}
