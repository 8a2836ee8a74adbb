/*
 * Exposes contact features to a caller by method name. It checks and requests READ_CONTACTS, reads
 * contacts and thumbnails on new threads, and launches dial, email, map, SMS, settings and
 * add-contact activities. g and r attach and detach a listener, and updateObserver keeps
 * ContentChangeObserver registered on the contacts authority only while a listener is set and
 * permission is held; observing records the registration so unregister runs only when it is
 * registered. permissionCallback and addContactCallback hold a pending result across an external
 * request (codes 6205 and 6209), and a second request of the same kind while one is held is
 * refused.
 */
package app.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import observer.ContentChangeObserver;

public final class ContactsPlugin implements T4.n_2, T4.i {
   public final Activity activity;
   public T4.h_2 eventSink;
   public S4.i permissionCallback;
   public S4.i addContactCallback;
   public boolean observing;
   public final ContentChangeObserver observer;

   public ContactsPlugin(Activity activity) {
      this.activity = activity;
      Handler handler = new Handler(Looper.getMainLooper());
      this.observer = new ContentChangeObserver(this, handler, 3);
   }

   public final boolean hasContactsPermission() {
      Activity activity = this.activity;
      // checkSelfPermission returns 0 only when the permission is held, so a denied result such as
      // -1 yields false.
      return activity.checkSelfPermission("android.permission.READ_CONTACTS") == 0;
   }

