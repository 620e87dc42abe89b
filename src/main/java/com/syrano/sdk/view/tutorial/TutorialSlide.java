/*
 * Subclasses only name a layout id: onCreateView inflates it, and onResume runs the slide again on
 * that view each time the page comes back to the front.
 */
package com.syrano.sdk.view.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;

import com.syrano.sdk.SDKLayouts;

/**
 * One tutorial slide: its layout, sliding in each time it is shown when the tutorial animation is on.
 */
public abstract class TutorialSlide extends Fragment {
    protected abstract int layout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; true would add it twice.
        return inflater.inflate(layout(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null && SDKLayouts.is_tuto_anim_on()) {
            // X runs from half the parent's width to 0 with Y fixed, over 400 ms: in a
            // 1080-pixel-wide parent the page starts 540 pixels to the right.
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            slide.setDuration(400);
            view.startAnimation(slide);
        }
    }
}
