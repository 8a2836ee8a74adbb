/*
 * Sorts a package's notifications so that the one tied to a given media session is looked at
 * first. compare ranks each side 0 or 1 and compares the ranks.
 */
package S;

import android.media.session.MediaSession;
import android.service.notification.StatusBarNotification;

import app.platform.MediaNotifications;

import java.util.Comparator;
import java.util.Objects;

/**
 * Orders a package's media notifications for artwork lookup (kind 1): those whose media session
 * token equals the given one come first; the sort is stable, so the rest keep their order.
 */
public final class b_2 implements Comparator<StatusBarNotification> {
    public final MediaSession.Token token;
    public final int kind;

    public b_2(MediaSession.Token token, int kind) {
        this.token = token;
        this.kind = kind;
    }

    @Override
    public int compare(StatusBarNotification first, StatusBarNotification second) {
        return Integer.compare(rank(first), rank(second));
    }

    private int rank(StatusBarNotification notification) {
        // With a null token, notifications whose looked-up token is also null rank 0, since
        // Objects.equals(null, null) is true.
        return Objects.equals(MediaNotifications.getMediaSessionToken(notification.getNotification()), token) ? 0 : 1;
    }
}
