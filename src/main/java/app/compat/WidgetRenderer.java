/*
 * Draws each home-screen widget instance of the provider into one off-screen bitmap and hands it
 * to the launcher through RemoteViews. updateAllWidgets loops over the instance ids and calls
 * drawWidget for each one. drawWidget reads that instance's configuration JSON and a shared
 * playback JSON from one preferences store. It then shows an unconfigured placeholder, a locked
 * screen, or a layout variant chosen from the widget's aspect ratio, painting the variant's layers
 * in the order the layout lists them. It uses frameToRect for normalized placements, parseColor
 * for colors and decodeScaledBitmap for image files, and the control layers also set padding and
 * click broadcasts so touch targets line up with the drawn icons.
 */
package app.compat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.lordatix.ultrapod.LittleMonsterWidgetProvider;
import com.lordatix.ultrapod.WidgetMediaButtonReceiver;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WidgetRenderer {

    /**
     * Returns a bitmap that fits inside maxWidth by maxHeight with its aspect ratio kept. It
     * returns null for a null or empty path, a file that does not decode as an image, or any
     * throwable. It works in three steps: read only the bounds, decode with power-of-two
     * subsampling, then scale exactly to fit.
     */
    public static Bitmap decodeScaledBitmap(int maxWidth, int maxHeight, String filePath) {
        if (filePath == null) {
            return null;
        }

        if (filePath.length() == 0) {
            return null;
        }

        // Targets are clamped to at least 1, so the doubling test and the fit ratios below always
        // work with a positive box.
        int targetWidth = maxWidth;
        if (targetWidth < 1) {
            targetWidth = 1;
        }

        int targetHeight = maxHeight;
        if (targetHeight < 1) {
            targetHeight = 1;
        }

        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels. Non-positive sizes mean the file could not be read as an image.
            BitmapFactory.decodeFile(filePath, boundsOptions);

            if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) {
                return null;
            } else {
                // Power-of-two subsampling until the image is at most twice the target size.
                int sampleSize = 1;
                // Example: a 4000x3000 source with a 500x500 target. At sample size 1, 4000 >
                // 1000; at 2, 2000 > 1000; at 4, 1000 and 750 both pass, so the image decodes at
                // about 1000x750.
                while ((boundsOptions.outWidth / sampleSize) > (targetWidth * 2) || (boundsOptions.outHeight / sampleSize) > (targetHeight * 2)) {
                    sampleSize *= 2;
                }

                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = sampleSize;

                Bitmap sampledBitmap = BitmapFactory.decodeFile(filePath, decodeOptions);

                // The full decode can still fail even after the bounds were read, for example when
                // memory runs short.
                if (sampledBitmap == null) {
                    return null;
                } else if (sampledBitmap.getWidth() <= targetWidth && sampledBitmap.getHeight() <= targetHeight) {
                    return sampledBitmap;
                } else {
                    float widthScale = (float) targetWidth / (float) sampledBitmap.getWidth();
                    float heightScale = (float) targetHeight / (float) sampledBitmap.getHeight();
                    // The smaller ratio makes both sides fit. Continuing the example, 1000x750
                    // into 500x500 gives 0.5 and 0.667, so 0.5 is used and the result is 500x375.
                    float fitScale = Math.min(widthScale, heightScale);

                    int scaledWidth = (int) ((float) sampledBitmap.getWidth() * fitScale);
                    // Truncation can reach 0 for very thin images, and createScaledBitmap rejects
                    // a zero size, so each side is clamped to 1.
                    if (scaledWidth < 1) {
                        scaledWidth = 1;
                    }

                    int scaledHeight = (int) ((float) sampledBitmap.getHeight() * fitScale);
                    if (scaledHeight < 1) {
                        scaledHeight = 1;
                    }

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, scaledWidth, scaledHeight, true);

                    // createScaledBitmap can return the same instance when no resize is needed.
                    // The source is recycled only when it differs, so the returned bitmap is never
                    // recycled.
                    if (scaledBitmap != sampledBitmap) {
                        sampledBitmap.recycle();
                    }

                    return scaledBitmap;
                }
            }
        } catch (Throwable th) {
            // This catches every throwable, including out-of-memory errors, and returns null.
            // Callers treat null as a signal to use their fallback image.
            return null;
        }
    }

    /**
     * Redraws every instance registered for the provider component; an empty id array does
     * nothing. An exception from one drawWidget call propagates and skips the instances after it.
     */
    public static void updateAllWidgets(Context paramContext) {
        AppWidgetManager paramAppWidgetManager = AppWidgetManager.getInstance(paramContext);
        ComponentName paramComponentName = new ComponentName(paramContext, LittleMonsterWidgetProvider.class);

        int[] appWidgetIds = paramAppWidgetManager.getAppWidgetIds(paramComponentName);
        for (int i : appWidgetIds) {
            drawWidget(paramContext, paramAppWidgetManager, i);
        }
    }

    /**
     * Builds the whole picture for one instance. It reads the "widget_<id>" key for per-instance
     * configuration and the shared "playback" key for track state. Missing configuration gives the
     * unconfigured screen, "widgetLocked" gives the padlock, and anything else gives the layered
     * layout.
     */
    public static void drawWidget(Context pageContext, AppWidgetManager pageAppWidgetManager, int pageWidgetId) {
        try {
            SharedPreferences pagePreferences = pageContext.getSharedPreferences("desktop_widget_configurations", 0);

            JSONObject pageWidgetJSON = null;
            // A missing key leaves pageWidgetJSON null, which selects the unconfigured branch
            // below.
            String value = pagePreferences.getString("widget_" + pageWidgetId, null);

            if (value != null) {
                pageWidgetJSON = new JSONObject(value);
            }

            JSONObject pagePlaybackJSON = null;
            String playbackValue = pagePreferences.getString("playback", null);

            // Missing playback state becomes an empty object, so every later opt* read returns its
            // default: 0, false or the empty string.
            if (playbackValue != null) {
                pagePlaybackJSON = new JSONObject(playbackValue);
            } else {
                pagePlaybackJSON = new JSONObject();
            }

            Bundle options = pageAppWidgetManager.getAppWidgetOptions(pageWidgetId);
            float density = pageContext.getResources().getDisplayMetrics().density;

            // The options hold the minimum size in dp, and multiplying by density gives pixels.
            // 160dp is the default when the key is absent; at density 2.75 that is 440 px.
            int minW = options.getInt("appWidgetMinWidth", 160);
            int pageWidth = (int) ((float) minW * density);
            // Both sides are clamped to 1 because createBitmap rejects zero sizes and the layout
            // ratios below divide by width and height.
            pageWidth = (pageWidth < 1) ? 1 : pageWidth;

            int minH = options.getInt("appWidgetMinHeight", 160);

            int pageHeight = (int) ((float) minH * density);
            pageHeight = (pageHeight < 1) ? 1 : pageHeight;

            String pagePackageName = pageContext.getPackageName();

            // A fresh RemoteViews is built on each call. Only the image, plus control padding and
            // click handlers in the layout branch, is set on it.
            RemoteViews pageRemoteViews = new RemoteViews(pagePackageName, 2131427360);

            // Everything is drawn into this one ARGB bitmap sized to the widget in pixels.
            // RemoteViews receives only the finished image.
            Bitmap pageBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);

            Canvas pageCanvas = new Canvas(pageBitmap);
            // This one paint is shared by all layers. Layers that change alpha or the shader put
            // them back to 255 or null afterward. Text size, alignment and typeface carry over
            // until the next text layer sets them again.
            Paint pagePaint = new Paint(3);

            if (pageWidgetJSON == null) {
                // Not configured yet: plain background with the app name.
                pageCanvas.drawColor(Color.rgb(14, 15, 19));
                pagePaint.setColor(-1);
                pagePaint.setTextSize(16 * density);
                pageCanvas.drawText("UltraPod", 12 * density, 28 * density, pagePaint);
            } else {
                // optBoolean returns false when the key is absent, so configuration without the
                // flag always goes to the layout branch.
                if (pageWidgetJSON.optBoolean("widgetLocked")) {
                    // Padlock icon with the locked title beneath it.
                    pageCanvas.drawColor(Color.rgb(14, 15, 19));
                    pagePaint.setColor(-27392);

                    float centerX = (float) pageWidth / 2.0F;
                    float centerY = (float) pageHeight / 2.0F;
                    // The shackle arc and the body rectangle are both placed relative to lockTop,
                    // 18dp above center. The title baseline sits 12dp below center.
                    float lockTop = centerY - 18 * density;

                    pagePaint.setStyle(Paint.Style.STROKE);
                    pagePaint.setStrokeWidth(2.5F * density);

                    // Starting at 180° and sweeping 180° draws the upper half of the oval as an
                    // outline, because the paint is set to stroke.
                    pageCanvas.drawArc(new RectF(centerX - 5 * density, lockTop - 8 * density, centerX + 5 * density, lockTop + 4 * density), 180.0f, 180.0f, false, pagePaint);

                    pagePaint.setStyle(Paint.Style.FILL);
                    pageCanvas.drawRoundRect(new RectF(centerX - 8 * density, lockTop - 2 * density, centerX + 8 * density, lockTop + 10 * density), 2 * density, 2 * density, pagePaint);

                    // CENTER alignment makes the x coordinate the midpoint of the text, so the
                    // title centers under the icon.
                    pagePaint.setTextAlign(Paint.Align.CENTER);
                    pagePaint.setColor(-1);
                    pagePaint.setTextSize(13 * density);
                    pageCanvas.drawText(pageWidgetJSON.optString("lockedTitle"), centerX, centerY + 12 * density, pagePaint);
                } else {
                    // Pick the layout variant from the widget's aspect ratio and width.
                    String layoutSkey;
                    // Examples: 200x400 px gives height/width 2.0 > 1.35, so Portrait. 400x200
                    // gives Medium. 300x280 at density 1 passes neither ratio test and is 300dp
                    // wide, which is at least 250, so Large.
                    float heightToWidth = (float) pageHeight / (float) pageWidth;
                    float widthToHeight = (float) pageWidth / (float) pageHeight;

                    if (heightToWidth > 1.35f) {
                        layoutSkey = "Portrait";
                    } else {
                        if (widthToHeight > 1.35f) {
                            layoutSkey = "Medium";
                        } else {
                            layoutSkey = (((float) pageWidth / density) >= 250.0f) ? "Large" : "Small";
                        }
                    }

                    // The layout is stored as a JSON string, so it is parsed again here. The asset
                    // key holds a path inside the app's assets. getString throws when either key
                    // is missing, and the catch at the end rethrows.
                    JSONObject layoutJSON = new JSONObject(pageWidgetJSON.getString("layout" + layoutSkey));

                    JSONObject shellJSON = layoutJSON.getJSONObject("shell");
                    String assetPath = pageWidgetJSON.getString("asset" + layoutSkey);

                    boolean isMedium = layoutSkey.equals("Medium");

                    // The custom frame is decoded no larger than 1024 px per side, even on bigger
                    // widgets.
                    int frameMaxWidth = pageWidth > 1024 ? 1024 : pageWidth;

                    int frameMaxHeight = (pageHeight > 1024) ? 1024 : pageHeight;
                    // Medium uses the wide frame key and the other variants use the square one.
                    // optString yields an empty string when the key is absent, which
                    // decodeScaledBitmap turns into null, so the bundled asset is used instead.
                    String customFramePath = pageWidgetJSON.optString(isMedium ? "customFrameWide" : "customFrameSquare");

                    Bitmap frameBitmap = decodeScaledBitmap(frameMaxWidth, frameMaxHeight, customFramePath);

                    if (frameBitmap == null) {
                        // No custom frame: fall back to the bundled asset.
                        try (InputStream assetStream = pageContext.getAssets().open(assetPath)) {
                            frameBitmap = BitmapFactory.decodeStream(assetStream);
                        }
                    }

                    // The frame's aspect ratio is fitted into the widget and then multiplied by
                    // the shell scale. Example: a 400x200 widget and an 800x400 frame (aspect 2)
                    // give 400/2 = 200, and min(200, 200) = 200. With scale 0.9 the height is 180
                    // and the width is 800*180/400 = 360.
                    float frameHeight = ((float) shellJSON.getDouble("scale")) * Math.min(((float) pageHeight), ((float) pageWidth) / (((float) frameBitmap.getWidth()) / ((float) frameBitmap.getHeight())));
                    float frameWidth = ((float) frameBitmap.getWidth()) * frameHeight / ((float) frameBitmap.getHeight());

                    float widthF = (float) pageWidth;
                    float offsetX = (float) shellJSON.getDouble("offsetX");
                    float heightF = (float) pageHeight;
                    float offsetY = (float) shellJSON.getDouble("offsetY");

                    // The frame is centered, then shifted by offsets given as fractions of the
                    // widget size. Continuing the example with offsetX 0.05: (400-360)/2 = 20,
                    // plus 0.05*400 = 20, so frameLeft is 40.
                    float frameLeft = (widthF - frameWidth) / 2.0f + offsetX * widthF;
                    float frameTop = (heightF - frameHeight) / 2.0f + offsetY * heightF;

                    // Layers are drawn in list order, so later names paint over earlier ones.
                    // Unknown names hit the default case and draw nothing. The frame bitmap and
                    // its rectangle are ready before the loop, so "frame" can appear at any
                    // position.
                    JSONArray layerOrder = layoutJSON.getJSONArray("layerOrder");

                    int layerCount = layerOrder.length();

                    for (int layerIndex = 0; layerIndex < layerCount; ++layerIndex) {

                        String pageAsset = layerOrder.getString(layerIndex);

                        if (pageAsset == null) {
                            continue;
                        }

                        switch (pageAsset) {
                            case "background": {
                                JSONObject pageBackground = layoutJSON.getJSONObject("contentArea");
                                JSONObject backgroundJSON = pageBackground.getJSONObject("background");

                                // The "clear" kind draws nothing. Any other kind fills with the
                                // primary color, and "gradient" also sets a diagonal shader.
                                if (!backgroundJSON.getString("kind").equals("clear")) {

                                    // The background frame is wrapped under a "frame" key because
                                    // frameToRect reads "frame" from the object it is given.
                                    JSONObject frameHolder = new JSONObject().put("frame", pageBackground.getJSONObject("backgroundFrame"));

                                    RectF backgroundRect = frameToRect(pageWidth, pageHeight, frameHolder);

                                    JSONObject primaryColor = backgroundJSON.getJSONObject("primaryColor");
                                    pagePaint.setColor(parseColor(primaryColor));

                                    if (backgroundJSON.getString("kind").equals("gradient")) {
                                        float left = backgroundRect.left;
                                        float top = backgroundRect.top;
                                        float right = backgroundRect.right;
                                        float bottom = backgroundRect.bottom;

                                        int startColor = pagePaint.getColor();
                                        JSONObject secondaryColor = backgroundJSON.getJSONObject("secondaryColor");

                                        // The gradient runs from the rectangle's top-left to its
                                        // bottom-right, and CLAMP holds the end colors past the
                                        // ends. While the shader is set it replaces the paint
                                        // color, so it is cleared after the draw.
                                        pagePaint.setShader(new LinearGradient(left, top, right, bottom, startColor, parseColor(secondaryColor), Shader.TileMode.CLAMP));
                                    }

                                    // The corner radius is stored as a fraction of the shorter
                                    // side. For example, 0.5 on a 100x60 rectangle gives 30, which
                                    // rounds the short ends fully.
                                    float cornerRadius = Math.min(backgroundRect.width(), backgroundRect.height()) * ((float) pageBackground.getDouble("cornerRadius"));

                                    pageCanvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, pagePaint);
                                    pagePaint.setShader(null);
                                }
                                break;
                            }

                            case "progress": {
                                JSONObject progressJSON = layoutJSON.getJSONObject(pageAsset);
                                JSONObject placement = progressJSON.getJSONObject("placement");

                                // A placement with isVisible false skips the whole layer.
                                // getBoolean throws if the flag is missing.
                                if (placement.getBoolean("isVisible")) {

                                    RectF progressRect = frameToRect(pageWidth, pageHeight, placement);

                                    pagePaint.setColor(-1);
                                    // Opacity values from 0 to 1 are scaled to an alpha of 0 to
                                    // 255 and truncated.
                                    pagePaint.setAlpha((int) (progressJSON.getDouble("trackOpacity") * 255.0));

                                    // A corner radius of half the height gives the bar fully
                                    // rounded ends.
                                    pageCanvas.drawRoundRect(progressRect, progressRect.height() / 2.0f, progressRect.height() / 2.0f, pagePaint);

                                    long durationMs = pagePlaybackJSON.optLong("widgetDurationMs");

                                    // The fraction is clamped to the range 0 to 1, and a missing
                                    // or non-positive duration gives 0, which means an empty fill.
                                    // Example: position 30000 and duration 120000 give 0.25, so a
                                    // 200 px track fills 50 px.
                                    float fraction = durationMs > 0 ? Math.min(Math.max(((float) pagePlaybackJSON.optLong("widgetPositionMs")) / ((float) durationMs), 0.0f), 1.0f) : 0.0f;

                                    // The rectangle is changed in place. That is safe because
                                    // frameToRect returned a new RectF just for this layer.
                                    progressRect.right = progressRect.left + (progressRect.width() * fraction);
                                    pagePaint.setAlpha((int) (progressJSON.getDouble("fillOpacity") * 255.0));
                                    pageCanvas.drawRoundRect(progressRect, progressRect.height() / 2.0f, progressRect.height() / 2.0f, pagePaint);
                                    pagePaint.setAlpha(255);
                                }
                                break;
                            }

                            case "artwork": {
                                JSONObject artworkJSON = layoutJSON.getJSONObject(pageAsset);
                                JSONObject placement = artworkJSON.getJSONObject("placement");

                                if (placement.getBoolean("isVisible")) {

                                    RectF artworkRect = frameToRect(pageWidth, pageHeight, placement);
                                    float cornerRadius = Math.min(artworkRect.width(), artworkRect.height()) * ((float) artworkJSON.getDouble("cornerRadius"));

                                    // The save and restore pair limits the rounded clip to the
                                    // artwork, placeholder and dim drawing. restore removes the
                                    // clip before the next layer.
                                    pageCanvas.save();

                                    Path clipPath = new Path();
                                    clipPath.addRoundRect(artworkRect, cornerRadius, cornerRadius, Path.Direction.CW);
                                    pageCanvas.clipPath(clipPath);

                                    String artworkUri = pagePlaybackJSON.optString("widgetArtworkUri");
                                    // Each decode side is clamped to 64..512 px, which bounds
                                    // memory no matter how big the slot is.
                                    int decodeWidth = Math.min(Math.max((int) artworkRect.width(), 64), 512);

                                    int decodeHeight = Math.min(Math.max((int) artworkRect.height(), 64), 512);

                                    Bitmap artwork = artworkUri.startsWith("file://") ? decodeScaledBitmap(decodeWidth, decodeHeight, Uri.parse(artworkUri).getPath()) : null;

                                    if (artwork != null) {

                                        float artworkScale;
                                        // "fit" uses the smaller scale and leaves margins. Any
                                        // other mode uses the larger scale and crops through the
                                        // clip. Example: a 200x100 slot with a 400x400 image gives
                                        // 0.25 for fit (100x100) and 0.5 for fill (200x200, cut to
                                        // the 200-wide band).
                                        if (artworkJSON.getString("contentMode").equals("fit")) {
                                            artworkScale = Math.min(artworkRect.width() / ((float) artwork.getWidth()), artworkRect.height() / ((float) artwork.getHeight()));
                                        } else {
                                            artworkScale = Math.max(artworkRect.width() / ((float) artwork.getWidth()), artworkRect.height() / ((float) artwork.getHeight()));
                                        }

                                        float scaledWidth = artwork.getWidth() * artworkScale;
                                        float scaledHeight = artwork.getHeight() * artworkScale;

                                        float centerX = artworkRect.centerX();
                                        float halfWidth = scaledWidth / 2.0f;
                                        float centerY = artworkRect.centerY();
                                        float halfHeight = scaledHeight / 2.0f;

                                        float right = artworkRect.centerX() + halfWidth;
                                        float bottom = artworkRect.centerY() + halfHeight;

                                        // A null source rectangle draws the whole bitmap into the
                                        // destination, which is centered on the slot.
                                        pageCanvas.drawBitmap(artwork, null,
                                                new RectF(centerX - halfWidth, centerY - halfHeight, right, bottom), pagePaint);
                                        // The bitmap was decoded only for this draw, so it is
                                        // recycled right after.
                                        artwork.recycle();

                                    } else {

                                        // A missing preference gives a null path, which
                                        // decodeScaledBitmap turns into null, leading to the
                                        // gradient below.
                                        Bitmap placeholder = decodeScaledBitmap(decodeWidth, decodeHeight, pagePreferences.getString("placeholderIconPath", null));
                                        if (placeholder != null) {

                                            // A solid backdrop fills the margins left by
                                            // fit-scaling the placeholder.
                                            pagePaint.setColor(-16777216);
                                            pageCanvas.drawRect(artworkRect, pagePaint);

                                            float placeholderScale = Math.min(artworkRect.width() / ((float) placeholder.getWidth()), artworkRect.height() / ((float) placeholder.getHeight()));
                                            float scaledWidth = placeholder.getWidth() * placeholderScale;
                                            float scaledHeight = placeholder.getHeight() * placeholderScale;

                                            float centerX = artworkRect.centerX();
                                            float halfWidth = scaledWidth / 2.0f;
                                            float centerY = artworkRect.centerY();
                                            float halfHeight = scaledHeight / 2.0f;
                                            float rightCenterX = artworkRect.centerX();
                                            float bottom = artworkRect.centerY() + halfHeight;

                                            pageCanvas.drawBitmap(placeholder, null, new RectF(centerX - halfWidth, centerY - halfHeight, rightCenterX + halfWidth, bottom), pagePaint);
                                            placeholder.recycle();

                                        } else {

                                            // When neither artwork nor placeholder decodes, the
                                            // slot gets a fixed diagonal gradient.
                                            pagePaint.setShader(new LinearGradient(artworkRect.left, artworkRect.top, artworkRect.right, artworkRect.bottom, -2734285, -14085059, Shader.TileMode.CLAMP));
                                            pageCanvas.drawRect(artworkRect, pagePaint);

                                            pagePaint.setShader(null);
                                        }
                                    }

                                    // The dim overlay is drawn after the slot content so it covers
                                    // it. A dimOpacity of 0 draws nothing visible.
                                    pagePaint.setColor(-16777216);

                                    pagePaint.setAlpha((int) (artworkJSON.getDouble("dimOpacity") * 255.0));
                                    pageCanvas.drawRect(artworkRect, pagePaint);
                                    pagePaint.setAlpha(255);

                                    pageCanvas.restore();
                                }
                                break;
                            }

                            case "frame":
                                // The alpha is forced to 255 so the frame is drawn opaque,
                                // whatever an earlier layer left.
                                pagePaint.setAlpha(255);
                                pageCanvas.drawBitmap(frameBitmap, null, new RectF(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight), pagePaint);
                                break;

                            case "title":
                            case "artist": {
                                JSONObject textJSON = layoutJSON.getJSONObject(pageAsset);
                                JSONObject placement = textJSON.getJSONObject("placement");
                                if (placement.getBoolean("isVisible")) {
                                    RectF textRect = frameToRect(pageWidth, pageHeight, placement);

                                    // optString gives an empty string for missing playback text.
                                    // In that case the configured emptyTitle or emptyArtist is
                                    // shown, and getString throws if that key is missing too.
                                    String text = pagePlaybackJSON.optString(pageAsset.equals("title") ? "widgetTitle" : "widgetArtist");
                                    if (text.length() == 0) {
                                        String emptyKey = pageAsset.equals("title") ? "emptyTitle" : "emptyArtist";
                                        text = pageWidgetJSON.getString(emptyKey);
                                    }

                                    // Title and artist differ only in color and weight here. Size
                                    // and alignment come from each one's own JSON.
                                    pagePaint.setColor(pageAsset.equals("title") ? -1 : -1275068417);
                                    pagePaint.setTypeface(Typeface.create("sans-serif", pageAsset.equals("title") ? Typeface.BOLD : Typeface.NORMAL));
                                    // The font size is a fraction of the widget height, with a
                                    // floor of 6dp. Example: height 400 px and fontSize 0.08 give
                                    // 32 px.
                                    float textSize = Math.max(density * 6.0f, ((float) textJSON.getDouble("fontSize")) * pageHeight);
                                    pagePaint.setTextSize(textSize);
                                    float textWidth = pagePaint.measureText(text);
                                    if (textWidth > 0.0f) {
                                        // Shrink long text down to 55% before it gets ellipsized.
                                        float fitRatio = textRect.width() / textWidth;
                                        // Example: a 150 px slot and 300 px of text give a ratio
                                        // of 0.5, which is raised to 0.55, so 32 px becomes 17.6
                                        // px. Text still wider than the slot is cut by ellipsize
                                        // below.
                                        pagePaint.setTextSize(Math.min(Math.max(fitRatio, 0.55f), 1.0f) * textSize);
                                    }
                                    String alignment = textJSON.getString("alignment");
                                    // "center" maps to CENTER and "trailing" maps to RIGHT. Any
                                    // other value, including a missing match, maps to LEFT.
                                    pagePaint.setTextAlign(alignment.equals("center") ? Paint.Align.CENTER : alignment.equals("trailing") ? Paint.Align.RIGHT : Paint.Align.LEFT);
                                    float textX;
                                    // The x anchor follows the alignment so the text sits against
                                    // the matching side of its slot.
                                    if (pagePaint.getTextAlign() == Paint.Align.CENTER) {
                                        textX = textRect.centerX();
                                    } else if (pagePaint.getTextAlign() == Paint.Align.RIGHT) {
                                        textX = textRect.right;
                                    } else {
                                        textX = textRect.left;
                                    }

                                    pageCanvas.save();
                                    pageCanvas.clipRect(textRect);
                                    // Ellipsizing with a TextPaint copy of the current paint
                                    // measures with the size just set. clipRect stops any glyph
                                    // overflow from leaving the slot.
                                    String ellipsized = TextUtils.ellipsize(text, new TextPaint(pagePaint), textRect.width(), TextUtils.TruncateAt.END).toString();
                                    // ascent is negative, so subtracting half of ascent plus
                                    // descent from the center line moves the baseline down and
                                    // centers the glyphs vertically.
                                    pageCanvas.drawText(ellipsized, textX, textRect.centerY() - (pagePaint.ascent() + pagePaint.descent()) / 2.0f, pagePaint);
                                    pageCanvas.restore();
                                }
                                break;
                            }

                            case "previousControl":
                            case "nextControl":
                            case "primaryControl": {
                                // All three control layers share one "controls" block. Each
                                // button's own data sits under independentButtons by name.
                                JSONObject controlsJSON = layoutJSON.getJSONObject("controls");

                                String buttonName;
                                if (pageAsset.equals("previousControl")) {
                                    buttonName = "previous";
                                } else {
                                    if (pageAsset.equals("nextControl")) {
                                        buttonName = "next";
                                    } else {
                                        buttonName = "primary";
                                    }
                                }

                                JSONObject buttonJSON = controlsJSON.getJSONObject("independentButtons").getJSONObject(buttonName);
                                JSONObject buttonPlacement = buttonJSON.getJSONObject("placement");

                                // A button is drawn and wired only when both the group placement
                                // and its own placement are visible.
                                if (controlsJSON.getJSONObject("placement").getBoolean("isVisible")) {

                                    if (buttonPlacement.getBoolean("isVisible")) {

                                        RectF buttonRect = frameToRect(pageWidth, pageHeight, buttonPlacement);

                                        // Control needs both the global playbackAccess preference
                                        // and the widgetCanControl flag in the playback state.
                                        boolean canControl = pagePreferences.getBoolean("playbackAccess", false) && pagePlaybackJSON.optBoolean("widgetCanControl");

                                        // Each button maps to a fixed pair of view ids in the
                                        // widget layout: a container, and the button inside it.
                                        int containerId = buttonName.equals("previous") ? 2131230940 : (buttonName.equals("next") ? 2131230938 : 2131230942);
                                        int buttonId = buttonName.equals("previous") ? 2131230939 : (buttonName.equals("next") ? 2131230937 : 2131230941);

                                        // Padding places the touch target over the button's frame.
                                        pageRemoteViews.setViewPadding(containerId, ((int) buttonRect.left), ((int) buttonRect.top), ((int) (((float) pageWidth) - buttonRect.right)), ((int) (((float) pageHeight) - buttonRect.bottom)));

                                        // setEnabled is invoked by name on the launcher side. A
                                        // disabled button gets no click intent from this call.
                                        pageRemoteViews.setBoolean(buttonId, "setEnabled", canControl);
                                        if (canControl) {

                                            int keyCode;
                                            if (buttonName.equals("previous")) {
                                                keyCode = 88;
                                            } else if (buttonName.equals("next")) {
                                                keyCode = 87;
                                            } else {
                                                // The primary button sends one of two codes
                                                // depending on widgetPlaying, so a tap matches the
                                                // icon shown.
                                                keyCode = pagePlaybackJSON.optBoolean("widgetPlaying") ? 127 : 126;
                                            }

                                            // The data URI differs for each widget and button.
                                            // This keeps the intents distinct under
                                            // Intent.filterEquals, so their PendingIntents do not
                                            // replace one another.
                                            Uri data = Uri.parse("ultrapod://widget/" + pageWidgetId + "/" + buttonName);

                                            Intent intent = new Intent("android.intent.action.MEDIA_BUTTON", data, pageContext, WidgetMediaButtonReceiver.class).putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(0, keyCode));
                                            // The request code mixes the widget id with the key
                                            // code, so each instance and button asks for its own
                                            // broadcast.
                                            pageRemoteViews.setOnClickPendingIntent(buttonId, PendingIntent.getBroadcast(pageContext, (pageWidgetId * 3) + keyCode, intent, 201326592));
                                        }
                                        if (buttonJSON.getBoolean("showsIcon")) {

                                            pagePaint.setColor(-1);
                                            // The icon alpha is the button opacity times 255 when
                                            // it can be used, or times 97 when disabled. Example:
                                            // opacity 0.8 gives 204 or 77.
                                            pagePaint.setAlpha((int) (buttonJSON.getDouble("opacity") * (canControl ? 255 : 97)));

                                            float buttonSize = Math.min(buttonRect.width(), buttonRect.height());

                                            // The base size is 56% of the shorter button side,
                                            // clamped to 4..14 dp. Example: at density 2, a 40 px
                                            // button gives 22.4, which is inside 8..28.
                                            float baseIconSize = Math.min(Math.max(0.56f * buttonSize, 4.0f * density), 14.0f * density);

                                            // The group and per-button scales multiply the base
                                            // size, capped at the larger of the base size and 1.2
                                            // times the button size. Example: 1.5 × 22.4 × 1.0 =
                                            // 33.6, under the cap of 48, so the icon is 33.6 px.
                                            float iconSize = Math.min(((float) controlsJSON.getDouble("iconScale")) * baseIconSize * ((float) buttonJSON.getDouble("iconScale")), Math.max(baseIconSize, buttonSize * 1.2f));

                                            float centerX = buttonRect.centerX();
                                            float centerY = buttonRect.centerY();
                                            float halfIcon = iconSize / 2.0f;

                                            // The two-bar icon appears only for the primary button
                                            // while playing. A paused primary, previous and next
                                            // all draw triangles.
                                            if (buttonName.equals("primary") && pagePlaybackJSON.optBoolean("widgetPlaying")) {
                                                // Pause icon: two vertical bars.
                                                float outerOffset = 0.65f * halfIcon;
                                                // Both bars span the full icon height and reach from
                                                // 0.15 to 0.65 of half the icon width on each side
                                                // of center, leaving a gap of 0.3 of half the width.
                                                float top = centerY - halfIcon;
                                                float innerOffset = 0.15f * halfIcon;
                                                float bottom = centerY + halfIcon;

                                                pageCanvas.drawRect(centerX - outerOffset, top, centerX - innerOffset, bottom, pagePaint);
                                                pageCanvas.drawRect(centerX + innerOffset, top, centerX + outerOffset, bottom, pagePaint);

                                            } else {

                                                Path iconPath = new Path();
                                                // Previous draws two left-pointing triangles. The
                                                // first has its tip at the left edge and its base on
                                                // the center line; the second runs from the right
                                                // edge to center.
                                                if (buttonName.equals("previous")) {
                                                    float top = centerY - halfIcon;
                                                    iconPath.moveTo(centerX, top);
                                                    iconPath.lineTo(centerX - halfIcon, centerY);
                                                    float bottom = centerY + halfIcon;
                                                    iconPath.lineTo(centerX, bottom);
                                                    iconPath.close();

                                                    float right = halfIcon + centerX;
                                                    iconPath.moveTo(right, top);
                                                    iconPath.lineTo(centerX, centerY);
                                                    iconPath.lineTo(right, bottom);
                                                    iconPath.close();

                                                } else {
                                                    float left = centerX - halfIcon;
                                                    float top = centerY - halfIcon;

                                                    iconPath.moveTo(left, top);

                                                    // The play triangle reaches the right edge; the next arrows meet at the center.
                                                    float tipOffset = 0.0F;
                                                    if (buttonName.equals("primary")) {
                                                        tipOffset = halfIcon;
                                                    }

                                                    // With tipOffset at half the icon, the primary
                                                    // triangle spans the full width. With 0, the first
                                                    // next triangle ends at center, and the block below
                                                    // adds a second one from center to the right edge.
                                                    iconPath.lineTo(centerX + tipOffset, centerY);
                                                    float bottom = centerY + halfIcon;
                                                    iconPath.lineTo(left, bottom);
                                                    iconPath.close();

                                                    if (buttonName.equals("next")) {
                                                        iconPath.moveTo(centerX, top);
                                                        iconPath.lineTo(halfIcon + centerX, centerY);
                                                        iconPath.lineTo(centerX, bottom);
                                                        iconPath.close();
                                                    }
                                                }
                                                // One drawPath fills every closed subpath with the
                                                // current paint and alpha.
                                                pageCanvas.drawPath(iconPath, pagePaint);
                                            }
                                            // The alpha is restored so later layers start opaque.
                                            pagePaint.setAlpha(255);
                                        }
                                    }
                                }
                                break;
                            }

                            default:
                                break;
                        }
                    }
                    // The frame is recycled only after the loop, so every "frame" layer has
                    // already drawn it.
                    frameBitmap.recycle();
                }
            }
            // The finished bitmap becomes the image content. updateAppWidget replaces the
            // instance's views with this RemoteViews.
            pageRemoteViews.setImageViewBitmap(2131230936, pageBitmap);
            pageAppWidgetManager.updateAppWidget(pageWidgetId, pageRemoteViews);

        } catch (Throwable th) {
            // Any failure, such as a missing JSON key or a missing asset, leaves the method
            // unchecked. No partial image is pushed.
            throw rethrow(th);
        }
    }

    /**
     * Converts placement.frame, whose x, y, width and height are fractions of the widget size, to
     * pixels. Example: 0.1, 0.2, 0.5, 0.25 on a 400x200 widget gives left 40, top 40, right 240,
     * bottom 90. A missing key throws JSONException.
     */
    public static final RectF frameToRect(int width, int height, JSONObject placement) throws JSONException {

        JSONObject frame = placement.getJSONObject("frame");

        float widthF = (float) width;
        float x = (float) frame.getDouble("x");
        float left = x * widthF;

        float heightF = (float) height;
        float top = (float) frame.getDouble("y") * heightF;

        return new RectF(left, top, (float) frame.getDouble("width") * widthF + left, (float) frame.getDouble("height") * heightF + top);
    }

    /**
     * Each component runs from 0 to 1 and is scaled by 255 and truncated; for example, 0.5 becomes
     * 127.
     */
    public static final int parseColor(JSONObject color) throws JSONException {

        double alpha = color.getDouble("alpha") * 255.0;
        double r = color.getDouble("red") * 255.0;
        double g = color.getDouble("green") * 255.0;
        double b = color.getDouble("blue") * 255.0;

        return Color.argb((int) alpha, (int) r, (int) g, (int) b);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, and erasure removes it at runtime, so the original throwable
        // is thrown unchanged, checked or not. The RuntimeException return type lets a caller
        // write throw rethrow(th), which the compiler accepts as ending the method.
        throw (T) thrown;
    }

}
