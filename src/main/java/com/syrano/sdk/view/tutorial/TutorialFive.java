/*
 * Tutorial slide that uses the layout set through set_tutorial_layout_5.
 */
package com.syrano.sdk.view.tutorial;

import com.syrano.sdk.SDKLayouts;

public class TutorialFive extends TutorialSlide {
    @Override
    protected int layout() {
        return SDKLayouts.get_tuto_5();
    }
}
