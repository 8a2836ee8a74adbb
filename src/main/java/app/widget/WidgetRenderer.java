/*
 * Draws each home-screen widget into one bitmap and pushes it through RemoteViews. Per-widget
 * settings come from JSON stored under "widget_<id>" and the current track from a shared
 * "playback" entry, both in the same preferences file. The drawing takes one of three paths: a
 * plain placeholder when no settings exist, a padlock screen when the widget is locked, or a
 * layered layout picked by the widget's shape. In the layered layout, entries in layerOrder are
 * painted in sequence, so later layers cover earlier ones. The control layers also set padding,
 * enabled state and click intents on the RemoteViews, so drawing and touch targets come from the
 * same rectangles.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.lordatix.ultrapod.LittleMonsterWidgetProvider;
import com.lordatix.ultrapod.R;
import com.ryanheise.audioservice.MediaButtonReceiver;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WidgetRenderer {
  /**
   * Builds the entire RemoteViews and sends it with the single updateAppWidget call at the end. If
   * any required JSON key is missing or a read fails, the exception escapes before that call, and
   * the widget keeps whatever it showed last.
   */
  public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("desktop_widget_configurations", Context.MODE_PRIVATE);
      // For widget id 42 the key is "widget_42". If it is absent, cfg stays null and the
      // placeholder branch is drawn.
      String configJson = prefs.getString("widget_" + appWidgetId, null);
      JSONObject cfg = configJson != null ? new JSONObject(configJson) : null;
      String playbackJson = prefs.getString("playback", null);
      // A missing playback entry becomes an empty object, so every opt* read below returns its
      // default: 0, false or "".
      JSONObject playback = playbackJson != null ? new JSONObject(playbackJson) : new JSONObject();

      Bundle opts = manager.getAppWidgetOptions(appWidgetId);
      float scale = context.getResources().getDisplayMetrics().density;
      // Options hold sizes in dp, so they are multiplied by density. For example, 180dp at density
      // 2.75 gives 495px, and an absent option counts as 160dp. The floor of 1 keeps createBitmap
      // from receiving a zero size.
      int widthPx = Math.max(1, (int) (opts.getInt("appWidgetMinWidth", 160) * scale));
      int heightPx = Math.max(1, (int) (opts.getInt("appWidgetMinHeight", 160) * scale));

      String packageName = context.getPackageName();
      RemoteViews views = new RemoteViews(packageName, R.layout.widget_preview);
      Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // One Paint is shared by every layer. Any layer that changes alpha or the shader sets it
      // back afterwards, so the next layer starts opaque and unshaded.
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

      if (cfg == null) {
        canvas.drawColor(Color.rgb(14, 15, 19));
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * scale);
        canvas.drawText("UltraPod", 12 * scale, 28 * scale, paint);
      } else if (cfg.optBoolean("widgetLocked")) {
        canvas.drawColor(Color.rgb(14, 15, 19));
        paint.setColor(0xffff9500);
        // The padlock is centred horizontally, 18dp above the vertical middle, and the title sits
        // 12dp below the middle.
        float cx = widthPx / 2f;
        float cy = heightPx / 2f - 18 * scale;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f * scale);
        // An arc starting at 180° and sweeping 180° is the top half of the 10×12dp oval, which
        // draws the shackle. The filled rounded body is drawn over its lower part.
        canvas.drawArc(new RectF(cx - 5 * scale, cy - 8 * scale, cx + 5 * scale, cy + 4 * scale), 180f, 180f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(cx - 8 * scale, cy - 2 * scale, cx + 8 * scale, cy + 10 * scale), 2 * scale, 2 * scale, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(13 * scale);
        canvas.drawText(cfg.optString("lockedTitle"), cx, heightPx / 2f + 12 * scale, paint);
      } else {
        // Tall widgets are checked first, then wide ones, and the dp width decides between the two
        // square classes. At density 1, 200×400 gives Portrait and 400×200 gives Medium. A
        // 300×300px widget is Large at density 1 (300dp), but Small at density 2 (150dp).
        String sizeClass = (heightPx / (float) widthPx) > 1.35f ? "Portrait" : (widthPx / (float) heightPx) > 1.35f ? "Medium" : (widthPx / scale) >= 250 ? "Large" : "Small";
        // The layout is stored as a JSON string inside cfg, for example under "layoutMedium", so
        // it is parsed separately here.
        JSONObject layout = new JSONObject(cfg.getString("layout" + sizeClass));
        JSONObject shell = layout.getJSONObject("shell");
        String assetName = cfg.getString("asset" + sizeClass);
        // Only the Medium class uses the wide custom frame. Portrait, Large and Small all share
        // the square one.
        String customFrameKey = sizeClass.equals("Medium") ? "customFrameWide" : "customFrameSquare";
        String customFramePath = cfg.optString(customFrameKey);
        String customPath = customFramePath;
        // An absent key gives "", which skips decoding. If the path cannot be decoded, decodeFile
        // yields null, and the bundled asset is used instead.
        Bitmap customBitmap = customPath.length() > 0 ? BitmapFactory.decodeFile(customPath) : null;
        Bitmap frameBitmap;
        if (customBitmap != null) {
          frameBitmap = customBitmap;
        } else {
          AssetManager assets = context.getAssets();
          try (InputStream stream = assets.open(assetName)) {
            frameBitmap = BitmapFactory.decodeStream(stream);
          }
        }

        float shellScale = (float) shell.getDouble("scale");
        // The frame is first fitted inside the widget with its aspect ratio kept, then scaled. For
        // a 400×200 frame in a 500×400 widget, fitHeight = min(400, 500/2) = 250. With scale 0.9,
        // shellHeight is 225 and shellWidth is 400·225/200 = 450.
        float fitHeight = Math.min(heightPx, widthPx / ((float) frameBitmap.getWidth() / frameBitmap.getHeight()));
        float shellHeight = fitHeight * shellScale;
        float shellWidth = frameBitmap.getWidth() * shellHeight / frameBitmap.getHeight();
        // The offset is a fraction of the widget size, added to the centring margin. With offsetX
        // 0 in the example above, the shell starts at (500−450)/2 = 25.
        float shellOffsetX = (float) shell.getDouble("offsetX") * widthPx + (widthPx - shellWidth) / 2f;
        float shellOffsetY = (float) shell.getDouble("offsetY") * heightPx + (heightPx - shellHeight) / 2f;
        JSONArray layerOrder = layout.getJSONArray("layerOrder");
        int layerCount = layerOrder.length();
        // Keys that match no case draw nothing, so unknown layer names are skipped.
        for (int i = 0; i < layerCount; i++) {
          String key = layerOrder.getString(i);
          if (key == null) continue;
          switch (key) {
            case "background":
              JSONObject contentArea = layout.getJSONObject("contentArea");
              JSONObject background = contentArea.getJSONObject("background");
              // The kind "clear" draws nothing. Any other kind fills with primaryColor, and only
              // "gradient" adds a shader on top.
              if (!background.getString("kind").equals("clear")) {
                // backgroundFrame is wrapped under "frame" so that computeFrameRect, which reads
                // that key, can place it like any other layer.
                JSONObject placement = (new JSONObject()).put("frame", contentArea.getJSONObject("backgroundFrame"));
                RectF rect = computeFrameRect(widthPx, heightPx, placement);
                JSONObject primaryJson = background.getJSONObject("primaryColor");
                paint.setColor(parseArgbColor(primaryJson));
                if (background.getString("kind").equals("gradient")) {
                  float left = rect.left;
                  float top = rect.top;
                  float right = rect.right;
                  float bottom = rect.bottom;
                  int startColor = paint.getColor();
                  JSONObject secondaryJson = background.getJSONObject("secondaryColor");
                  int endColor = parseArgbColor(secondaryJson);
                  // The gradient runs diagonally from the rectangle's top-left corner to its
                  // bottom-right, and CLAMP holds the end colours beyond it.
                  paint.setShader(new LinearGradient(left, top, right, bottom, startColor, endColor, Shader.TileMode.CLAMP));
                }
                // cornerRadius is a fraction of the shorter side. A 200×100 rectangle with 0.2
                // gets a 20px radius.
                float radius = Math.min(rect.width(), rect.height()) * (float) contentArea.getDouble("cornerRadius");
                canvas.drawRoundRect(rect, radius, radius, paint);
                // The shader is cleared so the next layer does not paint with this gradient.
                paint.setShader(null);
              }
              break;
            case "progress":
              JSONObject progressLayer = layout.getJSONObject(key);
              JSONObject progressPlacement = progressLayer.getJSONObject("placement");
              if (progressPlacement.getBoolean("isVisible")) {
                RectF rect = computeFrameRect(widthPx, heightPx, progressPlacement);
                paint.setColor(Color.WHITE);
                // The track is white at trackOpacity, and a radius of half the height makes it a
                // pill.
                paint.setAlpha((int) (progressLayer.getDouble("trackOpacity") * 255));
                canvas.drawRoundRect(rect, rect.height() / 2f, rect.height() / 2f, paint);
                float fraction = 0f;
                // The fraction is position divided by duration, so 30000 of 120000 ms gives 0.25.
                // A missing or zero duration leaves 0, which draws an empty fill.
                long durationMs = playback.optLong("widgetDurationMs");
                if (durationMs > 0L) {
                  float position = (float) playback.optLong("widgetPositionMs") / durationMs;
                  // Clamp the played fraction to [0, 1]
                  if (!(position < 0f)) {
                    fraction = position > 1f ? 1f : position;
                  }
                }
                // The same rectangle is narrowed to the played width, so a 200px track at 0.25
                // fills 50px from its left edge.
                rect.right = rect.left + rect.width() * fraction;
                paint.setAlpha((int) (progressLayer.getDouble("fillOpacity") * 255));
                canvas.drawRoundRect(rect, rect.height() / 2f, rect.height() / 2f, paint);
                paint.setAlpha(255);
              }
              break;
            case "frame":
              // Alpha is reset to 255 here, so the frame is drawn fully opaque.
              paint.setAlpha(255);
              // A null source rectangle scales the whole frame bitmap into the shell rectangle
              // computed above.
              canvas.drawBitmap(frameBitmap, null, new RectF(shellOffsetX, shellOffsetY, shellOffsetX + shellWidth, shellOffsetY + shellHeight), paint);
              break;
            case "artwork":
              JSONObject artworkLayer = layout.getJSONObject(key);
              JSONObject artworkPlacement = artworkLayer.getJSONObject("placement");
              if (artworkPlacement.getBoolean("isVisible")) {
                RectF rect = computeFrameRect(widthPx, heightPx, artworkPlacement);
                float radius = Math.min(rect.width(), rect.height()) * (float) artworkLayer.getDouble("cornerRadius");
                // The save and restore around the rounded clip keep both the artwork and the dim
                // overlay inside the rounded shape. Restoring also removes the clip for the layers
                // that follow.
                canvas.save();
                Path path = new Path();
                path.addRoundRect(rect, radius, radius, Path.Direction.CW);
                canvas.clipPath(path);
                String artUri = playback.optString("widgetArtworkUri");
                if (artUri.startsWith("file://")) {
                  Bitmap artBitmap = BitmapFactory.decodeFile(Uri.parse(artUri).getPath());
                  if (artBitmap != null) {
                    float drawScale;
                    // "fit" takes the smaller scale so the whole image shows. Any other mode takes
                    // the larger scale so the image covers the rectangle, and the clip trims the
                    // excess. For a 400×400 image in a 200×100 rectangle, fit gives 100×100, and
                    // the other mode gives 200×200 centred.
                    if (artworkLayer.getString("contentMode").equals("fit")) {
                      drawScale = Math.min(rect.width() / artBitmap.getWidth(), rect.height() / artBitmap.getHeight());
                    } else {
                      drawScale = Math.max(rect.width() / artBitmap.getWidth(), rect.height() / artBitmap.getHeight());
                    }
                    float drawWidth = artBitmap.getWidth() * drawScale;
                    float drawHeight = artBitmap.getHeight() * drawScale;
                    float dLeft = rect.centerX() - drawWidth / 2f;
                    float dTop = rect.centerY() - drawHeight / 2f;
                    float dRight = rect.centerX() + drawWidth / 2f;
                    float dBottom = rect.centerY() + drawHeight / 2f;
                    canvas.drawBitmap(artBitmap, null, new RectF(dLeft, dTop, dRight, dBottom), paint);
                    // The decoded artwork is used only for this draw, so it is recycled right
                    // away.
                    artBitmap.recycle();
                  }
                } else {
                  paint.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.bottom, 0xffd64733, 0xff29143d, Shader.TileMode.CLAMP));
                  canvas.drawRect(rect, paint);
                  paint.setShader(null);
                }
                // The black overlay at dimOpacity covers the rectangle whether real artwork or the
                // placeholder gradient was drawn.
                paint.setColor(Color.BLACK);
                paint.setAlpha((int) (artworkLayer.getDouble("dimOpacity") * 255));
                canvas.drawRect(rect, paint);
                paint.setAlpha(255);
                canvas.restore();
              }
              break;
            case "title":
            case "artist":
              JSONObject textLayer = layout.getJSONObject(key);
              JSONObject textPlacement = textLayer.getJSONObject("placement");
              if (textPlacement.getBoolean("isVisible")) {
                RectF rect = computeFrameRect(widthPx, heightPx, textPlacement);
                // Playback text is used when it is non-empty. Otherwise the layout's emptyTitle or
                // emptyArtist is required, and its absence throws.
                String text = playback.optString(key.equals("title") ? "widgetTitle" : "widgetArtist");
                if (text.length() == 0) {
                  text = cfg.getString(key.equals("title") ? "emptyTitle" : "emptyArtist");
                }
                // The title is opaque white in bold. The artist is white at alpha 0xb3, about 70%,
                // in regular weight.
                paint.setColor(key.equals("title") ? Color.WHITE : 0xb3ffffff);
                paint.setTypeface(Typeface.create("sans-serif", key.equals("title") ? Typeface.BOLD : Typeface.NORMAL));
                // fontSize is a fraction of the widget height, so 0.1 on a 400px widget gives 40px
                // text.
                paint.setTextSize((float) textLayer.getDouble("fontSize") * heightPx);
                String align = textLayer.getString("alignment");
                // "center" maps to CENTER and "trailing" to RIGHT. Any other value falls back to
                // LEFT, and tx picks the matching rectangle edge as the anchor.
                paint.setTextAlign("center".equals(align) ? Paint.Align.CENTER : "trailing".equals(align) ? Paint.Align.RIGHT : Paint.Align.LEFT);
                Paint.Align alignment = paint.getTextAlign();
                float tx = alignment == Paint.Align.CENTER ? rect.centerX() : alignment == Paint.Align.RIGHT ? rect.right : rect.left;
                canvas.save();
                canvas.clipRect(rect);
                // ascent is negative, so subtracting half of (descent+ascent) centres the glyphs.
                // With ascent −30 and descent 8, the baseline sits 11px below centerY. The clip
                // trims text wider than the rectangle.
                canvas.drawText(text, tx, rect.centerY() - (paint.descent() + paint.ascent()) / 2f, paint);
                canvas.restore();
              }
              break;
            case "primaryControl":
            case "previousControl":
            case "nextControl":
              JSONObject controls = layout.getJSONObject("controls");
              String control = key.equals("previousControl") ? "previous" : key.equals("nextControl") ? "next" : "primary";
              JSONObject button = controls.getJSONObject("independentButtons").getJSONObject(control);
              JSONObject buttonPlacement = button.getJSONObject("placement");
              // A button shows only when both the shared controls placement and its own placement
              // are visible.
              if (controls.getJSONObject("placement").getBoolean("isVisible") && buttonPlacement.getBoolean("isVisible")) {
                RectF rect = computeFrameRect(widthPx, heightPx, buttonPlacement);
                boolean canControl = playback.optBoolean("widgetCanControl");
                int layoutId = control.equals("previous") ? R.id.widget_control_previous : control.equals("next") ? R.id.widget_control_next : R.id.widget_control_play;
                int buttonId = control.equals("previous") ? R.id.widget_button_previous : control.equals("next") ? R.id.widget_button_next : R.id.widget_button_play;
                // Padding in pixels shrinks the touch container to the drawn rectangle. Left and
                // top are the rectangle's edges, and right and bottom are its distances from the
                // widget's far edges.
                views.setViewPadding(layoutId, (int) rect.left, (int) rect.top, (int) (widthPx - rect.right), (int) (heightPx - rect.bottom));
                views.setBoolean(buttonId, "setEnabled", canControl);
                // When control is not allowed, no click intent is attached in this build, and the
                // button is only disabled.
                if (canControl) {
                  int keyCode = control.equals("previous") ? KeyEvent.KEYCODE_MEDIA_PREVIOUS : control.equals("next") ? KeyEvent.KEYCODE_MEDIA_NEXT : KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                  // The data URI carries the widget id and control name. Because intent equality
                  // includes data, every widget and control pair keeps its own PendingIntent, and
                  // FLAG_UPDATE_CURRENT refreshes its extras on each redraw.
                  Uri data = Uri.parse("ultrapod://widget/" + appWidgetId + "/" + control);
                  Intent intent = new Intent("android.intent.action.MEDIA_BUTTON", data, context, MediaButtonReceiver.class)
                          .putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                  android.app.PendingIntent pending = android.app.PendingIntent.getBroadcast(context, appWidgetId * 3 + keyCode, intent, android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
                  views.setOnClickPendingIntent(buttonId, pending);
                }
                if (button.getBoolean("showsIcon")) {
                  paint.setColor(Color.WHITE);
                  // With opacity 1 the icon's alpha is 255 when control is allowed and 97 when it
                  // is not, which dims disabled buttons.
                  paint.setAlpha((int) (button.getDouble("opacity") * (canControl ? 255 : 97)));
                  float iconScale = (float) controls.getDouble("iconScale") * (float) button.getDouble("iconScale");
                  // The base size is 14dp times both iconScale values, capped at 56% of the
                  // rectangle's shorter side. At density 2 with scale 1 in a 40×40 rectangle, that
                  // is min(28, 22.4) = 22.4px.
                  float iconSize = Math.min(14 * iconScale * scale, Math.min(rect.width(), rect.height()) * 0.56f);
                  float cx = rect.centerX();
                  float cy = rect.centerY();
                  float half = iconSize / 2f;
                  // While playing, the primary button becomes pause: two bars spanning 0.15 to
                  // 0.65 of half the icon size on each side of the centre.
                  if (control.equals("primary") && playback.optBoolean("widgetPlaying")) {
                    canvas.drawRect(cx - half * 0.65f, cy - half, cx - half * 0.15f, cy + half, paint);
                    canvas.drawRect(cx + half * 0.15f, cy - half, cx + half * 0.65f, cy + half, paint);
                  } else {
                    Path iconPath = new Path();
                    // Previous is two left-pointing triangles, one on each side of the centre.
                    if (control.equals("previous")) {
                      iconPath.moveTo(cx, cy - half);
                      iconPath.lineTo(cx - half, cy);
                      iconPath.lineTo(cx, cy + half);
                      iconPath.close();
                      iconPath.moveTo(cx + half, cy - half);
                      iconPath.lineTo(cx, cy);
                      iconPath.lineTo(cx + half, cy + half);
                      iconPath.close();
                    } else {
                      iconPath.moveTo(cx - half, cy - half);
                      // For primary, one triangle spans the full icon width. For next, the first
                      // triangle ends at the centre and a second one continues to the right edge.
                      iconPath.lineTo(cx + (control.equals("primary") ? half : 0), cy);
                      iconPath.lineTo(cx - half, cy + half);
                      iconPath.close();
                      if (control.equals("next")) {
                        iconPath.moveTo(cx, cy - half);
                        iconPath.lineTo(cx + half, cy);
                        iconPath.lineTo(cx, cy + half);
                        iconPath.close();
                      }
                    }
                    canvas.drawPath(iconPath, paint);
                  }
                  paint.setAlpha(255);
                }
              }
              break;
          }
        }
        // The frame, whether custom or from assets, is recycled only after every layer has been
        // drawn with it.
        frameBitmap.recycle();
      }

      views.setImageViewBitmap(R.id.widget_canvas, bitmap);
      manager.updateAppWidget(appWidgetId, views);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Frame values are fractions of the widget size. In a 400×200 widget, x 0.1, y 0.2, width 0.5
   * and height 0.25 give the rectangle (40, 40, 240, 90).
   */
  public static final RectF computeFrameRect(int widthPx, int heightPx, JSONObject placement) throws JSONException {
    JSONObject frame = placement.getJSONObject("frame");
    float left = (float) frame.getDouble("x") * widthPx;
    float top = (float) frame.getDouble("y") * heightPx;
    return new RectF(left, top, left + (float) frame.getDouble("width") * widthPx, top + (float) frame.getDouble("height") * heightPx);
  }

  /**
   * Each channel from 0 to 1 is scaled to 0–255 by truncation, so 0.5 becomes 127.
   */
  public static final int parseArgbColor(JSONObject color) throws JSONException {
    return Color.argb((int) (color.getDouble("alpha") * 255), (int) (color.getDouble("red") * 255), (int) (color.getDouble("green") * 255), (int) (color.getDouble("blue") * 255));
  }

  public static void updateAllWidgets(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    ComponentName component = new ComponentName(context, LittleMonsterWidgetProvider.class);
    // Only ids belonging to this provider component are redrawn, one at a time. An exception from
    // one update ends the loop, and the remaining widgets are not redrawn.
    int[] widgetIds = manager.getAppWidgetIds(component);
    int[] widgetIdArray = widgetIds;
    for (int widgetId : widgetIdArray) {
      updateWidget(context, manager, widgetId);
    }
  }

  // Rethrows checked JSON and I/O exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Generic erasure removes the cast, so the original throwable propagates unchecked. The
    // RuntimeException return type lets callers write "throw sneakyThrow(...)" to end their
    // control flow.
    throw (T) thrown;
  }
}
