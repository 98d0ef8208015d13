/*
 * Builds a mixed list of headers, checkbox options, download buttons and songs from add* calls,
 * then binds each row to a layout chosen by the item's type. Each item gets a process-wide unique
 * int id when it is created. mItemsMap maps those ids back to items, so the click listeners, which
 * only see a recycled row's holder, can find the item the row shows now. Taps go to the Listener
 * given at construction. enableSongSelection greys out and disables header, button and song rows.
 * Setters change item state for the next bind; only enableSongSelection and setCheckBoxVisible
 * trigger one themselves, through notifyDataSetInvalidated.
 */
package com.motorola.highlightreel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.media.SongInfo;
import com.motorola.highlightreel.thumbnails.ImageLoader;
import com.motorola.highlightreel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a music list made of headers, checkboxes, buttons and songs.
 */
public class MusicListAdapter extends BaseAdapter {
    /**
     * Base for every row: a title, a fixed type and an id drawn from a static counter shared by
     * all instances and subclasses.
     */
    public static class MusicListItem {
        /**
         * Types of items that can be in the list.
         */
        public enum Type {
            TYPE_CHECKBOX,
            TYPE_HEADER,
            TYPE_SONG,
            TYPE_BUTTON
        }

        private String mTitle;
        private Type mType;

        /**
         * This member will uniquely identify item for the adapter lifecycle.
         */
        private int mId;

        /**
         * Static, so ids keep rising across every adapter instance and across clear(), which keeps
         * them distinct within one process until the int wraps.
         */
        private static int mCurrentMaxItemId = 0;

        /**
         * Creates base music list item.
         * @param type concrete item type.
         */
        protected MusicListItem(final Type type) {
            mType = type;
            // Post-increment: the first item created gets 0, the next gets 1, and so on.
            mId = mCurrentMaxItemId++;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(final String value) {
            mTitle = value;
        }

        public int getId() {
            return mId;
        }

        public Type getType() {
            return mType;
        }
    }

    /**
     * The checkbox id is the caller's own key, separate from the item id; mCheckBoxItems indexes
     * these items by it.
     */
    public class MusicListCheckBoxItem extends MusicListItem {
        private int mCheckboxId;
        private boolean mChecked;

        public MusicListCheckBoxItem(final String title, final int checkboxId,
                                     final boolean isChecked) {
            super(Type.TYPE_CHECKBOX);
            setTitle(title);
            mCheckboxId = checkboxId;
            setChecked(isChecked);
        }

        public int getCheckBoxId() {
            return mCheckboxId;
        }

        public void setChecked(boolean value) {
            mChecked = value;
        }

        public boolean isChecked() {
            return mChecked;
        }
    }

    public class MusicListHeaderItem extends MusicListItem {
        public MusicListHeaderItem(final String title) {
            super(Type.TYPE_HEADER);
            setTitle(title);
        }
    }

    /**
     * buttonVisible true marks a download in progress; getView then shows the downloading text and
     * the button view in place of the size and download icon.
     */
    public class MusicListButtonItem extends MusicListItem {
        private String size;
        private boolean buttonVisible;

        public MusicListButtonItem(final String title, final String size) {
            super(Type.TYPE_BUTTON);
            setTitle(title);
            this.size = size;
            buttonVisible = false;
        }

        public void setButtonVisible(final boolean visible) {
            buttonVisible = visible;
        }

        public boolean getButtonVisible() {
            return buttonVisible;
        }

        public String getSize() {
            return size;
        }
    }

    /**
     * The title is copied from the SongInfo once at construction; later title changes in the
     * SongInfo are not reflected by getTitle().
     */
    public class MusicListSongItem extends MusicListItem {
        private final SongInfo mSongInfo;

        public MusicListSongItem(final SongInfo songInfo) {
            super(Type.TYPE_SONG);
            setTitle(songInfo.getTitle());
            mSongInfo = songInfo;
        }

        public SongInfo getSongInfo() {
            return mSongInfo;
        }
    }

    /**
     * Stored on each row's tag. The type decides whether a recycled row can be reused for an item,
     * and the item id is rewritten on every bind so listeners find the current item.
     */
    private class ViewHolder {
        private int mItemId;
        private MusicListItem.Type mType;

        ViewHolder(final MusicListItem.Type type) {
            mType = type;
        }

        public MusicListItem.Type getType() {
            return mType;
        }

        public void setItemId(final int value) {
            mItemId = value;
        }

        public int getItemId() {
            return mItemId;
        }
    }

    protected class CheckBoxViewHolder extends ViewHolder {
        private CheckBox checkBox;

