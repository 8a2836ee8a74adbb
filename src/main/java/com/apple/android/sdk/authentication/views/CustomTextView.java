/*
 * Text view that sets its typeface from the customFont attribute, loading it through the shared
 * FontCache. Unlike CustomTextButton, it falls back to a fixed asset path when the attribute is
 * missing, and it also loads the font in the layout editor. Views built without an attribute set
 * keep the default typeface.
 */
package com.apple.android.sdk.authentication.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.apple.android.sdk.authentication.FontCache;
import com.apple.android.sdk.authentication.R;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        this(context, null, 0);
    }

    public CustomTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTextView);
            String string = obtainStyledAttributes.getString(R.styleable.CustomTextView_customFont);
            obtainStyledAttributes.recycle();
            if (string == null) {
                string = "fonts/Roboto-Regular.ttf";
            }
            setTypeface(FontCache.loadTypeface(context, string));
        }
    }
}
