/*
 * Hosts the Flutter UI and connects it to the Android side. configureFlutterEngine binds each
 * named channel under CHANNEL_PREFIX to a handler, and most of those handlers are built lazily
 * through the holder fields on first use. The activity passes its own callbacks on to those
 * handlers: onActivityResult and onRequestPermissionsResult match each request code to the handler
 * that stored a pending MethodChannel.Result, and onDestroy fails every result still pending.
 * Intents and deep links become Flutter routes at start and on each new intent. The system bar
 * mode is reapplied on each focus gain, and the launcher icon is switched by enabling one launcher
 * alias per theme name.
 */
package com.lordatix.ultrapod;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.regex.Pattern;

import c5.SynchronizedLazyImpl;

import haptics.VibrationPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import app.platform2.AudioRouteHandler;
import app.platform2.CalendarHandler;
import app.platform2.ContactsHandler;
import app.platform2.FitnessChannel;
import app.platform2.FolderAccessHandler;
import app.platform2.ServiceFactory;
import app.platform2.IconMaterialHandler;
import app.platform2.MediaBridge;
import app.platform2.MusicMetadataPlugin;
import app.platform2.NetworkRequestState;
import app.platform2.NetworkWatchHandler;
import app.platform2.OrientationHandler;
import app.platform2.PhotoSaver;
import app.platform2.ReviewHandler;
import app.platform2.SystemCallHandler;
import app.platform2.SystemDownloadsPlugin;
import app.platform2.WifiDownloadPlugin;

import app.platform.PlatformAdapter;

import session.RouteSession;

import app.insets.InsetsControllerApi28;
import app.insets.InsetsControllerApi30;
import app.insets.InsetsControllerImpl;

public class MainActivity extends FlutterActivity {

    public static final int NO_FLAGS = 0;
    // Read (and unused) by the text handler's sort comparator.
    public static final int DEFAULT_INDEX = 0;

    // Every handler's channel is this prefix and its name; a stream adds "/events".
    public static final String CHANNEL_PREFIX = "com.lordatix.ultrapod/";

    public Object lastRoute = null;

    /**
     * Closed and set to null in onDestroy, together with lastRoute, before any handler is torn
     * down.
     */
    public RouteSession routeSession = null;

