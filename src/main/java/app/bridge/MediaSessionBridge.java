/*
 * Connects a Flutter front end to the media sessions of other Android apps: method calls select
 * sessions, launch apps, send transport commands and report permission state, while status maps
 * are streamed through an event sink. startObserving registers the listener-service hooks and an
 * active-sessions listener, refreshSessions hands the session list to updateSessions, which keeps
 * one callback per session and attaches a single active controller, and toStatusMap turns that
 * controller's metadata, playback state and queue into the map that pushStatus sends on the main
 * looper. Artwork comes from metadata URIs, files, embedded bitmaps or a notification-based task,
 * with the work queued on a single-thread executor and coordinated through pendingArtworkKeys,
 * recentRequestTimes and LRU caches keyed by source. Per-session memory of the last track text
 * lets lyric lines that players put into the title or artist fields be told apart from the real
 * title.
 */
package app.bridge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.Rating;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.LruCache;

import com.lordatix.ultrapod.ExternalMediaListenerService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.compat.CompatController;
import app.image.FileArtworkTask;
import kotlin.ranges.RangesKt;
import app.platform.MediaNotifications;
import app.platform.CallbackTask;
import app.schedule.DelayedRefresh;
import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlin.text.CharsKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;

public final class MediaSessionBridge implements EventChannel.StreamHandler, MethodChannel.MethodCallHandler {
   /**
    * Longest side, in pixels, that downscaleArtwork lets through unchanged; larger bitmaps are
    * scaled so their longest side equals this value. The scale step repeats the number as a float
    * literal, so both must change together.
    */
   private static final int ARTWORK_MAX_SIDE_PX = 1200;
   /**
    * Finds a sign, sig or token query parameter after either ? or &; for example it matches the
    * "&sig=" in "a.jpg?w=1&sig=x".
    */
   public static final Regex SIGNATURE_PARAM_PATTERN = new Regex("[?&](?:sign|sig|token)=");
   public static final Regex SIZE_QUERY_PATTERN;
   public static final Regex SIZE_CODE_PATTERN;
   public static final Regex SIZE_SEGMENT_PATTERN;
   public static final Regex TPLV_SIZE_PATTERN;
   public static final Regex C5_SIZE_PATTERN;
   public static final Regex STDMUSIC_SIZE_PATTERN;
   public static final Regex SINGER_SIZE_PATTERN;
   public static final Regex ALBUMCOVER_SIZE_PATTERN;
   public static final Regex RESIZE_PROCESS_PATTERN;
   public static final Regex SIZE_SUFFIX_PATTERN;
   public static final List KNOWN_MUSIC_APPS;
   public static final List FAVORITE_KEYWORDS;
   public static final List DISLIKE_KEYWORDS;
   public static final List UNFAVORITE_KEYWORDS;
   /**
    * Set by onListen and cleared by onCancel; while it is null, pushStatus drops every status.
    */
   public EventChannel.EventSink eventSink;
   /**
    * True from a successful startObserving until stopObserving; onListen only pushes an initial
    * status while it is set.
    */
   public boolean listening;
   public boolean sessionsListenerRegistered;
   /**
    * When true, onListen holds back the initial push even while listening.
    */
   public boolean permissionPending;
   /**
    * Package favoured when no current session can be kept; set from startObserving's argument and
    * overwritten by attachController with the attached package.
    */
   public String preferredBundleName;
   /**
    * sessionKey of the attached controller; cleared by stopObserving and when the session list
    * becomes empty, but not by clearActiveController.
    */
   public String activeSessionId;
   public MediaController activeController;
   public CompatController legacyController;
   /**
    * Metadata of the attached controller, read at attach time and refilled lazily by toStatusMap
    * while it is null.
    */
   public MediaMetadata lastMetadata;
   /**
    * Pair of identityHashCode and fingerprint for the last hardware bitmap, so
    * resolveBitmapArtwork can skip copying the same bitmap object on later refreshes; reset on
    * attach and on clear.
    */
   public Pair bitmapIdentityCache;
   /**
    * Incremented on every attach; it is part of the notification artwork key, so a re-attached
    * session issues a fresh request.
    */
   public long metadataVersion;
   /**
    * Delayed refresh that clearActiveController and stopObserving remove from mainHandler before
    * dropping it.
    */
   public DelayedRefresh pendingCallback;
   public final Activity activity;
   public final Context appContext;
   public final Handler mainHandler;
   /**
    * Single worker thread, so queued artwork tasks run one at a time in submission order.
    */
   public final ExecutorService executor;
   public final MediaSessionManager sessionManager;
   /**
    * Maps request keys and bitmap fingerprints to cached artwork file URIs; limited to 64 entries,
    * since LruCache counts one per entry when sizeOf is not overridden.
    */
   public final LruCache artworkCache;
   /**
    * Pixel size of the artwork cached under the same key in artworkCache, compared with the
    * embedded bitmap's longest side to pick the larger image; a missing entry counts as 0.
    */
   public final LruCache artworkSizeCache;
   /**
    * Keys with a queued or running artwork task. Here it is only touched inside synchronized
    * blocks, so the membership test and the insert are one step and a key is queued at most once
    * at a time.
    */
   public final HashSet pendingArtworkKeys;
   /**
    * Key to the elapsedRealtime of its last request; isRecentlyRequested treats keys younger than
    * 5 seconds as recent.
    */
   public final ConcurrentHashMap recentRequestTimes;
   /**
    * Per session id, the last artwork URI paired with the track signature it belongs to;
    * cachedArtworkFor discards it once the signature changes.
    */
   public final HashMap artworkBySource;
   /**
    * Per session id, the SessionTrackTextMemory from the previous toStatusMap call, used to detect
    * lyric text shown in the title or artist fields.
    */
   public final HashMap lastTrackByKey;
   /**
    * Package name to resolved label, filled on first lookup, fallbacks included.
    */
   public final HashMap appNameCache;
   /**
    * Filtered controllers from the last updateSessions call, in the order the session manager
    * returned them.
    */
   public List sessions;
   /**
    * sessionKey to the controller and the PlaybackStateListener registered on it, so each listed
    * session carries one listener and stale ones can be unregistered.
    */
   public final HashMap sessionCallbacks;
   public final ActiveSessionsListener activeSessionsListener;
   /**
    * Both dispatchers are added to the listener service's callbacks and packageListeners in
    * startObserving and removed in stopObserving.
    */
   public final EventDispatcher listenerPrimary;
   public final EventDispatcher listenerSecondary;
   /**
    * Registered on the attached platform controller only; legacyCallback goes on its compat
    * counterpart.
    */
   public final android.support.v4.media.session.e_2 controllerCallback;
   public final MediaSessionCallback legacyCallback;

   static {
      // SIZE_QUERY_PATTERN captures the parameter prefix and both numbers of "?param=300y300";
      // SIZE_CODE_PATTERN captures the digit after T00 and the two sizes of "T002R300x300M000";
      // SIZE_SEGMENT_PATTERN matches a /120, /150, /200 or /300 segment only when a slash, ? or
      // the end follows, so "/1200" is not matched.
      SIZE_QUERY_PATTERN = new Regex("([?&](?:param|thumbnail)=)(\\d+)y(\\d+)");
      SIZE_CODE_PATTERN = new Regex("T00([12])R(\\d{2,3})x(\\d{2,3})M000");
      SIZE_SEGMENT_PATTERN = new Regex("/(120|150|200|300)(?=[/?]|$)");
      // The tplv and c5 patterns keep the prefix in group 1 and the two sizes, two or three digits
      // each, in groups 2 and 3; for "~tplv-abc:300:300" group 1 is "~tplv-abc:".
      TPLV_SIZE_PATTERN = new Regex("(~tplv-[a-zA-Z0-9_-]+:)(\\d{2,3}):(\\d{2,3})");
      C5_SIZE_PATTERN = new Regex("(~c5_)(\\d{2,3})x(\\d{2,3})");
      // The three directory patterns capture the directory, a two- or three-digit size and the
      // trailing slash, so "/albumcover/150/" splits into "/albumcover/", "150" and "/".
      STDMUSIC_SIZE_PATTERN = new Regex("(/stdmusic/)(\\d{2,3})(/)");
      SINGER_SIZE_PATTERN = new Regex("(/singer/)(\\d{2,3})(/)");
      ALBUMCOVER_SIZE_PATTERN = new Regex("(/albumcover/)(\\d{2,3})(/)");
      // RESIZE_PROCESS_PATTERN captures the resize directive up to the width, the w_ value and,
      // when present, the h_ value. SIZE_SUFFIX_PATTERN captures both numbers of a "/300x300" path
      // part and keeps up to four lowercase letters plus the image extension in group 3, as in
      // "/300x300bb.jpg".
      RESIZE_PROCESS_PATTERN = new Regex("(x-image-process=image/resize[^&]*?)w_(\\d{2,3})(?:,h_(\\d{2,3}))?");
      SIZE_SUFFIX_PATTERN = new Regex("/(\\d{2,3})x(\\d{2,3})([a-z]{0,4}\\.(?:jpg|jpeg|png|webp))");
      // Each KnownAppSpec holds an app key, a fallback display name and the packages that count as
      // that app. List order sets the order of listInstalledKnownApps results, and a spec's first
      // package is reported when none of its packages is installed.
      KNOWN_MUSIC_APPS = CollectionsKt.listOf(new KnownAppSpec[]{new KnownAppSpec("huawei_music", "\u534e\u4e3a\u97f3\u4e50", CollectionsKt.listOf(new String[]{"com.huawei.music", "com.android.mediacenter"})), new KnownAppSpec("qq_music", "QQ\u97f3\u4e50", CollectionsKt.listOf(new String[]{"com.tencent.qqmusic", "com.tencent.qqmusicpad"})), new KnownAppSpec("netease_music", "\u7f51\u6613\u4e91\u97f3\u4e50", CollectionsKt.listOf(new String[]{"com.netease.cloudmusic", "com.netease.cloudmusic.lite"})), new KnownAppSpec("soda_music", "\u6c7d\u6c34\u97f3\u4e50", CollectionsKt.listOf("com.luna.music")), new KnownAppSpec("bodian_music", "\u6ce2\u70b9\u97f3\u4e50", CollectionsKt.listOf("cn.wenyu.bodian")), new KnownAppSpec("kuwo_music", "\u9177\u6211\u97f3\u4e50", CollectionsKt.listOf(new String[]{"cn.kuwo.player", "cn.kuwo.kwmusiccar"})), new KnownAppSpec("kugou_music", "\u9177\u72d7\u97f3\u4e50", CollectionsKt.listOf(new String[]{"com.kugou.android", "com.kugou.android.lite"}))});
      // FAVORITE_KEYWORDS mark a custom action as a favourite toggle, while DISLIKE_KEYWORDS veto
      // an action even when it also contains a favourite word; both are matched as substrings of
      // the lowercased action id plus name.
      FAVORITE_KEYWORDS = CollectionsKt.listOf(new String[]{"favorite", "favourite", "fav", "like", "love", "heart", "collect", "\u6536\u85cf", "\u559c\u6b22", "\u7ea2\u5fc3", "\u5fc3\u52a8", "\u8d5e"});
      DISLIKE_KEYWORDS = CollectionsKt.listOf(new String[]{"dislike", "hate", "trash", "delete", "remove_from_queue", "ban", "block", "download", "share", "lyric", "comment", "playlist", "report", "speed", "timer", "equalizer", "eq", "cast", "radio", "\u4e0d\u559c\u6b22", "\u8ba8\u538c", "\u62c9\u9ed1", "\u5220\u9664", "\u4e0b\u8f7d", "\u5206\u4eab", "\u6b4c\u8bcd", "\u8bc4\u8bba"});
      // Only isFavorite reads UNFAVORITE_KEYWORDS: when the favourite action's text contains one,
      // such as "cancel_like" or "liked", the track is reported as already favourited.
      UNFAVORITE_KEYWORDS = CollectionsKt.listOf(new String[]{"unlike", "unfav", "unfavorite", "unfavourite", "unlove", "cancel_like", "cancel_fav", "remove_fav", "remove_like", "favorited", "favourited", "liked", "collected", "\u53d6\u6d88\u6536\u85cf", "\u53d6\u6d88\u559c\u6b22", "\u5df2\u6536\u85cf", "\u5df2\u559c\u6b22"});
   }

