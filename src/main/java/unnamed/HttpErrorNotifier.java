/*
 * Consumer that captures a WebView request and its error response, then passes both to the
 * onHttpError of the BaseWebViewClient.WebViewClientCallback it is given.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.webview.BaseWebViewClient;

public final class HttpErrorNotifier implements Consumer {
   public final WebResourceRequest request;
   public final WebResourceResponse response;

   @Override
   public final void accept(Object value) {
      WebResourceRequest failedRequest = this.request;
      WebResourceResponse errorResponse = this.response;
      // An argument of any other type fails here with ClassCastException before any callback is
      // reached.
      BaseWebViewClient.WebViewClientCallback callback = (BaseWebViewClient.WebViewClientCallback)value;
      int classMarker = BaseWebViewClient.a;
      callback.onHttpError(failedRequest, errorResponse);
   }

   public HttpErrorNotifier(WebResourceRequest request, WebResourceResponse response) {
      this.request = request;
      this.response = response;
   }
}
