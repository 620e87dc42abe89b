/*
 * Runs a swipeable tutorial in a ViewPager with four pages, or five when SDKLayouts.get_tuto_5()
 * is nonzero. The same flag chooses which set of marker drawables shows progress under the pager.
 * onPageSelected swaps the marker and shows the floating button only when the last page is
 * selected. That button and the Back key both open CameraView and finish this activity.
 */
package com.syrano.sdk.view.tutorial;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.adapter.ViewPagerAdapter;
import com.syrano.sdk.view.camera.CameraView;

import java.util.ArrayList;
import java.util.List;

public class TutorialView extends FragmentActivity {

    ViewPager viewPager;
    AppCompatImageView marker;
    FloatingActionButton btTutorial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_view);

        // The page list comes from getFragment, so the page count already depends on the tutorial
        // flag here.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), getFragment());
        adapter.notifyDataSetChanged();

        viewPager = findViewById(R.id.viewpager);
        marker = findViewById(R.id.marker);
        btTutorial = findViewById(R.id.button_tutorial);
        btTutorial.setOnClickListener(view -> goToCameraView());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The page listener is added after setCurrentItem(0), so the first page's marker is set
        // here directly.
        marker.setImageResource(default_marker());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The marker is chosen by position and flag. For example, position 2 with
                // get_tuto_5() == 0 gives marker_tuto_slide_3, and otherwise
                // marker_tuto_slide_3_5. Every branch also calls onResume on the newly selected
                // fragment.
                int resourceId;
                boolean bt_show = false;
                switch (position) {
                    case 0:
                    // Position 0 and any position past 4 share the first-page marker and keep the
                    // button hidden.
                    default:
                        resourceId = default_marker();
                        adapter.getItem(position).onResume();
                        break;
                    case 1:
                        resourceId = SDKLayouts.get_tuto_5() == 0 ? R.drawable.marker_tuto_slide_2 : R.drawable.marker_tuto_slide_2_5;
                        adapter.getItem(position).onResume();
                        break;
                    case 2:
                        resourceId = SDKLayouts.get_tuto_5() == 0 ? R.drawable.marker_tuto_slide_3 : R.drawable.marker_tuto_slide_3_5;
                        adapter.getItem(position).onResume();
                        break;
                    case 3:
                        // Position 3 is the last page only in the four-page tutorial, so only then
                        // does the button show.
                        if (SDKLayouts.get_tuto_5() == 0) {
                            resourceId = R.drawable.marker_tuto_slide_4;
                            bt_show = true;
                        } else {
                            resourceId = R.drawable.marker_tuto_slide_4_5;
                            bt_show = false;
                        }
                        adapter.getItem(position).onResume();
                        break;
                    case 4:
                        resourceId = R.drawable.marker_tuto_slide_5_5;
                        bt_show = true;
                        adapter.getItem(position).onResume();
                        break;

                }
                marker.setImageResource(resourceId);

                if (bt_show) {
                    btTutorial.show();
                } else {
                    btTutorial.hide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private int default_marker() {
        return SDKLayouts.get_tuto_5() == 0 ? R.drawable.marker_tuto_slide_1 : R.drawable.marker_tuto_slide_1_5;
    }

    public void goToCameraView() {
        // finish() removes the tutorial, so Back from CameraView does not return to it.
        Intent switchActivityIntent = new Intent(this, CameraView.class);
        startActivity(switchActivityIntent);
        finish();
    }

    /**
     * Method to set the Fragments of the tutorial
     *
     * @return a list of the fragments in the tutorial
     */
    private List<Fragment> getFragment() {
        // TutorialFive is added only under the same nonzero flag that makes position 4 reachable
        // in onPageSelected.
        List fList = new ArrayList();
        fList.add(new TutorialOne());
        fList.add(new TutorialTwo());
        fList.add(new TutorialThree());
        fList.add(new TutorialFour());
        if (SDKLayouts.get_tuto_5() != 0){
            fList.add(new TutorialFive());
        }
        return fList;
    }

    @Override
    public void onBackPressed() {
        goToCameraView();
    }
}
