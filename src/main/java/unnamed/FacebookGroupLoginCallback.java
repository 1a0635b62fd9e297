package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.utils.FacebookApiHelper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/** Once the group permission is granted, asks for a live video in the group. */
public class FacebookGroupLoginCallback implements FacebookCallback<LoginResult> {
    public final ScreenStreamService service;
    public final String groupId;
    public final FacebookLiveCallback liveCallback;

    public FacebookGroupLoginCallback(ScreenStreamService service, String groupId, FacebookLiveCallback liveCallback) {
        this.service = service;
        this.groupId = groupId;
        this.liveCallback = liveCallback;
    }

    @Override
    public void onSuccess(LoginResult result) {
        FacebookApiHelper.createLiveBroadcast(service, result.getAccessToken(), groupId, liveCallback);
    }

    @Override
    public void onCancel() {
        service.setMessage("ERROR//error_facebook_live");
    }

    @Override
    public void onError(FacebookException error) {
        service.setMessage("ERROR//error_facebook_live");
    }
}
