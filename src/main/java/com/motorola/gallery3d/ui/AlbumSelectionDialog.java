/*
 * Shows a bottom-sheet list of albums with checkboxes and turns the user's choice into one
 * media-set path for a Listener. The constructor inflates the layout, keeps OK disabled and
 * submits AlbumsLoader to the activity's thread pool. The loader reads bucket entries off the UI
 * thread and posts them to AlbumsAdapter, which puts an "All" row first and drops the blacklisted
 * bucket. Row clicks update the adapter's mSelectedBuckets list, which also drives each row's
 * checked and enabled state and whether OK is enabled. onOk dismisses the dialog and builds the
 * path from that list.
 */
package com.motorola.gallery3d.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryActivity;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.ui.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectionDialog extends BottomSheetDialog {

    /**
     * Receives the result of onOk; onSourceSelected gets the root path, one bucket path or a combo
     * path.
     */
    public interface Listener {
        void onSourceSelected(String path);
        void onCancel();
    }

    /**
     * Id of the "All" row added by setEntries; onOk and getView treat a selected 0 as meaning
     * every album.
     */
    public static final int BUCKET_ENTRY_ALL = 0;

    private final GalleryActivity mActivity;
    private final View mBtnOk;
    private final ListView mListView;
    private final Listener mListener;
    private final AlbumsAdapter mAdapter;

    public AlbumSelectionDialog(GalleryActivity activity, int blacklistedBucketId, Listener listener) {
        super(activity);
        mActivity = activity;
        mListener = listener;
        // The field's initializer runs before this constructor body, so this value is the one
        // setEntries filters by.
        mBlacklistedBucketId = blacklistedBucketId;
        setContentView(R.layout.dialog_album_selection);
        mBtnOk = findViewById(R.id.btn_ok);
        // Starts disabled; onItemClick enables it once at least one row is selected.
        if (mBtnOk != null) {
            mBtnOk.setEnabled(false);
            mBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOk();
                }
            });
       }
        mBtnOk.setEnabled(false);
        mAdapter = new AlbumsAdapter(activity);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);

        // allow the keyboard to push the whole dialog up
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The list starts empty and is filled later, when the loader posts its result back to the
        // UI thread.
        activity.getThreadPool().submit(new AlbumsLoader());
    }

    @Override
    public void setTitle(int resid) {
        // Writes into the layout's own title view rather than the window title, so it relies on
        // setContentView having run in the constructor.
        TextView t = (TextView) findViewById(R.id.titleView);
        t.setText(resid);
    }

    private void onOk() {
        // Dismisses first, then reports. An empty selection would yield an empty string, but OK is
        // only enabled while the list is non-empty.
        dismiss();
        String source = "";
        String root = DataManager.from(getContext())
                .getTopSetPath(3);
        // Any selection that includes "All" collapses to the root path, whatever else is checked.
        if (mAdapter.mSelectedBuckets.contains(BUCKET_ENTRY_ALL)) {
            source = root;
        } else {
            // Joins bucket paths with commas: selecting buckets 5 and 9 under root R gives
            // "R/5,R/9".
            for (int i=0; i<mAdapter.mSelectedBuckets.size(); i++) {
                source += (i > 0 ? "," : "") + root + "/" + mAdapter.mSelectedBuckets.get(i);
            }
            // Only multi-bucket selections are wrapped, so the example becomes
            // "/combo/item/{R/5,R/9}", while a single bucket 5 stays "R/5".
            if (mAdapter.mSelectedBuckets.size() > 1) {
                source = "/combo/item/{" + source + "}";
            }
        }
        if (mListener != null) {
            mListener.onSourceSelected(source);
        }
    }

    private class AlbumsAdapter extends ArrayAdapter<BucketHelper.BucketEntry> {
        /**
         * Selected bucket ids in click order; may hold 0 for "All" alongside ids that were checked
         * before "All" was.
         */
        private final List<Integer> mSelectedBuckets = new ArrayList<Integer>();

        public void setEntries(BucketHelper.BucketEntry[] bucketEntries) {
            // Rebuilds from scratch on each load; ArrayAdapter's clear and add notify the
            // ListView.
            clear();

            // Add "All" entry
            add(new BucketHelper.BucketEntry(BUCKET_ENTRY_ALL, mActivity.getResources().getString(R.string.all)));

            for (BucketHelper.BucketEntry entry : bucketEntries) {
                if (entry.bucketId != mBlacklistedBucketId) {
                    add(entry);
                }
            }
        }

        public AlbumsAdapter(Context context) {
            super(context, R.layout.item_album_checkbox);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BucketHelper.BucketEntry entry = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_album_checkbox, parent, false);
                holder = new ViewHolder();
                holder.checkBoxView = (CheckBox) convertView.findViewById(R.id.checkBox);
                // Both the row and its checkbox carry the same holder, so either click listener
                // can find the bucket.
                convertView.setTag(holder);
                holder.checkBoxView.setTag(holder);
            }  else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is rebound because a recycled holder may have shown a different bucket.
            holder.bucketId = entry.bucketId;
            holder.checkBoxView.setText(GalleryUtils.getLocalizedName(mActivity, mActivity.getResources(),
                    entry.bucketId, entry.bucketName));
            // Checked when this bucket or "All" is selected, so selecting "All" shows every row
            // checked.
            holder.checkBoxView.setChecked(mSelectedBuckets.contains(entry.bucketId)
                    || mSelectedBuckets.contains(BUCKET_ENTRY_ALL));
            // While "All" is selected, only the "All" row stays enabled.
            holder.checkBoxView.setEnabled(entry.bucketId == BUCKET_ENTRY_ALL
                    || !mSelectedBuckets.contains(BUCKET_ENTRY_ALL));
            // A click on the row body doesn't toggle the checkbox, so the state is flipped here
            // before it is recorded.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder != null) {
                        holder.checkBoxView.setChecked(!holder.checkBoxView.isChecked());
                        onItemClick(holder);
                    }
                }
            });
            // The CheckBox has already toggled itself when this runs, so only the selection is
            // updated.
            holder.checkBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    if (holder != null) {
                        onItemClick(holder);
                    }
                }
            });

            return convertView;
        }

        private void onItemClick(ViewHolder holder) {
            // Add a checked bucket to the selected set, remove an unchecked one.
            // Unchecking "All" clears the whole selection.
            if (holder.checkBoxView.isChecked()){
                mSelectedBuckets.add(holder.bucketId);
            } else {
                // bucketId is an Integer, so this calls List.remove(Object) and removes the id
                // value rather than the element at that index.
                mSelectedBuckets.remove(holder.bucketId);
                if (holder.bucketId == BUCKET_ENTRY_ALL) {
                    // Also drops ids checked before "All", leaving nothing selected.
                    mSelectedBuckets.clear();
                }
            }
            if (holder.bucketId == BUCKET_ENTRY_ALL) {
                // notify change to disable all the children
                notifyDataSetInvalidated();
            }
            // Only enable OK when at least one item is selected
            mBtnOk.setEnabled(!mSelectedBuckets.isEmpty());
        }

        class ViewHolder {
            Integer bucketId;
            CheckBox checkBoxView;
        }

    };

    /**
     * The bucket query runs on a thread-pool worker; only the adapter update is posted to the UI
     * thread, since adapter changes notify the ListView.
     */
    private class AlbumsLoader implements ThreadPool.Job<Void> {
        @Override
        public Void run(ThreadPool.JobContext jc) {
            final BucketHelper.BucketEntry[] bucketEntries = BucketHelper.loadBucketEntriesByPriorities(
                    jc, getContext(), getContext().getContentResolver(), 6);
            final Runnable setAlbumEntries = new Runnable() {
                @Override
                public void run() {
                    mAdapter.setEntries(bucketEntries);
                }
            };
            mActivity.runOnUiThread(setAlbumEntries);
            return null;
        }
    }
    /**
     * Bucket id left out of the list; set from the constructor argument.
     */
    private int mBlacklistedBucketId = 0;
}
