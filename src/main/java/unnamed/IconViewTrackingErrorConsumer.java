package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.parser.ParseError;

import java.util.List;

/**
 * Records IconViewTracking parse failures into a shared list that the caller owns.
 */
public final class IconViewTrackingErrorConsumer implements Consumer<Exception> {

    public final List<ParseError> errors;

    public IconViewTrackingErrorConsumer(List<ParseError> errors) {
        this.errors = errors;
    }

    @Override
    public void accept(Exception exception) {
        // Logging and recording are delegated, with the element name as the tag for this failure.
        LogHelper.logParseFailure("Unable to parse IconViewTracking value", exception, "IconViewTracking", errors);
    }
}