   /**
    * Only builds state; no listener is registered and no session is read until startObserving is
    * called. The application context is used for services, caches and package lookups, the
    * activity only for starting other activities.
    */
   public MediaSessionBridge(Activity activity) {
      this.activity = activity;
      Context applicationContext = activity.getApplicationContext();
      this.appContext = applicationContext;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.executor = Executors.newSingleThreadExecutor(new util.NamedThreadFactory(4));
      // A missing media session service leaves sessionManager null, which getStatus reports as
      // unavailable and refreshSessions as failure.
      Object systemService = this.appContext.getSystemService("media_session");
      this.sessionManager = systemService instanceof MediaSessionManager ? (MediaSessionManager) systemService : null;
      this.artworkCache = new LruCache(64);
      this.artworkSizeCache = new LruCache(256);
      this.pendingArtworkKeys = new HashSet();
      this.recentRequestTimes = new ConcurrentHashMap();
      this.artworkBySource = new HashMap();
      this.lastTrackByKey = new HashMap();
      this.appNameCache = new HashMap();
      this.sessions = CollectionsKt.emptyList();
      this.sessionCallbacks = new HashMap();
      this.activeSessionsListener = new ActiveSessionsListener(this);
      this.listenerPrimary = new EventDispatcher(this, 0);
      this.listenerSecondary = new EventDispatcher(this, 1);
      this.controllerCallback = new android.support.v4.media.session.e_2(this);
      this.legacyCallback = new MediaSessionCallback(this);
   }

   /**
    * Returns the same bitmap when its longest side is at most 1200, otherwise a scaled copy with
    * the aspect ratio kept: 2400x1600 becomes 1200x800. Math.max(1, …) keeps a very thin side from
    * rounding to zero, so 3000x1 becomes 1200x1.
    */
   public static Bitmap downscaleArtwork(Bitmap bitmap) {
      int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
      if (maxSide <= ARTWORK_MAX_SIDE_PX) {
         return bitmap;
      }
      float scale = 1200.0F / maxSide;
      return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
   }

   /**
    * Builds the session id used across the bridge and the channel: the package name, '#', and the
    * session token's hash as unsigned hexadecimal, so two sessions of one package get different
    * ids. A hash of -1 yields "ffffffff", never a minus sign.
    */
   public static String sessionKey(MediaController controller) {
      String packageName = controller.getPackageName();
      int hashCode = controller.getSessionToken().hashCode();
      return packageName + "#" + Long.toString(hashCode & 0xffffffffL, CharsKt.checkRadix(16));
   }

   /**
    * Same keys as toStatusMap but no sessions, track, queue or commands and an idle playback
    * block; availability names the reason, such as permissionMissing or unavailable.
    */
   public static Map buildEmptyStatus(String availability) {
      List empty = CollectionsKt.emptyList();
      Pair[] playback = new Pair[8];
      playback[0] = new Pair("state", "idle");
      playback[1] = new Pair("positionMs", 0L);
      playback[2] = new Pair("updateTimeMs", System.currentTimeMillis());
      playback[3] = new Pair("speed", 1.0);
      playback[4] = new Pair("isFavorite", Boolean.FALSE);
      playback[5] = new Pair("loopMode", "sequence");
      playback[6] = new Pair("shuffleEnabled", Boolean.FALSE);
      playback[7] = new Pair("activeQueueItemId", null);
      Pair[] status = new Pair[7];
      status[0] = new Pair("availability", availability);
      status[1] = new Pair("sessions", empty);
      status[2] = new Pair("activeSessionId", null);
      status[3] = new Pair("track", null);
      status[4] = new Pair("playback", MapsKt.mapOf(playback));
      status[5] = new Pair("queue", empty);
      status[6] = new Pair("supportedCommands", empty);
      return MapsKt.mapOf(status);
   }

   /**
    * Turns PlaybackState action bits into the command names the front end may offer. actions comes
    * from the platform state, 0 when it is absent. compatActions, used for loop, shuffle and
    * speed, comes from a playback state read through the compat controller when one is obtained,
    * and otherwise equals actions. hasQueue adds skipToQueueItem even without its bit.
    */
   public static List buildSupportedCommands(MediaController controller, PlaybackState state, CompatController compatController, boolean hasQueue) {
      long actions = state != null ? state.getActions() : 0L;
      long compatActions;
      if (compatController != null) {
         android.support.v4.media.session.i impl = (android.support.v4.media.session.i) compatController.impl;
         MediaSessionCompat$Token token = impl.e;
         PlaybackStateCompat playbackState = null;
         boolean fetched = false;
         // When this first read is unavailable or throws, the second branch obtains the state
         // another way; a null result there leaves compatActions equal to actions.
         if (token.E() != null) {
            try {
               playbackState = token.E().getPlaybackState();
               fetched = true;
            } catch (RemoteException e) {
               Log.e("MediaControllerCompat", "Dead object in getPlaybackState.", e);
            }
         }
         if (!fetched) {
            PlaybackState platformState = impl.a.getPlaybackState();
            playbackState = platformState != null ? PlaybackStateCompat.a(platformState) : null;
         }
         compatActions = playbackState != null ? playbackState.e : actions;
      } else {
         compatActions = actions;
      }
      // LinkedHashSet keeps the order of the checks below and drops repeats.
      LinkedHashSet<String> commands = new LinkedHashSet<>();
      // 0x204 is the play bit plus play/pause and 0x202 the pause bit plus play/pause, so a
      // session that only advertises play/pause gets both play and pause.
      if ((0x204L & actions) != 0L) {
         commands.add("play");
      }
      if ((0x202L & actions) != 0L) {
         commands.add("pause");
      }
      // Bits 1, 0x20, 0x10, 0x100 and 0x1000 are stop, skip to next, skip to previous, seek and
      // skip to queue item.
      if ((1L & actions) != 0L) {
         commands.add("stop");
      }
      if ((0x20L & actions) != 0L) {
         commands.add("skipToNext");
      }
      if ((0x10L & actions) != 0L) {
         commands.add("skipToPrevious");
      }
      if ((0x100L & actions) != 0L) {
         commands.add("seek");
      }
      if ((0x1000L & actions) != 0L || hasQueue) {
         commands.add("skipToQueueItem");
      }
      // Favourite toggling is offered when a custom action looks like a favourite, or when the
      // set-rating bit 0x80 is set and the rating type is heart (1) or thumbs (2), the two styles
      // toggleFavorite can build.
      if (findFavoriteAction(state) != null
            || (actions & 0x80L) != 0L && (controller.getRatingType() == 1 || controller.getRatingType() == 2)) {
         commands.add("toggleFavorite");
      }
      // Loop and shuffle need a compat controller because sendCommand sends them only through it;
      // 0x40000 is set repeat mode and 0x280000 covers both shuffle-mode bits.
      if (compatController != null && (0x40000L & compatActions) != 0L) {
         commands.add("setLoopMode");
      }
      if (compatController != null && (0x280000L & compatActions) != 0L) {
         commands.add("setShuffleMode");
      }
      // 0x400000 is set playback speed; setSpeed also works without a compat controller on API 29
      // and later, so no compat check is made here.
      if ((0x400000L & compatActions) != 0L) {
         commands.add("setSpeed");
      }
      // Sessions that advertise no known action but have a state other than none still get play
      // and pause.
      if (commands.isEmpty() && state != null && state.getState() != 0) {
         commands.add("play");
         commands.add("pause");
      }
      return CollectionsKt.toList(commands);
   }

