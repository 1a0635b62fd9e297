package com.cyledex.screenstream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part of Android: launches the launcher activity, follows the activities and services
 * the app starts or binds, and takes commands from standard input (or the file named as the first
 * argument): show, click ID (or the text of a view without one, or of a list's row), type ID TEXT,
 * menu ID, back, notification TITLE, wait MS, shot FILE.png, quit.
 * Remote hosts default to loopback; -Dscreencast.* properties point them at local replacements.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppHost.HostContext.class, AppHost.HostMediaScanner.class})
public class AppHost {
    private Application app;
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** The intents of the activities started for a result, which goes to the one below when they finish. */
    private final Map<Activity, Intent> forResult = new HashMap<>();

    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader, so the file name goes over as a property.
        if (args.length > 0) {
            System.setProperty("host.commands", args[0]);
        }
        for (String property : new String[]{"screencast.appconfig", "screencast.google.api", "screencast.facebook.graph",
                "screencast.twitch.api", "screencast.twitch.rtmp"}) {
            if (System.getProperty(property) == null) {
                System.setProperty(property, "http://127.0.0.1:9");
            }
        }
        if (System.getProperty("screencast.irc.host") == null) {
            System.setProperty("screencast.irc.host", "127.0.0.1");
        }
        org.junit.runner.Result result = JUnitCore.runClasses(AppHost.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println("! " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prepareDevice(app);
        // as on a device, unbinding does not call onServiceDisconnected; only a service that dies does
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, resolved.activityInfo.name);
        launch(launcher);
        settle();

        String commandFile = System.getProperty("host.commands");
        BufferedReader in = new BufferedReader(commandFile != null ? new FileReader(commandFile) : new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 3);
            try {
                if (!command(words)) {
                    break;
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
        }
    }

    /** Runs the main looper until the condition holds, for up to six seconds. */
    public static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(40);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        waitFor("the condition", condition);
    }

