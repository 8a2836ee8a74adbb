/*
 * Hosts a web sign-in page in a WebView and hands the resulting music user token back to the
 * caller as an activity result. onCreate reads and trims the auth_url and fallback_url extras and
 * builds a dark screen of a nav bar, a thin progress bar and a web area, then loads the auth URL.
 * Page script reaches the activity through the JavaScript interface. The web and chrome clients
 * created in configureWebView get this activity and a popup flag. The finished flag guards both
 * shown result paths so that only the first one sets a result. closePopup and onDestroy release
 * the WebViews.
 */
package com.lordatix.ultrapod;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.G_2;

import app.bridge.AuthClickListener;
import app.bridge.AuthJsBridge;
import app.bridge.AuthWebChromeClient;
import app.bridge.AuthWebViewClient;
import compat.EdgeToEdgeUtils;
import insets.InsetsListener;

import java.util.regex.Pattern;

import kotlin.ResultKt;
import kotlin.text.StringsKt;

/**
 * 应用内 WebView 完成 Apple Music 网页授权，并把 music user token 返回给调用方。
 */
public final class AppleMusicWebAuthActivity extends AppCompatActivity {
    public static final int RESULT_DEFAULT = 0;

    /**
     * Trimmed auth_url extra; never null after onCreate, and empty when the extra is missing or
     * only whitespace.
     */
    public String authUrl = "";
    /**
     * Trimmed fallback_url extra, or null when it is missing or blank.
     */
    public String fallbackUrl;
    public boolean fallbackOpened;
    /**
     * Set once a result has been chosen; later attempts to finish with a result return early.
     */
    public boolean finished;

    public WebView mainWebView;
    /**
     * Non-null only while a popup WebView is open; closePopup clears it.
     */
    public WebView popupWebView;
    public FrameLayout popupContainer;
    public TextView titleView;
    public ProgressBar progressBar;

