/*
 * Plays the system's side of other apps' media for the script host. step reads the line: a
 * "session" line makes a controller for another package, and a "listener" line drives the app's
 * notification listener service. A session controller is added to the media session manager the
 * first time its package appears. Later lines for that package fire the metadata and playback
 * callbacks instead. Each session's binder is a dynamic proxy that prints the transport commands
 * it gets to the stream of the latest line. A media notification carries the token of its
 * package's session, so that session line must come first; time passes on the main looper after
 * each notification.
 */
package host;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system side of other apps' media: their media sessions (as the media session service lists
 * them) and the notifications that the system hands to the app's notification listener.
 *
 * <ul>
 * <li>{@code {"session": {"package": P, "title", "artist", "album", "durationMs", "state": "playing",
 * "positionMs", "actions": ["play", ...], "art": {"width", "height", "color"}, "artUri": URI,
 * "queue": [{"id", "title", "artist"}]}}}: another app's session, created on its first line and
 * updated by later ones; each transport command it gets prints {@code session P COMMAND ARGS}.</li>
 * <li>{@code {"listener": "connect" | "disconnect"}}: the system binds (or unbinds) the app's
 * notification listener, as it does once the user grants notification access.</li>
 * <li>{@code {"listener": {"post" | "remove": {"package": P, "id": N, "ticker", "lyric", "title",
 * "text", "media": true, "isLyric": true, "afterMs": 250}}}}: a notification of package P posted or
 * removed; "media" makes it a media-style notification of P's session; afterMs of time pass after it.</li>
 * </ul>
 */
final class MediaSessions {
    /**
     * Maps script names to PlaybackState action bits, kept in insertion order so the error message
     * lists the names as they are put. For example ["play", "pause"] becomes ACTION_PLAY |
     * ACTION_PAUSE.
     */
    private static final Map<String, Long> ACTIONS = new LinkedHashMap<>();
    /**
     * Maps script names to playback state constants; state() rejects any name that is not here.
     */
    private static final Map<String, Integer> STATES = new LinkedHashMap<>();

    static {
        ACTIONS.put("stop", PlaybackState.ACTION_STOP);
        ACTIONS.put("pause", PlaybackState.ACTION_PAUSE);
        ACTIONS.put("play", PlaybackState.ACTION_PLAY);
        ACTIONS.put("skipToPrevious", PlaybackState.ACTION_SKIP_TO_PREVIOUS);
        ACTIONS.put("skipToNext", PlaybackState.ACTION_SKIP_TO_NEXT);
        ACTIONS.put("setRating", PlaybackState.ACTION_SET_RATING);
        ACTIONS.put("seek", PlaybackState.ACTION_SEEK_TO);
        ACTIONS.put("playPause", PlaybackState.ACTION_PLAY_PAUSE);
        ACTIONS.put("skipToQueueItem", PlaybackState.ACTION_SKIP_TO_QUEUE_ITEM);
        ACTIONS.put("setSpeed", PlaybackState.ACTION_SET_PLAYBACK_SPEED);
        STATES.put("none", PlaybackState.STATE_NONE);
        STATES.put("stopped", PlaybackState.STATE_STOPPED);
        STATES.put("paused", PlaybackState.STATE_PAUSED);
        STATES.put("playing", PlaybackState.STATE_PLAYING);
        STATES.put("buffering", PlaybackState.STATE_BUFFERING);
        STATES.put("error", PlaybackState.STATE_ERROR);
    }

    /** One session of another app: its controller and what it reports. */
    private static final class Session {
        final String packageName;
        final MediaSession.Token token;
        final MediaController controller;
        /**
         * Null until a session line gives "queue", and then getQueue answers null. Each later line
         * with "queue" replaces the list whole; a line without it keeps the old one.
         */
        List<MediaSession.QueueItem> queue;

        Session(String packageName, MediaSession.Token token, MediaController controller) {
            this.packageName = packageName;
            this.token = token;
            this.controller = controller;
        }
    }

