/*
 * Builds an authenticate deep link into the Apple Music app and starts it for a result, but only
 * after checking that the app is installed with a high enough version code. The query carries the
 * caller's package name, developer token and app label. It also carries an optional contextual id
 * and any custom key/value pairs, each percent-encoded with Uri.encode.
 */
package com.apple.android.sdk.authentication;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class DeeplinkUtils {
    public static final int STATUS_INSTALLED = 0;

    public static void openAppleMusicDeeplink(Activity activity, String str, String str2, HashMap hashMap) {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        // Every value goes through Uri.encode, so a token "a b&c" becomes "a%20b%26c" and cannot
        // split the query into extra parameters.
        String str3 = "appPackage=" + Uri.encode(activity.getPackageName()) + "&devToken=" + Uri.encode(str) + "&appName=" + Uri.encode(activity.getPackageManager().getApplicationLabel(applicationInfo).toString());
        if (!TextUtils.isEmpty(str2)) {
            str3 = str3 + "&contextualId=" + Uri.encode(str2);
        }
        // A null or empty map adds nothing. Otherwise each entry is appended as &key=value in the
        // HashMap's unspecified iteration order; keys and values must be Strings or the casts
        // fail.
        if (hashMap != null && !hashMap.isEmpty()) {
            String str4 = "";
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                str4 = str4.concat("&").concat(Uri.encode((String) entry.getKey())).concat("=").concat(Uri.encode((String) entry.getValue()));
            }
            str3 = str3.concat(str4);
        }
        String uriString = Intrinsics.stringPlus("musicsdk://applemusic/authenticate-v3?", str3);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uriString));
            Log.d("AuthUtils", "deeplinkAppleMusic: uri = " + Uri.parse(uriString));
            intent.setPackage("com.apple.android.music");
            Log.d("a", "deeplinkAppleMusic: isAppleMusicInstalled(activity) = " + checkAppleMusicVersion(activity));
            // The link is started with request code 2022 only when the check returns 0. An old or
            // missing app is just logged, and this method gives the caller nothing back.
            if (checkAppleMusicVersion(activity) != 0) {
                Log.d("AuthUtils", "deeplinkAppleMusic: activityNotFound error!!");
            } else {
                Log.e("a", "deeplinkAppleMusic: activity = " + activity + ", starting deeplink");
                activity.startActivityForResult(intent, 2022);
            }
        } catch (ActivityNotFoundException unused) {
            Log.e("a", "deeplinkAppleMusic: activity still not found?!!?");
        }
    }

    // 0: installed and recent enough, 1: installed but too old, 2: not installed
    public static int checkAppleMusicVersion(Context context) {
        try {
            // An installed build whose version code is below 765 counts as too old.
            if (context.getPackageManager().getPackageInfo("com.apple.android.music", 0).versionCode < 765) {
                return 1;
            }
            return STATUS_INSTALLED;
        } catch (PackageManager.NameNotFoundException unused) {
            Log.d("a", "isAppleMusicInstalled? NameNot found. App needs install");
            return 2;
        }
    }
}
