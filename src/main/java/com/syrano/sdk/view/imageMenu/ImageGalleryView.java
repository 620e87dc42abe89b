/*
 * Hosts a three-tab image gallery (recent, favorite, not sent) in a ViewPager under a toolbar
 * whose title follows the selected page. The toolbar's text button toggles a delete mode that is
 * pushed to all three page fragments, and its back area returns to CameraView. The tab bar and
 * toolbar are held in static fields so that page fragments can hide or show them through
 * displayNavBar, which works only after onCreate has assigned them. Back first pops any action
 * view from the platform fragment back stack, and pausing releases the camera preview.
 */
package com.syrano.sdk.view.imageMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syrano.sdk.R;
import com.syrano.sdk.adapter.PagerAdapter;
import com.syrano.sdk.custom.CustomTextview;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.ws.tools.Log;

public class ImageGalleryView extends AppCompatActivity {
    // LOG
    private final String TAG = "ImageGaleryV";
    // VIEW
    public static boolean visibility = true;
    ViewPager viewPager;
    CustomTextview toolbarTitle, toolbarStarTxt;
    View toolbarBackground;
    LinearLayout toolbarBackArea;
    AppCompatImageView toolbarStarIcon;

    /**
     * Static so fragments can reach it through displayNavBar; it stays null until onCreate runs,
     * so an earlier call throws.
     */
    private static TabLayout tabLayout;
    private int pager;
    private static FrameLayout toolbar;
    /**
     * Delete mode: false shows the "edit" label, true shows the "terminated" label.
     */
    private boolean isEditBtnClicked = false;

    public static void displayNavBar(boolean display) {
        tabLayout.setVisibility(display ? View.VISIBLE : View.GONE);
        toolbar.setVisibility(!display ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout_view);
        tabLayout = findViewById(R.id.tab_layout);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.pager);
        toolbarBackArea = findViewById(R.id.toolbar_back_area);
        toolbarStarIcon = findViewById(R.id.toolbar_star_icon);
        toolbarBackground = findViewById(R.id.toolbar_background);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarStarTxt = findViewById(R.id.toolbar_star_text);

        tabLayout.setupWithViewPager(viewPager);

        toolbarStarTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtEditClicked();
            }
        });

        toolbarBackArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icBackClicked();
            }
        });

        setToolbar();
        // Tabs
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.recent)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favorite)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.no_sent)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Viewpager
        final PagerAdapter adapter = new PagerAdapter(getBaseContext(), getSupportFragmentManager(), tabLayout.getTabCount());
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        // The optional PAGE_ID extra picks the opening page (default 0), and the same value picks
        // the toolbar title below.
        viewPager.setCurrentItem(getIntent().getIntExtra("PAGE_ID", 0));
        // With only three pages, a limit of 3 keeps every page's fragment alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        toolbarTitle.setText(adapter.getPageTitle(getIntent().getIntExtra("PAGE_ID", 0)));
        // Swiping the pager selects the matching tab, and onTabSelected then updates the title, so
        // pager, tabs and title stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                toolbarTitle.setText(adapter.getPageTitle(tab.getPosition()));
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Opaque primary colour, back area and edit text shown, star icon hidden.
     */
    private void setToolbar() {
        toolbarBackground.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        toolbarBackground.setAlpha(1.f);
        toolbarBackArea.setVisibility(View.VISIBLE);
        toolbarStarIcon.setVisibility(View.GONE);
        toolbarStarTxt.setVisibility(View.VISIBLE);
    }

    public void goToCameraView () {
        // Finishing stops the gallery from staying under the camera on the activity stack.
        startActivity(new Intent(this, CameraView.class));
        finish();
    }

    public void icBackClicked () {
        goToCameraView();
    }

    /**
     * The label always names the next action: after switching delete mode on it reads
     * "terminated", after switching it off it reads "edit".
     */
    public void txtEditClicked () {
        if(isEditBtnClicked) {
            isEditBtnClicked = false;
            toolbarStarTxt.setText(getString(R.string.edit));
        } else  {
            isEditBtnClicked = true;
            toolbarStarTxt.setText(getString(R.string.terminated));
        }

        ((RecentView ) viewPager.getAdapter().instantiateItem(viewPager, 0)).deleteImages(isEditBtnClicked);
        ((FavoriteView) viewPager.getAdapter().instantiateItem(viewPager, 1)).deleteImages(isEditBtnClicked);
        ((NoSentView) viewPager.getAdapter().instantiateItem(viewPager, 2)).deleteImages(isEditBtnClicked);
    }

    @Override
    public void onBackPressed() {
        // An action view on the back stack is closed first, as its own back does.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            // The callback is a static field and can be null, so it is checked before the action
            // view's back behaviour is mirrored.
            if (DisplayActionView.actionViewCallback != null)
                DisplayActionView.actionViewCallback.goBackFromActionView();
        } else
            goToCameraView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any exception from releasing the preview is logged and swallowed, including when no
        // preview exists, so pausing always completes.
        try {
            CameraView.cameraPreview.releaseCamera();
            Log.i(TAG, "camera has been released");
        } catch (Exception e) {
            Log.e(TAG, "onPause exeception");
        }
    }
}