        public CheckBoxViewHolder() {
            super(MusicListItem.Type.TYPE_CHECKBOX);
        }
    }

    protected class HeaderViewHolder extends ViewHolder {
        private TextView textView;

        public HeaderViewHolder() {
            super(MusicListItem.Type.TYPE_HEADER);
        }
    }

    protected class SongViewHolder extends ViewHolder {
        private TextView album;
        private TextView artist;
        private ImageView imgAlbumArt;
        private ImageView imgSongChecked;
        private ProgressBar progressBar;

        public SongViewHolder() {
            super(MusicListItem.Type.TYPE_SONG);
        }
    }

    protected class ButtonViewHolder extends ViewHolder {
        private TextView title;
        private TextView title2;
        private View downloadIcon;
        private View buttonView;

        public ButtonViewHolder() {
            super(MusicListItem.Type.TYPE_BUTTON);
        }
    }

    /**
     * Receives events from the music list.
     */
    public interface Listener {
        /**
         * Called when maximum music item adapter position is shown.
         *
         * @param position position of item that is shown.
         */
        void onMaximumViewPositionShown(int position);

        /**
         * Whenever some song in the list is clicked.
         *
         * @param songInfo info about song which was clicked.
         */
        void onSongClick(SongInfo songInfo);


        /**
         * Whenever some song in the list is long clicked.
         *
         * @param songInfo info about song which was long clicked.
         */
        void onSongLongClick(SongInfo songInfo);

        /**
         * Whenever some checkbox in the list is clicked.
         *
         * @param checkBoxId id of checkbox which was clicked.
         * @param checked new state of the checkbox.
         */
        void onCheckBoxChanged(final int checkBoxId, final boolean checked);

        /**
         * Receives the item id that addButtonItem returned, not a list position.
         */
        void onButtonClicked(final int buttonId);
    }

    private final Context mContext;
    private final Listener mListener;
    /**
     * Compared with each local song's file path to decide whether its checkmark shows; it starts
     * empty.
     */
    private String mSelectedFile = "";
    private boolean mSongsEnabled = true;
    /**
     * Highest position already reported to onMaximumViewPositionShown; since it starts at 0,
     * position 0 is never reported.
     */
    private int mMaxViewIdShown = 0;

    private final List<MusicListItem> mItems = new ArrayList<MusicListItem>();

    /**
     * Checkbox items keyed by the caller's checkbox id; adding a second item with the same id
     * replaces the first here, while both stay in the list.
     */
    private final SparseArray<MusicListCheckBoxItem> mCheckBoxItems = new SparseArray<MusicListCheckBoxItem>();
    /**
     * Every item keyed by its item id, so holders and button ids can be turned back into items.
     */
    private final SparseArray<MusicListItem> mItemsMap = new SparseArray<MusicListItem>();

    private final LayoutInflater mLayoutInflater;

    private ImageLoader mLoader;

    /**
     * Creates fresh adapter.
     *
     * @param context context to use.
     */
    public MusicListAdapter(final Context context, final Listener listener) {
        mContext = context;
        mListener = listener;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoader = new ImageLoader(context);
    }

    /**
     * Empties the list and both indexes without notifying the view; the id counter and the highest
     * reported position keep their values.
     */
    public void clear() {
        mItems.clear();
        mItemsMap.clear();

        mCheckBoxItems.clear();
    }

    /**
     * Every add goes through here so the ordered list and the id index always hold the same items.
     */
    private void addItem(final MusicListItem item) {
        mItemsMap.put(item.getId(), item);
        mItems.add(item);
    }

    public void addCheckBoxItem(final String title, final int checkBoxId,
                                final boolean defaultValue) {
        MusicListCheckBoxItem checkBoxItem = new MusicListCheckBoxItem(title, checkBoxId,
                defaultValue);

        addItem(checkBoxItem);
        // Indexed by the caller's checkbox id so setCheckBoxState and getCheckBoxState can find
        // the item without its position.
        mCheckBoxItems.put(checkBoxItem.getCheckBoxId(), checkBoxItem);
    }

    public void addHeaderItem(final String title) {
        addItem(new MusicListHeaderItem(title));
    }

    /**
     * Returns the new item's id, which callers pass to setButtonVisible and compare with the id
     * given to onButtonClicked.
     */
    public int addButtonItem(final String title, final String size) {
        MusicListButtonItem item = new MusicListButtonItem(title, size);

        addItem(item);

        return item.getId();
    }

    public void addSong(final SongInfo songInfo) {
        addItem(new MusicListSongItem(songInfo));
    }

