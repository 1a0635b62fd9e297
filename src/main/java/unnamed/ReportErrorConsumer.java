package unnamed;

import com.smaato.sdk.core.UbErrorReporting;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Holds the error and parameter until an error reporter is available. Only the error type is
 * reported.
 */
public final class ReportErrorConsumer implements Consumer<UbErrorReporting> {
    public final AdLoaderException error;
    public final UbErrorReporting.Param param;

    public ReportErrorConsumer(AdLoaderException adLoaderException, UbErrorReporting.Param param) {
        this.error = adLoaderException;
        this.param = param;
    }

    @Override
    public final void accept(UbErrorReporting ubErrorReporting) {
        ubErrorReporting.report(this.error.getErrorType(), this.param);
    }
}