   public static boolean isArtworkFileUsable(String uri) {
      if (StringsKt.startsWith(uri, "file://", false)) {
         String path = Uri.parse(uri).getPath();
         if (path != null) {
            File file = new File(path);
            if (file.isFile() && file.length() > 0L) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

   /**
    * The key depends on the session id, the dimensions and 25 sampled pixels rather than every
    * pixel, which keeps it cheap. Samples sit at the centres of a 5x5 grid: for width 100, x is
    * 10, 30, 50, 70 and 90, and Math.min keeps them inside tiny bitmaps.
    */
   public static String bitmapFingerprint(String sessionId, Bitmap bitmap) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      // FNV-1a style hash over a 5x5 grid of sampled pixels
      long hash = -3750763034362895579L;
      for (int row = 0; row < 5; row++) {
         int y = Math.min(height - 1, (row * 2 + 1) * height / 10);
         for (int column = 0; column < 5; column++) {
            int x = Math.min(width - 1, (column * 2 + 1) * width / 10);
            int pixel = 0;
            try {
               // A pixel that cannot be read counts as 0 instead of aborting the fingerprint.
               pixel = bitmap.getPixel(x, y);
            } catch (Throwable ignored) {
            }
            hash = (hash ^ pixel) * 1099511628211L;
         }
      }
      // Produces keys such as "bmp:pkg#1a2b:600x600:" followed by the hash in signed hexadecimal,
      // which may begin with a minus sign.
      return "bmp:" + sessionId + ":" + width + "x" + height + ":" + Long.toString(hash, CharsKt.checkRadix(16));
   }

   /**
    * Fetches an image body, following redirects by hand for at most five requests, each with
    * 6-second connect and read timeouts. Returns null for a non-HTTP URL, a redirect without
    * Location, a non-2xx status, a body over 8 MiB (8388608 bytes), or when the fifth response is
    * still a redirect.
    */
   public static byte[] downloadBytes(String url) throws IOException {
      for (int redirects = 0; redirects < 5; redirects++) {
         URLConnection connection = new URL(url).openConnection();
         HttpURLConnection http = connection instanceof HttpURLConnection ? (HttpURLConnection) connection : null;
         if (http == null) {
            break;
         }
         try {
            // Automatic following is off so each Location can be resolved against the current URL,
            // which also handles relative targets such as "/img/a.jpg".
            http.setInstanceFollowRedirects(false);
            http.setConnectTimeout(6000);
            http.setReadTimeout(6000);
            http.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 Mobile Safari/537.36");
            http.setRequestProperty("Accept", "image/*,*/*;q=0.8");
            int responseCode = http.getResponseCode();
            if (300 <= responseCode && responseCode < 400) {
               String location = http.getHeaderField("Location");
               String target = location != null ? StringsKt.trim(location).toString() : null;
               if (target == null || target.length() == 0) {
                  return null;
               }
               url = new URL(new URL(url), target).toString();
               continue;
            }
            if (200 > responseCode || responseCode >= 300) {
               return null;
            }
            try (InputStream inputStream = http.getInputStream()) {
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               byte[] buffer = new byte[16384];
               int total = 0;
               while (true) {
                  int read = inputStream.read(buffer);
                  if (read <= 0) {
                     return stream.toByteArray();
                  }
                  total += read;
                  // The running total is checked before writing, so reading stops as soon as the
                  // limit is crossed instead of buffering the whole body.
                  if (total > 8388608) {
                     return null;
                  }
                  stream.write(buffer, 0, read);
               }
            }
         } finally {
            // The finally block disconnects every request, redirects included.
            http.disconnect();
         }
      }
      return null;
   }

   /**
    * Returns the first custom action whose lowercased id and name contain a favourite keyword and
    * no dislike keyword, or null. The veto comes first because substrings overlap: "dislike"
    * contains "like", so an action named "Dislike" is skipped instead of being taken as the
    * favourite toggle.
    */
   public static PlaybackState.CustomAction findFavoriteAction(PlaybackState state) {
      if (state != null) {
         List<PlaybackState.CustomAction> customActions = state.getCustomActions();
         if (customActions != null) {
            actions:
            for (PlaybackState.CustomAction action : customActions) {
               String text = (action.getAction() + " " + action.getName()).toLowerCase(Locale.ROOT);
               for (String keyword : (List<String>) DISLIKE_KEYWORDS) {
                  if (StringsKt.contains(text, keyword, false)) {
                     continue actions;
                  }
               }
               for (String keyword : (List<String>) FAVORITE_KEYWORDS) {
                  if (StringsKt.contains(text, keyword, false)) {
                     return action;
                  }
               }
            }
         }
      }
      return null;
   }

   /**
    * Trims and lowercases the package, then compares it ignoring case with each spec's packages;
    * returns the first spec listing it, or null.
    */
   public static KnownAppSpec findKnownApp(String packageName) {
      String normalized = StringsKt.trim(packageName).toString().toLowerCase(Locale.ROOT);
      for (KnownAppSpec spec : (List<KnownAppSpec>) KNOWN_MUSIC_APPS) {
         for (String candidate : (List<String>) spec.packages) {
            if (StringsKt.equals(candidate, normalized, false)) {
               return spec;
            }
         }
      }
      return null;
   }

   /**
    * Returns the first argument that is non-null and not blank, trimmed; nulls are skipped, and
    * the result is "" rather than null when nothing qualifies.
    */
   public static String firstNonBlank(String... values) {
      for (String value : values) {
         String trimmed = value != null ? StringsKt.trim(value).toString() : null;
         if (trimmed != null && trimmed.length() != 0) {
            return trimmed;
         }
      }
      return "";
   }

   /**
    * Checks in order: a rated user rating, then a rated general rating (heart style 1 uses
    * hasHeart, thumbs style 2 uses isThumbUp), then the favourite action's extras is_favorite,
    * favorite or liked, then its text. Unrated ratings or other styles fall through to the action
    * checks; with no favourite action the answer is false.
    */
   public static boolean isFavorite(MediaMetadata metadata, PlaybackState state) {
      Rating rating = metadata != null ? metadata.getRating("android.media.metadata.USER_RATING") : null;
      if (rating == null) {
         rating = metadata != null ? metadata.getRating("android.media.metadata.RATING") : null;
      }
      if (rating != null && rating.isRated()) {
         int ratingStyle = rating.getRatingStyle();
         if (ratingStyle == 1) {
            return rating.hasHeart();
         }
         if (ratingStyle == 2) {
            return rating.isThumbUp();
         }
      }
      PlaybackState.CustomAction action = findFavoriteAction(state);
      if (action != null) {
         BaseBundle extras = action.getExtras();
         if (extras != null) {
            if (extras.containsKey("is_favorite")) {
               return extras.getBoolean("is_favorite");
            }
            if (extras.containsKey("favorite")) {
               return extras.getBoolean("favorite");
            }
            if (extras.containsKey("liked")) {
               return extras.getBoolean("liked");
            }
         }
         // Text containing an un-favourite word such as "unlike" or "collected" shows the action
         // offers to undo, so the track counts as favourited; any other favourite action means not
         // favourited.
         String text = (action.getAction() + " " + action.getName()).toLowerCase(Locale.ROOT);
         for (String keyword : (List<String>) UNFAVORITE_KEYWORDS) {
            if (StringsKt.contains(text, keyword, false)) {
               return true;
            }
         }
      }
      return false;
   }

   public static File toReadableFile(String path) {
      if (StringsKt.startsWith(path, "file://", true)) {
         path = Uri.parse(path).getPath();
      } else if (!StringsKt.startsWith(path, "/", false)) {
         path = null;
      }
      if (path != null) {
         File file = new File(path);
         if (file.isFile() && file.canRead() && file.length() > 0L) {
            return file;
         }
      }
      return null;
   }

   /**
    * Yields a file URI for the embedded bitmap, computed at most once per pair of refs: attempted
    * and result memoize the answer, so toStatusMap can call it from several branches. A cache hit
    * under the bitmap fingerprint returns the cached URI and records it for the session; otherwise
    * an ARGB_8888 copy goes to a BitmapCacheTask and null is returned for now.
    */
   public static final String resolveBitmapArtwork(Ref.BooleanRef attempted, Ref.ObjectRef result, boolean hasBitmap, MediaSessionBridge bridge, String sessionId, String signature, Bitmap bitmap) {
      if (!attempted.element) {
         attempted.element = true;
         String artworkUri = null;
         resolve:
         {
            if (hasBitmap) {
               String fingerprint;
               Bitmap copy;
               // Pixels of hardware bitmaps cannot be read directly, so they are copied to
               // ARGB_8888 before fingerprinting; the identity cache skips that copy when the same
               // bitmap object comes back.
               if (Build.VERSION.SDK_INT >= 26 && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
                  int identityHashCode = System.identityHashCode(bitmap);
                  Pair cached = bridge.bitmapIdentityCache;
                  if (cached == null || ((Number) cached.getFirst()).intValue() != identityHashCode) {
                     copy = null;
                     try {
                        copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                     } catch (Throwable ignored) {
                     }
                     // A failed copy ends resolution with a null result.
                     if (copy == null) {
                        break resolve;
                     }
                     fingerprint = bitmapFingerprint(sessionId, copy);
                     bridge.bitmapIdentityCache = new Pair(identityHashCode, fingerprint);
                  } else {
                     fingerprint = (String) cached.getSecond();
                     copy = null;
                  }
               } else {
                  fingerprint = bitmapFingerprint(sessionId, bitmap);
                  copy = null;
               }
               String cachedUri = (String) bridge.artworkCache.get(fingerprint);
               if (cachedUri != null && isArtworkFileUsable(cachedUri)) {
                  // The copy is only needed when a task will own it, so a cache hit recycles it.
                  if (copy != null) {
                     copy.recycle();
                  }
                  bridge.cacheArtwork(sessionId, signature, cachedUri);
                  artworkUri = cachedUri;
               } else {
                  if (copy == null) {
                     try {
                        copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                     } catch (Throwable ignored) {
                     }
                  }
                  if (copy != null) {
                     // If a task is already pending for this fingerprint, the copy is recycled and
                     // the result stays null; otherwise ownership of the copy passes to the new
                     // task, so it must not be recycled here.
                     synchronized (bridge.pendingArtworkKeys) {
                        if (!bridge.pendingArtworkKeys.add(fingerprint)) {
                           copy.recycle();
                           break resolve;
                        }
                     }
                     bridge.executor.execute(new BitmapCacheTask(bridge, copy, fingerprint, 1));
                  }
               }
            }
         }
         result.element = artworkUri;
      }
      return (String) result.element;
   }

   /**
    * Undoes startObserving: detaches from the listener service and the session manager,
    * unregisters every per-session and active-controller callback, and forgets sessions and
    * per-session text and artwork memory. Artwork caches, app names and files on disk are kept,
    * and unregister failures are ignored so the rest of the cleanup still runs.
    */
   public final void stopObserving() {
      this.listening = false;
      ExternalMediaListenerService.callbacks.remove(this.listenerPrimary);
      ExternalMediaListenerService.packageListeners.remove(this.listenerSecondary);
      DelayedRefresh pending = this.pendingCallback;
      if (pending != null) {
         this.mainHandler.removeCallbacks(pending);
      }
      this.pendingCallback = null;
      if (this.sessionsListenerRegistered) {
         try {
            MediaSessionManager manager = this.sessionManager;
            if (manager != null) {
               manager.removeOnActiveSessionsChangedListener(this.activeSessionsListener);
            }
         } catch (Throwable ignored) {
         }
         this.sessionsListenerRegistered = false;
      }
      this.clearActiveController();
      HashMap callbacks = this.sessionCallbacks;
      for (Map.Entry entry : (Set<Map.Entry>) callbacks.entrySet()) {
         Pair registration = (Pair) entry.getValue();
         try {
            ((MediaController) registration.getFirst()).unregisterCallback((MediaController.Callback) registration.getSecond());
         } catch (Throwable ignored) {
         }
      }
      // Cleared only after the loop, so the loop never runs over a map being modified.
      callbacks.clear();
      this.sessions = CollectionsKt.emptyList();
      this.activeSessionId = null;
      this.artworkBySource.clear();
      this.lastTrackByKey.clear();
   }

   /**
    * Takes the manager's controllers, drops this app's own and blank-package sessions, brings the
    * per-session callbacks in line and picks the active controller. It keeps the current session
    * if still listed, else a playing session of the preferred package, else the highest score; an
    * empty list detaches the active controller and clears its id.
    */
   public final void updateSessions(List controllers) {
      String ownPackage = this.appContext.getPackageName();
      ArrayList filtered = new ArrayList();
      for (Object item : controllers) {
         String packageName = ((MediaController) item).getPackageName();
         if (!StringsKt.isBlank(packageName) && !packageName.equals(ownPackage)) {
            filtered.add(item);
         }
      }
      this.sessions = filtered;
      // Presized from the list size with the Kotlin capacity helper and at least 16 buckets, so
      // filling it does not rehash.
      int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(filtered, 10));
      LinkedHashMap byKey = new LinkedHashMap(capacity < 16 ? 16 : capacity);
      for (int index = 0; index < filtered.size(); index++) {
         Object item = filtered.get(index);
         byKey.put(sessionKey((MediaController) item), item);
      }
      HashMap callbacks = this.sessionCallbacks;
      ArrayList staleKeys = new ArrayList();
      // Stale keys are collected first and removed afterwards, because removing while iterating
      // keySet would fail.
      for (Object key : callbacks.keySet()) {
         if (!byKey.containsKey((String) key)) {
            staleKeys.add(key);
         }
      }
      for (int index = 0; index < staleKeys.size(); index++) {
         Pair registration = (Pair) callbacks.remove((String) staleKeys.get(index));
         if (registration != null) {
            try {
               ((MediaController) registration.getFirst()).unregisterCallback((MediaController.Callback) registration.getSecond());
            } catch (Throwable ignored) {
            }
         }
      }
      for (Map.Entry entry : (Set<Map.Entry>) byKey.entrySet()) {
         String key = (String) entry.getKey();
         MediaController controller = (MediaController) entry.getValue();
         // A registration that throws is not recorded, so the next update tries that session
         // again.
         if (!callbacks.containsKey(key)) {
            PlaybackStateListener listener = new PlaybackStateListener(this, key);
            try {
               controller.registerCallback(listener, this.mainHandler);
               callbacks.put(key, new Pair(controller, listener));
            } catch (Throwable ignored) {
            }
         }
      }
      if (filtered.isEmpty()) {
         this.clearActiveController();
         this.activeSessionId = null;
         return;
      }
      String currentKey = this.activeSessionId;
      MediaController selected = null;
      if (currentKey != null) {
         for (int index = 0; index < filtered.size(); index++) {
            MediaController candidate = (MediaController) filtered.get(index);
            if (Objects.equals(sessionKey(candidate), currentKey)) {
               selected = candidate;
               break;
            }
         }
      }
      // The previous session is gone or none was set, so a new one must be chosen.
      if (selected == null) {
         String preferred = this.preferredBundleName;
         if (preferred != null && !StringsKt.isBlank(preferred)) {
            MediaController playingPreferred = null;
            for (int index = 0; index < filtered.size(); index++) {
               MediaController candidate = (MediaController) filtered.get(index);
               if (!StringsKt.equals(candidate.getPackageName(), preferred, false)) {
                  continue;
               }
               PlaybackState playbackState = candidate.getPlaybackState();
               if (playbackState != null && playbackState.getState() == 3) {
                  playingPreferred = candidate;
                  break;
               }
            }
            if (playingPreferred != null) {
               this.attachController(playingPreferred);
               return;
            }
         }
         // Score the sessions: playing, known music app, top of list, active state, preferred package
         Object best = CollectionsKt.first(filtered);
         // Example: an unknown app playing at index 0 scores 100+15+5=120, a known app paused at
         // index 1 scores 40+5=45, and a preferred known app stopped at index 1 scores 40+20=60.
         // Strict > keeps the earlier session on ties, and starting from Integer.MIN_VALUE means
         // the first candidate is always taken.
         int bestScore = Integer.MIN_VALUE;
         for (int index = 0; index < filtered.size(); index++) {
            MediaController candidate = (MediaController) filtered.get(index);
            PlaybackState playbackState = candidate.getPlaybackState();
            int score = playbackState != null && playbackState.getState() == 3 ? 100 : 0;
            if (findKnownApp(candidate.getPackageName()) != null) {
               score += 40;
            }
            if (index == 0) {
               score += 15;
            }
            // States other than none (0) and stopped (1) add 5, so paused or buffering sessions
            // outrank idle ones.
            PlaybackState currentState = candidate.getPlaybackState();
            if (currentState != null) {
               int state = currentState.getState();
               if (state != 0 && state != 1) {
                  score += 5;
               }
            }
            if (preferred != null && !StringsKt.isBlank(preferred) && StringsKt.equals(candidate.getPackageName(), preferred, false)) {
               score += 20;
            }
            if (score > bestScore) {
               best = candidate;
               bestScore = score;
            }
         }
         selected = (MediaController) best;
      }
      // attachController does nothing when the chosen controller is already attached under the
      // same key.
      this.attachController(selected);
   }

   /**
    * Encodes the bitmap as PNG when its longest side is at most 400 and as JPEG quality 94 above
    * that, names the file after the first 8 bytes of the SHA-256 of the encoded bytes so identical
    * images share one file, and returns its file URI. Returns null when encoding yields nothing or
    * the file cannot be put in place; writing a new file may trim the directory.
    */
   public final String saveArtworkToCache(Bitmap bitmap) throws IOException, NoSuchAlgorithmException {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
      boolean usePng = maxSide <= 400;
      if (bitmap.compress(usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, usePng ? 100 : 94, stream)) {
         byte[] bytes = stream.toByteArray();
         if (bytes.length != 0) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            // Eight bytes give 16 hexadecimal characters, for example art_0123456789abcdef.jpg.
            StringBuilder builder = new StringBuilder(16);
            int count = Math.min(8, digest.length);
            for (int index = 0; index < count; index++) {
               builder.append(String.format(Locale.US, "%02x", digest[index]));
            }
            String hash = builder.toString();
            String extension = usePng ? "png" : "jpg";
            File directory = new File(this.appContext.getCacheDir(), "external_controller_art");
            if (!directory.exists()) {
               directory.mkdirs();
            }
            File target = new File(directory, "art_" + hash + "." + extension);
            // A file with the same content already exists, so it is reused and only its
            // modification time is refreshed.
            if (target.exists()) {
               target.setLastModified(System.currentTimeMillis());
            } else {
               // Bytes go to a .tmp file first and are then renamed, so the final name is not used
               // for a file still being written. If the rename fails but the target exists by now,
               // that target is still returned.
               File temp = new File(directory, "art_" + hash + ".tmp");
               try (FileOutputStream output = new FileOutputStream(temp)) {
                  output.write(bytes);
                  output.flush();
               }
               if (!temp.renameTo(target)) {
                  temp.delete();
                  if (!target.exists()) {
                     return null;
                  }
               }
               // Only files accepted by ArtFileFilter are counted, and the size check only follows
               // writing a new file, never reuse of an existing one.
               File[] files = directory.listFiles(new ArtFileFilter());
               Object[] entries = files;
               if (entries != null) {
                  long totalSize = 0L;
                  for (int index = 0; index < entries.length; index++) {
                     totalSize += files[index].length();
                  }
                  // Trim the cache from 32 MiB down to 24 MiB
                  if (totalSize > 33554432L) {
                     // A copy of the list is sorted with this comparator and files are deleted
                     // from its front until the total is at most 24 MiB (25165824 bytes); a file
                     // that cannot be deleted leaves the total unchanged and the loop moves on.
                     com.google.gson.internal.j_2 comparator = new com.google.gson.internal.j_2(2);
                     if (entries.length != 0) {
                        entries = Arrays.copyOf(entries, entries.length);
                        if (entries.length > 1) {
                           Arrays.sort(entries, comparator);
                        }
                     }
                     for (File file : (List<File>) (List) CollectionsKt.listOf(entries)) {
                        if (totalSize <= 25165824L) {
                           break;
                        }
                        long length = file.length();
                        if (file.delete()) {
                           totalSize -= length;
                        }
                     }
                  }
               }
            }
            return Uri.fromFile(target).toString();
         }
      }
      return null;
   }

