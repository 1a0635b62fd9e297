package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.parser.ParseError;

import java.util.List;

/**
 * Records a fixed ViewableImpression parse error into the caller's list, which must accept
 * additions.
 */
public final class ViewableImpressionErrorConsumer implements Consumer<Exception> {

    public final List<ParseError> errors;

    public ViewableImpressionErrorConsumer(List<ParseError> errors) {
        this.errors = errors;
    }

    @Override
    public void accept(Exception exception) {
        // The incoming exception is dropped. Every failure adds the same generic error.
        errors.add(ParseError.buildFrom("ViewableImpression", new Exception("Unable to parse tags in ViewableImpression")));
    }
}
