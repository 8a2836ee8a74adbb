/*
 * Opens a SQLite database holding one tasks table, in which each row has a text id, a path, a
 * token and a record. Any version upgrade throws IllegalStateException, so opening a database
 * stored at an older version fails.
 */
package app.bridge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class DatabaseHelper extends SQLiteOpenHelper {
   @Override
   public void onCreate(SQLiteDatabase db) {
      Intrinsics.checkNotNullParameter(db, "db");
      // The UNIQUE constraints reject a second row that repeats an existing path or token, even
      // when its id differs.
      db.execSQL("CREATE TABLE tasks (id TEXT PRIMARY KEY, path TEXT UNIQUE NOT NULL, token TEXT UNIQUE NOT NULL, record TEXT NOT NULL)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Intrinsics.checkNotNullParameter(db, "db");
      throw new IllegalStateException("Unsupported native download metadata upgrade");
   }

   public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
   }
}
