/*
 * Shows the images that have not yet been sent in a two-column grid, with loading, search results
 * and errors reported back through the presenter's listener callbacks. The adapter receives this
 * fragment as its IImageListener, so a tap reaches onImageClicked, which checks the network and
 * starts a search. A result either launches a single auto-trigger action directly or opens a
 * DisplayActionView over the whole screen and hides the gallery's nav bar. Most state is kept in
 * static fields so the static update and clickImages can run without an instance. These fields are
 * set in onCreateView and init, and cleared in onDestroy. Delete mode, set by the gallery through
 * deleteImages, is reapplied to visible cells after scrolling and on resume.
 */
package com.syrano.sdk.view.imageMenu;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.R;
import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.callback.IActionView;
import com.syrano.sdk.callback.IImageListener;
import com.syrano.sdk.callback.IImageMenuListener;
import com.syrano.sdk.core.utils.OnprintFunct;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.presenter.ImageMenuPresenter;
import com.syrano.sdk.view.ItemOffsetDecoration;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;

import java.util.List;

public class NoSentView extends Fragment implements IImageListener, IImageMenuListener {
    // LOG
    private final String TAG = "NoSentView";
    /**
     * Statics are overwritten by the most recent onCreateView and nulled in onDestroy, and every
     * static helper guards on them.
     */
    private static ImageGalleryAdapter adapter;
    private static ImageGalleryAdapter.ViewHolder holder;
    private static LinearLayout infoEmptyArea;
    private static ImageMenuPresenter imp;
    private static GridLayoutManager layoutManager;
    private static boolean imageDeleteActived = false;
    private static RecyclerView list;
    AppCompatImageView loader;
    FrameLayout root;
    private View view;
    View backgroundLoader;

   /**
    * The imp check makes this a no-op before onCreateView and after onDestroy. INVISIBLE hides the
    * empty-list notice while keeping its layout space.
    */
   public static void update() {
        if (imp == null)
            return;
        List<ONprintEnrichedImage> items = ONprintEnrichedImage.getNoSent();
        if (items.size() == 0)
            infoEmptyArea.setVisibility(View.VISIBLE);
        else
            infoEmptyArea.setVisibility(View.INVISIBLE);
        adapter.update(items);
    }

    public static void clickImages(boolean enable) {
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        // Walks from the last visible position downwards and stops at the first position without a
        // laid-out holder. For example, with positions 2 to 5 on screen, it updates 5, 4, 3 and 2,
        // then stops at 1. Unlike deleteImages, it leaves the delete icon untouched.
        int j = layoutManager.findLastVisibleItemPosition();
        for (int i = j; i >= 0; i--) {
            holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
            if (holder == null)
                return;
            holder.image.setClickable(enable);
            holder.icFavorite.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.no_sent_view, container, false);
        imp = new ImageMenuPresenter(view, this);
        init();
        return view;
    }

