/*
 * Bridges Flutter method and event channels to the Apple Music Android SDK. onMethodCall routes
 * each named call to a token, sign-in, queue, playback or preference handler, and every reply is a
 * plain map. The player controller and the authentication manager are created on first use and
 * shared by all handlers. Tokens sit in fields that the configure, sign-in and refresh paths
 * write; the SDK receives tokenListener, which is built around this instance. A sign-in reply
 * waits in pendingResult until the host forwards onActivityResult, and player callbacks become
 * typed events that carry a fresh playbackSnapshot.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apple.android.music.playback.configuration.PlaybackStoreConfigurationProxy;
import com.apple.android.music.playback.controller.MediaPlayerController;
import com.apple.android.music.playback.controller.MediaPlayerControllerFactory;
import com.apple.android.music.playback.model.AudioQuality;
import com.apple.android.music.playback.model.DolbyAtmosState;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.player.MediaPlayerContextFactory;
import com.apple.android.music.playback.preferences.MediaPlaybackPreferences;
import com.apple.android.music.playback.queue.CatalogPlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.LibraryPlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.PlaybackModeContainer;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.PlaybackQueueItemsAdded;
import com.apple.android.music.util.AudioDeviceCapabilities;
import com.apple.android.sdk.authentication.AuthIntentBuilder;
import com.apple.android.sdk.authentication.AuthenticationFactory;
import com.apple.android.sdk.authentication.AuthenticationManager;
import com.apple.android.sdk.authentication.TokenError;
import com.apple.android.sdk.authentication.TokenRefreshListener;
import com.apple.android.sdk.authentication.TokenResult;
import com.lordatix.ultrapod.AppleMusicWebAuthActivity;

import callback.ResponseCallback;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import loader.NativeLibraries;
import kotlin.ranges.RangesKt;

import org.apache.tika.pipes.async.TaskDispatcher;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * MethodChannel/EventChannel bridge for Apple's Android Media SDK.
 */