    public void addSongs(final List<SongInfo> songInfoList) {
        for (final SongInfo songInfo : songInfoList) {
            addSong(songInfo);
        }
    }

    /**
     * Unknown ids are ignored; the new state shows on the next bind, since nothing is notified
     * here.
     */
    public void setCheckBoxState(final int checkBoxId, final boolean checked) {
        MusicListCheckBoxItem item = mCheckBoxItems.get(checkBoxId);
        if (item != null) {
            item.setChecked(checked);
        }
    }

    /**
     * An unknown checkbox id reads as unchecked.
     */
    public boolean getCheckBoxState(final int checkBoxId) {
        MusicListCheckBoxItem item = mCheckBoxItems.get(checkBoxId);
        return item != null ? item.isChecked() : false;
    }

    public void setCheckBoxVisible(final int checkBoxId, final boolean visible) {
        MusicListCheckBoxItem item = mCheckBoxItems.get(checkBoxId);
        if (item != null) {
            notifyDataSetInvalidated();
        }
    }

    /**
     * Returns 0 when the position is past the end or the row is not a checkbox, so 0 also stands
     * for no checkbox.
     */
    public int getCheckBoxId(final int position) {
        if (position < mItems.size()) {
            MusicListItem item = mItems.get(position);
            if (item instanceof MusicListCheckBoxItem) {
                MusicListCheckBoxItem checkBoxItem = (MusicListCheckBoxItem) item;
                return checkBoxItem.getCheckBoxId();
            }
        }

        return 0;
    }

    /**
     * Changes state of all song list.
     *
     * @param value true to enable selection, false otherwise.
     */
    public void enableSongSelection(final boolean value) {
        // Invalidating rebinds every row, which picks up the new alpha, enabled state and click
        // listeners.
        mSongsEnabled = value;
        notifyDataSetInvalidated();
    }

    public void setSelectedSong(final String filepath) {
        mSelectedFile = filepath;
    }

