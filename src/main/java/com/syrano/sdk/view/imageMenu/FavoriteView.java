/*
 * Shows favorite images in a two-column grid and opens their actions. Most state is static:
 * adapter, list, presenter, layout manager, empty-state view and delete flag. This lets static
 * update() and clickImages() be called from other screens, such as DisplayActionView after a
 * favorite toggle. They return early until the view exists, and onDestroy clears them. A tap
 * checks the network and asks ImageMenuPresenter to search the image. searchImageCompleted then
 * reports missing actions, launches a lone auto-trigger action, or pushes DisplayActionView.
 * Delete mode swaps each visible cell's favorite icon for a delete icon, and a scroll listener
 * reapplies it.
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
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

public class FavoriteView extends Fragment implements IImageListener, IImageMenuListener {

    private final String TAG = "FavoriteView";
    private static ImageGalleryAdapter adapter;
    private static RecyclerView list;
    private static ImageMenuPresenter imp;
    private static LinearLayout infoEmptyArea;
    private static ImageGalleryAdapter.ViewHolder holder;
    private static GridLayoutManager layoutManager;
    /**
     * Delete mode flag. Read by the scroll listener, onResume and the search callbacks to decide
     * whether cells stay clickable.
     */
    private static boolean imageDeleteActived = false;

    FrameLayout root;
    View backgroundLoader;
    AppCompatImageView loader;
    private View view;

    public static void update() {
        // A null presenter means onCreateView has not run or onDestroy has cleared state, so the
        // views below would be null.
        if (imp == null) return;
        List<ONprintEnrichedImage> images = ONprintEnrichedImage.getFavorites();
        // INVISIBLE rather than GONE keeps the empty-state area's layout space.
        if (images.size() == 0)
            infoEmptyArea.setVisibility(View.VISIBLE);
        else
            infoEmptyArea.setVisibility(View.INVISIBLE);
        adapter.update(images);
    }

    /**
     * Permette rendere icone dell'immagini tutte cliccabili
     *
     * @param clickable = attiva o disattiva i click sulle icone della lista
     */
    public static void clickImages(boolean clickable) {
        // Walks from the last visible position down toward 0. It stops at the first position with
        // no attached holder, so only on-screen cells change. Example: with cells 4 to 9 visible,
        // positions 9 to 4 are updated, then position 3 ends the loop. The static holder field is
        // reused as scratch.
        if (adapter == null || adapter.getItemCount() <= 0) return;

        int position = layoutManager.findLastVisibleItemPosition();

        while (position >= 0) {
            holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
            if (holder == null) return;

            holder.image.setClickable(clickable);
            holder.icFavorite.setVisibility(clickable ? View.VISIBLE : View.INVISIBLE);

            --position;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(SDKLayouts.get_favorite_layout(), container, false);
        root = view.findViewById(R.id.favorite_view_root);
        backgroundLoader = view.findViewById(R.id.background_loader);
        loader = view.findViewById(R.id.loader);
        // The presenter is created before init, and update() treats a non-null presenter as proof
        // the view exists.
        imp = new ImageMenuPresenter(view, this);

        init();
        return view;
    }

    private void init() {
        list = view.findViewById(R.id.listOfFavorites);
        infoEmptyArea = view.findViewById(R.id.info_empty_area);
        root.setBackgroundColor(Color.TRANSPARENT);
        adapter = new ImageGalleryAdapter(getActivity(), this);
        list.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(view.getContext(), 2);
        list.setLayoutManager(layoutManager);

        list.addItemDecoration(new ItemOffsetDecoration(view.getContext(), R.dimen.item_offset));

        // delete image in scroll mode
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reapplies the delete state to cells bound during scrolling. deleteImageByPos
                // skips missing holders instead of stopping, so every position down to 0 is
                // visited on each scroll event.
                int position = layoutManager.findLastVisibleItemPosition();
                while (position >= 0) {
                    deleteImageByPos(position, imageDeleteActived);
                    position--;
                }
            }
        });
        list.setAdapter(adapter);
        list.invalidate();
    }

    @Override
    public void addDataToList(List<ONprintEnrichedImage> images) {
        if (images.size() == 0)
            infoEmptyArea.setVisibility(View.VISIBLE);
        else
            infoEmptyArea.setVisibility(View.INVISIBLE);

        adapter.update(images);
    }

    @Override
    public void displayLoader(boolean active) {
        // Active dims the screen with black at 30% alpha and shows the spinner. Inactive removes
        // the background and restores full alpha.
        if (active) {
            backgroundLoader.setAlpha(0.30f);
            backgroundLoader.setBackgroundColor(Color.BLACK);
            loader.setVisibility(View.VISIBLE);
        } else {
            backgroundLoader.setAlpha(1);
            backgroundLoader.setBackgroundResource(0);
            loader.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void searchImageCompleted(ONprintEnrichedImage imageScanned) {
        // Icons are blocked while the result is handled, and re-enabled only if delete mode is
        // off.
        clickImages(false);
        if (imageScanned.getActions() == null) {
            CustomToast.showToast(getActivity(), getActivity().getString(R.string.no_action));
            clickImages(!imageDeleteActived);
            return;
        }
        // lancia l'azione se esiste una sola azione e la proprieta autotrigger è a true
        else if (imageScanned.getActions().size() == 1 && imageScanned.isAutoTrigger()) {
            OnprintFunct.launchAction(getActivity(), imageScanned.getActions().get(0));
            // invia il click dell'azione
            imp.sendClick(getActivity(), imageScanned.getSessionId(), imageScanned.getActions().get(0).getId());
            return;
        }

        // nasconde la barra di navigazione
        ImageGalleryView.displayNavBar(false);

        // visualizza la finestra azioni
        DisplayActionView dv = DisplayActionView.newInstance(imageScanned, true, new IActionView() {
            @Override
            public void goBackFromActionView() {
                // riattiva click su icone
                clickImages(true);
                // visualizza barra di navigazione
                ImageGalleryView.displayNavBar(true);
            }
        });

        // DisplayActionView is a platform fragment while this class uses androidx, so the
        // activity's platform FragmentManager is used. It replaces the whole content view and is
        // added to the back stack so goBack can pop it.
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, dv);
        ft.addToBackStack(null);
        ft.commit();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void searchImageError(String message) {
        // riattiva click su icone lista
        clickImages(!imageDeleteActived);
        // visualizza barra di navigazione
        ImageGalleryView.displayNavBar(true);
        CustomToast.showToast(getActivity(), message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Icons are clickable only while the gallery is visible and delete mode is off. The
        // favorites are then regenerated and the grid reloaded.
        clickImages(ImageGalleryView.visibility && !imageDeleteActived);
        ImageGalleryView.displayNavBar(ImageGalleryView.visibility);
        imp.generateFavoriteList();
        update();
    }

    @Override
    public void onImageClicked(int position) {
        // Without a connection nothing is searched and the icons keep their current state.
        if (!imp.isNetworkAvailable()) {
            CustomToast.showToast(getActivity(), getString(R.string.not_have_connection_internet));
            return;
        }

        // The list is re-read from storage, so position must match the adapter's order. An
        // out-of-range index means the grid is stale, and update() resynchronises it.
        List<ONprintEnrichedImage> favorites = ONprintEnrichedImage.getFavorites();
        Log.e(TAG, "onImageClicked: " + position + ":" + favorites.size());

        if (position >= 0 && position < favorites.size()) {
            ONprintEnrichedImage obj = favorites.get(position);
            if (obj == null) {
                Log.e(TAG, "onImageClicked null item");
                return;
            }
            // lancia l'analisi immagine
            imp.searchImage(getActivity(), obj, true, obj.isFavorite());

        } else {
            update();
            Log.e(TAG, "onImageClicked: index error");
        }
    }

    /**
     * Delete image from scroll list
     *
     * @param position position of image
     * @param isActive flag if delete icon is visible and other icons is invisible
     */
    public void deleteImageByPos(int position, boolean isActive) {
        if (adapter == null || adapter.getItemCount() <= 0) return;
        holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
        if (holder == null) return;

        holder.image.setClickable(!isActive);
        holder.icFavorite.setVisibility(isActive ? View.INVISIBLE : View.VISIBLE);
        holder.icDelete.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
    }

    public void deleteImages(boolean isActive) {
        // The flag is stored before the early return, so onResume and the scroll listener honour
        // it even with an empty grid.
        imageDeleteActived = isActive;
        if (adapter == null || adapter.getItemCount() <= 0) return;

        int position = layoutManager.findLastVisibleItemPosition();

        while (position >= 0) {
            holder = (ImageGalleryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
            // Like clickImages, this stops at the first missing holder, so only attached cells
            // change now. The scroll listener covers the rest.
            if (holder == null) return;

            holder.image.setClickable(!isActive);
            holder.icFavorite.setVisibility(isActive ? View.INVISIBLE : View.VISIBLE);
            holder.icDelete.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);

            --position;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the statics makes later update() and clickImages() calls return early, and
        // stops the destroyed views from being held.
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
