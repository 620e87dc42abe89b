/*
 * Shows the recently used images in a two-column grid, starts a search when one is tapped, and
 * switches the grid in and out of a delete mode. The list, layout manager, adapter, presenter and
 * delete flag are static, so the static update() and clickImages() can reach the current
 * instance's views from other classes. Those methods return early, because of their null checks,
 * before onCreateView has built the fields or after onDestroy has cleared them. Search results
 * arrive through searchImageCompleted and searchImageError. Both of these, like the scroll
 * listener and onResume, use imageDeleteActived to decide whether taps are turned back on.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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

public class RecentView extends Fragment implements IImageListener, IImageMenuListener {

    private View view;
    FrameLayout root;
    View backgroundLoader;
    AppCompatImageView loader;

    private final String TAG = "RecentView";
    /**
     * These are static, so a second instance of this fragment overwrites the first one's views and
     * adapter.
     */
    private static RecyclerView list;
    private static GridLayoutManager layoutManager;
    private static LinearLayout infoEmptyArea;

    private static ImageGalleryAdapter.ViewHolder holder;
    private static ImageGalleryAdapter adapter;
    /**
     * True while delete mode is on. Only deleteImages sets it, onDestroy resets it to false, and
     * every place that re-enables clicks passes !imageDeleteActived.
     */
    private static boolean imageDeleteActived;


    private static ImageMenuPresenter imp;

    /**
     * The guard is on imp alone, because imp and the other views are assigned in the same
     * onCreateView call and cleared together in onDestroy.
     */
    public static void update() {
        if (imp == null)
            return;

        List<ONprintEnrichedImage> images = ONprintEnrichedImage.getRecent();
        if (images.size() == 0) {
            infoEmptyArea.setVisibility(View.VISIBLE);
        } else {
            infoEmptyArea.setVisibility(View.INVISIBLE);
        }

        adapter.update(images);
    }

    /**
     * Walks backwards from the last visible position and stops at the first position with no
     * attached holder. For example, with positions 6 to 9 on screen and no view for 5, only 9, 8,
     * 7 and 6 change. An empty grid gives -1, so the loop never runs.
     */
    public static void clickImages(boolean value) {
        if (adapter == null)
            return;

        if (adapter.getItemCount() > 0) {
            int pos = layoutManager.findLastVisibleItemPosition();
            while (pos >= 0) {
                holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(pos);
                if (holder == null)
                    return;
                holder.image.setClickable(value);
                holder.icFavorite.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
                pos--;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recent_view, container, false);
        // The presenter is created before init, so it gets the freshly inflated view.
        imp = new ImageMenuPresenter(view, this);

        init();
        return view;
    }

    private void init() {
        list = view.findViewById(R.id.listOfRecent);
        root = view.findViewById(R.id.recent_view_root);
        backgroundLoader = view.findViewById(R.id.background_loader);
        loader = view.findViewById(R.id.loader);
        infoEmptyArea = view.findViewById(R.id.info_empty_area);

        root.setBackgroundColor(Color.TRANSPARENT);

        // The adapter gets this fragment as its IImageListener, which is how taps reach
        // onImageClicked.
        adapter = new ImageGalleryAdapter(getActivity(), this);

        list.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(view.getContext(), 2);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new ItemOffsetDecoration(view.getContext(), R.dimen.item_offset));
        // Each scroll reapplies the current delete-mode state to every visible position. Unlike
        // clickImages, a position with no holder is skipped rather than ending the walk.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled( @NonNull  RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // layoutManager is null after onDestroy, so late scroll events do nothing.
                if (layoutManager == null)
                    return;

                int pos = layoutManager.findLastVisibleItemPosition();
                while (pos >= 0) {
                    deleteImageByPos(pos, imageDeleteActived);
                    pos--;
                }
            }
        });
        list.setAdapter(adapter);

        list.invalidate();
    }

    @Override
    public void addDataToList(List<ONprintEnrichedImage> items) {
        if (items.size() == 0) {
            infoEmptyArea.setVisibility(View.VISIBLE);
        } else {
            infoEmptyArea.setVisibility(View.INVISIBLE);
        }

        adapter.update(items);
    }

    @Override
    public void displayLoader(boolean status) {
        if (status) {
            backgroundLoader.setAlpha(0.3f);
            backgroundLoader.setBackgroundColor(Color.BLACK);
            loader.setVisibility(View.VISIBLE);
        } else {
            backgroundLoader.setAlpha(1.0f);
            backgroundLoader.setBackgroundResource(0);
            loader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void searchImageCompleted(ONprintEnrichedImage image) {
        // Clicks stay disabled while a result is handled. The action view's back callback,
        // searchImageError or a result without actions turns them back on.
        clickImages(false);
        // A result without actions re-enables taps unless delete mode is on.
        if (image.getActions() == null) {
            CustomToast.showToast(getActivity(), getActivity().getString(R.string.no_action));
            clickImages(!imageDeleteActived);
            return;
        }
        // A single auto-triggering action is launched at once and reported through sendClick. This
        // branch leaves taps off until onResume turns them back on.
        if (image.getActions().size() == 1 && image.isAutoTrigger()) {
            OnprintFunct.launchAction(getActivity(), image.getActions().get(0));
            imp.sendClick(getActivity(), image.getSessionId(), image.getActions().get(0).getId());
        } else {
            // The nav bar stays hidden while the action view is open, and goBackFromActionView
            // restores it.
            ImageGalleryView.displayNavBar(false);
            DisplayActionView displayActionView = DisplayActionView.newInstance(image, true, new IActionView() {
                @Override
                public void goBackFromActionView() {
                    clickImages(true);
                    ImageGalleryView.displayNavBar(true);
                }
            });
            FragmentActivity container = getActivity();
            if (container == null)
                return;
            // This uses the platform FragmentManager to cover the whole content area. It is added
            // to the back stack so Back returns here, and commitAllowingStateLoss lets it commit
            // even after the activity's state has been saved.
            FragmentTransaction transaction = container.getFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, displayActionView);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void searchImageError(String errMess) {
        clickImages(!imageDeleteActived);
        ImageGalleryView.displayNavBar(true);
        CustomToast.showToast(getActivity(), errMess);
    }

    @Override
    public void onResume() {
        super.onResume();
        clickImages(ImageGalleryView.visibility && !imageDeleteActived);
        ImageGalleryView.displayNavBar(ImageGalleryView.visibility);
        imp.generateRecentList();
        update();
    }

    @Override
    public void onImageClicked(int index) {
        // Without a network nothing is searched, and only a toast is shown.
        if (!imp.isNetworkAvailable()) {
            CustomToast.showToast(getActivity(), getString(R.string.not_have_connection_internet));
            return;
        }

        List<ONprintEnrichedImage> images = ONprintEnrichedImage.getRecent();
        Log.e(TAG, "onImageClicked: " + index + ":" + images.size());
        // The index is checked against a fresh getRecent() list, not the adapter. For example,
        // index 5 with 4 recent images fails the check, and update() resyncs the grid.
        if (index >= 0 && index < images.size()) {
            ONprintEnrichedImage selectedImage = images.get(index);
            if (selectedImage != null) {
                imp.searchImage(getActivity(), selectedImage, true, selectedImage.isFavorite());
            } else {
                Log.e(TAG, "onImageClicked null item");
            }
        } else {
            update();
            Log.e(TAG, "onImageClicked: index error");
        }
    }

    /**
     * Changes one position. With delete true, the image stops taking taps, the favourite icon
     * hides and the delete icon shows. false reverses all three.
     */
    public void deleteImageByPos(int pos, boolean delete) {
        if (adapter == null)
            return;
        if (adapter.getItemCount() > 0) {
            holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(pos);
            if (holder == null)
                return;
            holder.image.setClickable(!delete);
            holder.icFavorite.setVisibility(delete ? View.INVISIBLE : View.VISIBLE);
            holder.icDelete.setVisibility(delete ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void deleteImages(boolean delete) {
        // The flag is stored before the adapter check, so the scroll listener and onResume still
        // see the mode even when no grid exists yet.
        imageDeleteActived = delete;
        if (adapter == null)
            return;
        if (adapter.getItemCount() > 0) {
            int pos = layoutManager.findLastVisibleItemPosition();
            // This has the same early stop as clickImages, so holders past the first position with
            // no view keep their old state until they are scrolled.
            while (pos >= 0) {
                holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(pos);
                if (holder == null)
                    return;
                holder.image.setClickable(!delete);
                holder.icFavorite.setVisibility(delete ? View.INVISIBLE : View.VISIBLE);
                holder.icDelete.setVisibility(delete ? View.VISIBLE : View.INVISIBLE);

                pos--;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the statics makes later static calls hit their null guards instead of touching
        // destroyed views, and delete mode starts off for the next instance.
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
