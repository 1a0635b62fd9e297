/*
 * Turns a run speed and a JSON config into a set of named collection jobs on the shared
 * RoutineManager. applyRunSpeed either tears collection down through stopCollection or records the
 * speed and calls scheduleTasks with core timings read from the config. scheduleTasks first
 * decides whether this package is the one collector among the installed apps that declare a
 * collector receiver. If it is, one block per config flag registers or removes a named job, and
 * the daily job and a REFRESH_BASE_ROUTINES event come last. stopCollection clears the schedule
 * and resets the persisted state, and every method shares the config, routine manager and device
 * params held in fields.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.annotation.VisibleForTesting;

import com.opensignal.datacollection.schedules.timebased.OneShotReceiver;
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;
import com.opensignal.datacollection.sending.SendingCoreReceiver;
import com.opensignal.datacollection.sending.SendingCoreService;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Normally reached through InstanceHolder.instance; the fields are public and non-final, so
 * callers can swap in other collaborators.
 */
public class CollectionScheduler {
    /**
     * Null until getConfig or applyRunSpeed fills it. Every use in this class casts it to
     * LocationConfig, so a different ConfigSource makes those calls throw ClassCastException.
     */
    public ConfigSource config;
    /**
     * scheduleTasks registers and removes jobs on this manager by name, and removal names must
     * match the names given to the builders.
     */
    public RoutineManager routineManager = RoutineManager.SingletonHolder.instance;
    public AppEnvironment appEnvironment = AppEnvironment.InstanceHolder.instance;
    /**
     * runSpeed is written as 2 by applyRunSpeed and as 0 by stopCollection, and isInstalled feeds
     * the collector election.
     */
    public DeviceParams deviceParams = DeviceParams.getInstance();
    /**
     * One instance backs the speeds, speeds_oneshot and speeds_wifi jobs; every other job gets a
     * new data source each time scheduleTasks runs.
     */
    public DataSource dataSource = new DataSource();

    /**
     * Copies the component's configSource into the field on the first call only. Later calls
     * return that cached value, and only applyRunSpeed refreshes it.
     */
    public final ConfigSource getConfig() {
        if (this.config == null) {
            Map<ConfigKey, String> keyNames = ConfigConstants.keyNames;
            this.config = ConfigConstants.AppComponentHolder.component.configSource;
        }
        return this.config;
    }

    /**
     * Maps a run speed to an action and stores whether collection is on. -1 turns it off without
     * touching the schedule, 0 also tears everything down, and 1 to 4 schedule collection.
     * Example: applyRunSpeed(3) with core_delay_standard set to 5000 and no core_period_standard
     * calls scheduleTasks(5000, 15000).
     */
    public void applyRunSpeed(int runSpeed) {
        Map<ConfigKey, String> keyNames = ConfigConstants.keyNames;
        // Re-reads the component's config on every call, so a replaced configSource is picked up
        // here even though getConfig would keep returning the cached one.
        this.config = ConfigConstants.AppComponentHolder.component.configSource;
        Thread.currentThread().getId();
        Looper.myLooper();
        Looper.getMainLooper();
        // Becomes the stored pref_data_collection_enabled value and stays true unless the speed is
        // -1 or 0.
        boolean z = true;
        switch (runSpeed) {
            case -1:
                z = false;
                break;
            case 0:
                stopCollection();
                z = false;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Any exception in this block is swallowed, including a failed cast or a failure
                // inside scheduleTasks, and the enabled flag below is still written as true.
                try {
                    // Speeds 1 to 4 are all recorded as 2, both in DeviceParams and in the
                    // oscontribution preferences, so the requested value is not kept.
                    this.deviceParams.runSpeed = 2;

                    AppContext.context.getSharedPreferences("oscontribution", 0)
                            .edit()
                            .putInt("runSpeed", 2)
                            .apply();

                    JSONObject json = ((LocationConfig) getConfig()).settings.json;
                    int coreDelay = 1000;
                    // JSONObject.getInt throws when the key is missing or not numeric, and the
                    // catch keeps the 1000 default. The period below falls back to 15000 in the
                    // same way.
                    try {
                        coreDelay = json.getInt("core_delay_standard");
                    } catch (Exception ignored) {
                    }
                    JSONObject json2 = ((LocationConfig) getConfig()).settings.json;
                    int corePeriod = 15000;
                    try {
                        corePeriod = json2.getInt("core_period_standard");
                    } catch (Exception ignored) {
                    }
                    scheduleTasks(coreDelay, corePeriod);
                } catch (Exception ignored) {
                }
                break;
        }
        // The flag is written after the switch on every path; apply saves it asynchronously, so
        // the method returns before the write reaches disk.
        SharedPreferences preferences = this.appEnvironment.getPreferences();

        preferences.edit().putBoolean("pref_data_collection_enabled", z).apply();
    }

