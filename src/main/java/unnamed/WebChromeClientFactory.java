/*
 * Singleton DI factory that returns a new BaseWebChromeClient on each get call and does not use
 * the container passed in.
 */
package unnamed;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.webview.BaseWebChromeClient;

public final class WebChromeClientFactory implements ClassFactory {
    public static final WebChromeClientFactory INSTANCE = new WebChromeClientFactory();

    @Override
    public final Object get(DiConstructor diContainer) {
        return new BaseWebChromeClient();
    }
}