public final class AppleMusicPlugin implements
    MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler,
    MediaPlayerController.Listener {

  private static final String TAG = "UltraPodAppleMusic";
  /**
   * Request codes that onActivityResult uses to recognise the two sign-in screens; they must not
   * clash with other request codes the hosting activity uses.
   */
  private static final int AUTH_REQUEST_CODE = 41081;
  private static final int WEB_AUTH_REQUEST_CODE = 41082;
  /**
   * Caps upcomingItems in each snapshot: a queue of 500 entries sends the first 200, while
   * queueCount still reports the controller's own count.
   */
  private static final int MAX_EVENT_ITEMS = 200;

  public static volatile boolean librariesLoaded;
  /**
   * Its message is what isAvailable reports as nativeError, and what getPlayerController puts in
   * its exception when the libraries are not loaded.
   */
  public static volatile Throwable nativeLoadError;
  public static final Object lock = new Object();

  @NonNull public final Activity activity;
  @NonNull public final Context appContext;
  @NonNull public final Handler mainHandler;
  /**
   * The one listener handed to the controller factory, to every notifyTokenChanged call and to
   * refreshTokenAsync.
   */
  @NonNull public final ResponseCallback tokenListener;

  /**
   * Both stay null until first use. playerController becomes null again after clearSession, so the
   * next playback call builds a fresh controller.
   */
  public AuthenticationManager authManager;
  public MediaPlayerController playerController;
  /**
   * Set by onListen and cleared by onCancel; while it is null, sendEvent drops every event.
   */
  public EventChannel.EventSink eventSink;
  /**
   * Holds the reply of the single sign-in flow in progress; while it is non-null, authorize and
   * authorizeWeb refuse to start another flow.
   */
  public MethodChannel.Result pendingResult;

  /**
   * Trimmed, non-blank values or null when set by configureTokens; the sign-in and refresh paths
   * overwrite them as shown below.
   */
  public volatile String developerToken;
  public volatile String musicUserToken;
  public volatile String storefrontId;
  /**
   * Once true, onMethodCall refuses every call and sendEvent drops every event.
   */
  public boolean disposed;

  public AppleMusicPlugin(@NonNull Activity activity) {
    this.activity = activity;
    // SDK factories and system services receive the application context; the activity itself is
    // used only to launch sign-in screens.
    this.appContext = activity.getApplicationContext();
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.tokenListener = new ResponseCallback(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Answers with an error instead of touching a controller that may already be released.
    if (disposed) {
      result.error("apple_music_disposed", "AppleMusicPlugin has been disposed.", null);
      return;
    }
    try {
      // A null method name becomes "" and falls through to notImplemented.
      switch (call.method == null ? "" : call.method) {
        case "isAvailable" -> {
          boolean available = NativeLibraries.isLoaded();
          boolean installed = isAppleMusicInstalled();
          Object dolbyAtmosCapable;
          // Any Throwable, including a linkage error when the native code is missing, reports
          // false instead of failing the whole availability check.
          try {
            dolbyAtmosCapable = AudioDeviceCapabilities.Companion.isDolbyDigitalPlusAvailable();
          } catch (Throwable ignored) {
            dolbyAtmosCapable = false;
          }
          Throwable nativeError = nativeLoadError;
          result.success(mapOf(
              entry("available", available),
              entry("appleMusicInstalled", installed),
              entry("sdkVersion", "1.1.4/auth-1.1.5"),
              entry("dolbyAtmosCapable", dolbyAtmosCapable),
              entry("nativeError", nativeError == null ? null : nativeError.getMessage())));
        }
        case "configureTokens" -> configureTokens(call, result);
        case "authorize" -> authorize(call, result);
        case "authorizeWeb" -> authorizeWeb(call, result);
        case "refreshUserToken" -> refreshUserToken(result);
        case "clearSession" -> clearSession(result);
        case "prepareQueue" -> prepareQueue(call, result);
        case "addQueueItems" -> addQueueItems2(call, result);
        // These names go on to handlePlaybackMethod, whose switch has no default case; a name
        // added here but not there would never get a reply.
        case "play", "pause", "stop", "skipToNext", "skipToPrevious",
            "seekTo", "setRepeatMode", "setShuffleMode", "skipToQueueItem", "moveQueueItem",
            "removeQueueItem", "restoreState", "notifySubscriptionChanged",
            "getDeviceNetworkPowerState", "getAudioPreferences", "setAudioPreferences",
            "getState" -> handlePlaybackMethod(call, result);
        default -> result.notImplemented();
      }
    } catch (IllegalArgumentException e) {
      result.error("apple_music_invalid_argument", e.getMessage(), null);
    } catch (Throwable error) {
      Log.e(TAG, "AppleMusicPlugin method " + call.method + " failed", error);
      result.error("apple_music_error", error.getMessage() != null
          ? error.getMessage() : error.getClass().getSimpleName(), null);
    }
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    eventSink = events;
    // A new listener gets the current state at once instead of waiting for the next change.
    sendEvent("snapshot", playbackSnapshot());
  }

  @Override
  public void onCancel(Object arguments) {
    eventSink = null;
  }

  /**
   * Each token argument that is absent or blank clears the stored value. For example, a call that
   * passes only developerToken also wipes the user token and the storefront.
   */
  private void configureTokens(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    developerToken = nonBlank(call.argument("developerToken"));
    musicUserToken = nonBlank(call.argument("musicUserToken"));
    storefrontId = nonBlank(call.argument("appleMusicStorefrontId"));
    MediaPlayerController controller = playerController;
    // Without a controller nothing is notified; a controller created later is built with the same
    // tokenListener.
    if (controller != null) {
      PlaybackStoreConfigurationProxy configuration = controller.getPlaybackStoreConfiguration();
      if (configuration != null) {
        configuration.notifyTokenChanged(appContext, tokenListener);
      }
    }
    result.success(null);
  }

  public void authorize(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (pendingResult != null) {
      result.error("apple_music_auth_in_progress",
          "An Apple Music authorization flow is already active.", null);
      return;
    }
    // A token passed with the call takes precedence over the stored one. It is trimmed, and it is
    // stored only after it passes the blank check.
    String communityToken = call.argument("developerToken");
    if (communityToken == null) communityToken = developerToken;
    communityToken = nonBlank(communityToken);
    if (communityToken == null) {
      result.error("apple_music_missing_developer_token",
          "A valid Developer Token is required before authorization.", null);
      return;
    }
    developerToken = communityToken;

    // Only an explicit true hides the start screen; null or any other value leaves it shown.
    boolean hideStartScreen = Boolean.TRUE.equals(call.argument("hideStartScreen"));
    String startMessage = call.argument("startScreenMessage");
    String contextId = call.argument("contextId");

    AuthIntentBuilder builder = getAuthenticationManager()
        .createIntentBuilder(communityToken)
        .setHideStartScreen(hideStartScreen);
    // Blank message or context values are skipped rather than passed to the builder.
    if (startMessage != null && !isBlank(startMessage)) builder.setStartScreenMessage(startMessage);
    if (contextId != null && !isBlank(contextId)) builder.setContextId(contextId);

    Intent intent = builder.build();
    // pendingResult is set before the launch so that the result callback finds it, and it is
    // cleared again if the launch throws so later flows are not blocked.
    pendingResult = result;
    try {
      activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
    } catch (Throwable error) {
      pendingResult = null;
      result.error("apple_music_auth_launch_failed",
          error.getMessage() != null ? error.getMessage() : "Unable to launch Apple Music authorization.", null);
    }
  }

  /**
   * Follows the same token rules as authorize, and also requires authUrl. The developer token is
   * stored only after both checks pass.
   */
  public void authorizeWeb(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (pendingResult != null) {
      result.error("apple_music_auth_in_progress",
          "An Apple Music authorization flow is already active.", null);
      return;
    }
    String communityToken = call.argument("developerToken");
    if (communityToken == null) communityToken = developerToken;
    communityToken = nonBlank(communityToken);
    if (communityToken == null) {
      result.error("apple_music_missing_developer_token",
          "A valid Developer Token is required before authorization.", null);
      return;
    }
    String authUrl = nonBlank(call.argument("authUrl"));
    if (authUrl == null) {
      result.error("apple_music_missing_auth_url", "A valid web authorization URL is required.", null);
      return;
    }
    developerToken = communityToken;
    String fallbackUrl = nonBlank(call.argument("fallbackAuthUrl"));
    // The web screen receives the URL as extras; fallback_url is added only when the argument is
    // non-blank.
    Intent intent = new Intent(activity, AppleMusicWebAuthActivity.class);
    intent.putExtra("auth_url", authUrl);
    if (fallbackUrl != null) {
      intent.putExtra("fallback_url", fallbackUrl);
    }
    pendingResult = result;
    try {
      activity.startActivityForResult(intent, WEB_AUTH_REQUEST_CODE);
    } catch (Throwable error) {
      pendingResult = null;
      result.error("apple_music_auth_launch_failed",
          error.getMessage() != null ? error.getMessage()
              : "Unable to launch Apple Music web authorization.", null);
    }
  }

  public void refreshUserToken(@NonNull MethodChannel.Result result) {
    String developer = developerToken;
    String user = musicUserToken;
    // The stored values are already trimmed when they came from configureTokens, so the empty
    // checks here also catch tokens that were blank.
    if (developer == null || developer.isEmpty() || user == null || user.isEmpty()) {
      result.error("apple_music_missing_tokens",
          "Both Developer Token and Music User Token are required to refresh.", null);
      return;
    }
    // The reply and the token update run on the main thread, where Flutter expects method results.
    // An error (no subscription, a failed fetch) answers through TaskDispatcher kind 18.
    getAuthenticationManager().refreshTokenAsync(tokenListener, new TokenRefreshListener() {
      @Override public void onTokenRefreshed(String token) {
        mainHandler.post(() -> {
          // The refreshed token replaces the stored user token as received, without trimming.
          musicUserToken = token;
          result.success(mapOf(
              entry("musicUserToken", token),
              entry("state", "authorized")));
        });
      }

      @Override public void onTokenError(TokenError error) {
        mainHandler.post(new TaskDispatcher(result, AppleMusicPlugin.this, error));
      }
    });
  }

  /**
   * The results of the two sign-in flows (request codes 41081 and 41082) answer the pending call:
   * a token with its storefront, or the flow's error. Returns whether the code was one of the two.
   */
  public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Returning false lets the host pass other request codes to their own handlers.
    if (requestCode != AUTH_REQUEST_CODE && requestCode != WEB_AUTH_REQUEST_CODE) return false;
    MethodChannel.Result result = pendingResult;
    // The pending reply is taken and cleared before any answer, so a new flow can start
    // afterwards. A result with no waiting call still claims the code.
    pendingResult = null;
    if (result == null) return true;
    String token;
    String storefront;
    if (requestCode == AUTH_REQUEST_CODE) {
      // The native flow's returned intent is parsed by the authentication manager.
      TokenResult tokenResult = getAuthenticationManager().handleTokenResult(data);
      TokenError error = tokenResult.getError();
      token = tokenResult.getMusicUserToken();
      // A missing or blank token counts as failure even when there is no error; the details then
      // carry errorCode -1 and the code "unknown".
      if (error != null || token == null || isBlank(token)) {
        result.error(authErrorCode(error), "Apple Music authorization failed: "
            + (error == null ? "UNKNOWN" : error.name()),
            mapOf(entry("errorCode", error == null ? -1 : error.getErrorCode())));
        return true;
      }
      // The Apple Music storefront is preferred, and the general storefront is the fallback.
      storefront = tokenResult.getAppleMusicStorefront() != null
          ? tokenResult.getAppleMusicStorefront() : tokenResult.getStorefront();
    } else {
      // The web screen answers RESULT_OK with the token, 2 with an error message, or RESULT_CANCELED.
      token = resultCode == Activity.RESULT_OK && data != null ? nonBlank(data.getStringExtra("music_user_token")) : null;
      // An OK result without a usable token also reaches this branch and is reported with the
      // user_cancelled code, like any result code other than 2.
      if (token == null) {
        if (resultCode == 2) {
          result.error("apple_music_web_auth_failed",
              data == null ? null : data.getStringExtra("error_message"), null);
        } else {
          result.error(authErrorCode(TokenError.USER_CANCELLED), "Apple Music web authorization was cancelled.", null);
        }
        return true;
      }
      // data is non-null here, because a non-null token was only possible with data present.
      storefront = data.getStringExtra("storefront_id");
    }
    musicUserToken = token;
    // A blank or missing storefront keeps the earlier storefrontId, so the reply can carry a
    // storefront from a previous sign-in.
    if (nonBlank(storefront) != null) storefrontId = nonBlank(storefront);
    MediaPlayerController controller = playerController;
    // A live controller is told the tokens changed; without one, nothing is notified.
    if (controller != null && controller.getPlaybackStoreConfiguration() != null) {
      controller.getPlaybackStoreConfiguration().notifyTokenChanged(appContext, tokenListener);
    }
    result.success(mapOf(
        entry("musicUserToken", token),
        entry("storefrontId", storefrontId),
        entry("state", "authorized")));
    return true;
  }

  private void clearSession(@NonNull MethodChannel.Result result) {
    // Tokens are cleared first, then the controller is paused, stopped, notified, detached from
    // this listener and released. Each guarded step swallows its own failure so the remaining
    // steps still run.
    developerToken = null;
    musicUserToken = null;
    storefrontId = null;
    MediaPlayerController controller = playerController;
    if (controller != null) {
      try { controller.pause(); } catch (Throwable ignored) { }
      try { controller.stop(); } catch (Throwable ignored) { }
      try {
        controller.getPlaybackStoreConfiguration().notifyTokenChanged(appContext, tokenListener);
      } catch (Throwable ignored) { }
      controller.removeListener(this);
      try { controller.release(); } catch (Throwable ignored) { }
    }
    // Dropping the reference makes the next getPlayerController call create a new controller.
    playerController = null;
    // Clearing player data is attempted only when the native libraries are loaded.
    if (NativeLibraries.isLoaded()) {
      try { MediaPlayerContextFactory.createPlayerContext(appContext).clearData(); }
      catch (Throwable ignored) { }
    }
    result.success(null);
  }

  public void prepareQueue(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // The provider is built before the controller is fetched, so a bad argument fails before any
    // controller is created.
    PlaybackQueueItemProvider provider = createQueueProvider(call);
    // Playback starts when ready unless the caller passes exactly false; a missing argument means
    // true.
    boolean playWhenReady = !Boolean.FALSE.equals(call.argument("playWhenReady"));
    MediaPlayerController controller = getPlayerController();
    controller.prepare(provider, playWhenReady);
    result.success(playbackSnapshot());
  }

  public void addQueueItems2(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    PlaybackQueueItemProvider provider = createQueueProvider(call);
    String insertionType = call.argument("insertionType");
    // Names map to SDK insertion codes; an absent or unknown name gets 2. queue_section also falls
    // back to 2 when the controller reports that it cannot add to the queue section.
    int insertion = switch (insertionType == null ? "" : insertionType) {
      case "replace" -> 5;
      case "after_current" -> 3;
      case "queue_section" -> getPlayerController().canAddToQueueSection() ? 10 : 2;
      default -> 2;
    };
    getPlayerController().addQueueItems(provider, insertion);
    result.success(playbackSnapshot());
  }

  @NonNull
  public static PlaybackQueueItemProvider createQueueProvider(@NonNull MethodCall call) {
    // Any sourceType other than "library", or a missing one, builds a catalog provider.
    String sourceType = call.argument("sourceType") == null
        ? "catalog" : call.argument("sourceType");
    // A non-list value gives an empty list and blank ids are dropped. Each element is cast to
    // String, so a number in the list throws ClassCastException and surfaces as apple_music_error.
    List<String> itemIds = call.argument("itemIds") instanceof List<?> list
        ? list.stream().map(id -> (String) id).filter(id -> !isBlank(id)).collect(Collectors.toList())
        : Collections.emptyList();
    String containerType = call.argument("containerType");
    String containerId = nonBlank(call.argument("containerId"));
    Number start = call.argument("startIndex");
    // A negative startIndex is clamped to 0, and intValue truncates fractions, so 2.7 becomes 2.
    int startIndex = start == null ? 0 : start.intValue();
    if (startIndex < 0) startIndex = 0;
    int shuffleMode = Boolean.TRUE.equals(call.argument("shuffle")) ? 1 : 0;
    String feature = trim(call.argument("featureName"));
    // A blank or missing featureName becomes the default feature name.
    if (feature == null || feature.isEmpty()) feature = "ultrapod_playback";

    // "album" gives 1, "playlist" gives 2, and anything else gives 0.
    int container = "album".equals(containerType)
        ? 1
        : "playlist".equals(containerType)
            ? 2
            : 0;

    int storefront = 1;
    // Items that have a containerId and a known container type are queued within that container.
    // For example, itemIds ["a"] with containerType "station" gives container 0 and falls to the
    // plain item list below, ignoring containerId.
    if (!itemIds.isEmpty() && containerId != null && container != 0) {
      return sourceType.equals("library")
          ? new LibraryPlaybackQueueItemProvider.Builder()
              .items(storefront, container, containerId, itemIds.toArray(new String[0]))
              .startItemIndex(startIndex).shuffleMode(shuffleMode).featureName(feature).build()
          : new CatalogPlaybackQueueItemProvider.Builder()
              .items(storefront, container, containerId, itemIds.toArray(new String[0]))
              .startItemIndex(startIndex).shuffleMode(shuffleMode).featureName(feature).build();
    }
    if (!itemIds.isEmpty()) {
      return sourceType.equals("library")
          ? new LibraryPlaybackQueueItemProvider.Builder()
              .items(storefront, itemIds.toArray(new String[0])).startItemIndex(startIndex)
              .shuffleMode(shuffleMode).featureName(feature).build()
          : new CatalogPlaybackQueueItemProvider.Builder()
              .items(storefront, itemIds.toArray(new String[0])).startItemIndex(startIndex)
              .shuffleMode(shuffleMode).featureName(feature).build();
    }
    // With no usable ids, a containerId is required. An unknown containerType still reaches
    // containers() with 0.
    if (containerId == null) throw new IllegalArgumentException("Either itemIds or containerId must be provided.");
    return sourceType.equals("library")
        ? new LibraryPlaybackQueueItemProvider.Builder()
            .containers(container, containerId).startItemIndex(startIndex)
            .shuffleMode(shuffleMode).featureName(feature).build()
        : new CatalogPlaybackQueueItemProvider.Builder()
            .containers(container, containerId).startItemIndex(startIndex)
            .shuffleMode(shuffleMode).featureName(feature).build();
  }

  /**
   * pause and stop act only on an existing controller. The other commands call
   * getPlayerController, which may create one or throw when the native libraries are missing.
   */
  private void handlePlaybackMethod(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      case "play" -> {
        getPlayerController().play();
        result.success(playbackSnapshot());
      }
      case "pause" -> {
        MediaPlayerController controller = playerController;
        if (controller != null) controller.pause();
        result.success(playbackSnapshot());
      }
      case "stop" -> {
        MediaPlayerController controller = playerController;
        if (controller != null) controller.stop();
        result.success(playbackSnapshot());
      }
      case "skipToNext" -> {
        getPlayerController().skipToNextItem();
        result.success(playbackSnapshot());
      }
      case "skipToPrevious" -> {
        getPlayerController().skipToPreviousItem();
        result.success(playbackSnapshot());
      }
      case "seekTo" -> {
        Number value = call.argument("positionMs");
        // A missing position seeks to 0, and a negative one is clamped to 0, so -500 becomes 0.
        if (value == null) value = 0;
        long position = RangesKt.coerceAtLeast(value.longValue(), 0L);
        getPlayerController().seekToPosition(position);
        result.success(playbackSnapshot());
      }
      case "setRepeatMode" -> {
        String modeName = call.argument("mode");
        // The reverse of repeatMode(): "one" gives 1, "all" gives 2, and anything else turns
        // repeat off with 0.
        int mode = switch (modeName == null ? "" : modeName) {
          case "one" -> 1;
          case "all" -> 2;
          default -> 0;
        };
        getPlayerController().setRepeatMode(mode);
        result.success(playbackSnapshot());
      }
      case "setShuffleMode" -> {
        int mode = Boolean.TRUE.equals(call.argument("enabled"))
            ? 1
            : 0;
        getPlayerController().setShuffleMode(mode);
        result.success(playbackSnapshot());
      }
      case "skipToQueueItem" -> {
        Number id = call.argument("playbackQueueId");
        // Missing ids throw IllegalArgumentException, which onMethodCall reports as
        // apple_music_invalid_argument.
        if (id == null) throw new IllegalArgumentException("playbackQueueId is required");
        getPlayerController().skipToQueueItemWithId(id.longValue());
        result.success(playbackSnapshot());
      }
      case "moveQueueItem" -> {
        Number source = call.argument("sourceId");
        if (source == null) throw new IllegalArgumentException("sourceId is required");
        Number target = call.argument("targetId");
        if (target == null) throw new IllegalArgumentException("targetId is required");
        // Only an explicit true for before gives 2; otherwise the item is moved with 1.
        int position = Boolean.TRUE.equals(call.argument("before"))
            ? 2
            : 1;
        getPlayerController().moveQueueItemWithId(source.longValue(), target.longValue(), position);
        result.success(playbackSnapshot());
      }
      case "removeQueueItem" -> {
        Number id = call.argument("playbackQueueId");
        if (id == null) throw new IllegalArgumentException("playbackQueueId is required");
        getPlayerController().removeQueueItemWithId(id.longValue());
        result.success(playbackSnapshot());
      }
      case "restoreState" -> {
        // Both flags default to false unless passed as exactly true.
        boolean play = Boolean.TRUE.equals(call.argument("startPlaying"));
        boolean seek = Boolean.TRUE.equals(call.argument("seekToSavedPosition"));
        getPlayerController().restoreState(play, seek);
        result.success(playbackSnapshot());
      }
      case "notifySubscriptionChanged" -> {
        MediaPlayerController controller = playerController;
        // Without a controller this does nothing. Unlike most commands, it answers null instead of
        // a snapshot.
        if (controller != null) {
          PlaybackStoreConfigurationProxy configuration = controller.getPlaybackStoreConfiguration();
          if (configuration != null) {
            configuration.notifySubscriptionChanged();
          }
        }
        result.success(null);
      }
      case "getDeviceNetworkPowerState" -> result.success(getNetworkPowerState());
      case "getAudioPreferences" -> {
        // Preferences are read from the application context, so this works without a controller.
        MediaPlaybackPreferences preferences = MediaPlaybackPreferences.with(appContext);
        Map.Entry<String, Object> lossless = entry("losslessEnabled", preferences.isLosslessEnabled());
        Map.Entry<String, Object> wifiQuality = entry("wifiQuality", preferences.getWifiAudioQuality());
        Map.Entry<String, Object> cellularQuality =
            entry("cellularQuality", preferences.getCellularAudioQuality());
        Map.Entry<String, Object> dolbyState = entry("dolbyAtmosState", preferences.getDolbyAtmosState());
        Object dolbyAtmosCapable;
        // Guarded as in isAvailable, so a failing capability check reports false.
        try {
          dolbyAtmosCapable = AudioDeviceCapabilities.Companion.isDolbyDigitalPlusAvailable();
        } catch (Throwable ignored) {
          dolbyAtmosCapable = false;
        }
        result.success(mapOf(
            lossless,
            wifiQuality,
            cellularQuality,
            dolbyState,
            entry("dolbyAtmosCapable", dolbyAtmosCapable)));
      }
      case "setAudioPreferences" -> setAudioPreferences(call, result);
      case "getState" -> result.success(playbackSnapshot());
    }
  }

  /**
   * Without a connectivity service, the defaults stand: connected true, metered false, transport
   * "unknown".
   */
  @NonNull
  public Map<String, Object> getNetworkPowerState() {
    boolean connected = true;
    boolean metered = false;
    String transport = "unknown";
    try {
      Object connectivityService = appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      ConnectivityManager connectivity = connectivityService instanceof ConnectivityManager manager
          ? manager : null;
      if (connectivity != null) {
        Network network = connectivity.getActiveNetwork();
        // No active network means transport "none" and connected false.
        if (network == null) {
          transport = "none";
          connected = false;
        } else {
          NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
          boolean wifi = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
          boolean ethernet = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
          boolean cellular = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
          boolean vpn = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
          List<String> transports = new ArrayList<>();
          if (wifi) transports.add("wifi");
          if (ethernet) transports.add("eth");
          if (cellular) transports.add("cell");
          if (vpn) transports.add("vpn");
          // All matching transports are joined; a Wi-Fi network over a VPN gives "wifi+vpn". No
          // match gives "other".
          transport = transports.isEmpty() ? "other" : String.join("+", transports);
          // Missing capabilities, the internet capability or any of the four transports counts as
          // connected, so a VPN without the internet capability still reports true.
          connected = capabilities == null || capabilities.hasCapability(
              NetworkCapabilities.NET_CAPABILITY_INTERNET) || wifi || ethernet || cellular || vpn;
          // Wifi and ethernet count as unmetered; cellular is metered unless flagged not-metered.
          if (wifi || ethernet) {
            metered = false;
          } else if (cellular) {
            metered = capabilities == null
                || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
          } else {
            // For other transports, such as VPN only, the system's own metered flag decides.
            metered = connectivity.isActiveNetworkMetered();
          }
        }
      }
    } catch (Throwable ignored) {
      // Any failure forces metered to false. connected and transport keep whatever values they had
      // reached before the failure.
      metered = false;
    }
    boolean powerSave = false;
    try {
      Object powerService = appContext.getSystemService(Context.POWER_SERVICE);
      PowerManager powerManager = powerService instanceof PowerManager power ? power : null;
      // Power-save mode reads false when the service is unavailable or the query throws.
      if (powerManager != null) powerSave = powerManager.isPowerSaveMode();
    } catch (Throwable ignored) { }
    return mapOf(
        entry("connected", connected),
        entry("metered", metered),
        entry("powerSaveMode", powerSave),
        entry("transport", transport));
  }

  /**
   * Each preference is changed only when its argument is present. Names must match an enum
   * constant exactly, because valueOf is case-sensitive; a misspelled name leaves the stored value
   * unchanged without an error.
   */
  public void setAudioPreferences(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    MediaPlaybackPreferences preferences = MediaPlaybackPreferences.with(appContext);
    Boolean lossless = call.argument("losslessEnabled");
    if (lossless != null) {
      preferences.setLosslessEnabled(lossless);
    }
    String wifi = call.argument("wifiQuality");
    if (wifi != null) {
      AudioQuality quality;
      try {
        quality = AudioQuality.valueOf(wifi);
      } catch (Throwable ignored) {
        quality = null;
      }
      if (quality != null) preferences.setWifiAudioQuality(quality);
    }
    String cellular = call.argument("cellularQuality");
    if (cellular != null) {
      AudioQuality quality;
      try {
        quality = AudioQuality.valueOf(cellular);
      } catch (Throwable ignored) {
        quality = null;
      }
      if (quality != null) preferences.setCellularAudioQuality(quality);
    }
    String dolby = call.argument("dolbyAtmosState");
    if (dolby != null) {
      DolbyAtmosState state;
      try {
        state = DolbyAtmosState.valueOf(dolby);
      } catch (Throwable ignored) {
        state = null;
      }
      if (state != null) preferences.setDolbyAtmosState(state);
    }
    // The reply reads the stored values back, so the caller sees the effective result and not what
    // it asked for.
    result.success(mapOf(
        entry("losslessEnabled", preferences.isLosslessEnabled()),
        entry("wifiQuality", preferences.getWifiAudioQuality()),
        entry("cellularQuality", preferences.getCellularAudioQuality()),
        entry("dolbyAtmosState", preferences.getDolbyAtmosState())));
  }

  @NonNull
  public Map<String, Object> playbackSnapshot() {
    MediaPlayerController controller = playerController;
    // Without a controller the snapshot holds fixed defaults with initialized false. It has the
    // same 21 keys as the live snapshot, so consumers can read either shape.
    if (controller == null) {
      return mapOf(
          entry("initialized", false),
          entry("playbackState", "stopped"),
          entry("isBuffering", false),
          entry("positionMs", 0L),
          entry("bufferedPositionMs", 0L),
          entry("durationMs", 0L),
          entry("playbackRate", 0.0d),
          entry("repeatMode", "off"),
          entry("shuffleMode", false),
          entry("audioVariant", "unknown"),
          entry("isLiveStream", false),
          entry("queueIndex", -1),
          entry("queueCount", 0),
          entry("canSkipNext", false),
          entry("canSkipPrevious", false),
          entry("canSeek", false),
          entry("canSetRepeatMode", false),
          entry("canSetShuffleMode", false),
          entry("canEditQueue", false),
          entry("currentItem", null),
          entry("upcomingItems", Collections.emptyList()));
    }

    PlayerQueueItem current;
    // The current item and the queue are read separately; a failure in either gives a null current
    // item or an empty upcoming list.
    try {
      current = controller.getCurrentItem();
    } catch (Throwable ignored) {
      current = null;
    }
    List<PlayerQueueItem> queue;
    try {
      queue = controller.getQueueItems();
    } catch (Throwable ignored) {
      queue = null;
    }
    // upcomingItems holds the first 200 entries of whatever getQueueItems returns, each mapped by
    // itemToMap.
    List<Map<String, Object>> upcoming = queue == null ? Collections.emptyList()
        : queue.stream().limit(MAX_EVENT_ITEMS).map(AppleMusicPlugin::itemToMap)
        .collect(Collectors.toList());

    int state = controller.getPlaybackState();
    boolean buffering = controller.isBuffering();
    long position = controller.getCurrentPosition();
    long bufferedPosition = controller.getBufferedPosition();
    long duration = controller.getDuration();
    return mapOf(
        entry("initialized", true),
        entry("playbackState", playbackState(state)),
        entry("isBuffering", buffering),
        entry("positionMs", position < 0L ? 0L : position),
        entry("bufferedPositionMs", bufferedPosition < 0L ? 0L : bufferedPosition),
        entry("durationMs", duration >= 0L ? duration : 0L),
        entry("playbackRate", (double) controller.getPlaybackRate()),
        entry("repeatMode", repeatMode(controller.getRepeatMode())),
        entry("shuffleMode", controller.getShuffleMode() == 1),
        entry("audioVariant", audioVariant(controller.getAudioVariant())),
        entry("isLiveStream", controller.isLiveStream()),
        entry("queueIndex", controller.getPlaybackQueueIndex()),
        entry("queueCount", controller.getPlaybackQueueItemCount()),
        entry("canSkipNext", controller.canSkipToNextItem()),
        entry("canSkipPrevious", controller.canSkipToPreviousItem()),
        entry("canSeek", controller.canSeek()),
        entry("canSetRepeatMode", controller.canSetRepeatMode()),
        entry("canSetShuffleMode", controller.canSetShuffleMode()),
        entry("canEditQueue", controller.canEditPlaybackQueue()),
        entry("currentItem", current == null ? null : itemToMap(current)),
        entry("upcomingItems", upcoming));
  }

  /**
   * When the queue entry has no media item, the text and id fields are null, the duration is 0,
   * explicit and liveRadio are false, and playable is true.
   */
  @NonNull
  public static Map<String, Object> itemToMap(@NonNull PlayerQueueItem queueItem) {
    PlayerMediaItem item = queueItem.getItem();
    String artworkUrl = null;
    if (item != null) {
      try {
        // Artwork is requested at 600 by 600; if the request throws, artworkUrl stays null.
        artworkUrl = item.getArtworkUrl(600, 600);
      } catch (Throwable ignored) {
        artworkUrl = null;
      }
    }
    long duration = item == null ? 0L : item.getDuration();
    return mapOf(
        entry("playbackQueueId", queueItem.getPlaybackQueueId()),
        entry("inQueueSection", queueItem.isInQueueSection()),
        entry("playbackStoreId", item == null ? null : item.getPlaybackStoreId()),
        entry("subscriptionStoreId", item == null ? null : item.getSubscriptionStoreId()),
        entry("cloudLibraryUniversalId", item == null ? null : item.getCloudLibraryUniversalId()),
        entry("title", item == null ? null : item.getTitle()),
        entry("artistName", item == null ? null : item.getArtistName()),
        entry("albumTitle", item == null ? null : item.getAlbumTitle()),
        entry("albumArtistName", item == null ? null : item.getAlbumArtistName()),
        entry("albumSubscriptionStoreId", item == null ? null : item.getAlbumSubscriptionStoreId()),
        entry("artistSubscriptionStoreId", item == null ? null : item.getArtistSubscriptionStoreId()),
        entry("artworkUrl", artworkUrl),
        entry("durationMs", duration >= 0L ? duration : 0L),
        entry("explicit", item != null && item.isExplicitContent()),
        entry("liveRadio", item != null && item.isLiveRadio()),
        entry("playable", item == null || item.isPlayableContent()));
  }

  public void sendEvent(@NonNull String type, @NonNull Map<String, Object> payload) {
    EventChannel.EventSink sink = eventSink;
    // disposed and the sink are checked at call time. An event posted to the main thread also
    // re-reads the sink, so a cancel between the post and the run drops that event.
    if (disposed || sink == null) return;
    // type goes in first and the payload keys follow, so the event map is complete before any
    // thread hop.
    HashMap<String, Object> event = new HashMap<>(payload.size() + 1);
    event.put("type", type);
    event.putAll(payload);
    if (Looper.myLooper() == Looper.getMainLooper()) {
      sink.success(event);
    } else {
      mainHandler.post(() -> {
        EventChannel.EventSink currentSink = eventSink;
        if (currentSink != null) currentSink.success(event);
      });
    }
  }

  @Override public void onPlaybackStateChanged(@NonNull MediaPlayerController c, int from, int to) {
    // The extra keys go in after the snapshot and overwrite any keys they share with it.
    Map<String, Object> payload = new LinkedHashMap<>(playbackSnapshot());
    payload.putAll(mapOf(
        entry("previousState", playbackState(from)),
        entry("currentState", playbackState(to))));
    sendEvent("playbackStateChanged", payload);
  }
  @Override public void onBufferingStateChanged(@NonNull MediaPlayerController c, boolean buffering) {
    // isBuffering comes from the callback argument and replaces the controller's value in the
    // snapshot.
    Map<String, Object> payload = new LinkedHashMap<>(playbackSnapshot());
    payload.putAll(mapOf(
        entry("isBuffering", buffering)));
    sendEvent("bufferingStateChanged", payload);
  }
  @Override public void onCurrentItemChanged(@NonNull MediaPlayerController c, PlayerQueueItem before,
      PlayerQueueItem current) {
    Map<String, Object> payload = new LinkedHashMap<>(playbackSnapshot());
    // currentItem from the callback replaces the snapshot's own currentItem, and previousItem is
    // added.
    payload.putAll(mapOf(
        entry("previousItem", before == null ? null : itemToMap(before)),
        entry("currentItem", current == null ? null : itemToMap(current))));
    sendEvent("currentItemChanged", payload);
  }
  @Override public void onPlaybackError(@NonNull MediaPlayerController c, @NonNull MediaPlayerException error) {
    Throwable cause = error.getCause();
    String message = error.getMessage();
    // The message falls back from the exception to its cause, and then to fixed text.
    if (message == null) {
      message = cause == null ? null : cause.getMessage();
      if (message == null) message = "Apple Music playback error";
    }
    sendEvent("playbackError", mapOf(
        entry("errorType", switch (error.getType()) {
          case 10 -> "subscription_invalid";
          case 14 -> "failed_connection";
          case 3 -> "playback_queue";
          case 6 -> "explicit_verify_age";
          case 4 -> "playback_lease";
          case 11 -> "music_user_token_error";
          case 2 -> "drm";
          case 1 -> "io";
          default -> "unknown";
        }),
        entry("errorCode", error.getType()),
        entry("message", message),
        entry("cause", cause == null ? null
            : cause.getClass().getSimpleName())));
  }
  @Override public void onPlaybackQueueChanged(@NonNull MediaPlayerController c, List<PlayerQueueItem> changed) {
    sendEvent("queueChanged", playbackSnapshot());
  }
  /**
   * The playback mode, repeat and shuffle callbacks all send the same "modeChanged" event.
   */
  @Override public void onPlaybackModeChanged(@NonNull MediaPlayerController c, PlaybackModeContainer mode) {
    sendEvent("modeChanged", playbackSnapshot());
  }
  @Override public void onPlaybackRepeatModeChanged(@NonNull MediaPlayerController c, int mode) {
    sendEvent("modeChanged", playbackSnapshot());
  }
  @Override public void onPlaybackShuffleModeChanged(@NonNull MediaPlayerController c, int mode) {
    sendEvent("modeChanged", playbackSnapshot());
  }
  @Override public void onPlayerStateRestored(@NonNull MediaPlayerController c) {
    sendEvent("stateRestored", playbackSnapshot());
  }
  @Override public void onMetadataUpdated(@NonNull MediaPlayerController c, @NonNull PlayerQueueItem item) {
    sendEvent("metadataUpdated", playbackSnapshot());
  }
  @Override public void onPlaybackStateUpdated(@NonNull MediaPlayerController c) {
    sendEvent("playbackStateUpdated", playbackSnapshot());
  }
  @Override public void onPlaybackQueueItemsAdded(@NonNull MediaPlayerController c,
      PlaybackQueueItemsAdded added) {
    sendEvent("queueItemsAdded", playbackSnapshot());
  }
  @Override public void onItemEnded(@NonNull MediaPlayerController c, @NonNull PlayerQueueItem item,
      long position) {
    // Unlike the other callbacks, this event carries only the ended item and its end position,
    // with no snapshot.
    sendEvent("itemEnded", mapOf(
        entry("item", itemToMap(item)),
        entry("endPositionMs", position)));
  }

  /**
   * Returns the shared controller, or creates one on first use. If the native libraries are not
   * loaded, it throws IllegalStateException with the load error's message, or "unknown".
   */
  @NonNull public MediaPlayerController getPlayerController() {
    MediaPlayerController existing = playerController;
    if (existing != null) return existing;
    if (!NativeLibraries.isLoaded()) {
      Throwable error = nativeLoadError;
      String detail = error == null || error.getMessage() == null ? "unknown" : error.getMessage();
      throw new IllegalStateException("Apple Music native libraries unavailable: " + detail);
    }
    existing = MediaPlayerControllerFactory.createLocalController(
        appContext, mainHandler, tokenListener);
    // The listener is attached before the controller is stored, so every controller this class
    // holds reports its changes to it.
    existing.addListener(this);
    playerController = existing;
    return existing;
  }

  @NonNull public AuthenticationManager getAuthenticationManager() {
    // Created once and kept; clearSession does not reset it.
    if (authManager == null) authManager = AuthenticationFactory.createAuthenticationManager(appContext);
    return authManager;
  }

  public boolean isAppleMusicInstalled() {
    try {
      // API 33 and newer use the PackageInfoFlags overload, and older releases use the int-flag
      // overload. A missing package or a SecurityException both report false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        appContext.getPackageManager().getPackageInfo("com.apple.android.music",
            PackageManager.PackageInfoFlags.of(0));
      } else {
        appContext.getPackageManager().getPackageInfo("com.apple.android.music", 0);
      }
      return true;
    } catch (PackageManager.NameNotFoundException | SecurityException ignored) {
      return false;
    }
  }

  // Whitespace as Kotlin's Char.isWhitespace() defines it.
  private static boolean isWhitespace(char c) {
    // A non-breaking space counts as whitespace here, although Character.isWhitespace alone
    // rejects it.
    return Character.isWhitespace(c) || Character.isSpaceChar(c);
  }

  /**
   * An empty string counts as blank.
   */
  private static boolean isBlank(@NonNull String value) {
    for (int i = 0; i < value.length(); i++) {
      if (!isWhitespace(value.charAt(i))) return false;
    }
    return true;
  }

  /**
   * Strips the same wider whitespace set from both ends, unlike String.trim, which removes only
   * characters up to U+0020.
   */
  @Nullable private static String trim(@Nullable String value) {
    if (value == null) return null;
    int start = 0;
    int end = value.length();
    while (start < end && isWhitespace(value.charAt(start))) start++;
    while (end > start && isWhitespace(value.charAt(end - 1))) end--;
    return value.substring(start, end);
  }

  /**
   * Returns the trimmed value, or null when the input is null or nothing remains after trimming.
   */
  @Nullable private static String nonBlank(@Nullable String value) {
    String trimmed = trim(value);
    return trimmed == null || trimmed.isEmpty() ? null : trimmed;
  }

  // Builds an insertion-ordered map that accepts null values.
  @SafeVarargs
  private static Map<String, Object> mapOf(Map.Entry<String, Object>... entries) {
    // A repeated key keeps its first position but takes the later value.
    Map<String, Object> map = new LinkedHashMap<>();
    for (Map.Entry<String, Object> item : entries) {
      map.put(item.getKey(), item.getValue());
    }
    return map;
  }

  private static Map.Entry<String, Object> entry(String key, Object value) {
    // SimpleEntry accepts a null value, which mapOf then stores.
    return new AbstractMap.SimpleEntry<>(key, value);
  }

  @NonNull private static String playbackState(int state) {
    // Any code other than 1 or 2 reports "stopped".
    return switch (state) {
      case 1 -> "playing";
      case 2 -> "paused";
      default -> "stopped";
    };
  }

  @NonNull private static String repeatMode(int mode) {
    // The inverse of the mapping in setRepeatMode; any unrecognised code reports "off".
    return switch (mode) {
      case 1 -> "one";
      case 2 -> "all";
      default -> "off";
    };
  }

  @NonNull private static String audioVariant(int variant) {
    // Codes outside 0 to 4 report "unknown".
    return switch (variant) {
      case 0 -> "aac";
      case 1 -> "aac_high_quality";
      case 2 -> "lossless";
      case 3 -> "hi_res_lossless";
      case 4 -> "dolby_atmos";
      default -> "unknown";
    };
  }

  @NonNull public static String authErrorCode(@Nullable TokenError error) {
    // A null error and any TokenError not listed below both give "unknown".
    if (error == null) return "unknown";
    return switch (error) {
      case NO_SUBSCRIPTION -> "no_subscription";
      case TOKEN_FETCH_ERROR -> "token_fetch_error";
      case SUBSCRIPTION_EXPIRED -> "subscription_expired";
      case USER_CANCELLED -> "user_cancelled";
      default -> "unknown";
    };
  }
}
