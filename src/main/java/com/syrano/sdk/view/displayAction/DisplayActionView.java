/*
 * Shows the actions attached to a scanned enriched image in a platform fragment. newInstance
 * stores the image, a background flag and a back callback in static fields, and onCreateView reads
 * them to fill the title, the background picture and the action list, with DisplayActionPresenter
 * handed the session id, title, style and actions. When there is exactly one action, the image
 * auto-triggers and the action is not a DATA action, that action is launched at once and the
 * screen is hidden. The static ImageGalleryAdapter.authClick flag is cleared while this view is
 * open and set again on back, on auto-launch and in onDestroy. Because the state is static,
 * newInstance must run before the fragment is created, and a later call replaces the data seen by
 * any live instance.
 */
package com.syrano.sdk.view.displayAction;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.adapter.ActionAdapter;
import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.callback.IActionView;
import com.syrano.sdk.core.utils.OnprintFunct;
import com.syrano.sdk.core.utils.dependencies.LoadPicture;
import com.syrano.sdk.custom.CustomTextview;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.presenter.DisplayActionPresenter;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.imageMenu.FavoriteView;
import com.syrano.sdk.view.imageMenu.NoSentView;
import com.syrano.sdk.view.imageMenu.RecentView;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ActionType;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.models.Style;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.Utils;

import io.realm.RealmList;

import java.util.Collections;

public class DisplayActionView extends Fragment implements DisplayActionImpl {

    /**
     * Notified by goBack before the back stack is popped; shared by every instance because it is
     * static.
     */
    public static IActionView actionViewCallback;
    private final String TAG = "DisplayAV";
    private static ONprintEnrichedImage imageScanned;
    private static boolean activeBackgroundImg;
    /**
     * Counts onResume calls so the deferred background load happens only on the second resume.
     */
    private int onResumeCount = 0;

    RecyclerView list;
    AppCompatImageView backgroundActionView;
    AppCompatImageView toolbarStarIcon;
    LinearLayout titleBackground;
    CustomTextview imageTitle;

    private DisplayActionPresenter dp;
    private View view;