    public void setButtonVisible(final int buttonId, boolean visible) {
        // The item for this id is cast to a button item, so the id must be one returned by
        // addButtonItem; an unknown id gives null and is ignored.
        final MusicListButtonItem item = (MusicListButtonItem) getItemById(buttonId);
        if (item != null) {
            item.setButtonVisible(visible);
        }
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(final int pos) {
        return pos < mItems.size() ? mItems.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        return pos < mItems.size() ? mItems.get(pos).getId() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal of the item's Type lies in 0..3, matching the four view types counted below;
        // past the end it gives 0.
        return position < mItems.size() ? mItems.get(position).getType().ordinal() : 0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the static counter and stay fixed for each item, so the list can match
        // rows across data changes.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return MusicListItem.Type.values().length;
    }

    public MusicListItem.Type getItemType(int position) {
        // Past the end this reports TYPE_HEADER.
        return position < mItems.size() ? mItems.get(position).getType() : MusicListItem.Type.TYPE_HEADER;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final MusicListItem item = mItems.get(pos);
        ViewHolder holder = null;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row is reused only if its holder was built for the same type; otherwise a
            // fresh layout is inflated, so for example a song is never bound into a header layout.
            if (holder == null || holder.getType() != item.getType()) {
                convertView = null;
            }
        }

        if (convertView == null) {
            switch (item.getType()) {
                case TYPE_CHECKBOX:
                    convertView = mLayoutInflater.inflate(R.layout.hlr_musicitem_checkbox, null);
                    holder = new CheckBoxViewHolder();
                    ((CheckBoxViewHolder) holder).checkBox = (CheckBox) convertView
                            .findViewById(R.id.list_item_checkbox);
                    break;
                case TYPE_HEADER:
                    convertView = mLayoutInflater.inflate(R.layout.hlr_musicitem_header, null);
                    holder = new HeaderViewHolder();
                    ((HeaderViewHolder) holder).textView = (TextView) convertView
                            .findViewById(R.id.list_header_title);

                    break;
                case TYPE_SONG:
                    convertView = mLayoutInflater.inflate(R.layout.hlr_musicitem_song, null);
                    holder = new SongViewHolder();
                    ((SongViewHolder) holder).album = (TextView) convertView
                            .findViewById(R.id.title);
                    ((SongViewHolder) holder).artist = (TextView) convertView
                            .findViewById(R.id.artist);
                    ((SongViewHolder) holder).imgAlbumArt = (ImageView) convertView
                            .findViewById(R.id.imgAlbumArt);
                    ((SongViewHolder) holder).imgSongChecked = (ImageView) convertView
                            .findViewById(R.id.imgSongChecked);
                    ((SongViewHolder) holder).progressBar = (ProgressBar) convertView
                            .findViewById(R.id.progressBar);
                    Utils.adjustProgressBarColor(((SongViewHolder) holder).progressBar);
                    break;
                case TYPE_BUTTON:
                    convertView = mLayoutInflater.inflate(R.layout.hlr_musicitem_button, null);
                    holder = new ButtonViewHolder();
                    ((ButtonViewHolder) holder).title = (TextView) convertView.findViewById(R.id.title);
                    ((ButtonViewHolder) holder).title2 = (TextView) convertView.findViewById(R.id.title2);
                    ((ButtonViewHolder) holder).downloadIcon = (ImageView) convertView.findViewById(R.id.downloadIcon);
                    ((ButtonViewHolder) holder).buttonView = convertView.findViewById(R.id.btnView);
                    break;
                default:
                    holder = null;
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Holders move between items as rows are recycled, so the id is refreshed each bind; the
        // listeners resolve it through mItemsMap.
        holder.setItemId(item.getId());

        switch (item.getType()) {
            case TYPE_CHECKBOX:
                MusicListCheckBoxItem checkBoxItem = (MusicListCheckBoxItem) item;
                CheckBoxViewHolder checkBoxHolder = (CheckBoxViewHolder) holder;
                checkBoxHolder.checkBox.setText(checkBoxItem.getTitle());
                checkBoxHolder.checkBox.setChecked(checkBoxItem.isChecked());
                // The click listener sits on the CheckBox itself rather than the row, so the
                // holder is put on the CheckBox's tag as well.
                checkBoxHolder.checkBox.setOnClickListener(mCheckBoxClickListener);
                checkBoxHolder.checkBox.setTag(holder);
                break;
            case TYPE_HEADER:
                ((HeaderViewHolder) holder).textView.setText(item.getTitle());
                convertView.setOnClickListener(null);
                // Rows are drawn at half alpha while song selection is off, for example after
                // enableSongSelection(false); headers get no click listener in either state.
                convertView.setAlpha(mSongsEnabled ? 1.0f : 0.5f);
                convertView.setEnabled(mSongsEnabled);
                break;
            case TYPE_BUTTON:
                MusicListButtonItem buttonItem = (MusicListButtonItem) item;
                ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;
                // While downloading, the title becomes the downloading string and the size and
                // icon hide; otherwise the title and size show and the button view hides.
                buttonHolder.title.setText(buttonItem.getButtonVisible() ? mContext.getResources().getString(R.string.hlr_downloading) : buttonItem.getTitle());
                buttonHolder.title2.setText(buttonItem.getSize());
                buttonHolder.title2.setVisibility(buttonItem.getButtonVisible() ? View.GONE:View.VISIBLE);
                buttonHolder.downloadIcon.setVisibility(buttonItem.getButtonVisible() ? View.GONE:View.VISIBLE);
                buttonHolder.buttonView.setVisibility(buttonItem.getButtonVisible() ? View.VISIBLE:View.GONE);
                // Clicks are handled only while song selection is on.
                convertView.setOnClickListener(mSongsEnabled ? mButtonClickListener : null);
                convertView.setAlpha(mSongsEnabled ? 1.0f : 0.5f);
                convertView.setEnabled(mSongsEnabled);
                break;
            case TYPE_SONG:
                MusicListSongItem songItem = (MusicListSongItem) item;
                SongViewHolder songHolder = (SongViewHolder) holder;
                SongInfo songInfo = songItem.getSongInfo();
                songHolder.album.setText(songInfo.getTitle());
                songHolder.imgAlbumArt.setVisibility(View.VISIBLE);

                // Local songs show the artist, hidden when empty, and a checkmark only when their
                // path equals mSelectedFile; remote songs get a download thumbnail and an always
                // visible action icon.
                if (!songInfo.isRemoteFile()) {
                    songHolder.artist.setText(songInfo.getArtist());
                    songHolder.artist.setVisibility(!TextUtils.isEmpty(songHolder.artist.getText()) ? View.VISIBLE : View.GONE);
                    songHolder.imgSongChecked.setImageResource(R.drawable.check_on_indicator);
                    songHolder.imgSongChecked.setVisibility(mSelectedFile.equals(songItem.getSongInfo().getFilepath()) ? View.VISIBLE : View.GONE);
                } else {
                    songHolder.imgAlbumArt.setImageResource(R.drawable.ic_generic_song_thumbnail_download);
                    songHolder.imgSongChecked.setVisibility(View.VISIBLE);

                    // While downloading, the action icon becomes cancel; the bar below appears
                    // once progress rises above 0, for example at 40 the waiting text hides and
                    // the bar shows 40.
                    if (songInfo.isDownloading()) {
                        songHolder.artist.setText(R.string.hlr_waiting_to_download);
                        // At 0% progress the download has not started yet,
                        // so show the artist text with "waiting to download"
                        songHolder.artist.setVisibility(songInfo.getDownloadProgress() == 0 ? View.VISIBLE : View.GONE);
                        songHolder.progressBar.setProgress(songInfo.getDownloadProgress());
                        songHolder.imgSongChecked.setImageResource(R.drawable.ic_cancel);
                    } else {
                        // A remote song not downloading shows its file size from Utils in the
                        // artist slot and a download icon.
                        songHolder.artist.setText(Utils.humanReadableByteCount(mContext, songInfo.getFilesize(), true));
                        songHolder.artist.setVisibility(View.VISIBLE);
                        songHolder.imgSongChecked.setImageResource(R.drawable.btn_download);
                    }
                }

                // Shown only for remote songs that are downloading with progress above 0.
                songHolder.progressBar.setVisibility(songInfo.isRemoteFile() && songInfo.isDownloading() && songInfo.getDownloadProgress() > 0 ? View.VISIBLE : View.GONE);
                if (!songInfo.isRemoteFile()) {
                    // Only local songs load album art; remote songs keep the download thumbnail
                    // set above.
                    mLoader.DisplayAlbumArt(songInfo.getAlbumId(), songHolder.imgAlbumArt);
                }

                convertView.setOnClickListener(mSongsEnabled ? mSongClickListener : null);
                convertView.setOnLongClickListener(mSongsEnabled ? mSongLongClickListener : null);
                convertView.setAlpha(mSongsEnabled ? 1.0f : 0.5f);
                convertView.setEnabled(mSongsEnabled);
                break;
        }

        // Reports only a position beyond every earlier one: showing 0 to 5 reports 1 to 5 once
        // each, scrolling back to 3 reports nothing, and reaching 6 reports 6.
        if (pos > mMaxViewIdShown && mListener != null) {
            // Raise event with maximum view number shown.
            mListener.onMaximumViewPositionShown(pos);
            mMaxViewIdShown = pos;
        }

        return convertView;
    }

    public MusicListItem getItemById(int itemId) {
        return mItemsMap.get(itemId);
    }

    /**
     * Gives null when the id is unknown or belongs to a non-song item.
     */
    private SongInfo getSongByItemId(final int itemId) {
        MusicListItem item = getItemById(itemId);

        return item != null && item instanceof MusicListSongItem ? ((MusicListSongItem) item)
                .getSongInfo() : null;
    }

    /**
     * Maps the clicked row's holder back to the song that row shows now, and reports only when
     * that lookup succeeds.
     */
    private View.OnClickListener mSongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SongViewHolder holder = (SongViewHolder) v.getTag();
            if (holder != null && mListener != null) {
                SongInfo songInfo = getSongByItemId(holder.getItemId());
                if (songInfo != null) {
                    mListener.onSongClick(songInfo);
                }
            }
        }
    };