    /**
     * Other code casts each holder's getValue() to a concrete handler type, so each ServiceFactory
     * index must build that type: 7 OrientationHandler, 10 PhotoSaver, 11 FitnessChannel, 0
     * MediaBridge, 1 MusicMetadataPlugin, 2 CalendarHandler, 3 ReviewHandler, 4 ContactsHandler, 5
     * FolderAccessHandler, 6 NetworkWatchHandler, 8 IconMaterialHandler and 9 AudioRouteHandler.
     * Changing an index breaks those casts.
     */
    public final SynchronizedLazyImpl orientationHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 7));
    public final SynchronizedLazyImpl photoPermissionHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 10));
    public final SynchronizedLazyImpl fitnessPermissionHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 11));
    public final SynchronizedLazyImpl mediaPermissionHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 0));
    public final SynchronizedLazyImpl musicPermissionHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 1));
    public final SynchronizedLazyImpl calendarPermissionHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 2));
    public final SynchronizedLazyImpl reviewHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 3));
    public final SynchronizedLazyImpl contactsPermissionHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 4));
    public final SynchronizedLazyImpl folderPickerHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 5));
    public final SynchronizedLazyImpl storagePermissionHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 6));
    public final SynchronizedLazyImpl downloadServiceHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 8));
    public final SynchronizedLazyImpl locationHolder = new SynchronizedLazyImpl(new ServiceFactory(this, 9));

    /**
     * Each name is appended to "com.lordatix.ultrapod.Launcher" to form a launcher alias, so an
     * entry here needs a matching alias class or the lookups below fail.
     */
    public final List<String> themeNames = Arrays.asList("Default", "Minimal", "OpArt", "PopArt", "Felt", "Paper",
            "Origami", "Gummy", "IceGlass", "Concrete", "Chrome");
    /**
     * Read by applySystemUiMode on each focus gain. True hides the status bar. False shows it
     * again and, on the pre-API-30 path, also clears FLAG_FULLSCREEN.
     */
    public boolean useCompatInsets = true;

    // Maps widget configuration intents and deep links to a Flutter route, or null.
    public static String routeFromIntent(Intent intent) {
        // The configure action wins only with a nonzero appWidgetId; for example, id 42 gives
        // "/widget-config/42". With id 0, which is also the value when the extra is missing, the
        // intent's data is still checked below.
        if (Objects.equals(intent != null ? intent.getAction() : null, "android.appwidget.action.APPWIDGET_CONFIGURE")) {
            int intExtra = intent.getIntExtra("appWidgetId", 0);
            if (intExtra != 0) return "/widget-config/" + intExtra;
        }
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                if (Intrinsics.areEqual(data.getScheme(), "ultrapod") && Intrinsics.areEqual(data.getHost(), "announcements") && data.getPathSegments().size() == 1) {
                    List<String> pathSegments = data.getPathSegments();
                    return "/announcements/" + pathSegments.get(0);
                }
                List<String> segments;
                if (Intrinsics.areEqual(data.getScheme(), "ultrapod") && Intrinsics.areEqual(data.getHost(), "community")) {
                    Collection<String> collection = Collections.singletonList("community");
                    List<String> pathSegments2 = data.getPathSegments();
                    segments = CollectionsKt.plus(collection, (Iterable<String>) pathSegments2);
                } else {
                    if (!Intrinsics.areEqual(data.getScheme(), "https") || !Intrinsics.areEqual(data.getHost(), "links.example")) {
                        return null;
                    }
                    segments = data.getPathSegments();
                }

                if (segments.size() == 3 && Intrinsics.areEqual(segments.get(0), "community")) {
                    // Kind and id are lowercased before checking, so an uppercase id is accepted
                    // and the route always carries the lowercase form. Only "themes" and
                    // "icon-packs" pass, and the id must be hex in 8-4-4-4-12 groups; any other
                    // three-segment link gives null.
                    String lowerKind = segments.get(1).toLowerCase(Locale.ROOT);
                    String lowerId = segments.get(2).toLowerCase(Locale.ROOT);
                    if (SetsKt.setOf("themes", "icon-packs").contains(lowerKind)) {
                        Pattern compile = Pattern.compile("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
                        if (compile.matcher(lowerId).matches()) {
                            return "/community/" + lowerKind + "/" + lowerId;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final String getInitialRoute() {
        // Lookup order is a route from routeFromIntent, then a "route" string extra, then the
        // activity's io.flutter.InitialRoute metadata. The result is null when none applies,
        // including when the metadata bundle is missing or the lookup throws
        // NameNotFoundException.
        String route = routeFromIntent(getIntent());
        if (route == null) {
            if (getIntent().hasExtra("route")) {
                return getIntent().getStringExtra("route");
            }
            try {
                BaseBundle bundle = getMetaData();
                if (bundle != null) {
                    return bundle.getString("io.flutter.InitialRoute");
                }
            } catch (PackageManager.NameNotFoundException e) {
                // No activity metadata: there is no initial route.
            }
            route = null;
        }
        return route;
    }

    // The music service plugin; the results of its sign-in screens (41081, 41082) go to it.
    public app.bridge.AppleMusicPlugin musicService;

    // Registers every handler on its channel; a holder's handler is built on its first call.
    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        super.configureFlutterEngine(engine);
        // The engine is stored in the static EngineRegistry.current field before any channel is
        // set up.
        EngineRegistry.current = engine;
        BinaryMessenger messenger = engine.getDartExecutor();
        // A name used with both methods and events shares one holder, so its method handler and
        // stream handler are the same instance. The channel names do not follow the field names:
        // "network" is served by storagePermissionHolder, "icon_material" by downloadServiceHolder
        // and "audio_route" by locationHolder.
        methods(messenger, "media", mediaPermissionHolder);
        methods(messenger, "music", musicPermissionHolder);
        events(messenger, "music", musicPermissionHolder);
        methods(messenger, "calendar", calendarPermissionHolder);
        events(messenger, "calendar", calendarPermissionHolder);
        methods(messenger, "review", reviewHolder);
        methods(messenger, "contacts", contactsPermissionHolder);
        events(messenger, "contacts", contactsPermissionHolder);
        methods(messenger, "folders", folderPickerHolder);
        methods(messenger, "network", storagePermissionHolder);
        events(messenger, "network", storagePermissionHolder);
        events(messenger, "orientation", orientationHolder);
        methods(messenger, "icon_material", downloadServiceHolder);
        methods(messenger, "audio_route", locationHolder);
        events(messenger, "audio_route", locationHolder);
        methods(messenger, "photos", photoPermissionHolder);
        methods(messenger, "fitness", fitnessPermissionHolder);
        events(messenger, "fitness", fitnessPermissionHolder);
        // Each array index is passed to SystemCallHandler as its kind, so the order decides which
        // behaviour each channel gets: "volume" is kind 0 and "external" is kind 5.
        String[] systemKinds = {"volume", "app_info", "battery", "display", "app_icon", "external"};
        for (int kind = 0; kind < systemKinds.length; kind++) {
            new MethodChannel(messenger, CHANNEL_PREFIX + systemKinds[kind]).setMethodCallHandler(new SystemCallHandler(this, kind));
        }
        new EventChannel(messenger, CHANNEL_PREFIX + "contrast/events").setStreamHandler(new PlatformAdapter(this, 11));
        new MethodChannel(messenger, CHANNEL_PREFIX + "haptics").setMethodCallHandler(new VibrationPlugin(this,
                (Vibrator) getSystemService(Context.VIBRATOR_SERVICE),
                LazyKt.lazy(() -> new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())));
        // Kept in a field because onActivityResult offers every result to it first. It stays null
        // until this method has run, which is why that check tests for null.
        musicService = new app.bridge.AppleMusicPlugin(this);
        new MethodChannel(messenger, CHANNEL_PREFIX + "music_service").setMethodCallHandler(musicService);
        new EventChannel(messenger, CHANNEL_PREFIX + "music_service/events").setStreamHandler(musicService);
        app.bridge.BluetoothAudioPlugin bluetooth = new app.bridge.BluetoothAudioPlugin(this);
        new MethodChannel(messenger, CHANNEL_PREFIX + "bluetooth").setMethodCallHandler(bluetooth);
        new EventChannel(messenger, CHANNEL_PREFIX + "bluetooth/events").setStreamHandler(bluetooth);
        app.bridge.UsbWheelPlugin wheel = new app.bridge.UsbWheelPlugin(this);
        new MethodChannel(messenger, CHANNEL_PREFIX + "usb_wheel").setMethodCallHandler(wheel);
        new EventChannel(messenger, CHANNEL_PREFIX + "usb_wheel/events").setStreamHandler(wheel);
        // Both text channels share one main-looper Handler and differ only in the mode passed: 0
        // for "text" and 1 for "text_sort".
        android.os.Handler textReplies = new android.os.Handler(android.os.Looper.getMainLooper());
        new MethodChannel(messenger, CHANNEL_PREFIX + "text").setMethodCallHandler(new app.bridge.TextChannelHandler(textReplies, 0));
        new MethodChannel(messenger, CHANNEL_PREFIX + "text_sort").setMethodCallHandler(new app.bridge.TextChannelHandler(textReplies, 1));
        app.bridge.MediaSessionBridge mediaSessions = new app.bridge.MediaSessionBridge(this);
        new MethodChannel(messenger, CHANNEL_PREFIX + "media_sessions").setMethodCallHandler(mediaSessions);
        new EventChannel(messenger, CHANNEL_PREFIX + "media_sessions/events").setStreamHandler(mediaSessions);
        // These are added as engine plugins rather than bound to a channel here, so the engine
        // drives their setup.
        engine.getPlugins().add(new WifiDownloadPlugin(this));
        engine.getPlugins().add(new SystemDownloadsPlugin());
        engine.getPlugins().add(new app.platform2.WidgetConfigPlugin());
        engine.getPlugins().add(new app.audio.JustAudioPlugin());
        new plugins.PluginHandler(messenger);
    }

    /**
     * The lambda calls holder.getValue() on every call, so the handler is built only when the
     * first message arrives on that channel.
     */
    private static void methods(BinaryMessenger messenger, String name, SynchronizedLazyImpl holder) {
        new MethodChannel(messenger, CHANNEL_PREFIX + name).setMethodCallHandler(
                (call, result) -> ((MethodChannel.MethodCallHandler) holder.getValue()).onMethodCall(call, result));
    }

    private static void events(BinaryMessenger messenger, String name, SynchronizedLazyImpl holder) {
        // Both callbacks resolve the holder when they run, so an onCancel with no earlier onListen
        // still builds the handler.
        new EventChannel(messenger, CHANNEL_PREFIX + name + "/events").setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                ((EventChannel.StreamHandler) holder.getValue()).onListen(arguments, events);
            }

            @Override
            public void onCancel(Object arguments) {
                ((EventChannel.StreamHandler) holder.getValue()).onCancel(arguments);
            }
        });
    }

    public final ComponentName launcherComponent(String name) {
        // For example, "Paper" gives the component "com.lordatix.ultrapod.LauncherPaper".
        return new ComponentName(getPackageName(), "com.lordatix.ultrapod.Launcher" + name);
    }

    // Lays the window out edge to edge, then hides or shows the status bar.
    public final void applySystemUiMode() {
        Window window = getWindow();
        // API 35 and up and API 30 to 34 each take their own path to edge-to-edge layout. Older
        // versions OR flag 1792 into the decor view's system UI visibility, which keeps any flags
        // already set.
        if (Build.VERSION.SDK_INT >= 35) {
            F.f_2.g(window);
        } else if (Build.VERSION.SDK_INT >= 30) {
            F.f_2.f(window);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 1792);
        }

        Window window2 = getWindow();
        View decorView2 = getWindow().getDecorView();
        PlatformAdapter keyboardController = new PlatformAdapter(decorView2);
        InsetsControllerImpl controller;
        // Controllers for API 30 and up carry type 1 and work through WindowInsetsController.
        // Older ones carry type 0 and work through system UI flags, and the switches below branch
        // on that type.
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new InsetsControllerApi30(window2, keyboardController, 1);
        } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new InsetsControllerImpl(window2, keyboardController, 1);
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new InsetsControllerApi28(window2, keyboardController, 0);
        } else {
            controller = new InsetsControllerImpl(window2, keyboardController, 0);
        }
        // hide() runs in both modes, before the mode-specific branch.
        controller.hide();
        if (useCompatInsets) {
            switch (controller.type) {
                case 0:
                    // The test uses mask 1, which only type 1 passes. Of the ten passes (1, 2, 4 …
                    // 512), only the first acts, and it adds system UI flag 4.
                    for (int type = 1; type <= 512; type <<= 1) {
                        if ((1 & type) != 0) {
                            if (type != 1) {
                                if (type != 2) {
                                    if (type == 8) {
                                        ((PlatformAdapter) ((PlatformAdapter) controller.controller).target).hideKeyboard();
                                    }
                                } else {
                                    controller.addSystemUiFlags(2);
                                }
                            } else {
                                controller.addSystemUiFlags(4);
                            }
                        }
                    }
                    break;
                default:
                    ((WindowInsetsController) controller.controller).hide(1);
                    break;
            }
            return;
        }
        switch (controller.type) {
            case 0:
                // Same mask as the hide path: only type 1 acts, and it clears flag 4.
                for (int type = 1; type <= 512; type <<= 1) {
                    if ((1 & type) != 0) {
                        if (type != 1) {
                            if (type != 2) {
                                if (type == 8) {
                                    ((PlatformAdapter) ((PlatformAdapter) controller.controller).target).showKeyboard();
                                }
                            } else {
                                controller.clearSystemUiFlags(2);
                            }
                        } else {
                            controller.clearSystemUiFlags(4);
                            // Cleared so the status bar can appear again.
                            controller.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                }
                break;
            default:
                ((WindowInsetsController) controller.controller).show(1);
                break;
        }
    }

    // Enables the launcher alias for the given name, disables the current one and returns the active name.
    public final String switchLauncherIcon(String name) {
        // When the name is already active, nothing is changed and the current name is returned.
        String current = currentLauncherIcon();
        if (Objects.equals(current, name)) {
            return current;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            PackageManager packageManager = getPackageManager();
            PackageManager.ComponentEnabledSetting[] settings = new PackageManager.ComponentEnabledSetting[2];
            // On API 33+ both changes go through in one call.
            settings[0] = new PackageManager.ComponentEnabledSetting(launcherComponent(name), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            settings[1] = new PackageManager.ComponentEnabledSetting(launcherComponent(current), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSettings(Arrays.asList(settings));
        } else {
            // Before API 33 the new alias is enabled before the old one is disabled, so for a
            // moment both are enabled rather than neither.
            getPackageManager().setComponentEnabledSetting(launcherComponent(name), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            getPackageManager().setComponentEnabledSetting(launcherComponent(current), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        // The name is read back from the package manager, so this throws if, after the change, not
        // exactly one alias in themeNames counts as active. For example, if the calls succeed for
        // a name outside themeNames, none matches once the current alias is disabled.
        return currentLauncherIcon();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result the music service claims (returns true for) stops here, so no other handler
        // sees it. The request codes below differ, so at most one of the blocks runs.
        if (musicService != null && musicService.onActivityResult(requestCode, resultCode, intent)) return;
        // The contacts editor's pending result completes with null whatever resultCode came back.
        if (requestCode == 6209) {
            ContactsHandler contacts = (ContactsHandler) contactsPermissionHolder.getValue();
            MethodChannel.Result addContactResult = contacts.pendingAddContactResult;
            contacts.pendingAddContactResult = null;
            if (addContactResult != null) {
                addContactResult.success(null);
            }
        }
        if (requestCode == 6207) {
            MediaBridge media = (MediaBridge) mediaPermissionHolder.getValue();
            MethodChannel.Result favoriteResult = media.pendingFavoriteResult;
            if (favoriteResult != null) {
                // Any code other than RESULT_OK is reported as false.
                favoriteResult.success(resultCode == RESULT_OK);
            }
            media.pendingFavoriteResult = null;
        }
        if (requestCode == 6212) {
            FolderAccessHandler folder = (FolderAccessHandler) folderPickerHolder.getValue();
            Context context = folder.activity;
            // A result that arrives while selectionStarted is set only clears the flag.
            // pendingResult is left in place for a later result.
            if (folder.selectionStarted) {
                folder.selectionStarted = false;
                return;
            }
            MethodChannel.Result result = folder.pendingResult;
            if (result != null) {
                folder.pendingResult = null;
                // resultCode 0 (canceled) gives success(null) and -1 (OK) continues. Any other
                // code is reported as selection_failed.
                if (resultCode == 0) {
                    result.success(null);
                    return;
                }
                if (resultCode != -1) {
                    result.error("selection_failed", "Folder picker returned result " + resultCode, null);
                    return;
                }
                Uri data = intent != null ? intent.getData() : null;
                // Only a content-scheme document tree URI is accepted. A missing intent, missing
                // data or any other URI falls through to the invalid_tree error.
                if (intent != null && data != null && Objects.equals(data.getScheme(), "content") && DocumentsContract.isTreeUri(data)) {
                    try {
                        List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
                        // Persisted grants are checked before the permission is taken, so
                        // acquiredGrant tells whether this pick added a new read grant. Picking a
                        // folder for the first time gives true, and picking the same tree again
                        // gives false.
                        boolean alreadyGranted = false;
                        for (UriPermission uriPermission : persistedUriPermissions) {
                            if (uriPermission.isReadPermission() && Objects.equals(uriPermission.getUri(), data)) {
                                alreadyGranted = true;
                                break;
                            }
                        }
                        context.getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        result.success(MapsKt.mapOf(new Pair<String, Object>("uri", data.toString()),
                                new Pair<String, Object>("acquiredGrant", !alreadyGranted)));
                        return;
                    } catch (SecurityException e) {
                        result.error("permission_denied", e.getMessage(), null);
                        return;
                    } catch (IllegalArgumentException e2) {
                        result.error("invalid_tree", e2.getMessage(), null);
                        return;
                    }
                }
                result.error("invalid_tree", "Folder picker did not return a document tree URI", null);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Each getValue() below also builds any handler that was never used, so teardown also runs
        // on new instances. Pending results are failed with an error so their Dart calls complete
        // instead of waiting forever.
        RouteSession session = this.routeSession;
        if (session != null) session.close();
        this.routeSession = null;
        this.lastRoute = null;
        ((AudioRouteHandler) locationHolder.getValue()).stopListening();
        ((OrientationHandler) orientationHolder.getValue()).onCancel(null);

        PhotoSaver photos = (PhotoSaver) photoPermissionHolder.getValue();
        MethodChannel.Result photoResult = photos.pendingPermissionResult;
        if (photoResult != null) {
            photoResult.error("activity_destroyed", "Photo permission activity was destroyed", null);
        }
        photos.pendingPermissionResult = null;
        photos.executor.shutdown();

        FitnessChannel fitness = (FitnessChannel) fitnessPermissionHolder.getValue();
        MethodChannel.Result fitnessResult = fitness.permissionResult;
        // The pending result is taken and cleared first. The finally block drops the event sink
        // and fails that result even if stopWorkout throws.
        fitness.permissionResult = null;
        try {
            fitness.stopWorkout();
        } finally {
            fitness.eventSink = null;
            if (fitnessResult != null) {
                fitnessResult.error("activity_destroyed", "Activity was destroyed during fitness permission request", null);
            }
        }

        MediaBridge media = (MediaBridge) mediaPermissionHolder.getValue();
        MethodChannel.Result favoriteResult = media.pendingFavoriteResult;
        if (favoriteResult != null) {
            favoriteResult.error("activity_destroyed", "Media favorite activity was destroyed", null);
        }
        media.pendingFavoriteResult = null;
        MethodChannel.Result mediaResult = media.pendingPermissionResult;
        if (mediaResult != null) {
            mediaResult.error("activity_destroyed", "Media permission activity was destroyed", null);
        }
        media.pendingPermissionResult = null;
        media.executor.shutdown();

        MusicMetadataPlugin music = (MusicMetadataPlugin) musicPermissionHolder.getValue();
        LinkedHashMap querySignals = music.querySignals;
        LinkedHashSet resultSet = music.resultSet;
        // The set and map are read before disposed is set. onCancel then runs before the pending
        // permission result and the queued query results are failed and their CancellationSignals
        // cancelled.
        music.disposed = true;
        music.onCancel(null);
        MethodChannel.Result musicResult = music.pendingPermissionResult;
        if (musicResult != null) {
            musicResult.error("disposed", "Music permission request was interrupted", null);
        }
        music.pendingPermissionResult = null;
        Iterator it = resultSet.iterator();
        while (it.hasNext()) {
            ((MethodChannel.Result) it.next()).error("disposed", "Music query was interrupted", null);
        }
        resultSet.clear();
        for (CancellationSignal signal : (Collection<CancellationSignal>) querySignals.values()) {
            signal.cancel();
        }
        querySignals.clear();
        music.executor.shutdown();

        CalendarHandler calendar = (CalendarHandler) calendarPermissionHolder.getValue();
        calendar.onCancel(null);
        MethodChannel.Result calendarResult = calendar.pendingResult;
        calendar.pendingResult = null;
        if (calendarResult != null) {
            calendarResult.error("activity_destroyed", "Calendar permission activity was destroyed", null);
        }

        ContactsHandler contacts = (ContactsHandler) contactsPermissionHolder.getValue();
        contacts.onCancel(null);
        MethodChannel.Result addContactResult = contacts.pendingAddContactResult;
        if (addContactResult != null) {
            addContactResult.error("activity_destroyed", "Contacts editor activity was destroyed", null);
        }
        contacts.pendingAddContactResult = null;
        MethodChannel.Result contactsResult = contacts.pendingPermissionResult;
        if (contactsResult != null) {
            contactsResult.error("activity_destroyed", "Contacts permission activity was destroyed", null);
        }
        contacts.pendingPermissionResult = null;

        ReviewHandler review = (ReviewHandler) reviewHolder.getValue();
        // destroyed is set before the pending review results are failed and the set is emptied.
        review.destroyed = true;
        LinkedHashSet pendingResults = review.pendingResults;
        Iterator it3 = pendingResults.iterator();
        while (it3.hasNext()) {
            ((MethodChannel.Result) it3.next()).error("activity_destroyed", "Review activity was destroyed", null);
        }
        pendingResults.clear();

        FolderAccessHandler folder = (FolderAccessHandler) folderPickerHolder.getValue();
        // Each active query is cancelled and then failed. shutdownNow, unlike the shutdown used
        // for the other executors, also interrupts running folder work.
        folder.closed = true;
        LinkedHashMap activeQueries = folder.activeQueries;
        for (Pair query : (Collection<Pair>) activeQueries.values()) {
            CancellationSignal cancellationSignal = (CancellationSignal) query.getFirst();
            MethodChannel.Result queryResult = (MethodChannel.Result) query.getSecond();
            cancellationSignal.cancel();
            queryResult.error("activity_destroyed", "Folder query host was destroyed", null);
        }
        activeQueries.clear();
        folder.executor.shutdownNow();
        MethodChannel.Result folderResult = folder.pendingResult;
        if (folderResult != null) {
            folderResult.error("activity_destroyed", "Folder picker host was destroyed", null);
        }
        folder.pendingResult = null;

        NetworkWatchHandler networkWatch = (NetworkWatchHandler) storagePermissionHolder.getValue();
        NetworkRequestState networkRequestState = networkWatch.watch;
        // Only a running watch is stopped; when watch is null, no network work is done.
        if (networkRequestState != null) {
            networkWatch.stopWatch(networkRequestState);
            RuntimeException runtimeException = networkRequestState.closeError;
            // A failure stored on the watch is logged after it is stopped, and the executor
            // shutdown and super.onDestroy below still run.
            if (runtimeException != null) Log.w("MainActivity", "Network watch close failed", runtimeException);
        }

        ((IconMaterialHandler) downloadServiceHolder.getValue()).executor.shutdown();
        // super.onDestroy runs last, after every handler has been torn down.
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Arrives while the activity is alive, so the route is pushed onto Flutter's navigator
        // instead of becoming the initial route. Intents with no matching route, or a missing
        // engine or navigation channel, are ignored.
        String route = routeFromIntent(intent);
        if (route != null) {
            FlutterEngine engine = getFlutterEngine();
            if (engine != null) {
                NavigationChannel navigation = engine.getNavigationChannel();
                if (navigation != null) {
                    navigation.pushRoute(route);
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each reply reports permission state read again from the handler, not from grantResults.
        // The codes differ, so at most one block runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6210) {
            PhotoSaver photos = (PhotoSaver) photoPermissionHolder.getValue();
            MethodChannel.Result photoResult = photos.pendingPermissionResult;
            if (photoResult != null) {
                photoResult.success(photos.hasWritePermission());
            }
            photos.pendingPermissionResult = null;
        }
        if (requestCode == 6206) {
            MediaBridge media = (MediaBridge) mediaPermissionHolder.getValue();
            MethodChannel.Result mediaResult = media.pendingPermissionResult;
            if (mediaResult != null) {
                // The reply is the access level for the kind that was asked for, which is stored
                // in pendingVideoRequest.
                mediaResult.success(media.getAccessLevel(media.pendingVideoRequest));
            }
            media.pendingPermissionResult = null;
        }
        if (requestCode == 6211) {
            MusicMetadataPlugin music = (MusicMetadataPlugin) musicPermissionHolder.getValue();
            MethodChannel.Result musicResult = music.pendingPermissionResult;
            if (musicResult != null) {
                musicResult.success(music.hasAudioPermission());
            }
            music.pendingPermissionResult = null;
        }
        if (requestCode == 6204) {
            CalendarHandler calendar = (CalendarHandler) calendarPermissionHolder.getValue();
            MethodChannel.Result calendarResult = calendar.pendingResult;
            // The pending result is cleared and permission is checked before the observer is
            // updated. The reply is sent only after that, carrying the checked value.
            calendar.pendingResult = null;
            boolean hasCalendarPermission = calendar.hasCalendarPermission();
            calendar.updateObserver();
            if (calendarResult != null) {
                calendarResult.success(hasCalendarPermission);
            }
        }
        if (requestCode == 6205) {
            ContactsHandler contacts = (ContactsHandler) contactsPermissionHolder.getValue();
            boolean hasContactsPermission = contacts.hasContactsPermission();
            // As with the calendar, the observer is updated before the reply, and the reply
            // carries the value checked first.
            contacts.updateObserver();
            MethodChannel.Result contactsResult = contacts.pendingPermissionResult;
            if (contactsResult != null) {
                contactsResult.success(hasContactsPermission);
            }
            contacts.pendingPermissionResult = null;
        }
        if (requestCode == 6208) {
            FitnessChannel fitness = (FitnessChannel) fitnessPermissionHolder.getValue();
            MethodChannel.Result fitnessResult = fitness.permissionResult;
            if (fitnessResult != null) {
                // Cleared before getCapabilities, so nothing stays pending when it throws.
                // SecurityException, IllegalArgumentException and IllegalStateException each map
                // to their own error code.
                fitness.permissionResult = null;
                try {
                    fitnessResult.success(fitness.getCapabilities());
                } catch (SecurityException e) {
                    fitnessResult.error("permission_denied", e.getMessage(), null);
                } catch (IllegalArgumentException e2) {
                    fitnessResult.error("invalid_argument", e2.getMessage(), null);
                } catch (IllegalStateException e3) {
                    fitnessResult.error("fitness_unavailable", e3.getMessage(), null);
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        OrientationHandler orientation = (OrientationHandler) orientationHolder.getValue();
        OrientationEventListener listener = orientation.listener;
        orientation.enabled = true;
        // The sensor listener runs only while the activity is started, a Dart stream is listening
        // and the device can detect orientation; otherwise it is disabled. lastOrientation is
        // cleared so a value from before the stop does not carry over.
        if (orientation.eventSink != null && listener.canDetectOrientation()) {
            orientation.lastOrientation = null;
            listener.enable();
            return;
        }
        listener.disable();
    }

    @Override
    public final void onStop() {
        OrientationHandler orientation = (OrientationHandler) orientationHolder.getValue();
        OrientationEventListener listener = orientation.listener;
        // On stop the listener is always disabled. A workout is stopped only while a fitness
        // service is set, and super.onStop runs last.
        orientation.enabled = false;
        listener.disable();
        FitnessChannel fitness = (FitnessChannel) fitnessPermissionHolder.getValue();
        if (fitness.service != null) {
            fitness.stopWorkout();
        }
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bar mode is reapplied on every focus gain, so a bar hidden or shown here
        // returns to that state after the system changes it.
        if (hasFocus) {
            applySystemUiMode();
        }
    }

    // Exactly one launcher alias must be active; an alias in its default state counts only for "Default".
    public final String currentLauncherIcon() {
        // On a fresh install every alias is in its default state, so only "Default" matches. After
        // a switch to "Paper", Paper is ENABLED and Default is DISABLED, so "Paper" is returned.
        // No match throws NoSuchElementException, and a second match throws
        // IllegalArgumentException.
        String match = null;
        boolean found = false;
        for (String name : themeNames) {
            int componentEnabledSetting = getPackageManager().getComponentEnabledSetting(launcherComponent(name));
            if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ? componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED : Objects.equals(name, "Default")) {
                if (found) {
                    throw new IllegalArgumentException("Collection contains more than one matching element.");
                }
                match = name;
                found = true;
            }
        }
        if (!found) {
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }
        return match;
    }
}
