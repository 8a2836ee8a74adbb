/*
 * Factory whose b method builds a new activity-bound service object on every call, chosen by the
 * kind fixed at construction: 0 to 14 each map to one class, e.g. 7 gives CalendarAccess and 10
 * gives FolderAccess, and any other value gives AppleMusicPlugin. Nothing is cached, so a caller
 * that needs a single shared instance must keep what b returns.
 */
package app.bridge;

import com.lordatix.ultrapod.MainActivity;

public final class ServiceFactory implements w5.a_2 {
    /**
     * Fixed for the factory's lifetime, so one factory always yields the same class.
     */
    public final int kind;
    public final MainActivity owner;

    public ServiceFactory(MainActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    /**
     * Every product is constructed with the same MainActivity held by this factory.
     */
    @Override
    public Object b() {
        int kind = this.kind;
        MainActivity owner = this.owner;
        switch (kind) {
            case 0: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new MediaSessionBridge(owner);
            }
            case 1: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new BluetoothAudioPlugin(owner);
            }
            case 2: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new UsbWheelPlugin(owner);
            }
            case 3: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new PhotoSaver(owner);
            }
            case 4: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new FitnessPlugin(owner);
            }
            case 5: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new MediaChannelHandler(owner);
            }
            case 6: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new SystemMusicService(owner);
            }
            case 7: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new CalendarAccess(owner);
            }
            case 8: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new LyricsHandler(owner);
            }
            case 9: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new ContactsPlugin(owner);
            }
            case 10: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new FolderAccess(owner);
            }
            case 11: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new StorageAccess(owner);
            }
            case 12: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new GravityOrientationListener(owner);
            }
            case 13: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new IconProcessor(owner);
            }
            case 14: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new AudioRouteHandler(owner);
            }
            // Also catches negative and out-of-range kinds, e.g. 15 or -1 both build
            // AppleMusicPlugin.
            default: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                return new AppleMusicPlugin(owner);
            }
        }
    }
}