    /**
     * Arguments go into static fields, not a Bundle, so the most recent call decides what every
     * instance shows.
     */
    public static DisplayActionView newInstance(ONprintEnrichedImage image, boolean imageIsActive, IActionView cb) {
        DisplayActionView fragment = new DisplayActionView();
        DisplayActionView.imageScanned = image;
        DisplayActionView.activeBackgroundImg = imageIsActive;
        DisplayActionView.actionViewCallback = cb;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(SDKLayouts.get_action_layout(), container, false);
        list = view.findViewById(R.id.action_list);
        backgroundActionView = view.findViewById(R.id.action_background_view);
        toolbarStarIcon = view.findViewById(R.id.toolbar_star_icon);
        titleBackground = view.findViewById(R.id.title_background);
        imageTitle = view.findViewById(R.id.image_title);

        dp = new DisplayActionPresenter(this);
        
        LinearLayout goBack = view.findViewById(R.id.toolbar_back_area);
        
        toolbarStarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteClicked();
            }
        });
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        // Impedisce click ultime icone lista
        ImageGalleryAdapter.authClick = false;

        // With no image the inflated view is returned empty: no title, no background and no list.
        if (imageScanned != null) {
            setTitle(imageScanned.getTitle());
            if (activeBackgroundImg)
                LoadPicture.load(imageScanned, backgroundActionView);

            // The presenter receives the list before the null check below, so it may be given
            // null.
            RealmList<Action> a = imageScanned.getActions();
            dp.displayActions(imageScanned.getSessionId(), imageScanned.getTitle(), imageScanned.getTitleStyle(),
                    a);

            // lista azioni nulla: errore fatale
            if (a == null) {
                // Null actions only show a toast; the view stays on screen with an empty list.
                Log.e(TAG, "fatal error: actions is null");
                CustomToast.showToast(getActivity(), getActivity().getString(R.string.no_action));
                return view;
            }

            // For an empty list action is null, but the size()==1 test below fails first, so
            // getType is reached only when exactly one element exists.
            Action action = a.isEmpty() ? null : a.get(0);
            // Example: a single URL action with autoTrigger true is launched now, and this screen
            // is hidden while the camera UI returns. A DATA action, or two actions, keep the list
            // visible.
            if (a.size() == 1 && imageScanned.isAutoTrigger() && !action.getType().equals(ActionType.DATA.toString())) {
                OnprintFunct.launchAction(getActivity(), action);
                view.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                titleBackground.setVisibility(View.GONE);
                CameraView.show_everything(true);
                // riattiva ultime icone lista
                ImageGalleryAdapter.authClick = true;
            }
        } else {
            Log.e(TAG, "fatal error: imageScanned is null");
            return view;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera's own controls are shown only when the action list is hidden, as in the
        // auto-trigger case above.
        if (list.getVisibility() == View.GONE)
            CameraView.show_everything(true);
        else
            CameraView.show_everything(false);
        // The first resume sees count 0, so an image opened without its background gets it loaded
        // on the second resume.
        if (!activeBackgroundImg && onResumeCount == 1) LoadPicture.load(imageScanned, backgroundActionView);

        // handling navigation scenario, e.g. back
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                    return true;
                }
                return false;
            }
        });
        onResumeCount++;
    }

    /**
     * The callback runs first, then gallery clicks are re-enabled and the back stack is popped.
     * Any exception, such as a null activity after detach, is logged and swallowed.
     */
    private void goBack() {
        Log.i(TAG, "goBack called");
        try {
            if (actionViewCallback != null)
                actionViewCallback.goBackFromActionView();
            // riattiva click su icone lista
            ImageGalleryAdapter.authClick = true;
            getActivity().getFragmentManager().popBackStack();
        } catch (Exception e) {
            Log.e(TAG, "goBack Exception: " + e.getMessage());
        }
    }

    @Override
    public void setTitle(String title) {
        // An empty title keeps the text already shown, and if that is empty too, the no_title
        // string is used.
        if (Utils.isNullOrEmpty(title))
            title = imageTitle.getText().toString();

        imageTitle.setText(Utils.isNullOrEmpty(title) ? getString(R.string.no_title) : title);
        imageTitle.setSingleLine(true);
        imageTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Applica lo style specificato nei seguenti elementi grafici:
     * - sfondo del titolo
     * - text del titolo
     * - icona preferiti
     *
     * @param s stile ottenuto dall'oggetto image e inviato al parametro
     */
    @Override
    public void setTitleStyle(Style s) {
        // These defaults give a normal typeface when no style is supplied.
        String fontType = "normal";
        String fontWeight = "normal";
        // set title color
        if (s != null) {
            // A non-null style is expected to carry non-null button and text parts. An "rgba(...)"
            // string keeps its alpha inside the colour int. Other formats, e.g. "#000000", go
            // through Color.parseColor, and their opacity is applied separately as view alpha.
            if (s.getButton().getBackgroundColor() != null) {
                if (s.getButton().getBackgroundColor().startsWith("rgba")) {
                    titleBackground.setBackgroundColor(OnprintFunct.RGBA_TO_INT(s.getButton().getBackgroundColor()));
                } else {
                    titleBackground.setBackgroundColor(Color.parseColor(s.getButton().getBackgroundColor()));
                    titleBackground.setAlpha(s.getButton().getOpacity());
                }
            }
        } else {
            // Without a style the title bar is black at 60% alpha.
            titleBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black));
            titleBackground.setAlpha(0.60f);
        }
        titleBackground.setVisibility(View.VISIBLE);

        // change text title color
        if (s != null) {
            if (s.getText().getColor() != null) {
                if (s.getText().getColor().startsWith("rgba")) {
                    imageTitle.setTextColor(OnprintFunct.RGBA_TO_INT(s.getText().getColor()));
                } else {
                    imageTitle.setTextColor(Color.parseColor(s.getText().getColor()));
                    imageTitle.setAlpha(s.getText().getOpacity());
                }
            }
        } else {
            imageTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // Set favorite icon
        if (imageScanned.isFavorite())
            toolbarStarIcon.setImageResource(R.drawable.ic_favorite_yellow);
        else
            toolbarStarIcon.setImageResource(R.drawable.ic_favorite_white);


        if (s != null) {
            fontType = s.getText().getFontStyle();
        }

        if (s != null) {
            fontWeight = s.getText().getFontWeight();
        }

        // set font style
        boolean isBold = fontWeight.equals("bold");
        // Example: weight "bold" with style "italic" gives BOLD_ITALIC. The comparisons are
        // case-sensitive, so "Bold" stays NORMAL.
        boolean isItalic = fontType.equals("italic");
        int style = Typeface.NORMAL;
        if (isBold && isItalic) {
            style = Typeface.BOLD_ITALIC;
        } else if (isBold) {
            style = Typeface.BOLD;
        } else if (isItalic) {
            style = Typeface.ITALIC;
        }

        imageTitle.setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }

    @Override
    public void setActionList(String sessionId, RealmList<Action> list) {
        // A null or empty list leaves the RecyclerView without an adapter.
        if (list == null) return;
        // actions_list
        if (list != null && list.size() > 0) {
            // Sorts the list in place using Action's own ordering before it is bound.
            Collections.sort(list);
            this.list.setHasFixedSize(true);
            this.list.setLayoutManager(new LinearLayoutManager(view.getContext()));
            this.list.setAdapter(new ActionAdapter(getActivity(), view.getContext(), sessionId, list));
            this.list.invalidate();
        }
    }

    /**
     * Toggles the favorite flag through the presenter and swaps the star icon to match, then asks
     * the gallery lists to reload from stored data.
     */
    public void favoriteClicked() {
        if (imageScanned != null && imageScanned.isFavorite()) {
            dp.setImageFavorite(imageScanned, false);
            toolbarStarIcon.setImageResource(R.drawable.ic_favorite_white);
        } else {
            dp.setImageFavorite(imageScanned, true);
            toolbarStarIcon.setImageResource(R.drawable.ic_favorite_yellow);
        }
        // update all lists
        RecentView.update();
        FavoriteView.update();
        NoSentView.update();
    }

    @Override
    public void onDestroy() {
        // attiva click su icone lista
        ImageGalleryAdapter.authClick = true;
        super.onDestroy();
    }

}
