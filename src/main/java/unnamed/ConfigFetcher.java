/*
 * Fetches the remote configuration with one synchronous GET request and wraps the response in a
 * ConfigResponse. buildUrl starts from the credentials' base URL and adds network, SIM, device and
 * version parameters. fetch then adds device identifiers and a rounded location, but only for
 * consent levels 1 to 4. The network and SIM identifiers are cached in the shared NetworkIdentity
 * after the first lookup. Requests carry the client id and secret as headers and run on a client
 * derived from the shared one, with 30 second timeouts.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.opensignal.datacollection.measurements.base.TimeFixedLocation;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

public class ConfigFetcher implements RemoteConfigSource {
   public final Context context;
   /**
    * Cast to ApiCredentials wherever it is read, so any other ConfigParams implementation fails
    * with ClassCastException in fetch.
    */
   public final ConfigParams credentials;
   public final DeviceParams deviceParams;
   /**
    * Holds the cached network_id and network_id_sim values; buildUrl fills them on first use and
    * only reads them afterwards.
    */
   public final NetworkIdentity networkInfo;

   public ConfigFetcher(Context context, ConfigParams credentials, NetworkIdentity networkInfo, DeviceParams deviceParams) {
      this.credentials = credentials;
      this.networkInfo = networkInfo;
      this.context = context;
      this.deviceParams = deviceParams;
   }

   @NonNull
   @VisibleForTesting
   public ConfigResponse fetch() throws IOException, NullPointerException {
      int consentLevel = this.deviceParams.getConsentLevel();
      HttpUrl url;
      // Only consent levels 1, 2, 3 and 4 add device identifiers and location; any other value,
      // such as 0 or 5, sends just the parameters from buildUrl.
      if(consentLevel != 1 && consentLevel != 2 && consentLevel != 3 && consentLevel != 4) {
         // buildUrl returns null if it met a NullPointerException, and build() on that null throws
         // one, which fetch declares.
         url = this.buildUrl(((ApiCredentials)this.credentials).baseUrl).build();
      } else {
         HttpUrl.Builder urlBuilder = this.buildUrl(((ApiCredentials)this.credentials).baseUrl);
         DeviceParams timeParams = this.deviceParams;
         // DEVICE_ID_TIME is a static member, so reading it through a null-typed reference
         // resolves at compile time and does not throw.
         DeviceParams.DeviceParam deviceIdTime = ((DeviceParams.DeviceParam)null).DEVICE_ID_TIME;
         String deviceIdTimeKey = deviceIdTime.name().toLowerCase(Locale.ROOT);
         String deviceIdTimeValue = timeParams.getValue(deviceIdTime);
         urlBuilder.b(deviceIdTimeKey, deviceIdTimeValue);
         DeviceParams idParams = this.deviceParams;
         DeviceParams.DeviceParam deviceId = ((DeviceParams.DeviceParam)null).DEVICE_ID;
         String deviceIdKey = deviceId.name().toLowerCase(Locale.ROOT);
         String deviceIdValue = idParams.getValue(deviceId);
         urlBuilder.b(deviceIdKey, deviceIdValue);
         Map<MeasurementKind, String> measurementNames = ConfigConstants.measurementNames;
         // The static config holder's locationConfig decides which location source is used below.
         LocationConfig locationConfig = ((ConfigConstants.ConfigHolder)null).component.locationConfig;
         LocationProvider locationProvider;
         // The fused provider is used only when this settings flag is true; a missing key counts
         // as false and selects the fallback provider.
         if(locationConfig.settings.getBoolean("fused_location_provider_enabled", false)) {
            Context appContext = AppContext.appContext;
            AppEnvironment environment = AppEnvironment.AppEnvironmentHolder.instance;
            MeasurementConfig measurementConfig = ((MeasurementConfig.MeasurementConfigHolder)null).instance;
            FusedLocationClient fusedClient = ((FusedLocationClient.FusedLocationClientHolder)null).instance;
            locationProvider = fusedClient;
            // the shared fused client is set up only once
            if(fusedClient.client == null) {
               fusedClient.config = measurementConfig;
               fusedClient.locationSnapshot = new LocationSnapshot();
               FusedLocationProviderClient providerClient = LocationServices.getFusedLocationProviderClient(appContext);
               fusedClient.client = providerClient;
               SettingsClient settingsClient = LocationServices.getSettingsClient(appContext);
               fusedClient.settingsClient = settingsClient;
               fusedClient.environment = environment;
               fusedClient.locationConfig = locationConfig;
               fusedClient.looper = environment.getLooper();
               fusedClient.locationCallback = new FusedLocationCallback(fusedClient);
               // startUpdates is called only after every field above, including the callback that
               // wraps this client, has been assigned.
               fusedClient.startUpdates();
            }
         } else {
            locationProvider = ((FallbackLocation.FallbackHolder)null).provider;
         }

         // A null location leaves both latitude and longitude out of the URL.
         TimeFixedLocation location = locationProvider.getLocation();
         if(location != null) {
            // The pattern keeps at most four decimals and drops trailing zeros, e.g. 12.345678
            // gives 12.3457 and 12.3 gives 12.3; ROOT symbols force a dot separator in every
            // locale.
            DecimalFormat format = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));
            String latitude = format.format(location.c);
            urlBuilder.b("latitude", latitude);
            String longitude = format.format(location.d);
            urlBuilder.b("longitude", longitude);
         }

         url = urlBuilder.build();
      }

      HttpRequest.Builder requestBuilder = new HttpRequest.Builder();
      requestBuilder.url = url;
      String clientId = ((ApiCredentials)this.credentials).clientId;
      // Client id and secret travel as headers rather than query parameters, so they are not part
      // of the URL.
      requestBuilder.headers.add("X-CLIENT-ID", clientId);
      String clientSecret = ((ApiCredentials)this.credentials).clientSecret;
      requestBuilder.headers.add("X-CLIENT-SECRET", clientSecret);
      requestBuilder.headers.add("Accept", "application/json; version=1.0");
      requestBuilder.method("GET", null);
      HttpRequest request = requestBuilder.build();
      ProcessMonitor processMonitor = ProcessMonitor.ProcessMonitorHolder.instance;
      Thread.currentThread();
      // fails fast when the shared monitor is missing
      processMonitor.getClass();
      HttpClient sharedClient = AppContext.getHttpClient();
      sharedClient.getClass();
      // The per-call client starts from the shared client's settings, then read, call and connect
      // timeouts are each set to 30000 ms, i.e. 30 seconds.
      HttpClient.Builder clientBuilder = new HttpClient.Builder(sharedClient);
      TimeUnit unit = TimeUnit.MILLISECONDS;
      clientBuilder.readTimeout(30000L, unit);
      clientBuilder.callTimeoutMillis = HttpUtil.checkDuration("timeout", 30000L, unit);
      clientBuilder.connectTimeout(30000L, unit);
      // The call is executed synchronously on the current thread before its response is wrapped.
      HttpResponse response = ((HttpCall)(new HttpClient(clientBuilder)).newCall(request)).execute();
      Thread.currentThread();
      return new ConfigResponse(response);
   }

   @VisibleForTesting
   public HttpUrl.Builder buildUrl(String baseUrl) {
      HttpUrl.Builder urlBuilder;
      try {
         urlBuilder = HttpUrl.k(baseUrl).newBuilder();
         urlBuilder.a("config/back");
         NetworkIdentity identity = this.networkInfo;
         Context networkContext = this.context;
         String networkId = identity.networkId;
         String simOperator = "";
         // The operator is looked up only while networkId is null; without a context or
         // TelephonyManager an empty string is cached, so later calls never retry the lookup.
         if(networkId == null) {
            TelephonyManager telephony;
            if(networkContext != null) {
               telephony = (TelephonyManager)networkContext.getSystemService("phone");
            } else {
               telephony = null;
            }

            String networkOperator = "";
            if(telephony != null) {
               networkOperator = telephony.getNetworkOperator();
            }

            identity.networkId = networkOperator;
         }

         String currentNetworkId = this.networkInfo.networkId;
         urlBuilder.b("network_id", currentNetworkId);
         NetworkIdentity simIdentity = this.networkInfo;
         Context simContext = this.context;
         // Same caching rule as network_id: a missing context or service stores an empty string,
         // which is never looked up again.
         if(simIdentity.simId == null) {
            String simId;
            if(simContext != null) {
               TelephonyManager simTelephony = (TelephonyManager)simContext.getSystemService("phone");
               if(simTelephony != null) {
                  simOperator = simTelephony.getSimOperator();
               }

               simId = simOperator;
            } else {
               simId = "";
            }

            simIdentity.simId = simId;
         }

         String currentSimId = simIdentity.simId;
         urlBuilder.b("network_id_sim", currentSimId);
         DeviceParams generationParams = this.deviceParams;
         DeviceParams.DeviceParam sdkGeneration = ((DeviceParams.DeviceParam)null).SDK_GENERATION;
         String sdkGenerationKey = sdkGeneration.name().toLowerCase(Locale.ROOT);
         String sdkGenerationValue = generationParams.getValue(sdkGeneration);
         urlBuilder.b(sdkGenerationKey, sdkGenerationValue);
         DeviceParams modelParams = this.deviceParams;
         DeviceParams.DeviceParam model = ((DeviceParams.DeviceParam)null).MODEL;
         String modelKey = model.name().toLowerCase(Locale.ROOT);
         String modelValue = modelParams.getValue(model);
         urlBuilder.b(modelKey, modelValue);
         DeviceParams packageParams = this.deviceParams;
         DeviceParams.DeviceParam packageName = ((DeviceParams.DeviceParam)null).PACKAGE_NAME;
         String packageNameKey = packageName.name().toLowerCase(Locale.ROOT);
         String packageNameValue = packageParams.getValue(packageName);
         urlBuilder.b(packageNameKey, packageNameValue);
         // Version codes come from AppContext.getVersionValue and are sent as text through
         // String.valueOf.
         VersionCode dcVersion = VersionCode.DC_VRS_CODE;
         String dcVersionKey = dcVersion.name().toLowerCase(Locale.ROOT);
         String dcVersionValue = String.valueOf(AppContext.getVersionValue(dcVersion));
         urlBuilder.b(dcVersionKey, dcVersionValue);
         VersionCode clientVersion = VersionCode.CLIENT_VRS_CODE;
         String clientVersionKey = clientVersion.name().toLowerCase(Locale.ROOT);
         String clientVersionValue = String.valueOf(AppContext.getVersionValue(clientVersion));
         urlBuilder.b(clientVersionKey, clientVersionValue);
         VersionCode androidSdk = VersionCode.ANDROID_SDK;
         String androidSdkKey = androidSdk.name().toLowerCase(Locale.ROOT);
         String androidSdkValue = String.valueOf(AppContext.getVersionValue(androidSdk));
         urlBuilder.b(androidSdkKey, androidSdkValue);
         DeviceParams targetParams = this.deviceParams;
         DeviceParams.DeviceParam targetSdk = ((DeviceParams.DeviceParam)null).ANDROID_TARGET_SDK;
         String targetSdkKey = targetSdk.name().toLowerCase(Locale.ROOT);
         String targetSdkValue = targetParams.getValue(targetSdk);
         urlBuilder.b(targetSdkKey, targetSdkValue);
         VersionCode configHash = VersionCode.CONFIG_HASH;
         String configHashKey = configHash.name().toLowerCase(Locale.ROOT);
         String configHashValue = String.valueOf(AppContext.getVersionValue(configHash));
         urlBuilder.b(configHashKey, configHashValue);
      } catch (NullPointerException e) {
         urlBuilder = null;
      }

      return urlBuilder;
   }
}
