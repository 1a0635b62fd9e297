/*
 * Forwards a click to a presenter: accept casts its argument to VastElementPresenter and calls
 * onClicked with the URL captured at construction.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.widget.element.VastElementPresenter;
import com.smaato.sdk.video.vast.widget.element.VastElementView;

public final class VastClickConsumer implements Consumer {
    public final String clickUrl;

    @Override
    public final void accept(Object obj) {
        String str = clickUrl;
        // An argument of any other type throws ClassCastException here.
        VastElementPresenter vastElementPresenter = (VastElementPresenter) obj;
        int i = VastElementView.a;
        vastElementPresenter.onClicked(str);
    }

    public VastClickConsumer(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