    private View.OnLongClickListener mSongLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final SongViewHolder holder = (SongViewHolder) v.getTag();
            if (holder != null && mListener != null) {
                SongInfo songInfo = getSongByItemId(holder.getItemId());
                if (songInfo != null) {
                    mListener.onSongLongClick(songInfo);
                }
            }
            // Returns true even when no song is found, so every long click is consumed and no
            // normal click follows it.
            return true;
        }
    };

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ButtonViewHolder holder = (ButtonViewHolder) v.getTag();
            if (holder != null && mListener != null) {
                // Passes the button's item id, which matches the value addButtonItem returned.
                mListener.onButtonClicked(holder.getItemId());
            }
        }
    };

    private View.OnClickListener mCheckBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CheckBoxViewHolder holder = (CheckBoxViewHolder) v.getTag();
            if (holder != null && mListener != null) {
                MusicListItem item = getItemById(holder.getItemId());
                if (item != null && item instanceof MusicListCheckBoxItem) {
                    MusicListCheckBoxItem checkBoxItem = (MusicListCheckBoxItem) item;
                    // The CheckBox has already toggled itself when this runs, so its new state is
                    // copied into the item, which keeps it across rebinds and getCheckBoxState.
                    checkBoxItem.setChecked(holder.checkBox.isChecked());
                    mListener.onCheckBoxChanged(checkBoxItem.getCheckBoxId(),
                            checkBoxItem.isChecked());
                }
            }
        }
    };
}
