package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.utils.FacebookApiHelper;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/** With the page's own token, asks for a live video on the page. */
public class FacebookPageTokenCallback implements GraphRequest.Callback {
    public final ScreenStreamService service;
    public final FacebookLiveCallback liveCallback;

    public FacebookPageTokenCallback(ScreenStreamService service, FacebookLiveCallback liveCallback) {
        this.service = service;
        this.liveCallback = liveCallback;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        String pageToken = response.getError() == null ? response.getJSONObject().optString("access_token", null) : null;
        AccessToken user = AccessToken.getCurrentAccessToken();
        if (pageToken == null || user == null) {
            service.setMessage("ERROR//error_facebook_live");
            return;
        }
        String pageId = response.getJSONObject().optString("id");
        AccessToken pageAccess = new AccessToken(pageToken, user.getApplicationId(), user.getUserId(), user.getPermissions());
        FacebookApiHelper.createLiveBroadcast(service, pageAccess, pageId, liveCallback);
    }
}
