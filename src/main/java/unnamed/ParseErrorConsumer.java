/*
 * Shared consumer for VAST parse errors whose accept body is empty, so every reported error is
 * dropped.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.parser.ParseError;

public final class ParseErrorConsumer implements Consumer<ParseError> {

    public static final ParseErrorConsumer INSTANCE = new ParseErrorConsumer();

    @Override
    public void accept(final ParseError error) {
    }
}
