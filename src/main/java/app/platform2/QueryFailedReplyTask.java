/*
 * Runnable that turns an SQLiteException into a Flutter error reply carrying its message and no
 * details, with the code chosen by kind.
 */
package app.platform2;

import android.database.sqlite.SQLiteException;

import io.flutter.plugin.common.MethodChannel;

public final class QueryFailedReplyTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final SQLiteException exception;

    public QueryFailedReplyTask(MethodChannel.Result result, SQLiteException exception, int kind) {
        this.kind = kind;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (kind) {
            // kind 0 means contacts_query_failed; all other kinds mean media_query_failed.
            case 0:
                result.error("contacts_query_failed", exception.getMessage(), null);
                return;
            default:
                result.error("media_query_failed", exception.getMessage(), null);
        }
    }
}
