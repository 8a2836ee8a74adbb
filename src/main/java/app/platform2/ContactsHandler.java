/*
 * Connects a Flutter method channel and event channel to the Android contacts APIs. Method calls
 * check or request READ_CONTACTS, open app settings, start a background read or thumbnail load,
 * and launch dial, message, email, map or insert-contact screens. The event sink, the permission
 * state and the observing flag together decide, through updateObserver, whether a content observer
 * watches the contacts authority. onListen, onCancel, isAuthorized, requestPermission and a denied
 * read all pass through it, so registration follows both the subscriber and the grant. Replies for
 * the permission dialog and the contact editor wait in the two pending fields, and each blocks a
 * second request while it is set.
 */
package app.platform2;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import app.observers.CalendarContentObserver;
import app.tasks.DispatchTask;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ContactsHandler implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
  /**
   * Supplies the permission checks and the content resolver, and starts the settings, dial,
   * messaging and editor activities.
   */
  public final Activity activity;

  /**
   * Set by onListen and cleared by onCancel; while it is null, updateObserver keeps the observer
   * unregistered.
   */
  public EventChannel.EventSink eventSink;

  /**
   * Reply held while the permission dialog is open; while it is non-null, requestPermission
   * answers permission_pending instead of opening another dialog.
   */
  public MethodChannel.Result pendingPermissionResult;

  /**
   * Reply held while the contact editor is open; it is set just before startActivityForResult and
   * reset here only if that launch throws.
   */
  public MethodChannel.Result pendingAddContactResult;

  /**
   * Tracks whether observer is currently registered, so unregistering happens only after a
   * successful register and registering is not repeated.
   */
  public boolean observing;

  public final CalendarContentObserver observer;

  {
    // The observer is built with a Handler on the main looper.
    var handler = new Handler(Looper.getMainLooper());
    observer = new CalendarContentObserver(this, handler, 3);
  }

  public ContactsHandler(Activity activity) {
    this.activity = activity;
  }

  public boolean hasContactsPermission() {
    return activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
        PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Requires both a sink and a granted READ_CONTACTS to register the observer, and registers it
   * once; otherwise it unregisters it if it was registered. For example, revoking the permission
   * and then calling isAuthorized drops the registration.
   */
  public void updateObserver() {
    var hasPermission = eventSink != null && hasContactsPermission();
    if (!hasPermission) {
      if (observing) {
        activity.getContentResolver().unregisterContentObserver(observer);
      }
      observing = false;
      return;
    }
    if (observing) return;
    try {
      // notifyForDescendants is true, so changes at any URI beneath the contacts authority reach
      // the observer.
      activity.getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, observer);
      observing = true;
    } catch (SecurityException exception) {
      var sink = eventSink;
      if (sink != null) {
        sink.error("permission_denied", exception.getMessage(), null);
      }
    }
  }

  @Override
  public void onCancel(Object arguments) {
    // Unregister only when registered, since the flag is the only record of registration.
    if (observing) {
      activity.getContentResolver().unregisterContentObserver(observer);
    }
    observing = false;
    eventSink = null;
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    // The sink must be stored before updateObserver, which registers only while a sink exists.
    eventSink = events;
    updateObserver();
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    Intrinsics.checkNotNullParameter(call, "call");
    var arguments = call.arguments;
    var method = (String) call.method;
    // A null method name must not reach the String switch, which would throw NullPointerException.
    if (method == null) {
      result.notImplemented();
      return;
    }
    switch (method) {
      case "isAuthorized": {
        var granted = hasContactsPermission();
        // Polling the permission also refreshes the observer, so a grant or revoke made outside
        // the app is picked up here.
        updateObserver();
        result.success(granted);
        break;
      }
      case "requestPermission": {
        // Runs first so that a grant already in place also starts observing before the reply of
        // true.
        updateObserver();
        if (hasContactsPermission()) {
          result.success(true);
          break;
        }
        if (pendingPermissionResult != null) {
          result.error("permission_pending", "Contacts permission request is already open", null);
          break;
        }
        pendingPermissionResult = result;
        activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 6205);
        break;
      }
      case "openSettings": {
        // Targets this app's details page, addressed by a package: URI built from the activity's
        // package name.
        var intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.getPackageName(), null));
        try {
          activity.startActivity(intent);
          result.success(null);
        } catch (ActivityNotFoundException exception) {
          result.error("activity_unavailable", exception.getMessage(), null);
        } catch (SecurityException exception) {
          result.error("permission_denied", exception.getMessage(), null);
        }
        break;
      }
      case "read": {
        if (!hasContactsPermission()) {
          // Drops any registration so it matches the missing permission before the error is
          // returned.
          updateObserver();
          result.error("permission_denied", "Contacts read permission is not granted", null);
          break;
        }
        // The read runs on a new thread and this call returns without replying, leaving result to
        // that task.
        new Thread(new DispatchTask(this, result, 9)).start();
        break;
      }
      case "thumbnail": {
        // The identity must be a String holding a long, e.g. "42" gives 42L; a non-String
        // argument, "abc" or an out-of-range number all end in invalid_arguments.
        var identity = arguments instanceof String ? (String) arguments : null;
        var contactId = identity == null ? null : StringsKt.toLongOrNull(identity);
        if (contactId == null) {
          result.error("invalid_arguments", "A contact identity is required", null);
          break;
        }
        new Thread(new WifiDownloadRunnable(contactId, this, result, 1)).start();
        break;
      }
      case "openAction": {
        var action = (String) call.argument("action");
        var value = (String) call.argument("value");
        if (value == null || StringsKt.isBlank(value)) {
          result.error("invalid_arguments", "A contact action value is required", null);
          break;
        }
        // A missing action maps to "" and so to the unsupported branch, whose message then reads
        // "Unsupported contact action: null". For map the value is encoded into a geo query, so
        // "Main St" gives geo:0,0?q=Main%20St.
        var data = switch (action == null ? "" : action) {
          case "message" -> Uri.fromParts("smsto", value, null);
          case "email" -> Uri.fromParts("mailto", value, null);
          case "map" -> Uri.parse("geo:0,0?q=" + Uri.encode(value));
          default -> null;
        };
        if (data == null) {
          result.error("unsupported_action", "Unsupported contact action: " + action, null);
          break;
        }
        // Map links are viewed; message and email use SENDTO with their smsto or mailto URI.
        var intent = new Intent(
            "map".equals(action) ? Intent.ACTION_VIEW : Intent.ACTION_SENDTO,
            data
        );
        try {
          activity.startActivity(intent);
          result.success(null);
        } catch (ActivityNotFoundException exception) {
          result.error("activity_unavailable", exception.getMessage(), null);
        } catch (SecurityException exception) {
          result.error("permission_denied", exception.getMessage(), null);
        }
        break;
      }
      case "dial":
      case "addContact": {
        // Only addContact is guarded against a second open editor; dial keeps no pending state.
        if ("addContact".equals(call.method) && pendingAddContactResult != null) {
          result.error("editor_pending", "Contacts editor is already open", null);
          break;
        }
        var phone = arguments instanceof String ? (String) arguments : null;
        if (phone == null || StringsKt.isBlank(phone)) {
          result.error("invalid_phone", "A phone number is required", null);
          break;
        }
        // addContact builds an insert intent without data, typed with the contacts content type so
        // a contact editor handles it; dial uses a tel: URI.
        var intent = "addContact".equals(call.method) ? new Intent(
            Intent.ACTION_INSERT
        ) : new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        if ("addContact".equals(call.method)) {
          intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
          intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
          // Asks the editor to close after saving, which returns control to this activity.
          intent.putExtra("finishActivityOnSaveCompleted", true);
        }
        try {
          if ("addContact".equals(call.method)) {
            // Stored before launching so the reply is in place when the editor result arrives.
            pendingAddContactResult = result;
            activity.startActivityForResult(intent, 6209);
          } else {
            activity.startActivity(intent);
            // Dial replies right after launch, because no result comes back.
            result.success(null);
          }
        } catch (ActivityNotFoundException exception) {
          if ("addContact".equals(call.method)) {
            // Cleared on launch failure so later addContact calls are not refused with
            // editor_pending.
            pendingAddContactResult = null;
          }
          result.error("activity_unavailable", exception.getMessage(), null);
        } catch (SecurityException exception) {
          if ("addContact".equals(call.method)) {
            pendingAddContactResult = null;
          }
          result.error("permission_denied", exception.getMessage(), null);
        }
        break;
      }
      default:
        result.notImplemented();
        break;
    }
  }
}
