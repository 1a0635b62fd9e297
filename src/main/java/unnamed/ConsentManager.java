package unnamed;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Applies the user's consent: personalized ads for the ad requests, partners' analytics. */
public class ConsentManager {
    public static boolean personalizedAds;

    public static void applyConsent(Context context, boolean personalized, boolean partnersAnalytics) {
        personalizedAds = personalized;
        AdManager.personalizedAds = personalized;
        AdStats.settings.personalized = personalized;
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(partnersAnalytics);
    }
}
