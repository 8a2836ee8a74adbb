/*
 * SQLite open helper for a single tasks table that keys each row by id, keeps path and token
 * unique, and stores the rest as a text record; it refuses every schema upgrade.
 */
package app.platform2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadDatabaseHelper extends SQLiteOpenHelper {
    public DownloadDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE tasks (id TEXT PRIMARY KEY, path TEXT UNIQUE NOT NULL, token TEXT UNIQUE NOT NULL, record TEXT NOT NULL)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Throwing here makes opening a database stored under an older version number fail instead
        // of running against an incompatible schema.
        throw new IllegalStateException("Unsupported native download metadata upgrade");
    }
}
