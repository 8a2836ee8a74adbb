package com.lordatix.ultrapod;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import q5.g_2;

import app.widget.WidgetRenderer;

public final class LittleMonsterWidgetProvider extends AppWidgetProvider {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
      g_2.e(context, "context");
      g_2.e(manager, "manager");
      g_2.e(ids, "ids");
      // An empty ids array renders nothing.
      for (int id : ids) {
         WidgetRenderer.updateWidget(context, manager, id);
      }
   }

    @Override
    public final void onDeleted(Context context, int[] ids) {
      g_2.e(context, "context");
      g_2.e(ids, "ids");
      // All removals go in one editor, so a single commit covers every deleted widget.
      SharedPreferences.Editor editor = context.getSharedPreferences("desktop_widget_configurations", 0).edit();
      int length = ids.length;
      for (int index = 0; index < length; index++) {
         editor.remove("widget_" + ids[index]);
      }

      // commit is synchronous and returns false on a failed write. Throwing keeps stale
      // configurations from going unnoticed.
      if (!editor.commit()) {
         throw new IllegalStateException("Could not remove widget configuration");
      }
   }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle options) {
      g_2.e(context, "context");
      g_2.e(manager, "manager");
      g_2.e(options, "options");
      // Re-renders on option changes such as a resize.
      WidgetRenderer.updateWidget(context, manager, id);
   }
}
