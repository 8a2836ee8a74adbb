/*
 * Singleton that reads the current window insets through the WindowManager service. It wraps them
 * in an InsetsValue with no second argument.
 */
package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import app.view.InsetsValue;

public final class WindowInsetsProvider {

	public static final WindowInsetsProvider INSTANCE = new WindowInsetsProvider();

	public InsetsValue getWindowInsets2(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		WindowManager systemService = context.getSystemService(WindowManager.class);
		// getCurrentWindowMetrics exists only on API 30 and later, so older devices cannot call
		// this.
		WindowInsets windowInsets = systemService.getCurrentWindowMetrics().getWindowInsets();
		Intrinsics.checkNotNullExpressionValue(windowInsets, "context.getSystemService…indowMetrics.windowInsets");
		return InsetsValue.wrap(windowInsets, null);
	}
}
