// Stand-in for the music SDK's resource class: its CustomTextView styleable, declared in the app's res/values/attrs.xml.
package com.apple.android.sdk.authentication;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] CustomTextView = com.lordatix.ultrapod.R.styleable.CustomTextView;
        public static final int CustomTextView_customFont = com.lordatix.ultrapod.R.styleable.CustomTextView_customFont;

        private styleable() {
        }
    }
}
