/*
 * Abstract request base whose builder turns a listener and an event-tracking flag into a
 * RequestConfig. It then hands the transport, ad space id, ad space type and parameters to the
 * parent request builder along with that config.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;

public abstract class BaseAdRequest extends BaseRequest {

    public BaseAdRequest(Builder builder) {
        super(builder);
    }

    public static abstract class Builder extends BaseRequest.RequestBuilder {

        public Builder(HttpTransport transport,
                RequestListener adSourceListener,
                String adSpaceId,
                String adSpaceType,
                RequestParams requestParams,
                boolean trackEvents) {
            super(transport, adSpaceId, adSpaceType, new RequestConfig(createConfigBuilder(adSourceListener, trackEvents)), requestParams);
        }

        private static RequestConfig.Builder createConfigBuilder(RequestListener adSourceListener,
                                                 boolean trackEvents) {
            final RequestConfig.Builder configBuilder = new RequestConfig.Builder(adSourceListener);
            // With tracking on, the config lists the "data" and "error" event names; with it off,
            // an empty collection is stored, so no event names are listed.
            configBuilder.events = trackEvents
                    ? Arrays.asList("data", "error")
                    : Collections.emptySet();
            return configBuilder;
        }
    }
}
