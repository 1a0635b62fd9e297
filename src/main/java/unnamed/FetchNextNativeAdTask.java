/*
 * Ad fetch task for native ads. Requests go to the configured API endpoint, or its backup, with
 * 4.0/nad appended. A JSON response is handed to a NativeAdProcessTask with the same SDK and
 * listener. A failure code is forwarded to the listener when one was given.
 */
package unnamed;

import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import org.json.JSONObject;

public class FetchNextNativeAdTask extends AdFetchTask
{
    public final AppLovinNativeAdLoadListener loadListener;
    
    public FetchNextNativeAdTask(final JsonContext adservice, final AppLovinNativeAdLoadListener loadListener) {
        super(RequestFactory.create(adservice), null,"TaskFetchNextNativeAd", adservice);
        this.loadListener = loadListener;
    }
    
    @Override
    public void onFailure(final int n) {
        if (this.loadListener != null) {
            this.loadListener.onNativeAdsFailedToLoad(n);
        }
    }
    
    @Override
    public SdkTask createResponseTask(final JSONObject jsonObject) {
        return new NativeAdProcessTask(jsonObject, this.sdk, this.loadListener);
    }
    
    @Override
    public String getEndpoint() {
        return StringBuilders.concat(new StringBuilder(), this.sdk.get(SettingKeys.API_ENDPOINT), "4.0/nad");
    }
    
    @Override
    public String getBackupEndpoint() {
        return StringBuilders.concat(new StringBuilder(), this.sdk.get(SettingKeys.API_BACKUP_ENDPOINT), "4.0/nad");
    }
}
