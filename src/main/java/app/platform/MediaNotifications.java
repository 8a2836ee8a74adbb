/*
 * Static helpers built around an external media notification listener service: they recognise
 * media and lyric notifications, pull session tokens out of notification extras, and take artwork
 * bitmaps from the active notifications of a given package. Other helpers find native libraries
 * inside the base and split APKs, tell the service's registered callbacks about a boolean state,
 * and set one WebView settings flag through a compat boundary. State is shared only through the
 * listener service's static fields: its callbacks collection and its live instance. findArtwork
 * returns null until that instance is set. The instance side keeps only a variant number: it drops
 * every extracted track and checks the first byte of a header.
 */
package app.platform;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.media3.extractor.DiscardingTrackOutput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import com.lordatix.ultrapod.ExternalMediaListenerService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only the instance methods at the end use the variant field; the static helpers never touch
 * instance state.
 */
public class MediaNotifications implements g4.l_2, h.b_2, l1.n_2, ExtractorOutput {
    /**
     * Chooses the first header byte that i accepts: 1 expects 1, 2 expects 5, and any other value
     * expects 4.
     */
    public final int variant;

    public MediaNotifications(int variant) {
        this.variant = variant;
    }

    /**
     * Each callback in the service's collection is invoked in iteration order with the state boxed
     * as a Boolean; a callback that throws stops the loop and the exception reaches the caller.
     */
    public static final void notifyListeners(boolean state) {
        // Reading the static state makes sure the service class is initialised.
        Set set = ExternalMediaListenerService.playbackStatusWords;
        Iterator it = ExternalMediaListenerService.callbacks.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            ((app.functions.UnaryFunction) it.next()).invoke(Boolean.valueOf(state));
        }
    }

    /**
     * A null argument does nothing; an IOException from close is swallowed, while any other
     * exception still propagates.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Builds the component name of the listener service class inside the calling app's package.
     */
    public static ComponentName getListenerComponent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new ComponentName(context.getApplicationContext(), ExternalMediaListenerService.class);
    }

    /**
     * Searches the base APK first and then each split APK, trying the ABIs in the order given, and
     * returns the first entry found; for abis {"arm64-v8a","armeabi-v7a"} and "libfoo.so" it first
     * looks up "lib/arm64-v8a/libfoo.so". Returns null when no APK opens or none holds the
     * library.
     */
    public static p1.v_2 findApkWithLibrary(Context context, String[] abis, String libraryName, w2.b_2 logger) {
        char separator = File.separatorChar;
        String[] sourceDirs = getSourceDirectories(context);
        for (String apkPath : sourceDirs) {
            ZipFile zipFile = null;
            // Opening the APK is retried up to five times.
            int attempt = 0;
            while (true) {
                int nextAttempt = attempt + 1;
                // After five IOExceptions zipFile stays null, and this APK is skipped without any
                // log line.
                if (attempt < 5) {
                    try {
                        // Mode 1 is ZipFile.OPEN_READ.
                        zipFile = new ZipFile(new File(apkPath), 1);
                        break;
                    } catch (IOException ignored) {
                        attempt = nextAttempt;
                    }
                } else {
                    break;
                }
            }
            if (zipFile != null) {
                // Up to five passes go over the ABI list, and a match in any pass returns at once.
                int pass = 0;
                while (true) {
                    int nextPass = pass + 1;
                    if (pass >= 5) {
                        break;
                    }
                    int length = abis.length;
                    for (int index = 0; index < length; index++) {
                        String entryPath = "lib" + separator + abis[index] + separator + libraryName;
                        logger.b("Looking for %s in APK %s...", new Object[]{entryPath, apkPath});
                        ZipEntry entry = zipFile.getEntry(entryPath);
                        if (entry != null) {
                            // The zip file is left open on this path and is handed over with its
                            // entry, so whoever holds the result must close it.
                            p1.v_2 result = new p1.v_2(17);
                            result.b = zipFile;
                            result.c = entry;
                            return result;
                        }
                    }
                    pass = nextPass;
                }
                try {
                    // Reached only when no ABI matched; a close failure is ignored and the search
                    // moves on to the next APK.
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Gathers every ABI directory that holds the library in any of the app's APKs; with no match
     * it returns an empty array.
     */
    public static String[] getSupportedAbis(Context context, String libraryName) {
        char separator = File.separatorChar;
        // matches() must cover the whole entry name, and the group cannot contain a separator, so
        // "lib/x86_64/libfoo.so" yields "x86_64" while "lib/x86_64/sub/libfoo.so" is not counted.
        Pattern pattern = Pattern.compile("lib" + separator + "([^\\" + separator + "]*)" + separator + libraryName);
        // The set drops an ABI found in several APKs; the order of the returned array is not
        // defined.
        HashSet<String> abis = new HashSet<>();
        for (String apkPath : getSourceDirectories(context)) {
            try {
                // An APK that fails to open is skipped by the catch below, and the others are
                // still scanned.
                ZipFile zipFile = new ZipFile(new File(apkPath), 1);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    Matcher matcher = pattern.matcher(((ZipEntry) entries.nextElement()).getName());
                    if (matcher.matches()) {
                        abis.add(matcher.group(1));
                    }
                }
                closeQuietly(zipFile);
            } catch (IOException ignored) {
            }
        }
        return (String[]) abis.toArray(new String[abis.size()]);
    }

    /**
     * Three tests are tried in order: a media session entry in the extras, a template name that
     * contains "MediaStyle" in any case (as in "android.app.Notification$MediaStyle"), and
     * otherwise the "transport" category. A null notification gives false.
     */
    public static boolean isMediaNotification(Notification notification) {
        if (notification == null) {
            return false;
        }
        Bundle extras = notification.extras;
        if (extras != null) {
            if (extras.containsKey("android.mediaSession")) {
                return true;
            }
            String string = extras.getString("android.template");
            if (string != null && string.length() != 0 && StringsKt.contains(string, "MediaStyle", true)) {
                return true;
            }
        }
        return "transport".equals(notification.category);
    }

    /**
     * Loads the icon with the primary context and, if that fails or gives nothing, with the
     * fallback context; any Throwable counts as failure. Returns an ARGB_8888 bitmap or null.
     */
    public static Bitmap loadIconBitmap(Icon icon, Context context, Context fallbackContext) {
        Drawable drawable;
        Bitmap bitmap;
        int width;
        try {
            drawable = icon.loadDrawable(context);
        } catch (Throwable ignored) {
            drawable = null;
        }
        if (drawable == null) {
            try {
                drawable = icon.loadDrawable(fallbackContext);
            } catch (Throwable ignored) {
            }
            if (drawable == null) {
                return null;
            }
        }
        // A BitmapDrawable with a usable bitmap returns an immutable copy, so the result shares no
        // pixels with the drawable; a null, recycled or empty bitmap falls through to the drawing
        // path below.
        if (drawable instanceof BitmapDrawable) {
            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            if (source != null && !source.isRecycled() && source.getWidth() > 0 && source.getHeight() > 0) {
                if (source.isRecycled() || source.getWidth() <= 0 || source.getHeight() <= 0) {
                    return null;
                }
                try {
                    return source.copy(Bitmap.Config.ARGB_8888, false);
                } catch (Throwable ignored) {
                    return null;
                }
            }
        }
        // A side with no intrinsic size (zero or negative) is taken as 256 pixels.
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int height = 256;
        if (intrinsicWidth > 0) {
            width = drawable.getIntrinsicWidth();
        } else {
            width = 256;
        }
        if (drawable.getIntrinsicHeight() > 0) {
            height = drawable.getIntrinsicHeight();
        }
        // A side under 32 pixels gives null, the same minimum that findArtwork later requires.
        if (width >= 32 && height >= 32) {
            // Scale down so that neither side exceeds 1200 pixels.
            float max = Math.max(width, height);
            float scale = 1.0f;
            // For example 2400x1600 gives max 2400 and scale 0.5, so the bitmap becomes 1200x800;
            // smaller drawables keep scale 1.
            if (max > 1200.0f) {
                scale = 1200.0f / max;
            }
            // The clamp keeps each side between 1 and 1200 after the float result is truncated to
            // int.
            int scaledWidth = Math.max(1, Math.min(1200, (int) (width * scale)));
            int scaledHeight = Math.max(1, Math.min(1200, (int) (height * scale)));
            try {
                bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                Canvas canvas = new Canvas(bitmap);
                // Setting the bounds to the target size stretches the drawable to fill the whole
                // bitmap.
                drawable.setBounds(0, 0, scaledWidth, scaledHeight);
                drawable.draw(canvas);
            } catch (Throwable ignored) {
                bitmap = null;
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Works only when the feature check passes, and throws UnsupportedOperationException
     * otherwise. The platform WebSettings goes through the compat converter into a boundary
     * interface, is wrapped, and the flag is handed to it.
     */
    public static void setSettingsFlag(WebSettings webSettings, boolean enabled) {
        h2.g_2 adapter;
        if (h2.j_2.b.b()) {
            try {
                h2.g_2 converter = h2.k_2.a;
                adapter = new h2.g_2((WebSettingsBoundaryInterface) a6.a_2.a(WebSettingsBoundaryInterface.class,
                        ((WebkitToCompatConverterBoundaryInterface) converter.b).convertSettings(webSettings)), 5);
            } catch (ClassCastException e) {
                // A ClassCastException is tolerated only on API 30 for the platform's
                // WebSettingsWrapper class; there it is logged and a wrapper holding null is used.
                // On any other platform or class it is rethrown.
                if (Build.VERSION.SDK_INT == 30 && "android.webkit.WebSettingsWrapper".equals(webSettings.getClass().getCanonicalName())) {
                    Log.e("WebSettingsCompat", "Error converting WebSettings to Chrome implementation. All AndroidX method calls on this WebSettings instance will be no-op calls. See https://crbug.com/388824130 for more info.", e);
                    adapter = new h2.g_2(null, 5);
                } else {
                    throw e;
                }
            }
            adapter.s(enabled);
            return;
        }
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }

    /**
     * The base APK path always comes first and the splits follow in their order, so two splits
     * give an array of length 3; with null or empty splits the array holds only the base path.
     */
    public static String[] getSourceDirectories(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
        if (splitSourceDirs != null && splitSourceDirs.length != 0) {
            String[] sourceDirs = new String[splitSourceDirs.length + 1];
            sourceDirs[0] = applicationInfo.sourceDir;
            System.arraycopy(splitSourceDirs, 0, sourceDirs, 1, splitSourceDirs.length);
            return sourceDirs;
        }
        return new String[]{applicationInfo.sourceDir};
    }

    /**
     * Null extras, a value that is not a MediaSession.Token, or any Throwable during lookup all
     * give null.
     */
    public static final MediaSession.Token getMediaSessionToken(Notification notification) {
        Set set = ExternalMediaListenerService.playbackStatusWords;
        Bundle extras = notification.extras;
        if (extras != null) {
            try {
                // From API 33 the lookup goes through a helper; older versions read the parcelable
                // directly.
                if (Build.VERSION.SDK_INT >= 33) {
                    return (MediaSession.Token) io.flutter.plugin.platform.b_2.m(extras);
                }
                Parcelable parcelable = extras.getParcelable("android.mediaSession");
                if (parcelable instanceof MediaSession.Token) {
                    return (MediaSession.Token) parcelable;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static final boolean isLyricNotification(Notification notification) {
        Set set = ExternalMediaListenerService.playbackStatusWords;
        // Either one of the ticker flag bits or one of the lyric extras has to be present.
        if ((notification.flags & 50331648) == 0) {
            Bundle extras = notification.extras;
            // With no flag bits set, missing extras give false, and an is_lyric key that is
            // present but false does not count.
            if (extras == null || (!extras.containsKey("ticker_icon") && !extras.containsKey("ticker_icon_switch") && !extras.getBoolean("is_lyric", false))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the listener service is not running, when active notifications cannot be
     * read, or when no media notification from the package has artwork of at least 32x32.
     */
    public static Bitmap findArtwork(Context context, String packageName, MediaSession.Token token) {
        Intrinsics.checkNotNullParameter(context, "context");
        NotificationListenerService service = ExternalMediaListenerService.instance;
        if (service != null) {
            StatusBarNotification[] activeNotifications;
            try {
                activeNotifications = service.getActiveNotifications();
                if (activeNotifications == null) {
                    return null;
                }
            } catch (Throwable ignored) {
                return null;
            }
            ArrayList<StatusBarNotification> matching = new ArrayList<>();
            // candidates points at the same list as matching until a token is given; sortedWith
            // then returns a new ordered list.
            List<StatusBarNotification> candidates = matching;
            for (StatusBarNotification statusBarNotification : activeNotifications) {
                // The package name must match exactly, since the last argument false turns off
                // ignoring case.
                if (StringsKt.equals(statusBarNotification.getPackageName(), packageName, false)) {
                    Set set = ExternalMediaListenerService.playbackStatusWords;
                    if (isMediaNotification(statusBarNotification.getNotification())) {
                        matching.add(statusBarNotification);
                    }
                }
            }
            if (!matching.isEmpty()) {
                if (token != null) {
                    candidates = CollectionsKt.sortedWith(candidates, new S.b_2(token, 1));
                }
                Context packageContext = context;
                try {
                    // If the posting package's context cannot be created, the caller's context is
                    // used for loading icons.
                    packageContext = context.createPackageContext(packageName, 0);
                } catch (Throwable ignored) {
                }
                for (StatusBarNotification statusBarNotification : candidates) {
                    Notification notification = statusBarNotification.getNotification();
                    Intrinsics.checkNotNullExpressionValue(notification, "getNotification(...)");
                    Intrinsics.checkNotNull(packageContext);
                    Bundle extras = notification.extras;
                    Bitmap bitmap = null;
                    // Sources are tried in order: big large icon, large icon, legacy large icon extra.
                    found: {
                        if (extras != null) {
                            Object bigIcon = extras.get("android.largeIcon.big");
                            if (bigIcon instanceof Bitmap) {
                                Bitmap source = (Bitmap) bigIcon;
                                // A recycled or empty bitmap leaves bitmap null, so the next
                                // source is tried.
                                if (!source.isRecycled() && source.getWidth() > 0 && source.getHeight() > 0) {
                                    try {
                                        bitmap = source.copy(Bitmap.Config.ARGB_8888, false);
                                    } catch (Throwable ignored) {
                                        bitmap = null;
                                    }
                                }
                            } else if (bigIcon instanceof Icon) {
                                // The posting package's context comes first so that its resource
                                // icons can be found; the service context is the fallback.
                                bitmap = loadIconBitmap((Icon) bigIcon, packageContext, service);
                            }
                            if (bitmap != null) {
                                break found;
                            }
                        }
                        Icon largeIcon = notification.getLargeIcon();
                        if (largeIcon != null) {
                            Set set2 = ExternalMediaListenerService.playbackStatusWords;
                            bitmap = loadIconBitmap(largeIcon, packageContext, service);
                            if (bitmap != null) {
                                break found;
                            }
                        }
                        if (extras != null) {
                            Object icon = extras.get("android.largeIcon");
                            if (icon instanceof Bitmap) {
                                Bitmap source = (Bitmap) icon;
                                if (!source.isRecycled() && source.getWidth() > 0 && source.getHeight() > 0) {
                                    try {
                                        bitmap = source.copy(Bitmap.Config.ARGB_8888, false);
                                    } catch (Throwable ignored) {
                                        bitmap = null;
                                    }
                                }
                            } else if (icon instanceof Icon) {
                                bitmap = loadIconBitmap((Icon) icon, packageContext, service);
                            }
                        }
                    }
                    // Any non-null result from an earlier source ends the search within this
                    // notification, so an undersized bitmap rejects the whole notification and the
                    // loop moves on to the next candidate.
                    if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() >= 32 && bitmap.getHeight() >= 32) {
                        return bitmap;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing.
     */
    @Override
    public void a() {
    }

    @Override
    public TrackOutput track(int id, int type) {
        return new DiscardingTrackOutput();
    }

    @Override
    public boolean i(byte[] header) {
        switch (this.variant) {
            case 1:
                if (header[0] == 1) {
                    return true;
                }
                return false;
            case 2:
                if (header[0] == 5) {
                    return true;
                }
                return false;
            default:
                if (header[0] == 4) {
                    return true;
                }
                return false;
        }
    }

    @Override
    public void seekMap(SeekMap value) {
    }

    /**
     * Returns false for every input, including null.
     */
    public boolean k(CharSequence text) {
        return false;
    }

    @Override
    public void endTracks() {
    }
}
