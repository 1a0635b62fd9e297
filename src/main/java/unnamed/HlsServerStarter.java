package unnamed;

import android.util.Log;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;

/** Starts the HLS file server; a port that cannot be opened is reported as an error. */
public class HlsServerStarter implements Runnable {
    public final ScreenStreamService service;

    public HlsServerStarter(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            if (!service.fileServer.isAlive()) {
                service.fileServer.start();
            }
        } catch (IOException e) {
            Log.e("HlsServerStarter", "cannot start the HLS server", e);
            service.setMessage("ERROR//error_server_port");
        }
    }
}