    /** A loopback port that nothing listens on. */
    public static int freePort() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device the app runs on: its network, permissions and hardware. */
    public static void prepareDevice(Application app) throws Exception {
        // The device's Wi-Fi address is this machine's loopback, so streams stay local.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifiNetwork = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifiNetwork);
        shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork);
        // The user has let the app draw over other apps, so the floating controls can show.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // The device's graphics run OpenGL ES 2.0.
        android.content.pm.ConfigurationInfo graphics = new android.content.pm.ConfigurationInfo();
        graphics.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(graphics);
        // and it has a front camera.
        android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
        camera.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, camera);
        // Its audio service lets the screen capture record what other apps play.
        android.media.IAudioService audio = (android.media.IAudioService) java.lang.reflect.Proxy.newProxyInstance(AppHost.class.getClassLoader(),
                new Class<?>[]{android.media.IAudioService.class}, (proxy, method, args) -> method.getName().equals("registerAudioPolicy")
                        ? "addr=playback-capture" : org.robolectric.util.ReflectionHelpers.defaultValueForType(method.getReturnType().getName()));
        org.robolectric.shadows.ShadowServiceManager.addBinderService(Context.AUDIO_SERVICE, android.media.IAudioService.class, audio);
        org.robolectric.util.ReflectionHelpers.setStaticField(android.media.AudioManager.class, "sService", null);
        // Its audio inputs deliver their buffers at the rate of the record's format: a read lasts as long as its bytes play.
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            private int paced(int bytes) {
                java.util.concurrent.locks.LockSupport.parkNanos(bytes * 1_000_000_000L / ((long) record.getSampleRate() * record.getFormat().getFrameSizeInBytes()));
                return bytes;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return paced(size);
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return paced(size * 2) / 2;
            }

            @Override
            public int readInDirectBuffer(java.nio.ByteBuffer buffer, int size, boolean blocking) {
                return paced(Math.min(size, buffer.remaining()));
            }
        });
    }

    /** The device's media scanner: it answers each scan on a thread of its own with the file's path and a content Uri for it. */
    @Implements(android.media.MediaScannerConnection.class)
    public static class HostMediaScanner {
        private static final java.util.concurrent.atomic.AtomicLong scanned = new java.util.concurrent.atomic.AtomicLong();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, android.media.MediaScannerConnection.OnScanCompletedListener callback) {
            new Thread(() -> {
                for (String path : paths) {
                    if (callback != null) {
                        callback.onScanCompleted(path, android.provider.MediaStore.Files.getContentUri("external", scanned.incrementAndGet()));
                    }
                }
            }, "MediaScanner").start();
        }
    }

    /**
     * The device's service manager: a service is created when the app first starts it or binds it
     * with BIND_AUTO_CREATE; a bind without it connects once the service is there. A start reaches
     * the service's onStartCommand on the main thread.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class HostContext extends ShadowContextImpl {
        private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        /** Per service not yet created, the binds without BIND_AUTO_CREATE that wait for it. */
        private static final Map<String, Map<ServiceConnection, Runnable>> waiting = new HashMap<>();

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName component = component(intent);
            new Handler(Looper.getMainLooper()).post(() -> service(component).withIntent(intent).startCommand(0, 1));
            return component;
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ComponentName component = component(intent);
            if (services.containsKey(component.getClassName()) || (flags & Context.BIND_AUTO_CREATE) != 0) {
                service(component);
                return super.bindService(intent, connection, flags);
            }
            waiting.computeIfAbsent(component.getClassName(), name -> new LinkedHashMap<>())
                    .put(connection, () -> super.bindService(intent, connection, flags));
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            for (Map<ServiceConnection, Runnable> binds : waiting.values()) {
                if (binds.remove(connection) != null) {
                    return;
                }
            }
            super.unbindService(connection);
        }

        private static ComponentName component(Intent intent) {
            if (intent.getComponent() != null) {
                return intent.getComponent();
            }
            ServiceInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo;
            return new ComponentName(service.packageName, service.name);
        }

        private static ServiceController<? extends Service> service(ComponentName component) {
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                    controller = Robolectric.buildService(type).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(component.getClassName(), controller);
                Application app = RuntimeEnvironment.getApplication();
                Intent bind = new Intent().setComponent(component);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, controller.get().onBind(bind));
                Map<ServiceConnection, Runnable> binds = waiting.remove(component.getClassName());
                if (binds != null) {
                    binds.values().forEach(Runnable::run);
                }
            }
            return controller;
        }
    }

    /** The grant the device's capture dialog returns: a projection token that answers every call plainly. */
    public static Intent screenCaptureGrant() {
        final Object projection = java.lang.reflect.Proxy.newProxyInstance(AppHost.class.getClassLoader(),
                new Class<?>[]{android.media.projection.IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return true;
                    } else if (type == int.class) {
                        return 0;
                    }
                    return null;
                });
        android.os.Binder token = new android.os.Binder() {
            @Override
            public android.os.IInterface queryLocalInterface(String descriptor) {
                return (android.os.IInterface) projection;
            }
        };
        Intent grant = new Intent();
        grant.putExtra(android.media.projection.MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return grant;
    }

    private boolean command(String[] words) throws Exception {
        switch (words[0]) {
            case "show":
                show();
                return true;
            case "click":
                click(words.length > 2 ? words[1] + " " + words[2] : words[1]);
                return true;
            case "notification":
                notification(words.length > 2 ? words[1] + " " + words[2] : words[1]);
                return true;
            case "type":
                ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                return true;
            case "menu":
                shadowOf(top()).clickMenuItem(app.getResources().getIdentifier(words[1], "id", app.getPackageName()));
                return true;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                return true;
            case "wait":
                long remaining = Long.parseLong(words[1]);
                // the main looper's clock and the app's threads both see that time pass
                while (remaining > 0) {
                    long step = Math.min(100, remaining);
                    long started = System.currentTimeMillis();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                    Thread.sleep(Math.max(0, step - (System.currentTimeMillis() - started)));
                    follow();
                    remaining -= step;
                }
                return true;
            case "shot":
                shot(words[1]);
                return true;
            case "quit":
                return false;
            default:
                System.out.println("! unknown command " + words[0]);
                return true;
        }
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /**
     * Starts an activity as the device would: CLEAR_TASK ends the others; an intent for an activity
     * in the stack with CLEAR_TOP, or for the one on top when it is single-top (flag or manifest),
     * ends the ones above it and reaches it through onNewIntent.
     */
    private void launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean inStack = activities.stream().anyMatch(controller -> controller.get().getClass() == type);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!activities.isEmpty()) {
                activities.pop().pause().stop().destroy();
            }
        } else if (inStack && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (singleTop && top().getClass() == type))) {
            boolean covered = top().getClass() != type;
            while (top().getClass() != type) {
                activities.pop().pause().stop().destroy();
            }
            activities.peek().newIntent(intent);
            if (covered) {
                activities.peek().restart().resume();
            }
            return;
        } else if (!activities.isEmpty() && !top().isFinishing()) {
            activities.peek().pause().stop();
        }
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Starts what the app asked for and takes finished activities away, until nothing changes. */
    private void follow() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                int requestCode = top() != null ? shadowOf(top()).getNextStartedActivityForResult().requestCode : -1;
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(started);
                    if (requestCode >= 0) {
                        forResult.put(top(), started);
                    }
                } else if (started.getComponent() != null && started.getComponent().getClassName().endsWith("MediaProjectionPermissionActivity")) {
                    // the user allows the screen capture in the device's dialog
                    System.out.println("(the device's screen capture dialog: allowed)");
                    shadowOf(top()).receiveResult(started, Activity.RESULT_OK, screenCaptureGrant());
                } else if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    // the user allows what the app asks for in the device's permission dialog
                    org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                    System.out.println("(the device's permission dialog: allowed " + String.join(", ", request.requestedPermissions) + ")");
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] granted = new int[request.requestedPermissions.length];
                    top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                } else {
                    System.out.println("(the device would handle " + started + ")");
                }
                changed = true;
            }
            while (!activities.isEmpty() && top().isFinishing()) {
                Activity finished = activities.pop().pause().stop().destroy().get();
                Intent request = forResult.remove(finished);
                if (request != null && !activities.isEmpty()) {
                    shadowOf(top()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                if (!activities.isEmpty()) {
                    activities.peek().restart().resume();
                }
                changed = true;
            }
        }
    }

    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            follow();
            Thread.sleep(30);
        }
        follow();
    }

    /** The latest dialog, when it is showing over the current screen. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context == top() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String idName) {
        View view = lookup(root(), idName, true);
        if (view == null) {
            for (View overlay : overlays(app)) {
                if ((view = lookup(overlay, idName, false)) != null) {
                    break;
                }
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    /** The view with that id name in the tree, or else (byText) the one that shows that text. */
    private View lookup(View tree, String idName, boolean byText) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        View view = id != 0 ? tree.findViewById(id) : null;
        // a view without an id, such as a tab title, is found by its text
        return view != null || !byText ? view : byText(tree, idName.replace('_', ' '));
    }

    /**
     * Clicks a view; a row of a list (or a view in it without a click of its own) takes the list's
     * item click, and a row that only the list's adapter holds, such as one below the visible part,
     * is scrolled to first.
     */
    private void click(String name) {
        View view;
        try {
            view = find(name);
        } catch (IllegalArgumentException e) {
            for (AbsListView list : lists(root(), new java.util.ArrayList<>())) {
                for (int position = 0; position < list.getCount(); position++) {
                    View row = list.getAdapter().getView(position, null, list);
                    if (lookup(row, name, true) != null) {
                        list.setSelection(position);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        return;
                    }
                }
            }
            throw e;
        }
        for (View row = view; !view.hasOnClickListeners() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private static java.util.List<AbsListView> lists(View view, java.util.List<AbsListView> found) {
        if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
            found.add((AbsListView) view);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends the action with that title of a posted notification, or the content intent of the notification with that title. */
    private void notification(String title) throws Exception {
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
                if (title.equalsIgnoreCase(String.valueOf(action.title))) {
                    action.actionIntent.send();
                    return;
                }
            }
            if (title.equalsIgnoreCase(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                notification.contentIntent.send();
                return;
            }
        }
        throw new IllegalArgumentException("no notification or action " + title);
    }

    /** The windows the app puts over other apps, such as the service's floating controls. */
    public static java.util.List<View> overlays(Context app) {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        java.util.List<View> overlays = new java.util.ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private void show() {
        Activity activity = top();
        System.out.println("screen " + (activity != null ? activity.getClass().getSimpleName() : "(none)")
                + (activity != null && activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        if (activity != null) {
            print(activity.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        for (View overlay : overlays(app)) {
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) overlay.getLayoutParams();
            System.out.println("overlay window " + overlay.getWidth() + "x" + overlay.getHeight() + " at " + window.x + "," + window.y);
            print(overlay, "  ");
        }
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            StringBuilder line = new StringBuilder("notification ").append(posted.getId())
                    .append(" \"").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\" \"").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('"');
            for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
                line.append(" [").append(action.title).append(']');
            }
            System.out.println(line);
        }
        Map<?, NsdServiceInfo> advertised = ReflectionHelpers.getStaticField(ShadowNsdManager.class, "registeredListeners");
        for (NsdServiceInfo service : advertised.values()) {
            System.out.println("nsd \"" + service.getServiceName() + "\" " + service.getServiceType() + " port " + service.getPort());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean named = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0;
        String name = null;
        if (named) {
            try {
                name = app.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                name = null;
            }
        }
        if (name != null || view instanceof TextView) {
            StringBuilder line = new StringBuilder(indent).append(name != null ? name : "-").append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof Checkable) {
                line.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
            }
            if (!view.isEnabled()) {
                line.append(" disabled");
            }
            if (view.isSelected()) {
                line.append(" selected");
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), name != null ? indent + "  " : indent);
            }
        }
    }

    /** Draws the screen, with a dialog on top, into a PNG. */
    private void shot(String file) throws Exception {
        View screen = top().getWindow().getDecorView();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(screen, canvas, width, height);
        Dialog dialog = dialog();
        if (dialog != null) {
            canvas.drawColor(0x80000000);
            View decor = dialog.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            canvas.save();
            canvas.translate((width - decor.getMeasuredWidth()) / 2f, (height - decor.getMeasuredHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    private static void draw(View view, Canvas canvas, int width, int height) {
        if (view.getWidth() == 0 || view.isLayoutRequested()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        view.draw(canvas);
    }
}
