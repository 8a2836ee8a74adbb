/*
 * Maps an index fixed at construction to one handler class and, through the Function0 interface,
 * builds that handler for the activity each time invoke runs.
 */
package app.platform2;

import kotlin.jvm.functions.Function0;

import com.lordatix.ultrapod.MainActivity;

public final class ServiceFactory implements Function0<Object> {
    public final int index;
    public final MainActivity activity;

    /**
     * The activity is passed on to whichever handler the index selects.
     */
    public ServiceFactory(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // The index is fixed at construction, so each invoke() call returns a new instance of the
        // same handler.
        switch (index) {
            case 0:
                return new MediaBridge(activity);
            case 1:
                return new MusicMetadataPlugin(activity);
            case 2:
                return new CalendarHandler(activity);
            case 3:
                return new ReviewHandler(activity);
            case 4:
                return new ContactsHandler(activity);
            case 5:
                return new FolderAccessHandler(activity);
            case 6:
                return new NetworkWatchHandler(activity);
            case 7:
                return new OrientationHandler(activity);
            case 8:
                return new IconMaterialHandler(activity);
            case 9:
                return new AudioRouteHandler(activity);
            case 10:
                return new PhotoSaver(activity);
            // Indexes 0 to 10 each pick one class; any other value, including negatives and 11 or
            // more, falls through to FitnessChannel.
            default:
                return new FitnessChannel(activity);
        }
    }
}
