/*
 * Runs one speed measurement and turns its outcome into stored, reported results, optionally
 * followed by a video or UDP test. The start method launches cell, signal and location collectors
 * alongside a SpeedTestRunner, and registers a listener on that runner. When the runner finishes,
 * the listener builds one ValueCollector per cell provider, saves it to the speed table if asked,
 * and tells this object's own listeners. It then uploads if reporting is enabled and either chains
 * a follow-up test or calls finishTest. The static running flag is shared by every instance and
 * blocks overlapping non-manual runs.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class DataSource extends BaseMeasurement implements MeasurementTask, DependentMeasurement, Reportable {
    /**
     * Static, so one flag covers every instance; start sets it and the finish listener clears it,
     * and while it is set only a "manual" start goes ahead.
     */
    public static boolean running = false;
    @NonNull
    public final transient List<TestListener> listeners = new CopyOnWriteArrayList<>();
    public ValueCollector result;
    public CellDataSource2 collector;
    public LocationDataSource networkCollector;
    public SignalDataSource signalCollector;
    @NonNull
    public final Context context;
    @Nullable
    public SpeedTestRunner speedTestRunner;
    @NonNull
    public final DeviceInfo deviceInfo;
    @NonNull
    public final TelephonyService telephonyInfo;
    @NonNull
    public final PhoneState phoneState;
    @NonNull
    public final ConfigConstants videoSettings;
    @NonNull
    public final LocationProvider locationProvider;


    @NonNull
    @Override
    public String getTestName() {
        return "speed";
    }

    @NonNull
    @Override
    public MeasurementKind getType() {
        return MeasurementKind.CORE_X_SPEED;
    }

    /**
     * Wires the dependencies from shared holders and the application context; the same
     * NetworkConfiguration object serves both the request context and locationProvider.
     */
    public DataSource() {

        final NetworkConfiguration networkConfiguration = NetworkConfiguration.Holder.INSTANCE;
        final RequestContext requestContext = new RequestContext(networkConfiguration, (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final DeviceInfo deviceInfo = new DeviceInfo(requestContext);
        final TelephonyService telephonyService = CollectorConfig.telephonyService;
        final PhoneState phoneState = new PhoneState(((TelephonyServiceImpl) telephonyService).createManager(AppContext.context));
        final ConfigConstants configConstants = ConfigConstants.Holder.INSTANCE;
        this.context = AppContext.context;
        this.deviceInfo = deviceInfo;
        this.telephonyInfo = telephonyService;
        this.phoneState = phoneState;
        this.videoSettings = configConstants;
        this.locationProvider = networkConfiguration;

    }

    @NonNull
    @Override
    public Set<TelephonyListener> getRequirements() {
        // Delegates to a fresh CellDataSource2, so this test needs exactly the telephony listeners
        // the cell collector needs.
        return new CellDataSource2().getRequirements();
    }


    @Override
    public DatabaseProvider getDatabase() {
        return DatabaseHelper.getInstance();
    }


    @Override
    public Cursor getHistory() {
        DatabaseHelper.getInstance();
        // Returns at most 1000 rows, oldest _id first.
        return DatabaseHelper.database.rawQuery("select * from speed order by _id asc limit 1000", null);
    }



    @Override
    public void start(@NonNull final MeasurementInstruction instruction) {
        // A second start during a run is dropped unless its mode is "manual"; a manual one sets
        // SpeedTestRunner.manual and then starts anyway.
        if (DataSource.running) {
            if (!instruction.mode.equals("manual")) {
                return;
            }
            SpeedTestRunner.manual = true;
        }
        prepare();
        DataSource.running = true;
        instruction.timestamp = System.currentTimeMillis();
        final MeasurementInstruction copy = new MeasurementInstruction(instruction);
        // The sub-collectors get a copy with store turned off, so they write no rows of their own;
        // only the combined result below is saved, and only when the caller's instruction asks for
        // it.
        copy.store = false;
        (this.collector = new CellDataSource2()).start(copy);
        (this.signalCollector = new SignalDataSource()).start(copy);
        (this.networkCollector = new LocationDataSource()).start(copy);
        final ConfigSource source = this.videoSettings.source;
        final TestSetup testSetup = new TestSetup(AppContext.context, this.locationProvider, FeatureFlags.get());
        final SpeedTestRunner runner = this.speedTestRunner = new SpeedTestRunner(this.context, this.telephonyInfo, this.locationProvider, testSetup, this.deviceInfo, this.phoneState, ConfigConstants.Holder.INSTANCE);
        final TestListener listener = new TestListener() {
            @Override
            public void onTestFinished() {
                DataSource.running = false;
                // One result row is built for each non-null provider in the cell collector's map,
                // so with two providers the speed table gets two rows from one test.
                final Map<TelephonyManager, MeasurementProvider> providers = DataSource.this.collector.getProviders();
                final DataSource outer = DataSource.this;
                final LocationDataSource networkCollector = outer.networkCollector;
                final SpeedTestRunner speedTestRunner = outer.speedTestRunner;
                final SignalDataSource signalCollector = outer.signalCollector;
                for (final MeasurementProvider measurementProvider : providers.values()) {
                    if (measurementProvider == null) {
                        continue;
                    }
                    final ValueProvider valueProvider = (ValueProvider) measurementProvider;
                    valueProvider.mode = instruction.mode;
                    final LocationResult locationResult = (LocationResult) networkCollector.getResult();
                    // Location is attached only when there is a fix whose accuracy is non-zero; a
                    // zero accuracy counts as no usable fix.
                    if (locationResult != null && locationResult.getFix() != null && locationResult.getFix().accuracy != 0.0) {
                        valueProvider.providers.put(LocationResult.class, locationResult);
                    }
                    final ValueCollector.Builder builder = new ValueCollector.Builder();
                    builder.addProvider(speedTestRunner.baseProvider);
                    builder.addProvider(valueProvider);
                    // The signal collector is reset before its provider is added, and this happens
                    // on every pass of the loop.
                    signalCollector.reset();
                    builder.addProvider(signalCollector.signalProvider);
                    outer.result = new ValueCollector(builder);
                    if (instruction.store) {
                        DatabaseHelper.getInstance();
                        final ValueCollector result = outer.result;
                        final ContentValues values = new ContentValues();
                        AppContext.addCommonValues(values);
                        result.getClass().getSimpleName();
                        result.fillContentValues(values);
                        DatabaseHelper.database.insert("speed", null, values);
                    }
                }
                final Iterator<TestListener> listenerIterator = DataSource.this.listeners.iterator();
                while (listenerIterator.hasNext()) {
                    listenerIterator.next().onTestFinished();
                }

                final Reporter reporter = Reporter.Holder.INSTANCE;
                reporter.config = source;
                final MeasurementKind type = DataSource.this.getType();
                // Uploads right away, and only for kinds the reporter enables, using the config
                // source read when the test started.
                if (reporter.isEnabled(type)) {
                    final ApiCredentials credentials = ApiCredentials.fromEnv(AppEnvironment.Holder.INSTANCE);
                    final EventUploader instance = EventUploader.Holder.INSTANCE;
                    instance.credentials = credentials;
                    instance.upload(type, DataSource.this, DatabaseHelper.getInstance(), EventUploader.UploadFrequency.IMMEDIATE, source);
                }
                if (instruction.videoEnabled) {
                    final ConfigConstants configConstants = outer.videoSettings;
                    final String mode = instruction.mode;
                    final int nextInt = new Random().nextInt(100);
                    final JSONObject json = configConstants.source.remote.json;
                    int probability = 0;
                    try {
                        // If the key is missing or not an int, probability stays 0 and a video
                        // test never follows. With 30, the draw of 0 to 99 passes for 30 of its
                        // 100 values.
                        probability = json.getInt("video_probability_post_speed");
                    }
                    catch (Exception ex) {}
                    if (nextInt < probability) {
                        final VideoSelection resolve = configConstants.resolve(configConstants.currentSelection());
                        final String id = resolve.name;
                        Measurement start = null;
                        // Looks up the measurement kind whose configured name matches the resolved
                        // video selection; with no match, start stays null and the test just
                        // finishes.
                        for (final Map.Entry<MeasurementKind, String> entry : ConfigConstants.typeNames.entrySet()) {
                            if (entry.getValue().equals(id)) {
                                start = entry.getKey();
                                break;
                            }
                        }
                        startVideo:
                        if (start != null) {
                            // These four kinds need ExoPlayer. Building a track selector throws
                            // NoClassDefFoundError when the library is absent, which makes value
                            // false, finishes the test and leaves the labelled block without
                            // starting a video.
                            if (start.getType() == MeasurementKind.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST
                                    || start.getType() == MeasurementKind.CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST
                                    || start.getType() == MeasurementKind.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST
                                    || start.getType() == MeasurementKind.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST) {
                                boolean value = false;
                                // Checks whether ExoPlayer is available at runtime
                                try {
                                    final DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
                                    AdaptiveTrackSelection.Factory adaptive = new AdaptiveTrackSelection.Factory(defaultBandwidthMeter);
                                    new DefaultTrackSelector(adaptive);
                                    value = true;
                                } catch (NoClassDefFoundError | Exception ex3) {
                                }
                                if (!value) {
                                    outer.finishTest();
                                    break startVideo;
                                }
                            }
                            MeasurementInstruction instruction3 = new VideoInstruction(start.getType(), true, resolve);
                            // Maps the speed mode to a video mode, for example "speeds_wifi" to
                            // "video_wifi" and "manual" to "video"; a null or empty mode keeps
                            // whatever VideoInstruction set.
                            if (mode != null && !mode.isEmpty()) {
                                switch (mode) {
                                    case "speeds_oneshot":
                                        instruction3.mode = "video_oneshot";
                                        break;
                                    case "speeds_wifi":
                                        instruction3.mode = "video_wifi";
                                        break;

                                    default:
                                        instruction3.mode = "video";
                                        break;
                                }
                            }
                            start.start(instruction3);
                        }
                        else {
                            outer.finishTest();
                        }
                        // Hooks a VideoPresenterCallback onto the kind's player after loading it,
                        // so playback events come back to this object; a null player gets no
                        // callback.
                        if (configConstants.isVideoEnabled() && start != null) {
                            final MeasurementKind measurementKind = (MeasurementKind) start;
                            final VideoPresenterCallback videoPresenterCallback = new VideoPresenterCallback(outer);
                            measurementKind.load();
                            final VideoPlayer player = measurementKind.player;
                            if (player != null) {
                                player.setCallback(videoPresenterCallback);
                            }
                        }
                    }
                    else if (configConstants.isVideoEnabled()) {
                        // With no video drawn but video enabled in config, a UDP test runs next
                        // and calls finishTest when it is done.
                        outer.runUdpTest("udp_after_speed");
                    }
                    else {
                        outer.finishTest();
                    }
                }
                else {
                    DataSource.this.finishTest();
                }
            }
        };
        // The listener is added before the runner starts, so a fast finish still reaches it.
        runner.listeners.add(listener);
        this.speedTestRunner.start(instruction);
    }

    @Override
    public void deleteRange(final int fromId, final int toId) {
        DatabaseHelper.getInstance();
        final SQLiteDatabase database = DatabaseHelper.database;
        // Both bounds are inclusive. For example, 5 and 9 remove ids 5 through 9, while a fromId
        // above toId matches nothing. Failures are swallowed and vacuum runs anyway.
        final String sql = "delete from speed where _id>=" + fromId + " AND _id<=" + toId;
        try {
            database.execSQL(sql);
        } catch (Exception e) {}
        try {
            database.execSQL("vacuum;");
        } catch (Exception e) {}
    }


    @Override
    public int getDelay() {
        // Never below 20000. For example, a collector delay of 5000 gives 20000 and one of 30000
        // gives 30000.
        return Math.max(collector.getDelay(), 20000);
    }

    @Override
    public MeasurementProvider getResult() {
        // Null until a finished test has built a result, then the last row built in that finish
        // loop.
        return result;
    }

    /**
     * Chains a UDP measurement and ends this test only once the UDP test reports that it has
     * finished.
     */
    public final void runUdpTest(@NonNull final String mode) {
        UdpDataSource udpDataSource = new UdpDataSource();
        udpDataSource.start(new MeasurementInstruction(mode, MeasurementKind.CORE_X_UDP, true));
        udpDataSource.setCallback(new RunCallback() {
            @Override
            public void onFinished() {
                finishTest();
            }
        });
    }


}