    @VisibleForTesting
    public void scheduleTasks(int coreDelay, int coreInterval) {
        Thread.currentThread().getId();
        Looper.myLooper();
        Looper.getMainLooper();
        // cells is not in this list; it is removed only in the collection-disabled branch below.
        this.routineManager.removeRoutine("screen_session");
        this.routineManager.removeRoutine("calls");
        this.routineManager.removeRoutine("power_session");
        this.routineManager.removeRoutine("wifi");
        this.routineManager.removeRoutine("in_call");
        DeviceParams deviceParams = this.deviceParams;

        Context context = AppContext.context;
        // Only one of the installed data collecting apps runs the collection
        boolean isThisTheMainApp;
        // A null context counts as losing the election, which leads to stopCollection.
        if (context != null) {
            String packageName = context.getApplicationInfo().packageName;
            // The package equal to the first name checked here always wins, without any query.
            if (!packageName.equals("com.staircase3.opensignal")) {
                PackageManager packageManager = context.getPackageManager();
                // Each flag starts from isInstalled, and the receiver loop below can only switch
                // it on, never back off.
                boolean wifiAppInstalled = deviceParams.isInstalled("com.opensignal.wifi", packageManager);
                boolean mainAppInstalled = deviceParams.isInstalled("com.staircase3.opensignal", packageManager);
                boolean speedAppInstalled = deviceParams.isInstalled("meteor.test.and.grade.internet.connection.speed", packageManager);
                String lowestOtherPackage = null;
                // Returns every package with a receiver for the IS_DATA_COLLECTOR action,
                // including this one if it declares such a receiver.
                for (ResolveInfo resolveInfo : packageManager.queryBroadcastReceivers(new Intent("com.opensignal.IS_DATA_COLLECTOR"), 0)) {
                    String receiverPackage = resolveInfo.activityInfo.packageName;
                    switch (receiverPackage) {
                        case "meteor.test.and.grade.internet.connection.speed":
                            speedAppInstalled = true;
                            break;
                        case "com.staircase3.opensignal":
                            mainAppInstalled = true;
                            break;
                        case "com.opensignal.wifi":
                            wifiAppInstalled = true;
                            break;
                        default:
                            if (lowestOtherPackage == null) {
                                lowestOtherPackage = receiverPackage;
                            }
                            // Keeps the smallest name by String.compareTo. For receivers com.b.app
                            // and then com.a.app, lowestOtherPackage ends as com.a.app.
                            if (receiverPackage.compareTo(lowestOtherPackage) <= 0) {
                                lowestOtherPackage = receiverPackage;
                            }
                            break;
                    }
                }
                // Priority cascade. If mainAppInstalled is true, every other package loses.
                // Otherwise the wifi package wins, then the speed package if wifi is absent, and
                // if both are absent the package that sorts lowest among the other receivers wins.
                // Example: with none of the three named packages present and receivers com.a.app
                // and com.b.app, only com.a.app collects and com.b.app calls stopCollection.
                isThisTheMainApp = !mainAppInstalled && (packageName.equals("com.opensignal.wifi")
                        || (!wifiAppInstalled && (packageName.equals("meteor.test.and.grade.internet.connection.speed")
                        || (!speedAppInstalled && packageName.equals(lowestOtherPackage)))));
            } else {
                isThisTheMainApp = true;
            }
        } else {
            isThisTheMainApp = false;
        }

        if (!isThisTheMainApp) {
            stopCollection();
            return;
        }

        // With core collection enabled, the cells job runs on the timings passed in from
        // applyRunSpeed, starting from SCREEN_ON and carrying a SCREEN_OFF condition.
        if (((LocationConfig) getConfig()).isCollectionEnabled()) {
            CoreDataSource coreDataSource = new CoreDataSource();
            ScheduledTask scheduledTask = new PeriodicTask(Trigger.Event.SCREEN_ON, coreDelay, coreInterval);
            Job.JobBuilder jobBuilder = new Job.JobBuilder();
            jobBuilder.name = "cells";
            jobBuilder.dataSource = coreDataSource;
            jobBuilder.routine = scheduledTask;
            jobBuilder.conditions.add(TriggerCondition.of(Trigger.Event.SCREEN_OFF));
            Job build = jobBuilder.build();
            this.routineManager.registerOrUpdateRoutine(build);

            JSONObject json = ((LocationConfig) getConfig()).settings.json;
            // Defaults to -1 when the key is missing or not a number, and any value of 0 or below
            // skips the early first send.
            long firstSendingDelay = -1L;
            try {
                firstSendingDelay = json.getLong("core_first_sending_delay_ms");
            } catch (Exception ignored) {
            }

            if (firstSendingDelay > 0) {
                SharedPreferences sharedPref = AppContext.context.getSharedPreferences(
                        "oscontribution", Context.MODE_PRIVATE);

                // Read from the same oscontribution preferences; once the flag is true no early
                // send is arranged again. This class never writes it.
                boolean isFirstCoreReadingSent = sharedPref.getBoolean("is_first_core_reading_sent", false);

                if (!isFirstCoreReadingSent) {
                    // When JobScheduler is supported, a one-off job for SendingCoreService is
                    // scheduled with the delay as its minimum latency and any network. Otherwise
                    // an RTC_WAKEUP alarm broadcasts to SendingCoreReceiver at the current time
                    // plus the delay.
                    if (SdkVersion.isJobSchedulerSupported()) {
                        Context context1 = AppContext.context;
                        int serviceConstant = SendingCoreService.a;
                        ComponentName componentName = new ComponentName(context1,
                                SendingCoreService.class);

                        JobInfo.Builder builder = new JobInfo.Builder(-1930356100, componentName);
                        builder.setMinimumLatency(firstSendingDelay);
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        JobInfo jobInfo = builder.build();

                        JobScheduler jobScheduler = (JobScheduler) context1.getSystemService(JobScheduler.class);
                        AppContext.checkNotNull(jobScheduler);

                        AppContext.scheduleJob(jobInfo, jobScheduler,
                                new JobCallback());
                    } else {
                        Context context2 = AppContext.context;
                        int receiverConstant = SendingCoreReceiver.b;
                        Intent intent = new Intent(context2, SendingCoreReceiver.class);
                        // FLAG_UPDATE_CURRENT with a fixed request code gives the same
                        // PendingIntent each time, so a repeated call moves the one alarm rather
                        // than adding a second.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context2, 20191009, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) context2.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        if (alarmManager != null) {
                            // set may throw SecurityException; it is ignored, and then no early
                            // send is arranged.
                            try {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + firstSendingDelay, pendingIntent);
                            } catch (SecurityException ignored) {
                            }
                        }
                    }
                }
            }
        } else {
            // With collection disabled, the cells job is removed here together with the other core
            // routine names.
            this.routineManager.removeRoutine("screen_session");
            this.routineManager.removeRoutine("calls");
            this.routineManager.removeRoutine("power_session");
            this.routineManager.removeRoutine("cells");
            this.routineManager.removeRoutine("wifi");
        }

        // Every feature block below follows one pattern. With the flag on, it reads the delay and
        // period from the JSON, falling back to the inline default for a missing key, builds a
        // DEVICE_BOOT task with extra triggers and registers it under a fixed name. With the flag
        // off, it removes that name and passes it to PeriodicReceiver.a.a.i. Example:
        // speed_cell_delay missing and speed_cell_period at 100000 give PeriodicTask(DEVICE_BOOT,
        // 86400000, 100000).
        if (((LocationConfig) getConfig()).settings.getFlag("speed_cell_enabled", false)) {
            JSONObject json = ((LocationConfig) getConfig()).settings.json;
            int speedCellDelay = 86400000;
            try {
                speedCellDelay = json.getInt("speed_cell_delay");
            } catch (Exception ignored) {
            }
            JSONObject json2 = ((LocationConfig) getConfig()).settings.json;
            int speedCellPeriod = 432000000;
            try {
                speedCellPeriod = json2.getInt("speed_cell_period");
            } catch (Exception ignored) {
            }
            ScheduledTask scheduledTask3 =
                    new PeriodicTask(Trigger.Event.DEVICE_BOOT,
                            speedCellDelay, speedCellPeriod);

            scheduledTask3.triggers.add(Trigger.Event.SCREEN_ON);
            scheduledTask3.triggers.add(Trigger.Event.CALL_ENDED);
            scheduledTask3.triggers.add(Trigger.Event.WIFI_DISCONNECTED);
            scheduledTask3.triggers.add(Trigger.Event.HAS_RECENT_LOCATION);
            scheduledTask3.triggers.add(Trigger.Event.INTENSIVE_DATA_TRANSFER_OFF);

            // With core collection disabled, a companion job named location is added on the same
            // delay and period as speeds; with it enabled, that companion is removed.
            if (!((LocationConfig) getConfig()).isCollectionEnabled()) {
                scheduleTask("location", speedCellDelay, speedCellPeriod);
            } else {
                this.routineManager.removeRoutine("location");
                HashMap<String, Timer> timers = PeriodicReceiver.c;
                PeriodicReceiver.a.a.i("location");
            }

            Job.JobBuilder jobBuilder2 = new Job.JobBuilder();
            jobBuilder2.name = "speeds";
            jobBuilder2.dataSource = this.dataSource;
            jobBuilder2.routine = scheduledTask3;
            // Registered as speeds with the shared this.dataSource.
            this.routineManager.registerOrUpdateRoutine(jobBuilder2.build());
        } else {
            this.routineManager.removeRoutine("speeds");
            HashMap<String, Timer> timers = PeriodicReceiver.c;
            PeriodicReceiver periodicReceiver = PeriodicReceiver.a.a;
            periodicReceiver.i("speeds");

            // With the flag off, the location companion is dropped as well, whatever the
            // collection setting.
            this.routineManager.removeRoutine("location");
            periodicReceiver.i("location");
        }

        // OneShotTask takes only a delay, which is widened here from the int read to a long.
        if (((LocationConfig) getConfig()).settings.getFlag("speed_oneshot_enabled", false)) {
            JSONObject json = ((LocationConfig) getConfig()).settings.json;
            int speedOneShotDelay = 20000;
            try {
                speedOneShotDelay = json.getInt("speed_oneshot_delay_ms");
            } catch (Exception ignored) {
            }
            long oneShotDelay = speedOneShotDelay;
            // A delay of 0 or less registers nothing.
            if (oneShotDelay > 0L) {
                ScheduledTask scheduledTask4 =
                        new OneShotTask(Trigger.Event.DEVICE_BOOT, oneShotDelay);

                scheduledTask4.triggers.add(Trigger.Event.SCREEN_ON);
                scheduledTask4.triggers.add(Trigger.Event.CALL_ENDED);
                scheduledTask4.triggers.add(Trigger.Event.WIFI_DISCONNECTED);
                scheduledTask4.triggers.add(Trigger.Event.HAS_RECENT_LOCATION);
                scheduledTask4.triggers.add(Trigger.Event.INTENSIVE_DATA_TRANSFER_OFF);

                Job.JobBuilder jobBuilder3 = new Job.JobBuilder();
                jobBuilder3.name = "speeds_oneshot";
                jobBuilder3.dataSource = this.dataSource;
                jobBuilder3.routine = scheduledTask4;
                this.routineManager.registerOrUpdateRoutine(jobBuilder3.build());
            }
        } else {
            this.routineManager.removeRoutine("speeds_oneshot");
            AtomicBoolean oneShotState = OneShotReceiver.c;
            OneShotReceiver oneShotReceiver = OneShotReceiver.a.a;
            oneShotReceiver.h(new Intent(AppContext.context, OneShotReceiver.class));
        }

        // Unlike the cellular speed job, this one fires on WIFI_CONNECTED rather than on call and
        // disconnect events, and it has no location companion.
        if (((LocationConfig) getConfig()).settings.getFlag("speed_wifi_enabled", false)) {
            JSONObject json = ((LocationConfig) getConfig()).settings.json;
            int speedWifiDelay = 432000000;
            try {
                speedWifiDelay = json.getInt("speed_wifi_delay");
            } catch (Exception ignored) {
            }
            JSONObject json2 = ((LocationConfig) getConfig()).settings.json;
            int speedWifiPeriod = 432000000;
            try {
                speedWifiPeriod = json2.getInt("speed_wifi_period");
            } catch (Exception ignored) {
            }
            ScheduledTask scheduledTask5 =
                    new PeriodicTask(Trigger.Event.DEVICE_BOOT,
                            speedWifiDelay, speedWifiPeriod);

            scheduledTask5.triggers.add(Trigger.Event.SCREEN_ON);
            scheduledTask5.triggers.add(Trigger.Event.WIFI_CONNECTED);
            scheduledTask5.triggers.add(Trigger.Event.INTENSIVE_DATA_TRANSFER_OFF);

            Job.JobBuilder jobBuilder4 = new Job.JobBuilder();
            jobBuilder4.name = "speeds_wifi";
            jobBuilder4.dataSource = this.dataSource;
            jobBuilder4.routine = scheduledTask5;
            this.routineManager.registerOrUpdateRoutine(jobBuilder4.build());
        } else {
            this.routineManager.removeRoutine("speeds_wifi");
            HashMap<String, Timer> timers = PeriodicReceiver.c;
            PeriodicReceiver.a.a.i("speeds_wifi");
        }

        // A new UdpDataSource is built for this job, with a location_udp companion that follows
        // the same rule as location does for speeds.
        if (((LocationConfig) getConfig()).settings.getFlag("udp_cell_enabled", false)) {
            UdpDataSource udpDataSource = new UdpDataSource();
            JSONObject json = ((LocationConfig) getConfig()).settings.json;
            int udpCellDelay = 600000;
            try {
                udpCellDelay = json.getInt("udp_cell_delay");
            } catch (Exception ignored) {
            }
            JSONObject json2 = ((LocationConfig) getConfig()).settings.json;
            int udpCellPeriod = 10800000;
            try {
                udpCellPeriod = json2.getInt("udp_cell_period");
            } catch (Exception ignored) {
            }
            ScheduledTask scheduledTask7 =
                    new PeriodicTask(Trigger.Event.DEVICE_BOOT,
                            udpCellDelay, udpCellPeriod);

            scheduledTask7.triggers.add(Trigger.Event.SCREEN_ON);
            scheduledTask7.triggers.add(Trigger.Event.CALL_ENDED);
            scheduledTask7.triggers.add(Trigger.Event.WIFI_DISCONNECTED);
            scheduledTask7.triggers.add(Trigger.Event.HAS_RECENT_LOCATION);
            scheduledTask7.triggers.add(Trigger.Event.INTENSIVE_DATA_TRANSFER_OFF);

            if (!((LocationConfig) getConfig()).isCollectionEnabled()) {
                scheduleTask("location_udp", udpCellDelay, udpCellPeriod);
            } else {
                this.routineManager.removeRoutine("location_udp");
                HashMap<String, Timer> timers = PeriodicReceiver.c;
                PeriodicReceiver.a.a.i("location_udp");
            }

            Job.JobBuilder jobBuilder5 = new Job.JobBuilder();
            jobBuilder5.name = "udp";
            jobBuilder5.dataSource = udpDataSource;
            jobBuilder5.routine = scheduledTask7;
            this.routineManager.registerOrUpdateRoutine(jobBuilder5.build());
        } else {
            this.routineManager.removeRoutine("udp");
            HashMap<String, Timer> timers = PeriodicReceiver.c;
            PeriodicReceiver periodicReceiver = PeriodicReceiver.a.a;
            periodicReceiver.i("udp");

            // With the flag off, both udp and its location_udp companion are removed.
            this.routineManager.removeRoutine("location_udp");
            periodicReceiver.i("location_udp");
        }

        // Reads both values through one LocationConfig reference rather than one getConfig call
        // per key. The result is the same, because getConfig returns the cached field.
        if (((LocationConfig) getConfig()).settings.getFlag("udp_wifi_enabled", false)) {
            LocationConfig locationConfig = (LocationConfig) getConfig();
            JSONObject json = locationConfig.settings.json;
            int udpWifiDelay = 1200000;
            try {
                udpWifiDelay = json.getInt("udp_wifi_delay");
            } catch (Exception ignored) {
            }
            JSONObject json2 = locationConfig.settings.json;
            int udpWifiPeriod = 43200000;
            try {
                udpWifiPeriod = json2.getInt("udp_wifi_period");
            } catch (Exception ignored) {
            }
            ScheduledTask scheduledTask9 =
                    new PeriodicTask(Trigger.Event.DEVICE_BOOT,
                            udpWifiDelay, udpWifiPeriod);

            scheduledTask9.triggers.add(Trigger.Event.SCREEN_ON);
            scheduledTask9.triggers.add(Trigger.Event.WIFI_CONNECTED);
            scheduledTask9.triggers.add(Trigger.Event.INTENSIVE_DATA_TRANSFER_OFF);

            UdpDataSource udpDataSource2 = new UdpDataSource();
            Job.JobBuilder jobBuilder6 = new Job.JobBuilder();
            jobBuilder6.name = "udp_wifi";
            jobBuilder6.dataSource = udpDataSource2;
            jobBuilder6.routine = scheduledTask9;
            this.routineManager.registerOrUpdateRoutine(jobBuilder6.build());
        } else {
            this.routineManager.removeRoutine("udp_wifi");
            HashMap<String, Timer> timers = PeriodicReceiver.c;
            PeriodicReceiver.a.a.i("udp_wifi");
        }

        // Mirrors the cellular UDP block, using location_video as the companion and a new
        // VideoDataSource.
        if (((LocationConfig) getConfig()).settings.getFlag("video_cell_enabled", false)) {
            JSONObject json = ((LocationConfig) getConfig()).settings.json;
            int videoCellDelay = 900000;
            try {
                videoCellDelay = json.getInt("video_cell_delay");
            } catch (Exception ignored) {
            }
            JSONObject json2 = ((LocationConfig) getConfig()).settings.json;
            int videoCellPeriod = 432000000;
            try {
                videoCellPeriod = json2.getInt("video_cell_period");
            } catch (Exception ignored) {
            }
            ScheduledTask scheduledTask11 =
                    new PeriodicTask(Trigger.Event.DEVICE_BOOT,
                            videoCellDelay, videoCellPeriod);

            scheduledTask11.triggers.add(Trigger.Event.SCREEN_ON);
            scheduledTask11.triggers.add(Trigger.Event.CALL_ENDED);
            scheduledTask11.triggers.add(Trigger.Event.WIFI_DISCONNECTED);
            scheduledTask11.triggers.add(Trigger.Event.HAS_RECENT_LOCATION);
            scheduledTask11.triggers.add(Trigger.Event.INTENSIVE_DATA_TRANSFER_OFF);
            if (!((LocationConfig) getConfig()).isCollectionEnabled()) {
                scheduleTask("location_video", videoCellDelay, videoCellPeriod);
            } else {
                this.routineManager.removeRoutine("location_video");
                HashMap<String, Timer> timers = PeriodicReceiver.c;
                PeriodicReceiver.a.a.i("location_video");
            }

            VideoDataSource videoDataSource = new VideoDataSource();
            Job.JobBuilder jobBuilder7 = new Job.JobBuilder();
            jobBuilder7.name = "video";
            jobBuilder7.dataSource = videoDataSource;
            jobBuilder7.routine = scheduledTask11;
            this.routineManager.registerOrUpdateRoutine(jobBuilder7.build());
        } else {
            this.routineManager.removeRoutine("video");
            HashMap<String, Timer> timers = PeriodicReceiver.c;
            PeriodicReceiver periodicReceiver = PeriodicReceiver.a.a;
            periodicReceiver.i("video");
            this.routineManager.removeRoutine("location_video");
            periodicReceiver.i("location_video");
        }

        // Mirrors udp_wifi, with a WIFI_CONNECTED trigger and no location companion.
        if (((LocationConfig) getConfig()).settings.getFlag("video_wifi_enabled", false)) {
            JSONObject json = ((LocationConfig) getConfig()).settings.json;
            int videoWifiDelay = 86400000;
            try {
                videoWifiDelay = json.getInt("video_wifi_delay");
            } catch (Exception ignored) {
            }
            JSONObject json2 = ((LocationConfig) getConfig()).settings.json;
            int videoWifiPeriod = 432000000;
            try {
                videoWifiPeriod = json2.getInt("video_wifi_period");
            } catch (Exception ignored) {
            }
            ScheduledTask scheduledTask13 =
                    new PeriodicTask(Trigger.Event.DEVICE_BOOT,
                            videoWifiDelay, videoWifiPeriod);

            scheduledTask13.triggers.add(Trigger.Event.SCREEN_ON);
            scheduledTask13.triggers.add(Trigger.Event.WIFI_CONNECTED);
            scheduledTask13.triggers.add(Trigger.Event.INTENSIVE_DATA_TRANSFER_OFF);

            VideoDataSource videoDataSource2 = new VideoDataSource();

            Job.JobBuilder jobBuilder8 = new Job.JobBuilder();
            jobBuilder8.name = "video_wifi";
            jobBuilder8.dataSource = videoDataSource2;
            jobBuilder8.routine = scheduledTask13;
            this.routineManager.registerOrUpdateRoutine(jobBuilder8.build());
        } else {
            this.routineManager.removeRoutine("video_wifi");
            HashMap<String, Timer> timers = PeriodicReceiver.c;
            PeriodicReceiver.a.a.i("video_wifi");
        }

        // Needs both the flag and the ReflectionConfig class at runtime. If Class.forName fails,
        // the job is removed exactly as when the flag is off.
        if (((LocationConfig) getConfig()).settings.getFlag("reflection_enabled", false)) {
            boolean isReflectionPackageIncluded = true;
            try {
                Class.forName("com.opensignal.reflection.ReflectionConfig");
            } catch (ClassNotFoundException e) {
                isReflectionPackageIncluded = false;
            }
            if (isReflectionPackageIncluded) {
                JSONObject json = ((LocationConfig) getConfig()).settings.json;
                // Read with getLong, so values beyond the int range work here, unlike the getInt
                // keys above.
                long reflectionDelay = 3600000L;
                try {
                    reflectionDelay = json.getLong("reflection_delay");
                } catch (Exception ignored) {
                }
                JSONObject json2 = ((LocationConfig) getConfig()).settings.json;
                long reflectionPeriod = 2678400000L;
                try {
                    reflectionPeriod = json2.getLong("reflection_period");
                } catch (Exception ignored) {
                }
                // No triggers are added beyond the DEVICE_BOOT passed to the constructor.
                PeriodicTask reflectionRoutine =
                        new PeriodicTask(Trigger.Event.DEVICE_BOOT,
                                reflectionDelay,
                                reflectionPeriod);

                ReflectionDataTask reflectionDataTask = new ReflectionDataTask();

                Job.JobBuilder jobBuilder9 = new Job.JobBuilder();
                jobBuilder9.name = "reflection";
                jobBuilder9.dataSource = reflectionDataTask;
                jobBuilder9.routine = reflectionRoutine;
                this.routineManager.registerOrUpdateRoutine(jobBuilder9.build());
            } else {
                this.routineManager.removeRoutine("reflection");
                HashMap<String, Timer> timers = PeriodicReceiver.c;
                PeriodicReceiver.a.a.i("reflection");
            }
        } else {
            this.routineManager.removeRoutine("reflection");
            HashMap<String, Timer> timers = PeriodicReceiver.c;
            PeriodicReceiver.a.a.i("reflection");
        }

        // difference is the delay before the first daily run. It is built from the local time zone
        // offset through TimeUtils.adjust, minus 3600000, plus TimeUtils.getDelay, and then folded
        // into the range 0 to 86400000.
        long currentTimeMillis = System.currentTimeMillis();
        Integer cachedDelay = TimeUtils.cachedDelay;
        long difference = TimeUtils.adjust(currentTimeMillis,
                TimeZone.getDefault().getOffset(System.currentTimeMillis()))
                - currentTimeMillis - 3600000L + TimeUtils.getDelay();
        // keep the first daily run within the next day
        if (difference < 0) {
            difference += 86400000L;
        }
        // Example: a raw value of -600000 becomes 85800000, and 90000000 becomes 3600000.
        if (difference > 86400000L) {
            difference -= 86400000L;
        }

        DailyDataSource dailyDataSource = new DailyDataSource();

        Job.JobBuilder jobBuilder10 = new Job.JobBuilder();
        jobBuilder10.name = "daily";
        // Registered after every won election, whatever the flags, and repeats every 86400000 ms.
        ScheduledTask dailyRoutine = new PeriodicTask(Trigger.Event.DEVICE_BOOT, difference, 86400000L);
        jobBuilder10.dataSource = dailyDataSource;
        jobBuilder10.routine = dailyRoutine;
        this.routineManager.registerOrUpdateRoutine(jobBuilder10.build());
        // Fired last, after all the register and remove calls, with null as the second argument.
        this.routineManager.performTasksForEvent(Trigger.Event.REFRESH_BASE_ROUTINES, null);
    }

    /**
     * Registers a location job under the given name with a new LocationDataSource, the caller's
     * delay and interval, a SCREEN_OFF condition and enabled set to false. Its triggers leave out
     * the HAS_RECENT_LOCATION trigger that the matching feature jobs carry.
     */
    public final void scheduleTask(String jobName, int delay, int interval) {
        Job.JobBuilder jobBuilder = new Job.JobBuilder();
        jobBuilder.name = jobName;

        LocationDataSource locationDataSource = new LocationDataSource();

        jobBuilder.dataSource = locationDataSource;

        ScheduledTask scheduledTask1 =
                new PeriodicTask(Trigger.Event.DEVICE_BOOT,
                        delay, interval);

        scheduledTask1.triggers.add(Trigger.Event.SCREEN_ON);
        scheduledTask1.triggers.add(Trigger.Event.CALL_ENDED);
        scheduledTask1.triggers.add(Trigger.Event.WIFI_DISCONNECTED);
        scheduledTask1.triggers.add(Trigger.Event.INTENSIVE_DATA_TRANSFER_OFF);

        jobBuilder.routine = scheduledTask1;

        jobBuilder.conditions.add(TriggerCondition.of(Trigger.Event.SCREEN_OFF));
        jobBuilder.enabled = false;

        this.routineManager.registerOrUpdateRoutine(jobBuilder.build());
    }

    @VisibleForTesting
    public void stopCollection() {
        try {
            this.deviceParams.runSpeed = 0;

            AppContext.context.getSharedPreferences("oscontribution", 0)
                    .edit()
                    .putInt("runSpeed", 0)
                    .apply();

            this.routineManager.cancelJobs();
            this.routineManager.rescheduleAlarms();
            this.routineManager.reset();
            AlarmStore.getInstance();
            AlarmStore.database.delete("alarms", null, null);
            AppContext.context.getSharedPreferences("oscontribution", 0)
                    .edit()
                    .putLong("config_download_time", 0L)
                    .apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * The instance is created when InstanceHolder is first used. The field is public and
     * non-final, so it can be replaced.
     */
    public static final class InstanceHolder {
        public static CollectionScheduler instance = new CollectionScheduler();
    }
}
