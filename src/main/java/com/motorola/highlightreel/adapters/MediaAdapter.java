/*
 * Backs a selectable grid of photos and videos. setSourceMediaList fills the items shown,
 * setMediaSelection seeds which ones are picked, and getView binds each cell and toggles its pick
 * on tap. The picked set is a map keyed by media id. getView reads it to draw each cell, and the
 * tap handler updates it. Every tap change sends the listener a fresh list of the picked items,
 * while setMediaSelection replaces the set without calling the listener. Thumbnails come from one
 * ImageLoader owned by the adapter, which release() frees.
 */
package com.motorola.highlightreel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.thumbnails.ImageLoader;
import com.motorola.highlightreel.ui.ScaleImageView;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frserviceinterface.FRMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter showing a grid of media items that can be selected.
 *
 */
public class MediaAdapter extends BaseAdapter {
    /**
     * Provides changes to external listener.
     *
     */
    public interface MediaChangeListener {
        /**
         * Will be called whenever media selection change happens.
         *
         * @param value current media selection.
         */
        public void onMediaSelectionChanged(List<FRMedia> value);
    }

    /**
     * Cached on each cell's tag so recycled cells skip the view lookups; the tap handler also
     * reads it back from the clicked view's tag.
     */
    private class ViewHolder {
        public View overlayView;
        public ScaleImageView contentImageView;
        public ImageView checkboxImage;
    }

    private final Activity mActivity;

    private MediaChangeListener mListener;
    private final ImageLoader mLoader;
    private final List<FRMedia> allSourceMedia = new ArrayList<FRMedia>();
    /**
     * Picked items keyed by FRMedia.getId(); an item whose id is already present replaces the
     * earlier one, and getView consults this map to draw each cell as picked or not.
     */
    private final Map<Long, FRMedia> selectedMedia = new HashMap<Long, FRMedia>();

    /**
     * Construct a new adapter instance.
     *
     * @param activity activity context.
     */
    public MediaAdapter(final Activity activity) {
        mActivity = activity;
        mLoader = new ImageLoader(activity.getApplicationContext());
    }

    /**
     * Sets the media change listener.
     * @param value listener to set.
     */
    public void setListener(final MediaChangeListener value) {
        mListener = value;
    }

    /**
     * Sets the media list to display.
     *
     * @param value media list
     */
    public void setSourceMediaList(final List<FRMedia> value) {
        allSourceMedia.clear();
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list do not reach the grid until this is called again.
        allSourceMedia.addAll(value);
        notifyDataSetChanged();
    }

    /**
     * Sets the selected media.
     * @param value list of currently selected media.
     */
    public void setMediaSelection(final List<FRMedia> value) {
        // Replaces the whole selection; the listener is not called here, so only taps report
        // changes.
        selectedMedia.clear();

        for (final FRMedia item : value) {
            selectedMedia.put(item.getId(), item);
        }

        // Invalidating makes the grid rebind its cells, so every checkmark and overlay is redrawn
        // from the new set.
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.hlr_item_media_grid, parent, false);
            holder = new ViewHolder();
            holder.contentImageView = (ScaleImageView) convertView.findViewById(R.id.content);
            holder.checkboxImage = (ImageView) convertView.findViewById(R.id.chk_icon);
            holder.overlayView = convertView.findViewById(R.id.selection_overlay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FRMedia media = getItem(position);

        // Recycled cells still show the previous item's checkmark, so the state is reset on every
        // bind from the shared map.
        if (selectedMedia.containsKey(media.getId())) {
            markAsSelected(holder);
        } else {
            markAsUnselected(holder);
        }

        // These two views are looked up on each bind rather than kept in the holder; the duration
        // text is set even for photos, where it stays hidden.
        final ImageView playButtonImageView = (ImageView) convertView
                .findViewById(R.id.play_button);
        playButtonImageView.setVisibility(media.getType() == FRMedia.MEDIA_TYPE_VIDEO ? View.VISIBLE
                : View.GONE);

        final TextView txtVideoDuration = (TextView) convertView.findViewById(R.id.txt_video_length);
        txtVideoDuration.setVisibility(media.getType() == FRMedia.MEDIA_TYPE_VIDEO ? View.VISIBLE
                : View.GONE);
        txtVideoDuration.setText(Utils.formatMilliseconds(media.getDuration()));

        // A new listener is attached on every bind so it captures this position's media; the
        // toggle treats checkbox visibility as the current state, which is why each branch updates
        // both the view and the map together.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ViewHolder holder = (ViewHolder) v.getTag();
                if (holder != null) {
                    if (holder.checkboxImage.getVisibility() == View.VISIBLE) {
                        markAsUnselected(holder);
                        removeMediaFromSelected(media);
                    } else {
                        markAsSelected(holder);
                        addMediaToSelected(media);
                    }
                }
            }
        });

        // Square and landscape frames give false; for example 1080 wide by 1920 high gives true.
        boolean isPortrait = media.getWidth() < media.getHeight();

        // The last flag is true only for photos, so videos and any other type load as non-photo
        // thumbnails.
        mLoader.DisplayImage(media.getAndroidId(), media.getMediaTimeTaken(),
                media.getSource(), media.getOrientation(), isPortrait,
                media.getType() == FRMedia.MEDIA_TYPE_PHOTO, holder.contentImageView);

        return convertView;
    }

    /**
     * Marks specified view as selected.
     *
     * @param holder view holder to mark.
     */
    private void markAsSelected(final ViewHolder holder) {
        holder.checkboxImage.setVisibility(View.VISIBLE);
        holder.overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Marks specified view as unselected.
     * @param holder view holder to mark.
     */
    private void markAsUnselected(final ViewHolder holder) {
        holder.checkboxImage.setVisibility(View.INVISIBLE);
        holder.overlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Releases adapter resources.
     */
    public void release() {
        mLoader.release();
    }

    /**
     * Add media item to selected collection.
     *
     * @param item media item to add.
     */
    private void addMediaToSelected(final FRMedia item) {
        selectedMedia.put(item.getId(), item);
        if (mListener != null) {
            // The listener gets a new list copied from the map's values, in HashMap iteration
            // order rather than grid order, so changing that list does not alter the adapter's
            // set.
            mListener.onMediaSelectionChanged(new ArrayList<FRMedia>(selectedMedia.values()));
        }
    }

    /**
     * Removes media item from selected collection.
     *
     * @param item media item to remove.
     */
    private void removeMediaFromSelected(final FRMedia item) {
        selectedMedia.remove(item.getId());
        if (mListener != null) {
            mListener.onMediaSelectionChanged(new ArrayList<FRMedia>(selectedMedia.values()));
        }
    }

    @Override
    public int getCount() {
        return allSourceMedia.size();
    }

    @Override
    public FRMedia getItem(final int position) {
        return allSourceMedia.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids come from the Android id, while selection is keyed by getId().
        return getItem(position).getAndroidId();
    }
}