   /**
    * Makes controller the active one unless it already is under the same key. The previous
    * controller's callbacks are removed first, cached metadata and bitmap identity are reset and
    * metadataVersion grows; both callbacks run on mainHandler. If building the compat controller
    * throws, legacyController stays null, which hides loop and shuffle and turns compat-only
    * commands into no-ops.
    */
   public final void attachController(MediaController controller) {
      Handler handler = this.mainHandler;
      String key = sessionKey(controller);
      if (this.activeController != controller || !Objects.equals(this.activeSessionId, key)) {
         this.clearActiveController();
         this.activeController = controller;
         this.activeSessionId = key;
         // Remembering the package makes later updateSessions calls favour this app if its session
         // id changes.
         this.preferredBundleName = controller.getPackageName();
         MediaMetadata metadata = null;
         try {
            metadata = controller.getMetadata();
         } catch (Throwable ignored) {
         }
         this.lastMetadata = metadata;
         this.bitmapIdentityCache = null;
         this.metadataVersion += 1L;
         try {
            controller.registerCallback(this.controllerCallback, handler);
         } catch (Throwable ignored) {
         }
         try {
            MediaSessionCompat$Token token = MediaSessionCompat$Token.a(controller.getSessionToken(), null);
            CompatController compatController = new CompatController(this.appContext, token);
            compatController.registerCallback(this.legacyCallback, handler);
            this.legacyController = compatController;
         } catch (Throwable e) {
            this.legacyController = null;
         }
      }
   }