    private void init() {
        list = view.findViewById(R.id.listOfNoSent);
        root = view.findViewById(R.id.no_send_view_root);
        backgroundLoader = view.findViewById(R.id.background_loader);
        loader = view.findViewById(R.id.loader);
        infoEmptyArea = view.findViewById(R.id.info_empty_area);

        // Colour 0 is fully transparent.
        root.setBackgroundColor(0);
        adapter = new ImageGalleryAdapter(getActivity(), this);
        list.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(view.getContext(), 2);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new ItemOffsetDecoration(view.getContext(), R.dimen.item_offset));
        // Cells rebound while scrolling come back in their default state, so the current delete
        // mode is reapplied to every visible cell. deleteImageByPos skips, rather than stops at,
        // positions without a holder.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int j = layoutManager.findLastVisibleItemPosition();
                for (int i = j; i >= 0; i--)
                    deleteImageByPos(i, imageDeleteActived);
            }
        });
        list.setAdapter(adapter);
        list.invalidate();
    }

    @Override
    public void addDataToList(List<ONprintEnrichedImage> items) {
        // Same empty-notice rule as update, but applied to the list the presenter delivers.
        if (items.size() == 0)
            infoEmptyArea.setVisibility(View.VISIBLE);
        else
            infoEmptyArea.setVisibility(View.INVISIBLE);
        adapter.update(items);
    }

    @Override
    public void displayLoader(boolean display) {
        // Showing the loader dims the page with 30% black, and hiding it restores full alpha and
        // removes the background.
        if(display)  {
            backgroundLoader.setAlpha(.3f);
            backgroundLoader.setBackgroundColor(Color.BLACK);
            loader.setVisibility(View.VISIBLE);
        } else {
            backgroundLoader.setAlpha(1.f);
            backgroundLoader.setBackgroundResource(0);
            loader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void searchImageCompleted(ONprintEnrichedImage item) {
        // Clicks stay disabled while the result is handled; they are re-enabled by the action
        // view's back callback, by a search error or when the result has no actions.
        clickImages(false);

        if (item.getActions() == null) {
            CustomToast.showToast(getActivity(), getActivity().getString(R.string.no_action));
            // In delete mode, clicks stay off.
            clickImages(!imageDeleteActived);
            return;
        }

        // With exactly one action marked auto-trigger, no action view opens: the action is
        // launched, the click is reported with the session and action ids, and the list is
        // refreshed. Clicks then stay off until onResume switches them back on.
        if (item.getActions().size() == 1 && item.isAutoTrigger()) {
            OnprintFunct.launchAction(getActivity(), item.getActions().get(0));
            imp.sendClick(getActivity(), item.getSessionId(), item.getActions().get(0).getId());
            update();
            return;
        }

        // The nav bar is hidden before the action view covers android.R.id.content. Adding the
        // transaction to the back stack lets ImageGalleryView.onBackPressed pop it, and the
        // callback re-enables clicks even if delete mode is on.
        ImageGalleryView.displayNavBar(false);
        DisplayActionView actionView = DisplayActionView.newInstance(item, true, new IActionView() {
            @Override
            public void goBackFromActionView () {
                clickImages(true);
                ImageGalleryView.displayNavBar(true);
            }
        });
        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, actionView);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        update();
    }

    @Override
    public void searchImageError(String message) {
        // Clicks come back only outside delete mode, and the nav bar is restored in case an
        // earlier step hid it.
        clickImages(!imageDeleteActived);
        ImageGalleryView.displayNavBar(true);
        CustomToast.showToast(getActivity(), message);
    }

    @Override
    public void onResume() {
        super.onResume();
        clickImages(ImageGalleryView.visibility && !imageDeleteActived);
        ImageGalleryView.displayNavBar(ImageGalleryView.visibility);
        // The favorite list is regenerated before this page's own list is refreshed.
        imp.generateFavoriteList();
        update();
    }

    @Override
    public void onImageClicked(int index) {
        // Offline, no search starts and the user gets a toast.
        if(!imp.isNetworkAvailable()) {
            CustomToast.showToast(getActivity(), getString(R.string.not_have_connection_internet));
            return;
        }

        List<ONprintEnrichedImage> items = ONprintEnrichedImage.getNoSent();
        Log.e(TAG, "onImageClicked: " + index + ":" + items.size());
        // The index is checked against a freshly read list, which can differ from what is on
        // screen. For example, with 3 items an index of 3 only refreshes the list.
        if (index < 0 || index >= items.size()) {
            update();
            Log.e(TAG, "onImageClicked: index error");
            return;
        }

        ONprintEnrichedImage item = items.get(index);
        if (item == null) {
            Log.e(TAG, "onImageClicked null item");
            return;
        }
        imp.searchImage(getActivity(), item, false, item.isFavorite());
    }


    /**
     * The parameter shadows the static flag. Only one cell is changed, and a missing holder is
     * ignored. The delete icon is always the opposite of the favorite icon.
     */
    public void deleteImageByPos(int position, boolean imageDeleteActived) {
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
        if (holder == null)
            return;
        holder.image.setClickable(!imageDeleteActived);
        holder.icFavorite.setVisibility(!imageDeleteActived ? View.VISIBLE : View.INVISIBLE);
        holder.icDelete.setVisibility(!imageDeleteActived ? View.INVISIBLE : View.VISIBLE);
    }

    public void deleteImages(boolean imageDeleteActived) {
        // The flag is stored before the empty-list guard, so scrolling and onResume apply it once
        // cells appear.
        NoSentView.imageDeleteActived = imageDeleteActived;
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        int j = layoutManager.findLastVisibleItemPosition();
        // As in clickImages, the loop stops at the first position without a holder, so only the
        // visible cells are updated.
        for (int i = j; i >= 0; i--) {
            holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i);
            if (holder == null)
                return;
            holder.image.setClickable(!imageDeleteActived);
            holder.icFavorite.setVisibility(!imageDeleteActived ? View.VISIBLE : View.INVISIBLE);
            holder.icDelete.setVisibility(!imageDeleteActived ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the statics turns update, clickImages and deleteImages into early returns, and
        // resetting the flag keeps delete mode from carrying over to the next instance.
        layoutManager = null;
        infoEmptyArea = null;
        holder = null;
        adapter = null;
        imageDeleteActived = false;
        imp = null;
        list = null;
        super.onDestroy();
    }

}
