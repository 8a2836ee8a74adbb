/*
 * Marker interface: a Binder IInterface that adds no methods of its own.
 */
package app.widget;

import android.os.IInterface;

public interface RemoteServiceInterface extends IInterface {
}
