package unnamed;

import android.os.CountDownTimer;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * Starts the free version's time limit: after timeOffset milliseconds of streaming the stream is
 * paused and needsRestart is set, until the app restarts or a reward adds time: while it is set,
 * a PLAYING pauses again and starts no timer. A running timer is left as it is.
 */
public class DelayTimerStarter implements Runnable {
    public final ScreenStreamService service;

    public DelayTimerStarter(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.delayTimer != null) {
            return;
        }
        // Once the free time is over, playing again pauses again until a reward adds time.
        if (service.needsRestart) {
            service.pauseEncoding();
            return;
        }
        service.delayTimer = new CountDownTimer(service.timeOffset, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                service.delayTimer = null;
                service.needsRestart = true;
                service.pauseEncoding();
            }
        }.start();
    }
}
