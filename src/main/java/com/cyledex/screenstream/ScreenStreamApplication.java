/*
 * Runs once per process start to set up identifiers, analytics and ad consent before any screen
 * opens. It stores an uppercase hex MD5 of the device's ANDROID_ID in a static field, loads the
 * advertising ID on a background thread, runs StartupInit and turns on Firebase Analytics
 * collection. For installs whose stored version code is below 175 it clears saved consent choices.
 * It then requests fresh consent info and, in both the success and failure callbacks, applies
 * stored or default consent through ConsentManager.
 */
package com.cyledex.screenstream;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppSettings;
import unnamed.ConsentManager;
import unnamed.StartupInit;

public class ScreenStreamApplication extends MultiDexApplication {

    /**
     * Uppercase hex MD5 of ANDROID_ID, 32 characters long, or an empty string if MD5 is
     * unavailable.
     */
    public static String androidIdHash;
    /**
     * Null until the background lookup finishes, and stays null if the lookup fails or returns no
     * info.
     */
    public static String advertisingId;

    /**
     * Blocking call, so onCreate runs it through AsyncTask.execute rather than on the main thread;
     * the listed exceptions are ignored and leave the field unchanged.
     */
    private void loadAdvertisingId() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
            advertisingId = adInfo != null ? adInfo.getId() : null;
        } catch (IOException | GooglePlayServicesRepairableException |
                GooglePlayServicesNotAvailableException e) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String md5 = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(androidId.getBytes());
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < bytes.length; ++i) {
                // Masking with 0xFF keeps bytes above 127 positive, so byte -1 becomes "ff"
                // instead of "ffffffff"; a byte of 10 gives "a", which is padded below to "0a".
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if(hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Runs after the catch, so a missing MD5 algorithm still leaves an empty, non-null hash.
        androidIdHash = md5.toUpperCase();

        AsyncTask.execute(() -> loadAdvertisingId());

        unnamed.StartupInit.init();

        // Initialize Google Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Delete old consent info
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo != null) {
            // The default of 0 means no stored version, which falls outside the reset range below.
            int versionCode = preferences.getInt("app_version_code_value", 0);
            // Drop the leading digit of oversized stored version codes
            if(versionCode > 1000) versionCode = Integer.parseInt(String.valueOf(versionCode).substring(1));

            // Only stored codes 1 through 174 trigger the reset, which clears the SDK status, the
            // mobileads_consent file and the app's three consent keys.
            if(versionCode > 0 && versionCode < 175) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
                SharedPreferences consentFileSharedPreferences = getSharedPreferences("mobileads_consent", MODE_PRIVATE);
                // commit writes synchronously, so the cleared state is on disk before the consent
                // request below reads it.
                consentFileSharedPreferences.edit().clear().commit();
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("consent_personalized_ads_value");
                editor.remove("consent_google_analytics_value");
                editor.remove("consent_partners_analytics_value");
                editor.commit();
            }
        }

        // Consent dialog
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(new String[] {"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
            // If the request location is known to be outside the EEA and AppSettings.consentRequired
            // is off, everything is enabled without reading stored choices. Otherwise stored
            // choices apply only when the status is known or analytics consent was saved before.
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if(!consentInformation.isRequestLocationInEeaOrUnknown() && !AppSettings.consentRequired) {
                    // Activate for all if no consent is required
                    ConsentManager.applyConsent(ScreenStreamApplication.this, true, true);
                } else if(consentStatus != ConsentStatus.UNKNOWN || preferences.contains("consent_google_analytics_value")) {
                    // Initialize with previous consent (or default consent if not exists)
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ScreenStreamApplication.this);
                    // A stored choice wins; without one, the default is true only for PERSONALIZED
                    // status.
                    boolean personalizedAds = preferences.getBoolean("consent_personalized_ads_value", consentStatus == ConsentStatus.PERSONALIZED);
                    boolean partnersAnalytics = preferences.getBoolean("consent_partners_analytics_value", consentStatus == ConsentStatus.PERSONALIZED);
                    // Nothing is applied when partner analytics is off, so personalized ads alone
                    // never trigger applyConsent here.
                    if (partnersAnalytics) ConsentManager.applyConsent(ScreenStreamApplication.this, personalizedAds, partnersAnalytics);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e("ScreenStreamApplication", "Failed to update consent info: " + errorDescription);
                // Falls back to the last status held by ConsentInformation and applies the same
                // rules as the success branch.
                ConsentStatus consentStatus = consentInformation.getConsentStatus();
                // Initialize with previous consent (or default consent if not exists)
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ScreenStreamApplication.this);
                boolean personalizedAds = preferences.getBoolean("consent_personalized_ads_value", consentStatus == ConsentStatus.PERSONALIZED);
                boolean partnersAnalytics = preferences.getBoolean("consent_partners_analytics_value", consentStatus == ConsentStatus.PERSONALIZED);
                if (partnersAnalytics) ConsentManager.applyConsent(ScreenStreamApplication.this, personalizedAds, partnersAnalytics);
            }
        });
    }
}
