/*
 * Flow action that casts its argument to Throwable and logs that throwable's message as a
 * core-domain error through the holder's logger.
 */
package unnamed;

import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.flow.Action1;

public final class ErrorLogAction implements Action1 {

    public final LoggerHolder logHolder;

    public ErrorLogAction(LoggerHolder logHolder) {
        this.logHolder = logHolder;
    }

    @Override
    public final void invoke(Object obj) {
        this.logHolder.logger.error(LogDomain.CORE, ((Throwable) obj).getMessage());
    }
}