    /**
     * Base uid for the other apps; each session adds its tag, so the first session's token has uid
     * 10101 and the second 10102.
     */
    private static final int OTHER_APP_UID = 10100;
    /**
     * Keyed by package name, so there is one session per package. Its size at creation time gives
     * the next tag.
     */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /**
     * Keyed "package#id", so posting the same package and id again replaces the entry. remove()
     * finds its notification here.
     */
    private final Map<String, StatusBarNotification> posted = new LinkedHashMap<>();
    /**
     * Built on the first connect and kept for the whole run; a disconnect does not clear it, so a
     * later connect reuses the same service instance.
     */
    private NotificationListenerService listener;
    /**
     * Replaced at every step, so commands that arrive later through a session proxy print to the
     * stream of the latest line.
     */
    private PrintStream out = System.out;

    /**
     * Returns false when the line has neither key, so the host goes on to its other handlers. A
     * post or remove before any connect binds the listener first, as the system would.
     */
    boolean step(JSONObject command, Context context, PrintStream out) throws Exception {
        this.out = out;
        if (command.has("session")) {
            session(command.getJSONObject("session"));
            return true;
        }
        if (command.has("listener")) {
            Object what = command.get("listener");
            if ("connect".equals(what)) {
                connect();
            } else if ("disconnect".equals(what)) {
                // A disconnect before any connect only prints the line.
                if (listener != null) listener.onListenerDisconnected();
                out.println("listener disconnected");
            } else {
                // Any value other than the two strings must be an object; another string fails
                // this cast.
                JSONObject spec = (JSONObject) what;
                if (listener == null) connect();
                // One spec may hold both keys; the post runs before the remove.
                if (spec.has("post")) post(spec.getJSONObject("post"));
                if (spec.has("remove")) remove(spec.getJSONObject("remove"));
            }
            return true;
        }
        return false;
    }

    /**
     * Builds and creates the service only once. Every call still calls onListenerConnected, so
     * connecting twice delivers two connect callbacks to the same instance.
     */
    private void connect() throws Exception {
        if (listener == null) {
            Class<? extends Service> type = Class.forName("com.lordatix.ultrapod.ExternalMediaListenerService").asSubclass(Service.class);
            listener = (NotificationListenerService) Robolectric.buildService(type).create().get();
        }
        listener.onListenerConnected();
        out.println("listener connected");
    }