   // Registers the contacts observer while a listener exists and access is granted.
   public final void updateObserver() {
      T4.h_2 sink = this.eventSink;
      if (sink != null && this.hasContactsPermission()) {
         if (!this.observing) {
            try {
               this.activity.getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, this.observer);
               this.observing = true;
            } catch (SecurityException e) {
               T4.h_2 currentSink = this.eventSink;
               if (currentSink != null) {
                  currentSink.b("permission_denied", e.getMessage(), null);
               }
            }
         }
      } else {
         // The observer is unregistered only if it was registered, and then the flag is reset.
         // This branch runs when the listener is gone or when permission has been revoked since
         // the last call.
         if (this.observing) {
            this.activity.getContentResolver().unregisterContentObserver(this.observer);
         }

         this.observing = false;
      }

   }

   @Override
   public void g(Object arguments, T4.h_2 sink) {
      // Any earlier sink is replaced. Registration is then re-evaluated, so a new listener starts
      // being observed at once if permission is already held.
      this.eventSink = sink;
      this.updateObserver();
   }

   @Override
   public void r(Object arguments) {
      // Calling this when not observing only clears the sink. The flag ends false either way, so a
      // later g starts cleanly.
      if (this.observing) {
         this.activity.getContentResolver().unregisterContentObserver(this.observer);
      }

      this.observing = false;
      this.eventSink = null;
   }

   @Override
   public void z(R0.A_2 call, S4.i result) {
      Intrinsics.checkNotNullParameter(call, "call");
      Object arguments = call.c;
      String method = (String)call.b;
      unhandled: {
         if (method == null) {
            break unhandled;
         }

         // Each case matches the hash first and then confirms with equals, because different names
         // can share a hash. A mismatch breaks out to result.c().
         switch (method.hashCode()) {
            case -1435206593:
               if (!method.equals("addContact")) {
                  break unhandled;
               }
               // addContact, openSettings and dial leave the switch here and share the
               // intent-launching code after it.
               break;
            case -372024179:
               if (!method.equals("openSettings")) {
                  break unhandled;
               }
               break;
            case -182374112: {
               if (!method.equals("openAction")) {
                  break unhandled;
               }

               String action = (String)call.M("action");
               String value = (String)call.M("value");
               // A missing or blank value is rejected with invalid_arguments before the action is
               // looked at.
               if (value != null && !StringsKt.isBlank(value)) {
                  Intent actionIntent = null;
                  if (action != null) {
                     switch (action.hashCode()) {
                        case 96619420:
                           if (action.equals("email")) {
                              actionIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", value, null));
                           }
                           break;
                        // For example, action "map" with value "Main St" becomes
                        // geo:0,0?q=Main%20St, because Uri.encode escapes the space.
                        case 107868:
                           if (action.equals("map")) {
                              actionIntent = new Intent("android.intent.action.VIEW", Uri.parse("geo:0,0?q=" + Uri.encode(value)));
                           }
                           break;
                        case 954925063:
                           if (action.equals("message")) {
                              actionIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", value, null));
                           }
                           break;
                     }
                  }

                  // A null or unknown action arrives here. For a null action the message reads
                  // "Unsupported contact action: null".
                  if (actionIntent == null) {
                     result.b("unsupported_action", "Unsupported contact action: " + action, null);
                     return;
                  }

                  // A missing handler app yields activity_unavailable and a SecurityException
                  // yields permission_denied. Only a successful launch replies through a(null).
                  try {
                     this.activity.startActivity(actionIntent);
                     result.a(null);
                  } catch (ActivityNotFoundException e) {
                     result.b("activity_unavailable", e.getMessage(), null);
                  } catch (SecurityException e) {
                     result.b("permission_denied", e.getMessage(), null);
                  }
                  return;
               }

               result.b("invalid_arguments", "A contact action value is required", null);
               return;
            }
            case 3083120:
               if (!method.equals("dial")) {
                  break unhandled;
               }
               break;
            case 3496342:
               if (!method.equals("read")) {
                  break unhandled;
               }

               // Without permission, updateObserver still runs so any stale registration is
               // dropped before the failure is returned. With permission, the read continues on a
               // new thread that is handed this and result to reply later.
               if (!this.hasContactsPermission()) {
                  this.updateObserver();
                  result.b("permission_denied", "Contacts read permission is not granted", null);
                  return;
               }

               (new Thread(new org.apache.tika.pipes.async.b_2(this, result, 27))).start();
               return;
            case 670560869: {
               if (!method.equals("isAuthorized")) {
                  break unhandled;
               }

               // Replies with the permission state read before updateObserver runs, and also
               // brings the observer in line with that state.
               boolean granted = this.hasContactsPermission();
               this.updateObserver();
               result.a(granted);
               return;
            }
            case 746581438:
               if (!method.equals("requestPermission")) {
                  break unhandled;
               }

               // When permission is already held, the reply is TRUE at once. Otherwise the result
               // is stored and the system dialog is requested with code 6205, and the answer is
               // delivered to the activity rather than returned here.
               this.updateObserver();
               if (this.hasContactsPermission()) {
                  result.a(Boolean.TRUE);
                  return;
               }

               if (this.permissionCallback != null) {
                  result.b("permission_pending", "Contacts permission request is already open", null);
                  return;
               }

               this.permissionCallback = result;
               this.activity.requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 6205);
               return;
            case 1330532588: {
               if (!method.equals("thumbnail")) {
                  break unhandled;
               }

               String identity;
               // The raw argument must be a decimal string. For example, "42" becomes 42L, while
               // "abc" or a non-string argument ends in invalid_arguments.
               if (arguments instanceof String) {
                  identity = (String)arguments;
               } else {
                  identity = null;
               }

               Long contactId;
               if (identity != null) {
                  contactId = StringsKt.toLongOrNull(identity);
               } else {
                  contactId = null;
               }

               // Only a parsed id reaches the thumbnail loader, which runs on its own thread with
               // the id, this and result.
               if (contactId == null) {
                  result.b("invalid_arguments", "A contact identity is required", null);
                  return;
               }

               (new Thread(new BitmapCacheTask(contactId, this, result, 2))).start();
               return;
            }
            default:
               break unhandled;
         }

         // addContact, openSettings and dial open an external activity.
         if (method.equals("addContact") && this.addContactCallback != null) {
            // Only one contact editor may be open at a time while addContactCallback still holds
            // an earlier result.
            result.b("editor_pending", "Contacts editor is already open", null);
            return;
         }

         Intent intent;
         if (method.equals("openSettings")) {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", this.activity.getPackageName(), null));
         } else {
            String phone;
            // dial and addContact both need a non-blank phone string as the raw argument,
            // otherwise the reply is invalid_phone.
            if (arguments instanceof String) {
               phone = (String)arguments;
            } else {
               phone = null;
            }

            if (phone == null || StringsKt.isBlank(phone)) {
               result.b("invalid_phone", "A phone number is required", null);
               return;
            }

            if (method.equals("addContact")) {
               // An INSERT on the contact directory type opens the contact editor prefilled with
               // the phone number. finishActivityOnSaveCompleted asks the editor to close after
               // saving.
               intent = new Intent("android.intent.action.INSERT");
               intent.setType("vnd.android.cursor.dir/contact");
               intent.putExtra("phone", phone);
               intent.putExtra("finishActivityOnSaveCompleted", true);
            } else {
               intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", phone, null));
            }
         }

         try {
            if (method.equals("addContact")) {
               // addContact stores the result before launching, so the reply can come when the
               // editor returns with code 6209. The other methods reply a(null) right after
               // launch.
               this.addContactCallback = result;
               this.activity.startActivityForResult(intent, 6209);
               return;
            }

            this.activity.startActivity(intent);
            result.a(null);
            return;
         } catch (ActivityNotFoundException e) {
            // When the launch fails, the stored callback is cleared so that later addContact calls
            // are not refused as editor_pending.
            if (method.equals("addContact")) {
               this.addContactCallback = null;
            }

            result.b("activity_unavailable", e.getMessage(), null);
            return;
         } catch (SecurityException e) {
            if (method.equals("addContact")) {
               this.addContactCallback = null;
            }

            result.b("permission_denied", e.getMessage(), null);
            return;
         }
      }

      // Reached for a null method or any name that no case matched.
      result.c();
   }
}
