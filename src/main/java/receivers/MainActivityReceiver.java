package receivers;

import android.content.BroadcastReceiver;

/** The receiver type that PlatformApi registers for MainActivity. */
public abstract class MainActivityReceiver extends BroadcastReceiver {
}
