/*
 * Casts each received object to Exception and reports it through LogHelper.reportParseError with a
 * fixed ViewableImpression message, the Viewable tag and the held values.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;

import java.util.List;

public final class ViewableParseErrorConsumer implements Consumer {
        public final List values;

        public ViewableParseErrorConsumer(List values) {
            this.values = values;
        }

        @Override
        public final void accept(Object obj) {
            LogHelper.reportParseError("Unable to parse ViewableImpression value", (Exception) obj, "Viewable", this.values);
        }
    }