    private void post(JSONObject spec) throws Exception {
        String packageName = spec.getString("package");
        int id = spec.optInt("id", 1);
        Notification.Builder builder = new Notification.Builder(RuntimeEnvironment.getApplication(), "media")
                .setSmallIcon(android.R.drawable.ic_media_play);
        if (spec.has("title")) builder.setContentTitle(spec.getString("title"));
        if (spec.has("text")) builder.setContentText(spec.getString("text"));
        if (spec.has("ticker")) builder.setTicker(spec.getString("ticker"));
        Notification notification = builder.build();
        // These keys have no builder setter, so they go straight into the built notification's
        // extras bundle.
        if (spec.has("lyric")) notification.extras.putCharSequence("lyric", spec.getString("lyric"));
        if (spec.optBoolean("isLyric")) notification.extras.putBoolean("is_lyric", true);
        if (spec.optBoolean("media")) {
            // The template is named by its class-name string, as a MediaStyle builder would set
            // it. The token is attached only if a session line for the same package came earlier;
            // otherwise the notification is media-style without a session.
            notification.extras.putString(Notification.EXTRA_TEMPLATE, "android.app.Notification$MediaStyle");
            Session session = sessions.get(packageName);
            if (session != null) notification.extras.putParcelable(Notification.EXTRA_MEDIA_SESSION, session.token);
        }
        // Posted under the app's own uid and user, with P as both package and op package, at the
        // current wall-clock time.
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, id, null, Process.myUid(), 0, notification,
                UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis());
        // Recorded before the listener hears of it: remove() needs the record, and
        // addActiveNotification makes the notification appear when the listener queries its active
        // notifications from within onNotificationPosted.
        posted.put(packageName + "#" + id, sbn);
        Shadows.shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        out.println("posted " + packageName + " " + id);
        passTime(spec);
    }

    private void remove(JSONObject spec) throws Exception {
        String packageName = spec.getString("package");
        int id = spec.optInt("id", 1);
        StatusBarNotification sbn = posted.remove(packageName + "#" + id);
        // Removing a notification that was never posted, or that was already removed, fails the
        // line.
        if (sbn == null) throw new IllegalArgumentException("No notification " + id + " of " + packageName + " was posted");
        listener.cancelNotification(sbn.getKey());
        listener.onNotificationRemoved(sbn);
        out.println("removed " + packageName + " " + id);
        passTime(spec);
    }

    // The time a notification line takes ("afterMs", 250 by default): refreshes that the app
    // schedules on its main thread for a little later run within it.
    private static void passTime(JSONObject spec) {
        // idleFor moves the main looper's clock on by the span and runs every task that falls due
        // within it. With "afterMs": 0 only the tasks due now run.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(spec.optLong("afterMs", 250)));
    }

    /**
     * The metadata and state are built from this line alone, so a key left out of an update is
     * dropped rather than carried over. The queue is the only thing that is kept when the line
     * omits it.
     */
    private void session(JSONObject spec) throws Exception {
        String packageName = spec.getString("package");
        Session session = sessions.get(packageName);
        boolean created = session == null;
        if (created) session = create(packageName);
        MediaMetadata metadata = metadata(spec);
        PlaybackState state = state(spec, session);
        if (spec.has("queue")) {
            JSONArray items = spec.getJSONArray("queue");
            List<MediaSession.QueueItem> queue = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // The id defaults to the item's index: the third item with no "id" gets media id
                // "2" and queue id 2.
                MediaDescription description = new MediaDescription.Builder().setMediaId(String.valueOf(item.optLong("id", i)))
                        .setTitle(item.optString("title", null)).setSubtitle(item.optString("artist", null)).build();
                queue.add(new MediaSession.QueueItem(description, item.optLong("id", i)));
            }
            session.queue = queue;
        }
        // The shadow holds what the controller reports, set on every line. A new controller is
        // announced by adding it to the manager; an existing one fires its change callbacks
        // explicitly, metadata first and then playback state.
        org.robolectric.shadows.ShadowMediaController shadow = Shadows.shadowOf(session.controller);
        shadow.setPackageName(packageName);
        shadow.setMetadata(metadata);
        shadow.setPlaybackState(state);
        if (created) {
            MediaSessionManager manager = RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager.class);
            Shadows.shadowOf(manager).addController(session.controller);
        } else {
            shadow.executeOnMetadataChanged(metadata);
            shadow.executeOnPlaybackStateChanged(state);
        }
    }

    /**
     * The tag is the session count plus one, so the first package gets 1 and the second 2. It
     * feeds both the binder hash and the token uid.
     */
    private Session create(String packageName) {
        // The handler below runs only after the session object exists, so it reads the queue
        // through this one-slot holder that is filled further down.
        Session[] holder = new Session[1];
        int tag = sessions.size() + 1;
        // The session's binder: the controller's transport commands arrive here.
        ISessionController binder = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[] {ISessionController.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    switch (name) {
                        case "asBinder":
                            // Each call builds a new binder, but TokenBinder equality goes by
                            // hash, so every binder of this session compares equal to every other.
                            return new TokenBinder(packageName.hashCode() * 31 + tag);
                        case "getPackageName":
                            return packageName;
                        case "getTag":
                            return packageName;
                        case "getQueue":
                            return holder[0].queue == null ? null : new android.content.pm.ParceledListSlice<>(holder[0].queue);
                        case "hashCode":
                            return packageName.hashCode() * 31 + tag;
                        case "equals":
                            // The proxy is equal only to itself.
                            return proxy == args[0];
                        case "toString":
                            return "session " + packageName;
                        default:
                            break;
                    }
                    // These calls are printed and do nothing else, so the session's playback state
                    // stays as the script last set it. args[0] is skipped.
                    if (COMMANDS.contains(name)) {
                        StringBuilder line = new StringBuilder("session " + packageName + " " + name);
                        // The first argument of each command is the calling package.
                        for (int i = 1; args != null && i < args.length; i++) line.append(' ').append(describe(args[i]));
                        out.println(line);
                        return null;
                    }
                    // Any other method of the interface answers zero, false or null according to
                    // its return type.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    if (type == float.class) return 0f;
                    return null;
                });
        // Another app's uid, fixed so that the session keys the app derives print the same each run.
        MediaSession.Token token = new MediaSession.Token(OTHER_APP_UID + tag, binder);
        MediaController controller = new MediaController(RuntimeEnvironment.getApplication(), token);
        Session session = new Session(packageName, token, controller);
        // Filled before the controller can send any call through the proxy.
        holder[0] = session;
        sessions.put(packageName, session);
        return session;
    }

    /**
     * ISessionController method names that count as transport commands from the app.
     */
    private static final java.util.Set<String> COMMANDS = new java.util.HashSet<>(java.util.Arrays.asList(
            "play", "pause", "stop", "next", "previous", "seekTo", "skipToQueueItem", "setPlaybackSpeed", "rate",
            "sendCustomAction", "fastForward", "rewind"));

    /**
     * Ratings print as thumbUp= or heart= depending on their style, bundles as their key set, and
     * anything else through String.valueOf.
     */
    private static String describe(Object value) {
        if (value instanceof android.media.Rating) {
            android.media.Rating rating = (android.media.Rating) value;
            return rating.getRatingStyle() == android.media.Rating.RATING_THUMB_UP_DOWN ? "thumbUp=" + rating.isThumbUp() : "heart=" + rating.hasHeart();
        }
        if (value instanceof Bundle) return ((Bundle) value).keySet().toString();
        return String.valueOf(value);
    }

    /** Binder whose hash is fixed, so that the session keys the app derives print the same each run. */
    private static final class TokenBinder extends Binder {
        private final int hash;

        TokenBinder(int hash) {
            this.hash = hash;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            // Equality goes by hash alone, so two binders built for the same package and tag are
            // equal.
            return other instanceof TokenBinder && ((TokenBinder) other).hash == hash;
        }
    }

    /**
     * Only the keys present go into the metadata. "art" makes a solid bitmap: {"art": {"width":
     * 10}} gives 10×64 pixels of the default color.
     */
    private static MediaMetadata metadata(JSONObject spec) throws Exception {
        MediaMetadata.Builder builder = new MediaMetadata.Builder();
        if (spec.has("title")) builder.putString(MediaMetadata.METADATA_KEY_TITLE, spec.getString("title"));
        if (spec.has("artist")) builder.putString(MediaMetadata.METADATA_KEY_ARTIST, spec.getString("artist"));
        if (spec.has("album")) builder.putString(MediaMetadata.METADATA_KEY_ALBUM, spec.getString("album"));
        if (spec.has("mediaId")) builder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, spec.getString("mediaId"));
        if (spec.has("durationMs")) builder.putLong(MediaMetadata.METADATA_KEY_DURATION, spec.getLong("durationMs"));
        if (spec.has("artUri")) builder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, spec.getString("artUri"));
        JSONObject art = spec.optJSONObject("art");
        if (art != null) {
            Bitmap bitmap = Bitmap.createBitmap(art.optInt("width", 64), art.optInt("height", 64), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.parseColor(art.optString("color", "#3366cc")));
            builder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
        }
        return builder.build();
    }

    /**
     * The listed actions are ORed into one mask, and an absent list gives 0. The state defaults to
     * "paused", the position to 0 and the speed to 1.0. The update time is elapsedRealtime now, so
     * a playing position advances from this line on.
     */
    private static PlaybackState state(JSONObject spec, Session session) throws Exception {
        long actions = 0;
        JSONArray names = spec.optJSONArray("actions");
        for (int i = 0; names != null && i < names.length(); i++) {
            Long flag = ACTIONS.get(names.getString(i));
            // An unknown action name fails the line and lists the known names.
            if (flag == null) throw new IllegalArgumentException("Unknown action " + names.getString(i) + "; known: " + ACTIONS.keySet());
            actions |= flag;
        }
        Integer state = STATES.get(spec.optString("state", "paused"));
        if (state == null) throw new IllegalArgumentException("Unknown state " + spec.optString("state") + "; known: " + STATES.keySet());
        return new PlaybackState.Builder().setActions(actions)
                .setState(state, spec.optLong("positionMs", 0), (float) spec.optDouble("speed", 1.0), SystemClock.elapsedRealtime())
                .build();
    }
}