    /**
     * Converts density-independent pixels using the current display metrics. For example, 44 dp at
     * density 2.0 gives 88 px, and fractions are truncated by the int cast.
     */
    public final int dpToPx(int dp) {
        DisplayMetrics m = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m);
    }

    // ==================== 生命周期 ====================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeUtils.enableEdgeToEdge(getWindow());

        // 系统栏使用深色背景
        getWindow().setStatusBarColor(Color.parseColor("#05070A"));
        getWindow().setNavigationBarColor(Color.parseColor("#05070A"));

        {
            WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            controller.setAppearanceLightNavigationBars(false);
            controller.setAppearanceLightStatusBars(false);
        }

        String extraUrl = getIntent().getStringExtra("auth_url");
        // Trimming means a URL made only of spaces counts as missing below.
        authUrl = extraUrl != null ? StringsKt.trim((CharSequence) extraUrl).toString() : null;
        if (authUrl == null) authUrl = "";
        String extraFallback = getIntent().getStringExtra("fallback_url");
        fallbackUrl = extraFallback != null ? StringsKt.trim((CharSequence) extraFallback).toString() : null;
        if (fallbackUrl != null && fallbackUrl.length() == 0) fallbackUrl = null;

        // Result code 2 with an error_message extra tells the caller that no URL was given; no
        // views are built on this path.
        if (authUrl.length() == 0) {
            // 缺少授权 URL：以结果码 2 返回错误信息
            if (finished) return;
            finished = true;
            Intent result = new Intent();
            result.putExtra("error_message", "Missing Apple Music web authorization URL.");
            setResult(2, result);
            finish();
            return;
        }

        // ===== 根布局：垂直线性布局 =====
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.parseColor("#05070A"));
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ===== 1. 导航栏：经典 3 列布局（左关闭 / 中标题 / 右刷新）=====
        LinearLayout navBar = new LinearLayout(this);
        navBar.setOrientation(LinearLayout.HORIZONTAL);
        navBar.setGravity(Gravity.CENTER_VERTICAL);
        navBar.setBackgroundColor(Color.parseColor("#0B0E14"));
        int navHPad = dpToPx(8);
        navBar.setPadding(navHPad, 0, navHPad, 0);
        navBar.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50)));

        // ✕ 关闭按钮
        TextView closeBtn = new TextView(this);
        closeBtn.setText("✕");
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        closeBtn.setGravity(Gravity.CENTER);
        closeBtn.setContentDescription("关闭");
        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(dpToPx(44), dpToPx(44));
        closeBtn.setLayoutParams(closeLp);
        // Each nav button gets its own AuthClickListener built with this activity and a distinct
        // int, 0 here and 1 for refresh.
        closeBtn.setOnClickListener(new AuthClickListener(this, 0));

        // 标题
        titleView = new TextView(this);
        titleView.setText("Apple Music 网页授权");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        // Zero width with weight 1 lets the title take all the width left between the two
        // fixed-size buttons.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        titleView.setLayoutParams(titleLp);

        // 刷新按钮
        TextView refreshBtn = new TextView(this);
        refreshBtn.setText("刷新");
        refreshBtn.setTextColor(Color.parseColor("#B3FFFFFF"));
        refreshBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        refreshBtn.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams refreshLp = new LinearLayout.LayoutParams(dpToPx(48), dpToPx(44));
        refreshBtn.setLayoutParams(refreshLp);
        refreshBtn.setOnClickListener(new AuthClickListener(this, 1));

        navBar.addView(closeBtn);
        navBar.addView(titleView);
        navBar.addView(refreshBtn);
        rootLayout.addView(navBar);

        // ===== 2. 进度条 =====
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Horizontal bar 2 dp tall with a range of 0 to 100, starting empty and visible.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams pbLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(2));
        progressBar.setLayoutParams(pbLp);
        rootLayout.addView(progressBar);

        // ===== 3. WebView 容器（FrameLayout，占剩余空间）=====
        FrameLayout webContainer = new FrameLayout(this);
        // Zero height with weight 1 lets the web area fill whatever height the nav bar and
        // progress bar leave.
        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        webContainer.setLayoutParams(containerLp);

        // 主 WebView（Apple Music 网页授权页）
        mainWebView = new WebView(this);
        mainWebView.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainWebView.setBackgroundColor(Color.parseColor("#05070A"));
        configureWebView(mainWebView, false);
        // Exposes AuthJsBridge to page script under the name UltraPodMusicAuth. onDestroy removes
        // it by the same name, so the two strings must match.
        mainWebView.addJavascriptInterface(new AuthJsBridge(this), "UltraPodMusicAuth");
        webContainer.addView(mainWebView);

        // popup 容器（覆盖在主 WebView 上方，初始隐藏）
        popupContainer = new FrameLayout(this);
        popupContainer.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The opaque white background covers the main page while a popup is shown.
        popupContainer.setBackgroundColor(Color.WHITE);
        popupContainer.setVisibility(View.GONE);
        // Added after the main WebView, so it draws on top of it.
        webContainer.addView(popupContainer);

        rootLayout.addView(webContainer);
        setContentView(rootLayout);

        // 适配 Insets
        InsetsListener insetsListener = new InsetsListener(12);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, insetsListener);

        // 系统返回
        getOnBackPressedDispatcher().a(new G_2(this), this);

        // Loading starts only after the views, clients and bridge are in place, so the first page
        // callbacks find them set.
        mainWebView.loadUrl(authUrl);
    }

    public final void configureWebView(WebView webView, boolean isPopup) {
        // Cookie acceptance is process-wide through the CookieManager singleton; third-party
        // acceptance is set per WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setSupportMultipleWindows(true);  // 允许 popup
        // With multiple windows supported, window.open calls reach the chrome client's
        // onCreateWindow instead of replacing the current page.
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        // Pages loaded over HTTPS cannot load HTTP subresources.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 去掉 UA 中的 WebView 标识（"; wv" 与 "Version/x.y"）
        String ua = s.getUserAgentString();
        // The literal match is case-sensitive because ignoreCase is false.
        ua = StringsKt.replace(ua, "; wv", "", false);
        // The pattern needs digits on both sides of a dot, so a token like Version/N.N is removed
        // together with its trailing spaces, while a bare Version/N would stay.
        Pattern p = Pattern.compile("Version/\\d+\\.\\d+\\s*");
        ua = p.matcher(ua).replaceAll("");
        s.setUserAgentString(ua);

        // Both clients get this activity and the popup flag, so the same setup serves both the
        // main and the popup views.
        webView.setWebViewClient(new AuthWebViewClient(this, isPopup));
        webView.setWebChromeClient(new AuthWebChromeClient(this, isPopup));
    }

    // ==================== Popup 管理 ====================

    public final void closePopup() {
        WebView popup = popupWebView;
        if (popup == null) return;
        // The field is cleared before the view is torn down, so a repeated call sees null and
        // returns at once; this lets onDestroy call it unconditionally.
        popupWebView = null;
        popupContainer.removeAllViews();
        popupContainer.setVisibility(View.GONE);
        titleView.setText("Apple Music 网页授权");
        // 释放 popup WebView 资源
        try {
            popup.stopLoading();
            popup.destroy();
        } catch (Throwable error) {
            // Any failure while stopping or destroying is swallowed; the created failure value is
            // not used.
            ResultKt.createFailure(error);
        }
    }

    // ==================== Token 获取与回调 ====================

    /** 结束 Activity 并把 token（及可选的 storefront id）返回给调用方。 */
    public static final void finishWithToken(AppleMusicWebAuthActivity activity, String token, String storefrontId) {
        // The first call wins. Later calls, or a call after the missing-URL error, return without
        // touching the result.
        if (activity.finished) return;
        activity.finished = true;

        // 确保 cookie 持久化
        CookieManager.getInstance().flush();

        Intent result = new Intent();
        result.putExtra("music_user_token", token);
        // A null or blank storefront id is left out; otherwise it is trimmed, so " us " is sent as
        // "us".
        if (storefrontId != null && !StringsKt.isBlank(storefrontId)) {
            String v = StringsKt.trim((CharSequence) storefrontId).toString();
            result.putExtra("storefront_id", v);
        }
        // -1 is Activity.RESULT_OK; the music_user_token extra is present on this path even when
        // the token passed in is null.
        activity.setResult(-1, result);
        activity.finish();
    }

    /**
     * The popup is torn down first, then the main WebView, whose JavaScript interface is removed
     * before loading stops and the view is destroyed.
     */
    @Override
    public final void onDestroy() {
        // 清理 popup
        closePopup();

        // 清理主 WebView
        if (mainWebView != null) {
            try {
                mainWebView.removeJavascriptInterface("UltraPodMusicAuth");
                mainWebView.stopLoading();
                mainWebView.destroy();
            } catch (Throwable error) {
                // Errors are swallowed so that super.onDestroy still runs.
                ResultKt.createFailure(error);
            }
        }
        super.onDestroy();
    }
}
