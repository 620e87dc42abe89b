/*
 * Stand-in for the ratiolayout library (not served here): a FrameLayout whose height follows its
 * width by the ratio that setRatio sets with WIDTH fixed.
 */
package com.ritesh.ratiolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ritesh.ratiolayout.models.enums.FixedAttribute;

public class RatioFrameLayout extends FrameLayout {
    private FixedAttribute fixedAttribute;
    private float widthRatio, heightRatio;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(FixedAttribute fixedAttribute, float widthRatio, float heightRatio) {
        this.fixedAttribute = fixedAttribute;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedAttribute == null || widthRatio <= 0 || heightRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width * heightRatio / widthRatio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