   /**
    * Builds the map sent to the front end: availability, every listed session, and for the active
    * session its track, playback, queue and supported commands. It also updates per-session track
    * memory, may clear the listener service's lyric cache and may queue artwork tasks, so calling
    * it has effects. Without notification access it returns the permissionMissing status.
    */
   public final Map toStatusMap() {
      if (!this.hasNotificationAccess()) {
         return buildEmptyStatus("permissionMissing");
      }
      List sessions = this.sessions;
      ArrayList sessionMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(sessions, 10));
      int index = 0;
      for (Object item : sessions) {
         MediaController controller = (MediaController) item;
         String packageName = controller.getPackageName();
         KnownAppSpec knownApp = findKnownApp(packageName);
         String sessionId = sessionKey(controller);
         String appKey = knownApp != null ? knownApp.appKey : null;
         String appName = this.resolveAppName(packageName, knownApp != null ? knownApp.fallbackName : packageName);
         PlaybackState playbackState = controller.getPlaybackState();
         int state;
         // Active means a playback state other than none (0) or stopped (1); playing means state
         // 3.
         boolean isActive = playbackState != null && (state = playbackState.getState()) != 0 && state != 1;
         PlaybackState currentState = controller.getPlaybackState();
         boolean isPlaying = currentState != null && currentState.getState() == 3;
         Pair[] entries = new Pair[8];
         entries[0] = new Pair("sessionId", sessionId);
         entries[1] = new Pair("bundleName", packageName);
         entries[2] = new Pair("appKey", appKey);
         entries[3] = new Pair("appName", appName);
         // appIconUri is always null in this map.
         entries[4] = new Pair("appIconUri", null);
         entries[5] = new Pair("isActive", isActive);
         // isTop marks the first session in the manager's order, the same position that earns the
         // +15 score in updateSessions.
         entries[6] = new Pair("isTop", index == 0);
         entries[7] = new Pair("isPlaying", isPlaying);
         sessionMaps.add(MapsKt.mapOf(entries));
         index++;
      }
      MediaController activeController = this.activeController;
      String activeSessionId = this.activeSessionId;
      // A null active controller or id leads to the ready status without a track at the end.
      if (activeController != null && activeSessionId != null) {
         CompatController compatController = this.legacyController;
         MediaMetadata metadata = this.lastMetadata;
         // Metadata is read from the controller only while the cached copy is null; a failed read
         // leaves it null, so no track is built.
         if (metadata == null) {
            try {
               metadata = activeController.getMetadata();
               if (metadata != null) {
                  this.lastMetadata = metadata;
               }
            } catch (Throwable e) {
               metadata = null;
            }
         }
         PlaybackState state = activeController.getPlaybackState();
         CharSequence queueTitleText = activeController.getQueueTitle();
         String queueTitle = null;
         if (queueTitleText != null) {
            String trimmedQueueTitle = StringsKt.trim(queueTitleText.toString()).toString();
            if (trimmedQueueTitle.length() > 0) {
               queueTitle = trimmedQueueTitle;
            }
         }
         Map track = null;
         if (metadata != null) {
            // A missing MEDIA_ID becomes "", which sameMedia below treats as matching any previous
            // id.
            String mediaIdValue = metadata.getString("android.media.metadata.MEDIA_ID");
            String mediaId = mediaIdValue != null ? StringsKt.trim(mediaIdValue).toString() : null;
            if (mediaId == null) {
               mediaId = "";
            }
            // Title, artist and album each take the first non-blank key in the given order;
            // firstNonBlank gives "" when none is set.
            String rawTitle = firstNonBlank(metadata.getString("android.media.metadata.TITLE"),
                  metadata.getString("android.media.metadata.DISPLAY_TITLE"));
            String rawArtist = firstNonBlank(metadata.getString("android.media.metadata.ARTIST"),
                  metadata.getString("android.media.metadata.ALBUM_ARTIST"),
                  metadata.getString("android.media.metadata.DISPLAY_SUBTITLE"));
            String album = firstNonBlank(metadata.getString("android.media.metadata.ALBUM"),
                  metadata.getString("android.media.metadata.DISPLAY_DESCRIPTION"));
            // A track is reported only when there is a title or an artist.
            if (rawTitle.length() != 0 || rawArtist.length() != 0) {
               // Negative durations, meaning unknown, are stored as 0.
               long durationMs = Math.max(0L, metadata.getLong("android.media.metadata.DURATION"));
               String packageName = activeController.getPackageName();
               SessionTrackTextMemory previous = (SessionTrackTextMemory) this.lastTrackByKey.get(activeSessionId);
               long positionMs = 0L;
               // While playing, the position is projected forward: position 10000, last update
               // 2000 ms ago and speed 1.5 give 10000 + 2000 × 1.5 = 13000. An unknown position
               // (-1) stays 0, and a non-positive, NaN or infinite speed counts as 1.
               if (state != null) {
                  long position = state.getPosition();
                  if (position != -1L && position >= 0L) {
                     positionMs = position;
                     if (state.getState() == 3) {
                        long lastPositionUpdateTime = state.getLastPositionUpdateTime();
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        if (lastPositionUpdateTime > 0L && lastPositionUpdateTime <= elapsedRealtime) {
                           long elapsed = elapsedRealtime - lastPositionUpdateTime;
                           float playbackSpeed = state.getPlaybackSpeed();
                           float factor = playbackSpeed > 0.0F && Math.abs(playbackSpeed) <= Float.MAX_VALUE ? playbackSpeed : 1.0F;
                           positionMs = position + (long) (elapsed * factor);
                        }
                     }
                  }
               }
               // sameMedia holds when there is a previous entry and either id is empty or both ids
               // are equal.
               boolean sameMedia = previous != null
                     && (mediaId.length() == 0 || previous.assetId.length() == 0 || mediaId.equals(previous.assetId));
               // sameTrack also needs a non-empty, unchanged raw artist and the same duration;
               // titleChanging then means the raw title moved while those stayed, or such a shift
               // was already seen.
               boolean sameTrack = previous != null && rawArtist.length() > 0 && rawArtist.equals(previous.lastRawArtist)
                     && durationMs == previous.durationMs && sameMedia;
               // Some players show lyrics in the title while the track stays the same
               boolean titleChanging = sameTrack
                     && (previous.observedMidSongTitleShift || rawTitle.length() > 0 && !rawTitle.equals(previous.lastRawTitle));
               // A plain " - " split is riskier than a dash split, so it is only allowed while the
               // title is shifting or the same media with the same duration is playing; previous
               // is non-null whenever this is true, since sameMedia is false without it.
               boolean allowHyphenSplit = titleChanging || sameMedia && durationMs == previous.durationMs;
               Pair split = null;
               // Some players put "Title — Artist" into the artist field. An em or en dash, spaced
               // or not, splits it when both trimmed sides are non-empty: "Song — Singer" gives
               // ("Song", "Singer"). Artist strings shorter than 3 characters are never split.
               if (rawArtist.length() >= 3) {
                  for (String separator : (List<String>) CollectionsKt.listOf(new String[]{" \u2014 ", " \u2013 ", "\u2014", "\u2013"})) {
                     int position = StringsKt.indexOf(rawArtist, separator, 0, false);
                     if (position > 0 && separator.length() + position < rawArtist.length()) {
                        String left = StringsKt.trim(rawArtist.substring(0, position)).toString();
                        String right = StringsKt.trim(rawArtist.substring(separator.length() + position)).toString();
                        if (left.length() > 0 && right.length() > 0) {
                           split = new Pair(left, right);
                           break;
                        }
                     }
                  }
                  // A " - " split is accepted only if it reproduces the remembered base title and
                  // artist, ignoring case, or a mid-song title shift was seen before; "Song -
                  // Singer" qualifies when the previous call stored Song and Singer.
                  if (split == null && allowHyphenSplit) {
                     int position = StringsKt.indexOf(rawArtist, " - ", 0, false);
                     if (position > 0) {
                        int rightStart = position + 3;
                        if (rightStart < rawArtist.length()) {
                           String left = StringsKt.trim(rawArtist.substring(0, position)).toString();
                           String right = StringsKt.trim(rawArtist.substring(rightStart)).toString();
                           if (left.length() > 0 && right.length() > 0 && (previous != null
                                 && left.equalsIgnoreCase(previous.baseTitle) && right.equalsIgnoreCase(previous.baseArtist)
                                 || previous != null && previous.observedMidSongTitleShift)) {
                              split = new Pair(left, right);
                           }
                        }
                     }
                  }
               }
               String title = rawTitle;
               String artist = rawArtist;
               String lyricText = null;
               // If the raw title already equals the left part, the split changes nothing;
               // otherwise left and right become title and artist, and the raw title, unless
               // blank, becomes lyric text.
               if (split != null) {
                  if (!rawTitle.equalsIgnoreCase((String) split.getFirst())) {
                     title = (String) split.getFirst();
                     artist = (String) split.getSecond();
                     lyricText = !StringsKt.isBlank(rawTitle) ? rawTitle : null;
                  }
               } else if (previous != null && durationMs > 0L && durationMs == previous.durationMs && sameMedia
                     && rawArtist.equals(previous.baseArtist) && album.equals(previous.baseAlbum) && rawTitle.length() > 0
                     && !rawTitle.equals(previous.baseTitle) && (positionMs > 4000L || previous.observedMidSongTitleShift)) {
                  // No split applied, but the same media with the same non-zero duration, artist
                  // and album now shows a different title, after more than 4 seconds of play or
                  // after an earlier shift: the remembered title and artist are kept and the new
                  // title becomes lyric text. Example: base "Song", then "first lyric line" at 30
                  // s still reports "Song".
                  title = previous.baseTitle;
                  artist = previous.baseArtist;
                  lyricText = rawTitle;
               }
               // The signature identifies the track for artwork and continuity, e.g.
               // "Song|Singer|Album|215000"; the raw fields are used only when both cleaned title
               // and artist are empty.
               String signature;
               if (title.length() > 0 || artist.length() > 0) {
                  signature = title + "|" + artist + "|" + album + "|" + durationMs;
               } else {
                  signature = rawTitle + "|" + rawArtist + "|" + durationMs;
               }
               // A changed signature means a new track, so the listener service's cached
               // notification text for this package is dropped instead of being shown as a lyric
               // of the new track.
               boolean trackChanged = previous != null && !Objects.equals(previous.continuityKey, signature);
               if (trackChanged) {
                  String normalizedPackage = StringsKt.trim(packageName).toString().toLowerCase(Locale.ROOT);
                  if (normalizedPackage.length() > 0) {
                     ExternalMediaListenerService.lyricCache.remove(normalizedPackage);
                  }
               }
               // On a new track the shift flag restarts from whether lyric text was found now; on
               // the same track it is also set while titleChanging holds, which carries an earlier
               // observed shift forward while artist and duration stay unchanged.
               boolean lyricInTitle = trackChanged ? lyricText != null : titleChanging || lyricText != null;
               // Memory is stored before artwork resolution, so the next call compares against
               // this call's values.
               this.lastTrackByKey.put(activeSessionId, new SessionTrackTextMemory(title, artist, album, durationMs, mediaId, rawTitle, rawArtist, signature, lyricInTitle));
               // A recent notification title that is neither the app name nor the track text is taken as lyric text
               String notificationLyric = null;
               if (lyricText == null) {
                  String normalizedPackage = StringsKt.trim(packageName).toString().toLowerCase(Locale.ROOT);
                  String notificationTitle = null;
                  if (normalizedPackage.length() != 0) {
                     ConcurrentHashMap titles = ExternalMediaListenerService.lyricCache;
                     Pair entry = (Pair) titles.get(normalizedPackage);
                     if (entry != null) {
                        // Entries older than 25 seconds are removed; the two-argument remove only
                        // deletes the entry if it has not been replaced meanwhile.
                        if (SystemClock.elapsedRealtime() - ((Number) entry.getSecond()).longValue() <= 25000L) {
                           notificationTitle = (String) entry.getFirst();
                        } else {
                           titles.remove(normalizedPackage, entry);
                        }
                     }
                  }
                  if (notificationTitle != null) {
                     String candidate = StringsKt.trim(notificationTitle).toString();
                     if (candidate.length() != 0) {
                        // The notification title is discarded when it equals the app name, the
                        // title, or any join of title and artist with " - ", " — " or "-" in
                        // either order, ignoring case; only what remains is used as lyric text.
                        boolean matchesKnownText = candidate.equalsIgnoreCase(this.resolveAppName(packageName, packageName))
                              || title.length() > 0 && candidate.equalsIgnoreCase(title);
                        if (!matchesKnownText && title.length() > 0 && artist.length() > 0) {
                           List combinations = CollectionsKt.listOf(new String[]{title + " - " + artist, artist + " - " + title,
                                 title + " \u2014 " + artist, artist + " \u2014 " + title, title + "-" + artist,
                                 artist + "-" + title});
                           for (String combination : (List<String>) combinations) {
                              if (candidate.equalsIgnoreCase(combination)) {
                                 matchesKnownText = true;
                                 break;
                              }
                           }
                        }
                        if (!matchesKnownText) {
                           notificationLyric = candidate;
                        }
                     }
                  }
               }
               if (lyricText == null) {
                  lyricText = notificationLyric;
               }
               String singleLyricText = null;
               if (lyricText != null) {
                  // Line breaks become spaces and runs of whitespace collapse to one, so a lyric
                  // spread over indented lines becomes a single line; an all-whitespace lyric
                  // yields null.
                  String flattened = StringsKt.replace(StringsKt.replace(lyricText, '\r', ' ', false), '\n', ' ', false);
                  Pattern pattern = Pattern.compile("\\s+");
                  String collapsed = pattern.matcher(flattened).replaceAll(" ");
                  String trimmed = StringsKt.trim(collapsed).toString();
                  if (trimmed != null && trimmed.length() > 0) {
                     singleLyricText = trimmed;
                  }
               }
               // A compat copy of the metadata is built by writing metadata obtained through the
               // compat controller to a Parcel and reading it back with
               // MediaMetadataCompat.CREATOR; it only serves as a last source of artwork URIs and
               // bitmaps, and any failure leaves it null.
               MediaMetadataCompat compatMetadata = null;
               if (compatController != null) {
                  try {
                     MediaMetadata platformMetadata = ((android.support.v4.media.session.i) compatController.impl).a.getMetadata();
                     if (platformMetadata != null) {
                        Parcel parcel = Parcel.obtain();
                        try {
                           platformMetadata.writeToParcel(parcel, 0);
                           parcel.setDataPosition(0);
                           MediaMetadataCompat converted = MediaMetadataCompat.CREATOR.createFromParcel(parcel);
                           parcel.recycle();
                           converted.b = platformMetadata;
                           compatMetadata = converted;
                        } catch (Throwable ignored) {
                        }
                     }
                  } catch (Throwable ignored) {
                  }
               }
               // URI priority: album art, art, display icon, description icon, then the same three
               // keys from the compat copy; "" when none is set.
               String albumArtUri = metadata.getString("android.media.metadata.ALBUM_ART_URI");
               String artUri = metadata.getString("android.media.metadata.ART_URI");
               String displayIconUri = metadata.getString("android.media.metadata.DISPLAY_ICON_URI");
               String descriptionIconUri;
               try {
                  MediaDescription description = metadata.getDescription();
                  Uri iconUri = description != null ? description.getIconUri() : null;
                  descriptionIconUri = iconUri != null ? iconUri.toString() : null;
               } catch (Throwable e) {
                  descriptionIconUri = null;
               }
               String artworkSource = firstNonBlank(albumArtUri, artUri, displayIconUri, descriptionIconUri,
                     compatMetadata != null ? compatMetadata.G("android.media.metadata.ALBUM_ART_URI") : null,
                     compatMetadata != null ? compatMetadata.G("android.media.metadata.ART_URI") : null,
                     compatMetadata != null ? compatMetadata.G("android.media.metadata.DISPLAY_ICON_URI") : null);
               // Embedded bitmap priority mirrors the URI order: album art, art, display icon, the
               // description's icon bitmap, then the compat copy's bitmaps.
               Bitmap bitmap = metadata.getBitmap("android.media.metadata.ALBUM_ART");
               if (bitmap == null) {
                  bitmap = metadata.getBitmap("android.media.metadata.ART");
                  if (bitmap == null) {
                     bitmap = metadata.getBitmap("android.media.metadata.DISPLAY_ICON");
                     if (bitmap == null) {
                        Bitmap iconBitmap;
                        try {
                           MediaDescription description = metadata.getDescription();
                           iconBitmap = description != null ? description.getIconBitmap() : null;
                        } catch (Throwable e) {
                           iconBitmap = null;
                        }
                        if (iconBitmap == null && compatMetadata != null) {
                           iconBitmap = compatMetadata.a("android.media.metadata.ALBUM_ART");
                           if (iconBitmap == null) {
                              iconBitmap = compatMetadata.a("android.media.metadata.ART");
                              if (iconBitmap == null) {
                                 iconBitmap = compatMetadata.a("android.media.metadata.DISPLAY_ICON");
                              }
                           }
                        }
                        bitmap = iconBitmap;
                     }
                  }
               }
               // A recycled or zero-sized bitmap counts as absent, and bitmapMaxSide is then 0, so
               // any cached size wins the comparisons below.
               boolean hasBitmap = bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
               int bitmapMaxSide = hasBitmap ? Math.max(bitmap.getWidth(), bitmap.getHeight()) : 0;
               // Fresh refs per call, so resolveBitmapArtwork runs at most once for this status
               // and later calls reuse its answer.
               Ref.BooleanRef attempted = new Ref.BooleanRef();
               Ref.ObjectRef bitmapArtwork = new Ref.ObjectRef();
               String artworkUri;
               resolveArtwork:
               {
                  // Prefer the source URI unless the embedded bitmap is already large enough
                  if (artworkSource.length() > 0 && !(hasBitmap && bitmapMaxSide >= 800)) {
                     File file = toReadableFile(artworkSource);
                     if (file == null) {
                        boolean local = StringsKt.startsWith(artworkSource, "content://", true)
                              || StringsKt.startsWith(artworkSource, "android.resource://", true);
                        boolean remote = !local && (StringsKt.startsWith(artworkSource, "http://", true)
                              || StringsKt.startsWith(artworkSource, "https://", true));
                        if (local || remote) {
                           // Cache keys carry the source kind as prefix, "uri:" or "net-hd:"
                           // followed by the source, and the same keys index artworkSizeCache.
                           String requestKey = local ? "uri:".concat(artworkSource) : "net-hd:".concat(artworkSource);
                           String cached = (String) this.artworkCache.get(requestKey);
                           // On a miss a task is queued unless the key was requested in the last 5
                           // seconds or is already pending; meanwhile the bitmap or the session's
                           // earlier artwork for this signature is returned. A recent request
                           // falls through to the fallback after the block.
                           if (cached == null || !isArtworkFileUsable(cached)) {
                              if (!this.isRecentlyRequested(requestKey)) {
                                 boolean added;
                                 synchronized (this.pendingArtworkKeys) {
                                    added = this.pendingArtworkKeys.add(requestKey);
                                 }
                                 if (added) {
                                    // Local and remote sources use different ArtworkFetchTask
                                    // constructors, told apart by argument order; both receive the
                                    // source, the bitmap size and the key.
                                    this.executor.execute(local ? new ArtworkFetchTask(artworkSource, this, requestKey, bitmapMaxSide)
                                          : new ArtworkFetchTask(artworkSource, this, bitmapMaxSide, requestKey));
                                 }
                                 artworkUri = resolveBitmapArtwork(attempted, bitmapArtwork, hasBitmap, this, activeSessionId, signature, bitmap);
                                 if (artworkUri == null) {
                                    artworkUri = this.cachedArtworkFor(activeSessionId, signature);
                                 }
                                 break resolveArtwork;
                              }
                           } else {
                              Integer cachedSize = (Integer) this.artworkSizeCache.get(requestKey);
                              int size = cachedSize != null ? cachedSize.intValue() : 0;
                              // A cached image is used only when there is no bitmap or the image
                              // is strictly larger: cached 600 beats a 300-pixel bitmap, while
                              // cached 300 against a 300-pixel bitmap falls through to the bitmap
                              // path.
                              if (!hasBitmap || size > bitmapMaxSide) {
                                 this.cacheArtwork(activeSessionId, signature, cached);
                                 artworkUri = cached;
                                 break resolveArtwork;
                              }
                           }
                        }
                     } else {
                        // The key includes the last-modified time, so rewriting the file at the
                        // same path yields a new key and a new decode.
                        String requestKey = "file:" + file.getAbsolutePath() + ":" + file.lastModified();
                        String cached = (String) this.artworkCache.get(requestKey);
                        if (cached != null && isArtworkFileUsable(cached)) {
                           Integer cachedSize = (Integer) this.artworkSizeCache.get(requestKey);
                           int size = cachedSize != null ? cachedSize.intValue() : 0;
                           // Same rule as for URIs: the cached file wins unless the bitmap is at
                           // least as large.
                           if (!(hasBitmap && size <= bitmapMaxSide)) {
                              this.cacheArtwork(activeSessionId, signature, cached);
                              artworkUri = cached;
                              break resolveArtwork;
                           }
                        } else if (!this.isRecentlyRequested(requestKey)) {
                           // A file cache miss queues a FileArtworkTask under the same pending and
                           // 5-second rules; a cached file that loses to a larger bitmap, or a
                           // recent request, falls through to the bitmap path below.
                           boolean added;
                           synchronized (this.pendingArtworkKeys) {
                              added = this.pendingArtworkKeys.add(requestKey);
                           }
                           if (added) {
                              this.executor.execute(new FileArtworkTask(this, file, requestKey, bitmapMaxSide, 3));
                           }
                           artworkUri = resolveBitmapArtwork(attempted, bitmapArtwork, hasBitmap, this, activeSessionId, signature, bitmap);
                           if (artworkUri == null) {
                              artworkUri = this.cachedArtworkFor(activeSessionId, signature);
                           }
                           break resolveArtwork;
                        }
                     }
                  }
                  // General fallback: the embedded bitmap's file URI when the bitmap is already
                  // cached under its fingerprint or was resolved earlier in this call.
                  artworkUri = resolveBitmapArtwork(attempted, bitmapArtwork, hasBitmap, this, activeSessionId, signature, bitmap);
                  if (artworkUri == null) {
                     // Without any bitmap, fall back to the artwork of the player's notification
                     if (!hasBitmap && ExternalMediaListenerService.connected.get()) {
                        // The notification key includes metadataVersion, so each attach asks
                        // again; latestKey omits it and is read after queuing, so an entry stored
                        // under it for this session and signature can still be shown.
                        String notificationKey = "notif:" + activeSessionId + ":" + signature + ":" + this.metadataVersion;
                        String latestKey = "notif-latest:" + activeSessionId + ":" + signature;
                        artworkUri = (String) this.artworkCache.get(notificationKey);
                        if (artworkUri != null && isArtworkFileUsable(artworkUri)) {
                           this.cacheArtwork(activeSessionId, signature, artworkUri);
                           break resolveArtwork;
                        }
                        if (!this.isRecentlyRequested(notificationKey)) {
                           String sessionPackage = activeController.getPackageName();
                           MediaSession.Token sessionToken = activeController.getSessionToken();
                           boolean added;
                           synchronized (this.pendingArtworkKeys) {
                              added = this.pendingArtworkKeys.add(notificationKey);
                           }
                           if (added) {
                              this.executor.execute(new CallbackTask(this, sessionPackage, sessionToken, notificationKey, latestKey, 2));
                           }
                        }
                        artworkUri = (String) this.artworkCache.get(latestKey);
                        if (artworkUri != null && isArtworkFileUsable(artworkUri)) {
                           this.cacheArtwork(activeSessionId, signature, artworkUri);
                           break resolveArtwork;
                        }
                     }
                     // Last resort: the artwork recorded earlier for this session, and only if it
                     // belongs to the same signature.
                     artworkUri = this.cachedArtworkFor(activeSessionId, signature);
                  }
               }
               // lyricLrc is always null here; only single-line lyric text is reported.
               Pair[] trackEntries = new Pair[9];
               trackEntries[0] = new Pair("assetId", mediaId);
               trackEntries[1] = new Pair("title", title);
               trackEntries[2] = new Pair("artist", artist);
               trackEntries[3] = new Pair("album", album);
               trackEntries[4] = new Pair("durationMs", durationMs);
               trackEntries[5] = new Pair("artworkUri", artworkUri);
               trackEntries[6] = new Pair("lyricLrc", null);
               trackEntries[7] = new Pair("singleLyricText", singleLyricText);
               trackEntries[8] = new Pair("queueTitle", queueTitle);
               track = MapsKt.mapOf(trackEntries);
            }
         }
         long currentTimeMillis = System.currentTimeMillis();
         long elapsedRealtime = SystemClock.elapsedRealtime();
         String stateName;
         // Maps state codes: 1 stopped, 2 paused, 3 playing, 7 error; 4 to 6 and 8 to 11 (fast
         // forwarding, rewinding, buffering, connecting and the skipping states) count as
         // buffering, and 0 or unknown codes as idle.
         switch (state != null ? state.getState() : 0) {
            case 1:
               stateName = "stopped";
               break;
            case 2:
               stateName = "paused";
               break;
            case 3:
               stateName = "playing";
               break;
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
               stateName = "buffering";
               break;
            case 7:
               stateName = "error";
               break;
            default:
               stateName = "idle";
               break;
         }
         // Unlike the track block, this position is the last reported one, not projected; it is
         // paired with updateTimeMs, the wall-clock time at which it held.
         long position = state != null ? state.getPosition() : 0L;
         if (position == -1L || position < 0L) {
            position = 0L;
         }
         long lastPositionUpdateTime = state != null ? state.getLastPositionUpdateTime() : 0L;
         // Converts the state's elapsedRealtime stamp to wall-clock time: with now at 1,000,000
         // ms, elapsedRealtime 50,000 and a last update at 48,000, updateTimeMs becomes 998,000. A
         // missing or future stamp leaves the current time.
         if (lastPositionUpdateTime > 0L && lastPositionUpdateTime <= elapsedRealtime) {
            currentTimeMillis -= elapsedRealtime - lastPositionUpdateTime;
         }
         double speed = 1.0;
         float playbackSpeed = state != null ? state.getPlaybackSpeed() : 1.0F;
         // NaN fails the > 0 test and infinities fail the MAX_VALUE test, so only finite positive
         // speeds are passed on; otherwise speed stays 1.0.
         if (playbackSpeed > 0.0F && Math.abs(playbackSpeed) <= Float.MAX_VALUE) {
            speed = playbackSpeed;
         }
         int repeatMode;
         // Without a compat controller repeat and shuffle read as 0; with one, -1 means no value
         // could be read through it, and -1 ends up as sequence with shuffle off below.
         if (compatController != null) {
            MediaSessionCompat$Token token = ((android.support.v4.media.session.i) compatController.impl).e;
            if (token.E() != null) {
               try {
                  repeatMode = token.E().getRepeatMode();
               } catch (RemoteException e) {
                  Log.e("MediaControllerCompat", "Dead object in getRepeatMode.", e);
                  repeatMode = -1;
               }
            } else {
               repeatMode = -1;
            }
         } else {
            repeatMode = 0;
         }
         int shuffleMode;
         if (compatController != null) {
            MediaSessionCompat$Token token = ((android.support.v4.media.session.i) compatController.impl).e;
            if (token.E() != null) {
               try {
                  shuffleMode = token.E().getShuffleMode();
               } catch (RemoteException e) {
                  Log.e("MediaControllerCompat", "Dead object in getShuffleMode.", e);
                  shuffleMode = -1;
               }
            } else {
               shuffleMode = -1;
            }
         } else {
            shuffleMode = 0;
         }
         // Shuffle modes 1 (all) and 2 (group) both count as enabled.
         boolean shuffleEnabled = shuffleMode == 1 || shuffleMode == 2;
         // Repeat 1 gives single and 2 or 3 give list; only without repeat does shuffle appear as
         // its own loop mode. Example: repeat 0 with shuffle 1 gives "shuffle", repeat 2 with
         // shuffle 1 gives "list".
         String loopMode = repeatMode != 1 ? repeatMode != 2 && repeatMode != 3 ? shuffleEnabled ? "shuffle" : "sequence" : "list"
               : "single";
         String activeQueueItemId = null;
         long queueItemId;
         // -1 is the unknown queue item id and is sent as null; other ids become strings, matching
         // the itemId values of the queue list.
         if (state != null && (queueItemId = state.getActiveQueueItemId()) != -1L) {
            activeQueueItemId = String.valueOf(queueItemId);
         }
         Pair[] playbackEntries = new Pair[8];
         playbackEntries[0] = new Pair("state", stateName);
         playbackEntries[1] = new Pair("positionMs", position);
         playbackEntries[2] = new Pair("updateTimeMs", currentTimeMillis);
         playbackEntries[3] = new Pair("speed", speed);
         playbackEntries[4] = new Pair("isFavorite", isFavorite(metadata, state));
         playbackEntries[5] = new Pair("loopMode", loopMode);
         playbackEntries[6] = new Pair("shuffleEnabled", shuffleEnabled);
         playbackEntries[7] = new Pair("activeQueueItemId", activeQueueItemId);
         Map playback = MapsKt.mapOf(playbackEntries);
         List<MediaSession.QueueItem> queue = activeController.getQueue();
         List queueItems;
         // Items without title and artist are skipped, so the list can be shorter than the
         // session's queue.
         if (queue != null && !queue.isEmpty()) {
            ArrayList items = new ArrayList();
            for (MediaSession.QueueItem item : queue) {
               MediaDescription description = item.getDescription();
               CharSequence titleText = description.getTitle();
               String itemTitle = titleText != null ? StringsKt.trim(titleText.toString()).toString() : null;
               if (itemTitle == null) {
                  itemTitle = "";
               }
               CharSequence subtitleText = description.getSubtitle();
               String itemArtist = subtitleText != null ? StringsKt.trim(subtitleText.toString()).toString() : null;
               if (itemArtist == null) {
                  itemArtist = "";
               }
               CharSequence descriptionText = description.getDescription();
               String itemAlbum = descriptionText != null ? StringsKt.trim(descriptionText.toString()).toString() : null;
               if (itemAlbum == null) {
                  itemAlbum = "";
               }
               if (itemTitle.length() == 0 && itemArtist.length() == 0) {
                  continue;
               }
               Uri iconUri = description.getIconUri();
               String iconText = iconUri != null ? StringsKt.trim(iconUri.toString()).toString() : null;
               if (iconText == null) {
                  iconText = "";
               }
               String itemArtwork = null;
               // Item artwork passes through only for http(s) URIs, readable file URIs, or content
               // URIs already cached under their "uri:" key; no fetch is started for queue items,
               // so an uncached content URI yields null.
               if (iconText.length() != 0 && (StringsKt.startsWith(iconText, "http://", true)
                     || StringsKt.startsWith(iconText, "https://", true)
                     || StringsKt.startsWith(iconText, "file://", true) && toReadableFile(iconText) != null)) {
                  itemArtwork = iconText;
               } else if (StringsKt.startsWith(iconText, "content://", true)) {
                  String cached = (String) this.artworkCache.get("uri:".concat(iconText));
                  if (cached != null && isArtworkFileUsable(cached)) {
                     itemArtwork = cached;
                  }
               }
               BaseBundle extras = description.getExtras();
               long itemDuration = 0L;
               long extraDuration;
               // Duration comes from the item's extras; absent or negative values become 0.
               if (extras != null && (extraDuration = extras.getLong("android.media.metadata.DURATION", 0L)) >= 0L) {
                  itemDuration = extraDuration;
               }
               Pair[] itemEntries = new Pair[6];
               itemEntries[0] = new Pair("itemId", String.valueOf(item.getQueueId()));
               itemEntries[1] = new Pair("title", itemTitle);
               itemEntries[2] = new Pair("artist", itemArtist);
               itemEntries[3] = new Pair("album", itemAlbum);
               itemEntries[4] = new Pair("durationMs", itemDuration);
               itemEntries[5] = new Pair("artworkUri", itemArtwork);
               items.add(MapsKt.mapOf(itemEntries));
            }
            queueItems = items;
         } else {
            queueItems = CollectionsKt.emptyList();
         }
         // hasQueue uses the filtered items, so a queue of only empty items does not add
         // skipToQueueItem.
         List supportedCommands = buildSupportedCommands(activeController, state, compatController, !queueItems.isEmpty());
         Pair[] status = new Pair[7];
         status[0] = new Pair("availability", "ready");
         status[1] = new Pair("sessions", sessionMaps);
         status[2] = new Pair("activeSessionId", activeSessionId);
         status[3] = new Pair("track", track);
         status[4] = new Pair("playback", playback);
         status[5] = new Pair("queue", queueItems);
         status[6] = new Pair("supportedCommands", supportedCommands);
         return MapsKt.mapOf(status);
      }
      // Reached when access is granted but no session is attached: ready, with the session list,
      // idle playback and no track.
      Pair[] playback = new Pair[8];
      playback[0] = new Pair("state", "idle");
      playback[1] = new Pair("positionMs", 0L);
      playback[2] = new Pair("updateTimeMs", System.currentTimeMillis());
      playback[3] = new Pair("speed", 1.0);
      playback[4] = new Pair("isFavorite", Boolean.FALSE);
      playback[5] = new Pair("loopMode", "sequence");
      playback[6] = new Pair("shuffleEnabled", Boolean.FALSE);
      playback[7] = new Pair("activeQueueItemId", null);
      List empty = CollectionsKt.emptyList();
      Pair[] status = new Pair[7];
      status[0] = new Pair("availability", "ready");
      status[1] = new Pair("sessions", sessionMaps);
      status[2] = new Pair("activeSessionId", null);
      status[3] = new Pair("track", null);
      status[4] = new Pair("playback", MapsKt.mapOf(playback));
      status[5] = new Pair("queue", empty);
      status[6] = new Pair("supportedCommands", empty);
      return MapsKt.mapOf(status);
   }

   /**
    * Keeps the sink and, while observing, sends the current status at once so a new listener need
    * not wait for a change.
    */
   @Override
   public final void onListen(Object arguments, EventChannel.EventSink eventSink) {
      this.eventSink = eventSink;
      if (this.listening && !this.permissionPending) {
         this.pushStatus(null);
      }
   }

   /**
    * Returns the artwork recorded for the session only if it belongs to signature and still passes
    * isArtworkFileUsable; a mismatch or an unusable file removes the entry, so the next call
    * returns null straight away.
    */
   public final String cachedArtworkFor(String sessionId, String signature) {
      HashMap entries = this.artworkBySource;
      Pair entry = (Pair) entries.get(sessionId);
      if (entry == null) {
         return null;
      }
      if (!Objects.equals(entry.getFirst(), signature)) {
         entries.remove(sessionId);
         return null;
      }
      String uri = (String) entry.getSecond();
      if (isArtworkFileUsable(uri)) {
         return uri;
      }
      entries.remove(sessionId);
      return null;
   }

   /**
    * Decodes a content or resource URI into a bitmap: ImageDecoder with ImageHeaderListener(1) on
    * API 28 and later, then BitmapFactory on a content-resolver stream when that fails or on older
    * APIs. Every failure, a null stream included, gives null.
    */
   public final Bitmap decodeArtworkUri(Uri uri) {
      Context context = this.appContext;
      if (Build.VERSION.SDK_INT >= 28) {
         try {
            ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), uri);
            return ImageDecoder.decodeBitmap(source, new ImageHeaderListener(1));
         } catch (Throwable ignored) {
         }
      }
      try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
         if (stream == null) {
            return null;
         }
         return BitmapFactory.decodeStream(stream);
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * Detaches from the active controller: cancels the pending refresh, unregisters both callbacks
    * and forgets the controller, compat controller, metadata and bitmap identity. activeSessionId
    * is left alone; attachController sets a new one, and callers that detach for good clear it
    * themselves.
    */
   public final void clearActiveController() {
      DelayedRefresh pending = this.pendingCallback;
      if (pending != null) {
         this.mainHandler.removeCallbacks(pending);
      }
      this.pendingCallback = null;
      MediaController controller = this.activeController;
      if (controller != null) {
         try {
            controller.unregisterCallback(this.controllerCallback);
         } catch (Throwable ignored) {
         }
      }
      CompatController compatController = this.legacyController;
      if (compatController != null) {
         try {
            compatController.unregisterCallback(this.legacyCallback);
         } catch (Throwable ignored) {
         }
      }
      this.activeController = null;
      this.legacyController = null;
      this.lastMetadata = null;
      this.bitmapIdentityCache = null;
   }

   /**
    * Sends a status to the event sink on the main looper only; from any other thread it posts a
    * TaskDispatcher to mainHandler and returns. A null status means a fresh toStatusMap at send
    * time, and without a sink nothing is built or sent.
    */
   public final void pushStatus(Map status) {
      if (!Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
         this.mainHandler.post(new org.apache.tika.pipes.async.TaskDispatcher(this, status, 21));
         return;
      }
      EventChannel.EventSink sink = this.eventSink;
      if (sink == null) {
         return;
      }
      sink.success(status == null ? this.toStatusMap() : status);
   }

   /**
    * Access counts as granted when the listener service reports connected; otherwise the secure
    * setting enabled_notification_listeners, a colon-separated list of flattened components such
    * as "pkg/.Service:other/.Svc", must contain this app's listener component. A missing setting
    * means no access.
    */
   public final boolean hasNotificationAccess() {
      if (ExternalMediaListenerService.connected.get()) {
         return true;
      }
      Context context = this.appContext;
      String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
      if (enabledListeners == null) {
         return false;
      }
      ComponentName component = MediaNotifications.getListenerComponent(context);
      for (Object entry : (List) StringsKt.split(enabledListeners, new String[]{":"}, false, 0)) {
         if (Objects.equals(ComponentName.unflattenFromString(StringsKt.trim((String) entry).toString()), component)) {
            return true;
         }
      }
      return false;
   }

   /**
    * A key counts as recent for 5000 ms after markRequested stored it; older entries are removed
    * on lookup so the map does not keep them.
    */
   public final boolean isRecentlyRequested(String key) {
      ConcurrentHashMap requests = this.recentRequestTimes;
      Long requestedAt = (Long) requests.get(key);
      if (requestedAt != null) {
         if (SystemClock.elapsedRealtime() - requestedAt.longValue() < 5000L) {
            return true;
         }
         requests.remove(key);
      }
      return false;
   }

   /**
    * Dropping the sink makes later pushStatus calls no-ops; observing itself continues.
    */
   @Override
   public final void onCancel(Object arguments) {
      this.eventSink = null;
   }

   /**
    * Records the request time on the elapsedRealtime clock, which does not jump when the wall
    * clock is changed.
    */
   public final void markRequested(String key) {
      this.recentRequestTimes.put(key, SystemClock.elapsedRealtime());
   }

   /**
    * Reads active sessions for this app's listener component and passes them to updateSessions.
    * Returns false without a session manager or on SecurityException, which the missing
    * notification access raises; any other error is treated as an empty list, which still returns
    * true and detaches the active controller.
    */
   public final boolean refreshSessions() {
      MediaSessionManager manager = this.sessionManager;
      if (manager == null) {
         return false;
      }
      ComponentName component = MediaNotifications.getListenerComponent(this.appContext);
      List activeSessions;
      try {
         activeSessions = manager.getActiveSessions(component);
      } catch (SecurityException e) {
         return false;
      } catch (Throwable e) {
         activeSessions = CollectionsKt.emptyList();
      }
      this.updateSessions(activeSessions);
      return true;
   }

   /**
    * One artwork entry per session; a new track's entry replaces the old one.
    */
   public final void cacheArtwork(String sessionId, String signature, String artworkUri) {
      this.artworkBySource.put(sessionId, new Pair(signature, artworkUri));
   }

   /**
    * Returns the cached name, else the trimmed application label, else fallback. The result is
    * cached even when it is the fallback, so the first caller's fallback sticks: toStatusMap
    * passes a known app's fallback name while the lyric check passes the package name.
    */
   public final String resolveAppName(String packageName, String fallback) {
      String label = "";
      HashMap cache = this.appNameCache;
      String cached = (String) cache.get(packageName);
      if (cached != null) {
         return cached;
      }
      try {
         PackageManager packageManager = this.appContext.getPackageManager();
         ApplicationInfo applicationInfo;
         if (Build.VERSION.SDK_INT >= 33) {
            applicationInfo = packageManager.getApplicationInfo(packageName, io.flutter.plugin.platform.b_2.e());
         } else {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
         }
         CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
         String trimmed = applicationLabel != null ? StringsKt.trim(applicationLabel.toString()).toString() : null;
         if (trimmed != null) {
            label = trimmed;
         }
      } catch (Throwable ignored) {
      }
      String name = label.length() != 0 ? label : fallback;
      cache.put(packageName, name);
      return name;
   }

   /**
    * Dispatches channel methods by name; each branch answers result exactly once, and unknown or
    * null names answer notImplemented.
    */
   @Override
   public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
      String method = (String) call.method;
      if (method != null) {
         Activity activity = this.activity;
         MediaSessionManager manager = this.sessionManager;
         Context context = this.appContext;
         switch (method) {
            // Switches the active session by id. The list is refreshed first only when empty, and
            // an unknown or blank id keeps the current session; the resulting status is both
            // returned and pushed.
            case "selectSession": {
               String sessionId = (String) call.argument("sessionId");
               Map status;
               if (!this.hasNotificationAccess()) {
                  status = buildEmptyStatus("permissionMissing");
               } else {
                  if (this.sessions.isEmpty()) {
                     this.refreshSessions();
                  }
                  if (sessionId != null && !StringsKt.isBlank(sessionId)) {
                     MediaController match = null;
                     for (Object item : this.sessions) {
                        if (Objects.equals(sessionKey((MediaController) item), sessionId)) {
                           match = (MediaController) item;
                           break;
                        }
                     }
                     if (match != null) {
                        this.attachController(match);
                     }
                  }
                  status = this.toStatusMap();
                  this.pushStatus(status);
               }
               result.success(status);
               return;
            }
            // Picks the controller by session id, else by package, else the active one, and first
            // sends its session activity. If that is missing or fails, it tries launch intents for
            // the given package, the other packages of its known app and then the controller's
            // package, in that order without repeats, and answers whether anything started.
            case "launchApp": {
               String bundleName = (String) call.argument("bundleName");
               String sessionId = (String) call.argument("sessionId");
               MediaController controller = null;
               if (sessionId != null && !StringsKt.isBlank(sessionId)) {
                  for (Object item : this.sessions) {
                     if (Objects.equals(sessionKey((MediaController) item), sessionId)) {
                        controller = (MediaController) item;
                        break;
                     }
                  }
               } else if (bundleName != null && !StringsKt.isBlank(bundleName)) {
                  for (Object item : this.sessions) {
                     if (StringsKt.equals(((MediaController) item).getPackageName(), bundleName, false)) {
                        controller = (MediaController) item;
                        break;
                     }
                  }
               } else {
                  controller = this.activeController;
               }
               boolean launched = false;
               if (controller != null) {
                  try {
                     PendingIntent sessionActivity = controller.getSessionActivity();
                     if (sessionActivity != null) {
                        sessionActivity.send();
                        launched = true;
                     }
                  } catch (Throwable ignored) {
                  }
               }
               if (!launched) {
                  LinkedHashSet<String> candidates = new LinkedHashSet<>();
                  if (bundleName != null && !StringsKt.isBlank(bundleName)) {
                     candidates.add(bundleName);
                     KnownAppSpec knownApp = findKnownApp(bundleName);
                     if (knownApp != null) {
                        for (String packageName : (List<String>) knownApp.packages) {
                           candidates.add(packageName);
                        }
                     }
                  }
                  if (controller != null) {
                     String packageName = controller.getPackageName();
                     if (packageName != null) {
                        candidates.add(packageName);
                     }
                  }
                  PackageManager packageManager = context.getPackageManager();
                  for (String packageName : candidates) {
                     try {
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                        if (launchIntent != null) {
                           launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           activity.startActivity(launchIntent);
                           launched = true;
                           break;
                        }
                     } catch (Throwable ignored) {
                     }
                  }
               }
               result.success(launched);
               return;
            }
            // Tries, in order, the listener detail page for this component (API 30 and later), the
            // notification listener list, then this app's details page; the first intent that
            // resolves is started, and false means none could be opened.
            case "openPermissionSettings": {
               ComponentName component = MediaNotifications.getListenerComponent(context);
               ArrayList<Intent> intents = new ArrayList<>();
               if (Build.VERSION.SDK_INT >= 30) {
                  Intent detailIntent = new Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS");
                  detailIntent.putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME",
                        component.flattenToString());
                  detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  intents.add(detailIntent);
               }
               Intent listenerIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
               listenerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intents.add(listenerIntent);
               Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
               detailsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
               detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intents.add(detailsIntent);
               boolean opened = false;
               for (Intent intent : intents) {
                  try {
                     if (intent.resolveActivity(context.getPackageManager()) == null) {
                        continue;
                     }
                     activity.startActivity(intent);
                     opened = true;
                     break;
                  } catch (Throwable ignored) {
                  }
               }
               result.success(opened);
               return;
            }
            case "stopObserving":
               this.stopObserving();
               result.success(null);
               return;
            // Runs a transport command on the active controller; without one it answers
            // no_active_session, and any exception becomes command_failed with its message.
            case "sendCommand": {
               String command = (String) call.argument("command");
               Map args = (Map) call.argument("args");
               if (args == null) {
                  args = MapsKt.emptyMap();
               }
               MediaController controller = this.activeController;
               if (controller == null) {
                  result.error("no_active_session", "No active external media session", null);
                  return;
               }
               MediaController.TransportControls transportControls = controller.getTransportControls();
               CompatController compatController = this.legacyController;
               try {
                  if (command != null) {
                     switch (command) {
                        // Shuffle goes only through the compat controller's transport controls
                        // with the shuffle-mode argument bundle; without it the call succeeds
                        // without doing anything.
                        case "setShuffleMode": {
                           int shuffleMode = Objects.equals(args.get("shuffle"), Boolean.TRUE) ? 1 : 0;
                           if (compatController != null) {
                              android.support.v4.media.session.m_2 compatControls = compatController.getTransportControls();
                              Bundle bundle = new Bundle();
                              bundle.putInt("android.support.v4.media.session.action.ARGUMENT_SHUFFLE_MODE", shuffleMode);
                              compatControls.a("android.support.v4.media.session.action.SET_SHUFFLE_MODE", bundle);
                           }
                           result.success(null);
                           return;
                        }
                        // Prefers the favourite custom action, sent with its own extras.
                        // Otherwise, when rating is supported (0x80), it sets the opposite of the
                        // current isFavorite as a thumb rating for type 2 and a heart rating for
                        // any other type.
                        case "toggleFavorite": {
                           PlaybackState playbackState = controller.getPlaybackState();
                           PlaybackState.CustomAction action = findFavoriteAction(playbackState);
                           if (action != null) {
                              controller.getTransportControls().sendCustomAction(action, action.getExtras());
                              result.success(null);
                              return;
                           }
                           if (((playbackState != null ? playbackState.getActions() : 0L) & 0x80L) != 0L) {
                              boolean favorite = isFavorite(controller.getMetadata(), playbackState);
                              Rating rating = controller.getRatingType() == 2 ? Rating.newThumbRating(!favorite)
                                    : Rating.newHeartRating(!favorite);
                              controller.getTransportControls().setRating(rating);
                           }
                           result.success(null);
                           return;
                        }
                        case "skipToPrevious":
                           transportControls.skipToPrevious();
                           result.success(null);
                           return;
                        case "skipToQueueItem": {
                           // Accepts a number or a numeric string such as "42", matching the
                           // string ids of the queue list; anything else is ignored while still
                           // answering success.
                           Object itemId = args.get("itemId");
                           Long queueId;
                           if (itemId instanceof Number) {
                              queueId = ((Number) itemId).longValue();
                           } else if (itemId instanceof String) {
                              queueId = StringsKt.toLongOrNull((String) itemId);
                           } else {
                              queueId = null;
                           }
                           if (queueId != null) {
                              transportControls.skipToQueueItem(queueId);
                           }
                           result.success(null);
                           return;
                        }
                        case "setLoopMode": {
                           Object loopValue = args.get("loopMode");
                           String loopMode = loopValue instanceof String ? (String) loopValue : null;
                           int repeatMode;
                           // single maps to repeat mode 1, list and shuffle to 2, anything else to
                           // 0; shuffle also turns shuffle on. Without a compat controller nothing
                           // is sent.
                           if ("single".equals(loopMode)) {
                              repeatMode = 1;
                           } else if ("list".equals(loopMode) || "shuffle".equals(loopMode)) {
                              repeatMode = 2;
                           } else {
                              repeatMode = 0;
                           }
                           if (compatController != null) {
                              android.support.v4.media.session.m_2 compatControls = compatController.getTransportControls();
                              Bundle bundle = new Bundle();
                              bundle.putInt("android.support.v4.media.session.action.ARGUMENT_REPEAT_MODE", repeatMode);
                              compatControls.a("android.support.v4.media.session.action.SET_REPEAT_MODE", bundle);
                           }
                           if (Objects.equals(loopMode, "shuffle") && compatController != null) {
                              android.support.v4.media.session.m_2 compatControls = compatController.getTransportControls();
                              Bundle bundle = new Bundle();
                              bundle.putInt("android.support.v4.media.session.action.ARGUMENT_SHUFFLE_MODE", 1);
                              compatControls.a("android.support.v4.media.session.action.SET_SHUFFLE_MODE", bundle);
                           }
                           result.success(null);
                           return;
                        }
                        case "play":
                           transportControls.play();
                           result.success(null);
                           return;
                        case "seek": {
                           // Non-numeric or negative positions seek to 0.
                           Object positionValue = args.get("positionMs");
                           Number number = positionValue instanceof Number ? (Number) positionValue : null;
                           long positionMs = 0L;
                           if (number != null) {
                              long requested = number.longValue();
                              if (requested >= 0L) {
                                 positionMs = requested;
                              }
                           }
                           transportControls.seekTo(positionMs);
                           result.success(null);
                           return;
                        }
                        case "stop":
                           transportControls.stop();
                           result.success(null);
                           return;
                        case "pause":
                           transportControls.pause();
                           result.success(null);
                           return;
                        case "skipToNext":
                           transportControls.skipToNext();
                           result.success(null);
                           return;
                        case "setSpeed": {
                           Object speedValue = args.get("speed");
                           Number number = speedValue instanceof Number ? (Number) speedValue : null;
                           // Speed is clamped to 0.25–4.0, so 8 becomes 4.0, and defaults to 1.0
                           // when not a number; API 29 and later use the platform control, older
                           // versions the compat controls when present.
                           float speed = number != null ? RangesKt.coerceIn(number.floatValue(), 0.25F, 4.0F) : 1.0F;
                           if (Build.VERSION.SDK_INT >= 29) {
                              transportControls.setPlaybackSpeed(speed);
                              result.success(null);
                              return;
                           }
                           if (compatController != null) {
                              compatController.getTransportControls().b(speed);
                           }
                           result.success(null);
                           return;
                        }
                        default:
                           break;
                     }
                  }
                  // Reached for a null or unknown command.
                  result.notImplemented();
                  return;
               } catch (Throwable e) {
                  String message = e.getMessage();
                  result.error("command_failed", message == null ? "Command failed" : message, null);
                  return;
               }
            }
            // Reports availability without touching sessions: unavailable without a session
            // manager, otherwise ready or permissionMissing from hasNotificationAccess, plus the
            // API level.
            case "getStatus": {
               Map status;
               if (manager == null) {
                  Pair[] entries = new Pair[5];
                  entries[0] = new Pair("availability", "unavailable");
                  entries[1] = new Pair("platform", "android");
                  entries[2] = new Pair("apiLevel", Build.VERSION.SDK_INT);
                  entries[3] = new Pair("permissionGranted", Boolean.FALSE);
                  entries[4] = new Pair("needsRestrictedSettingsHint", Boolean.FALSE);
                  status = MapsKt.mapOf(entries);
               } else {
                  boolean granted = this.hasNotificationAccess();
                  int apiLevel = Build.VERSION.SDK_INT;
                  // Sideloaded installs may need the "allow restricted settings" hint
                  boolean needsRestrictedSettingsHint;
                  // Checked only on API 33 and later while access is missing: the hint is set when
                  // the installer name is absent or blank, contains packageinstaller or
                  // filemanager, or is com.android.shell; lookup errors leave it false.
                  if (!granted && apiLevel >= 33) {
                     try {
                        InstallSourceInfo installSourceInfo = context.getPackageManager()
                              .getInstallSourceInfo(context.getPackageName());
                        String installer = installSourceInfo.getInstallingPackageName();
                        if (installer == null) {
                           installer = installSourceInfo.getInitiatingPackageName();
                        }
                        needsRestrictedSettingsHint = installer == null || StringsKt.isBlank(installer)
                              || StringsKt.contains(installer, "packageinstaller", true)
                              || StringsKt.contains(installer, "filemanager", true)
                              || installer.equals("com.android.shell");
                     } catch (Throwable e) {
                        needsRestrictedSettingsHint = false;
                     }
                  } else {
                     needsRestrictedSettingsHint = false;
                  }
                  Pair[] entries = new Pair[5];
                  entries[0] = new Pair("availability", granted ? "ready" : "permissionMissing");
                  entries[1] = new Pair("platform", "android");
                  entries[2] = new Pair("apiLevel", apiLevel);
                  entries[3] = new Pair("permissionGranted", granted);
                  entries[4] = new Pair("needsRestrictedSettingsHint", needsRestrictedSettingsHint);
                  status = MapsKt.mapOf(entries);
               }
               result.success(status);
               return;
            }
            // Lists every known app with its bundle name, display name, whether it is installed or
            // has an active session, and that session's id; package matching against sessions is
            // case-insensitive through lowercased keys.
            case "listInstalledKnownApps": {
               HashMap activeByPackage = new HashMap();
               for (Object item : this.sessions) {
                  MediaController controller = (MediaController) item;
                  activeByPackage.put(controller.getPackageName().toLowerCase(Locale.ROOT), sessionKey(controller));
               }
               PackageManager packageManager = context.getPackageManager();
               ArrayList apps = new ArrayList(CollectionsKt.collectionSizeOrDefault(KNOWN_MUSIC_APPS, 10));
               for (KnownAppSpec spec : (List<KnownAppSpec>) KNOWN_MUSIC_APPS) {
                  String displayName = spec.fallbackName;
                  String activeSessionId = null;
                  String installedPackage = null;
                  // Keeps the first active session and the first installed package among the
                  // spec's packages. A NameNotFoundException still counts as installed when a
                  // launch intent exists; any other error skips the package.
                  for (String candidate : (List<String>) spec.packages) {
                     if (activeSessionId == null) {
                        activeSessionId = (String) activeByPackage.get(candidate.toLowerCase(Locale.ROOT));
                     }
                     if (installedPackage == null) {
                        try {
                           if (Build.VERSION.SDK_INT >= 33) {
                              io.flutter.plugin.platform.b_2.q(packageManager, candidate,
                                    io.flutter.plugin.platform.b_2.g());
                           } else {
                              packageManager.getPackageInfo(candidate, 0);
                           }
                        } catch (PackageManager.NameNotFoundException e) {
                           if (packageManager.getLaunchIntentForPackage(candidate) == null) {
                              continue;
                           }
                        } catch (Throwable e) {
                           continue;
                        }
                        installedPackage = candidate;
                     }
                  }
                  // Without an installed package the first listed package is reported; installed
                  // is also true when only an active session was found.
                  String bundleName = installedPackage == null ? (String) CollectionsKt.first(spec.packages) : installedPackage;
                  if (installedPackage != null) {
                     displayName = this.resolveAppName(installedPackage, displayName);
                  }
                  Pair[] entries = new Pair[5];
                  entries[0] = new Pair("appKey", spec.appKey);
                  entries[1] = new Pair("bundleName", bundleName);
                  entries[2] = new Pair("displayName", displayName);
                  entries[3] = new Pair("installed", installedPackage != null || activeSessionId != null);
                  entries[4] = new Pair("activeSessionId", activeSessionId);
                  apps.add(MapsKt.mapOf(entries));
               }
               result.success(apps);
               return;
            }
            // preferredBundleName is replaced even by a null argument. Without a manager the
            // status is unavailable, and without access observing is torn down; otherwise
            // listeners join the listener service, the active-sessions listener is registered
            // once, sessions are read and the status is returned and pushed.
            case "startObserving": {
               this.preferredBundleName = (String) call.argument("preferredBundleName");
               Map status;
               if (manager == null) {
                  status = buildEmptyStatus("unavailable");
               } else if (!this.hasNotificationAccess()) {
                  this.stopObserving();
                  status = buildEmptyStatus("permissionMissing");
               } else {
                  this.listening = true;
                  // When access is granted but the listener service is not connected, a rebind is
                  // requested; errors are ignored.
                  if (this.hasNotificationAccess() && !ExternalMediaListenerService.connected.get()) {
                     try {
                        NotificationListenerService.requestRebind(MediaNotifications.getListenerComponent(context));
                     } catch (Throwable ignored) {
                     }
                  }
                  ExternalMediaListenerService.callbacks.add(this.listenerPrimary);
                  ExternalMediaListenerService.packageListeners.add(this.listenerSecondary);
                  ComponentName component = MediaNotifications.getListenerComponent(context);
                  // The flag prevents a second registration on repeated calls; a SecurityException
                  // tears everything down and answers permissionMissing.
                  if (!this.sessionsListenerRegistered) {
                     try {
                        manager.addOnActiveSessionsChangedListener(this.activeSessionsListener, component, this.mainHandler);
                        this.sessionsListenerRegistered = true;
                     } catch (SecurityException e) {
                        this.stopObserving();
                        result.success(buildEmptyStatus("permissionMissing"));
                        return;
                     }
                  }
                  // If reading sessions fails here, the answer is permissionMissing although
                  // listening stays true and the listeners stay registered.
                  if (!this.refreshSessions()) {
                     status = buildEmptyStatus("permissionMissing");
                  } else {
                     status = this.toStatusMap();
                     this.pushStatus(status);
                  }
               }
               result.success(status);
               return;
            }
            default:
               break;
         }
      }
      result.notImplemented();
   }
}
