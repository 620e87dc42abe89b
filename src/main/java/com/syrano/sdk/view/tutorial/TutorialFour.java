/*
 * Tutorial slide whose page is the tutorial_four layout, animated by TutorialSlide.
 */
package com.syrano.sdk.view.tutorial;

import com.syrano.sdk.R;

public class TutorialFour extends TutorialSlide {
    @Override
    protected int layout() {
        return R.layout.tutorial_four;
    }
}
