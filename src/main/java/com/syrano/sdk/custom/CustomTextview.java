/*
 * A plain AppCompatTextView subclass with the two constructors needed to create it in code or
 * inflate it from layout XML. It adds no behaviour.
 */
package com.syrano.sdk.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The SDK's text view.
 */
public class CustomTextview extends AppCompatTextView {
    public CustomTextview(Context context) {
        super(context);
    }

    public CustomTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
