/*
 * Service connection that ignores connect and disconnect callbacks. Its only effect is to fail
 * fast when the component name or the binder passed in is null.
 */
package app.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import kotlin.jvm.internal.Intrinsics;

/** Service connection implementation which does nothing */
public final class EmptyServiceConnection implements ServiceConnection {
  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
    Intrinsics.checkNotNullParameter(className, "className");
    Intrinsics.checkNotNullParameter(service, "service");
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    Intrinsics.checkNotNullParameter(className, "className");
  }
}
