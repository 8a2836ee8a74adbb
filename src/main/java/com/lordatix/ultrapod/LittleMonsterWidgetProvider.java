/*
 * Serves home-screen widgets. On an update or an options change, each widget id is rendered again
 * through WidgetRenderer. On deletion, each id's saved configuration is removed; it is kept under
 * "widget_<id>" in the "desktop_widget_configurations" preferences.
 */
package com.lordatix.ultrapod;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.widget.WidgetRenderer;

import kotlin.jvm.internal.Intrinsics;

public final class LittleMonsterWidgetProvider extends AppWidgetProvider {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(manager, "manager");
      Intrinsics.checkNotNullParameter(ids, "ids");
      for (int id : ids) {
         WidgetRenderer.updateWidget(context, manager, id);
      }
   }

    @Override
    public final void onDeleted(Context context, int[] ids) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(ids, "ids");
      // Mode 0 is MODE_PRIVATE, and all removals go into one editor so they are saved together.
      SharedPreferences.Editor editor = context.getSharedPreferences("desktop_widget_configurations", 0).edit();
      int length = ids.length;
      for (int index = 0; index < length; index++) {
         editor.remove("widget_" + ids[index]);
      }

      // commit writes synchronously and returns false on failure, which is turned into an
      // exception. For ids {3, 7}, both widget_3 and widget_7 are removed in a single commit.
      if (!editor.commit()) {
         throw new IllegalStateException("Could not remove widget configuration");
      }
   }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle options) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(manager, "manager");
      Intrinsics.checkNotNullParameter(options, "options");
      WidgetRenderer.updateWidget(context, manager, id);
   }
}
