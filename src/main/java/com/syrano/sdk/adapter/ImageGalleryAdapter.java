/*
 * Binds a list of stored scans to grid cells inflated from item_gallery. The owner pushes a new
 * list through update, which redraws every cell. A tap on a picture reaches the IImageListener
 * with the cell's current adapter position, but only while the shared static authClick is true.
 * Toggling the star or deleting a scan saves or removes it in the store and then refreshes
 * RecentView, FavoriteView and NoSentView, so all three gallery pages pick up the change.
 */
package com.syrano.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.R;
import com.syrano.sdk.callback.IImageListener;
import com.syrano.sdk.core.utils.dependencies.LoadPicture;
import com.syrano.sdk.view.imageMenu.FavoriteView;
import com.syrano.sdk.view.imageMenu.NoSentView;
import com.syrano.sdk.view.imageMenu.RecentView;
import com.syrano.ws.models.ONprintEnrichedImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid item per stored scan: its picture, a favourite star that toggles the stored
 * flag, and a delete icon, shown in edit mode, that deletes the scan and its picture file.
 */
public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.ViewHolder> {
    /** False while an action screen is open over the gallery, so taps on pictures are ignored. */
    public static boolean authClick = true;
    private final Activity activity;
    private final IImageListener listener;
    private List<ONprintEnrichedImage> images = new ArrayList<>();

    public ImageGalleryAdapter(Activity activity, IImageListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and notifyDataSetChanged rebinds every
     * visible cell from it.
     */
    public void update(List<ONprintEnrichedImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ONprintEnrichedImage image = images.get(position);
        LoadPicture.load(image, holder.image);
        // Yellow star for a favourite and white otherwise. It is set on every bind because a
        // recycled cell still shows the previous scan's icon.
        holder.icFavorite.setImageResource(image.isFavorite() ? R.drawable.ic_favorite_yellow : R.drawable.ic_favorite_white);
        holder.image.setOnClickListener(v -> {
            // The position is read at tap time through getAdapterPosition instead of the bound
            // position, so it stays right after items have moved.
            if (authClick)
                listener.onImageClicked(holder.getAdapterPosition());
        });
        holder.icFavorite.setOnClickListener(v -> {
            // Flips the flag on the bound object and writes it back to the store before the pages
            // reload, so they read the new value.
            image.setFavorite(!image.isFavorite());
            ONprintEnrichedImage.copyToRealmOrUpdate(image);
            updateLists();
        });
        holder.icDelete.setOnClickListener(v -> {
            ONprintEnrichedImage.delete(image);
            // Scans without a saved path skip the file removal and only leave the store.
            if (image.getPathONprintImageFile() != null)
                new File(image.getPathONprintImageFile()).delete();
            updateLists();
        });
    }

    /**
     * Refreshes every page whichever one the tap came from, since a changed favourite flag or a
     * deletion can move a scan in or out of any of them.
     */
    private static void updateLists() {
        RecentView.update();
        FavoriteView.update();
        NoSentView.update();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView image, icFavorite, icDelete;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            icFavorite = itemView.findViewById(R.id.item_favorite);
            icDelete = itemView.findViewById(R.id.item_delete);
        }
    }
}
