/*
 * Supplies the rows of a navigation drawer list, where each list element is an Integer code and
 * not a position. The list is rebuilt from the constructor's fixed codes, an optional people
 * section whose entries PeopleLoader fetches on the activity's thread pool, and a settings row.
 * UpdateCount counts images and videos in the camera buckets and shows the result on the camera
 * roll row. Media store changes (watched after create()) and people changes (reported through
 * onContentDirty) are each debounced by 500 ms through a main-looper handler before a reload
 * starts. destroy() unregisters the media store observer, and resume() forces an immediate count
 * refresh.
 */
package com.android.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ContentListener;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.PersonFaceItem;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.ThreadPool;
import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.HLRUtils;
import com.sydatra.frservicegateway.FRPeopleManager;
import com.sydatra.frservicegateway.PeopleAlbumInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small codes name fixed rows, as the cases in getView show, while codes from PEOPLE_ITEMS_START
 * upward name people.
 */
public class CustomArrayAdapter extends ArrayAdapter<Integer> implements ContentListener {
    /**
     * Current row order, cleared and refilled only by rearrangeDrawerItem; getItem, getPosition,
     * getCount and getView all read it by index.
     */
    private List<Integer> mDrawerItems = Collections.synchronizedList(new ArrayList<Integer>());
    private Path mSelectedPath;
    /**
     * Drawer code of the highlighted row, not a list position; 0 when setSelectedPath matched no
     * known path.
     */
    private int mSelectedItem = 0;
    private GalleryActivity mActivity;
    /**
     * Null hides the count on the camera roll row; UpdateCount sets it to null before each query,
     * so an old count is not shown while a new one loads.
     */
    private String mMediaCount = null;
    private ContentObserver mContentObserver;

    /**
     * Returned by getItem for an index outside the list.
     */
    public static final int INVALID_ALBUM_ID = -4;
    /**
     * Returned when a person id or drawer code has no entry in mPeopleItemMap, for example before
     * the first people load finishes.
     */
    public static final int INVALID_PEOPLE_ID = -2;

    /**
     * Added to a person id to form that person's drawer code, which keeps person codes clear of
     * the small fixed codes: person id 7 becomes code 10107.
     */
    private static final int PEOPLE_ITEMS_START = 10100;
    private static final int MSG_UPDATE_ALBUMS = 0;
    private static final int MSG_UPDATE_PEOPLE = 1;
    /**
     * Debounce delay in milliseconds for both reload messages.
     */
    private static final int MSG_DELAY = 500;

    /**
     * Both URIs are registered with descendants included, so a change to any single image or video
     * row also triggers a recount.
     */
    private static final Uri[] mWatchUris = {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, };

    // To keep track of the font size for Roboto Bold and Regular
    private static final int TEXT_SIZE_BOLD = 16;
    private static final int TEXT_SIZE_REGULAR = 14;

    private final Typeface mRobotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
    private final Typeface mRobotoBold = Typeface.create("sans-serif", Typeface.BOLD);

    // the following flags are used to set the initial state of the drawer.
    private boolean mAlbumsVisible = true;
    /**
     * Toggled by onPeopleHeaderClicked; when false, the tag-someone row and person rows are left
     * out and the header arrow shows the expand icon.
     */
    private boolean mPeopleVisible = true;

    /**
     * Codes passed to the constructor; they always come first in the rebuilt list.
     */
    ArrayList<Integer> mStaticItems = new ArrayList<Integer>();
    /**
     * Maps drawer code to person data; insertion order is kept, so the people appear in the name
     * order PeopleLoader inserted them. PeopleLoader replaces the whole content while holding the
     * map's own lock, and every reader takes the same lock.
     */
    Map<Integer, PersonItemDescriptor> mPeopleItemMap =
            Collections.synchronizedMap(new LinkedHashMap<Integer, PersonItemDescriptor>());

    // descriptor of each person item
    private class PersonItemDescriptor {
        public int mId;
        public String mName;
        Bitmap mFaceBitmap;
    }

    /**
     * Each trigger first removes any pending message of its kind, then posts a new delayed one, so
     * a burst of changes within 500 ms leads to a single reload.
     */
    private Handler mUpdateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                 case MSG_UPDATE_ALBUMS:
                     // Album updates recount media on an AsyncTask.
                     new UpdateCount().execute();
                     break;

                 case MSG_UPDATE_PEOPLE:
                     // People updates run PeopleLoader on the activity's thread pool, because it
                     // decodes face thumbnails.
                     mActivity.getThreadPool().submit(new PeopleLoader());
                     break;

                 default:
                     break;
            }
            return false;
        }
    });

    /**
     * Callers include PeopleLoader on a pool thread, so the rebuild and the notifyDataSetChanged
     * that follows are posted to the UI thread.
     */
    private void navDrawerContentChanged() {
        mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rearrangeDrawerItem();
                }
            });
    }

    /**
     * Called when people data changes; schedules a debounced PeopleLoader run rather than loading
     * at once.
     */
    @Override
    public void onContentDirty() {
        mUpdateHandler.removeMessages(MSG_UPDATE_PEOPLE);
        mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_PEOPLE, MSG_DELAY);
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout. The list is built at
     * once from the fixed codes; when HLRUtils reports support, a first people load is scheduled
     * and the adapter subscribes for later people changes.
     */
    public CustomArrayAdapter(GalleryActivity context, ArrayList<Integer>values) {
        super(context, 0);
        mActivity = context;
        mStaticItems.addAll(values);
        rearrangeDrawerItem();

        if (HLRUtils.isHLRSupported(context)) {
            onContentDirty();
            FRPeopleManager.getInstance(mActivity).addContentListener(this);
        }
    }

    /**
     * Counts images and videos in the camera and external camera buckets and turns the numbers
     * into the text for the camera roll row.
     */
    private class UpdateCount extends AsyncTask<Void, Void, String> {
        /**
         * Makes each query return a single row whose first column is the number of matching rows.
         */
        private final String[] COUNT_PROJECTION = {"count(*)"};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the old count and rebuilds, so the row shows no number while the query runs.
            setMediaCountString(null);
            navDrawerContentChanged();
        }

        @Override
        protected String doInBackground(Void... params) {
            final ContentResolver resolver = mActivity.getContentResolver();
            Cursor cursor = null;

            int imageCount = 0;
            int videoCount = 0;
            int imageAndVideo;
            // The two placeholders take the camera bucket id and the external camera bucket id, so
            // an item in either bucket is counted.
            String where = "bucket_id = ? OR bucket_id =?";

            // Get image count
            try {
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        COUNT_PROJECTION,
                        where,
                        new String[]{
                                String.valueOf(MediaSetUtils.getCameraBucketId(mActivity
                                        .getApplicationContext())),
                                String.valueOf(MediaSetUtils.getExternalCameraBucketId(mActivity
                                        .getApplicationContext())) },
                        null);

                // A null cursor leaves the count at 0.
                if (cursor != null) {
                    Utils.assertTrue(cursor.moveToNext());
                    imageCount = cursor.getInt(0);
                }
            } catch (final Exception e) {
                // Anything thrown in the block, including a failed assertion that a result row
                // exists, counts as 0 images instead of ending the task.
                imageCount = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Get video count
            try {
                // Reuses the cursor variable; the image cursor was already closed in the finally
                // block above.
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        COUNT_PROJECTION,
                        where,
                        new String[]{
                                String.valueOf(MediaSetUtils.getCameraBucketId(mActivity
                                        .getApplicationContext())),
                                String.valueOf(MediaSetUtils.getExternalCameraBucketId(mActivity
                                        .getApplicationContext())) },
                        null);

                if (cursor != null) {
                    Utils.assertTrue(cursor.moveToNext());
                    videoCount = cursor.getInt(0);
                }
            } catch (final Exception e) {
                videoCount = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Calculate image + All
            imageAndVideo = imageCount + videoCount;

            // For example, 10 images and 3 videos pass 10, 3 and 13; the text itself comes from
            // GalleryUtils.
            return GalleryUtils.getMediaCountString(mActivity, imageCount,
                    videoCount, imageAndVideo);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stores the text and rebuilds, so getView shows it on the camera roll row.
            setMediaCountString(result);
            navDrawerContentChanged();
        }
    }

    /**
     * Must run before destroy, which unregisters this observer. Every change notification restarts
     * the 500 ms album timer.
     */
    public void create() {
        mContentObserver = new ContentObserver(new Handler(mActivity.getMainLooper())) {
            @Override
            public void onChange(final boolean selfChange) {
                super.onChange(selfChange);
                mUpdateHandler.removeMessages(MSG_UPDATE_ALBUMS);
                mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_ALBUMS, MSG_DELAY);
            }
        };

        for (int i = 0; i < mWatchUris.length; ++i) {
            mActivity.getContentResolver().registerContentObserver(mWatchUris[i], true,
                    mContentObserver);
        }
    }

    /**
     * Counts at once, without the debounce, so the number is current when the screen returns.
     */
    public void resume() {
        new UpdateCount().execute();
    }

    public void destroy() {
        mActivity.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    /**
     * Rebuilds the row order: fixed codes, then, when tagging is supported, the people header 5,
     * plus tag someone 6 and the person codes in map order if the section is expanded, and finally
     * settings 9. With fixed codes [1, 3, 11] and two people it gives [1, 3, 11, 5, 6, 10104,
     * 10107, 9].
     */
    private void rearrangeDrawerItem() {
        GalleryUtils.assertNotInUIThread();

        mDrawerItems.clear();
        mDrawerItems.addAll(mStaticItems);

        if (HLRUtils.isTaggingSupported(mActivity)) {
            // People Header
            mDrawerItems.add(Integer.valueOf(5));

            if (mPeopleVisible) {
                // Tag someone
                mDrawerItems.add(Integer.valueOf(6));
                // people items
                synchronized (mPeopleItemMap) {
                    mDrawerItems.addAll(mPeopleItemMap.keySet());
                }
            }
        }

        if (HLRUtils.isTaggingSupported(mActivity)) {
            // Settings
            mDrawerItems.add(Integer.valueOf(9));
        }
        // Person codes can change after a reload, so the stored path is mapped to a code again.
        setSelectedPath(mSelectedPath);
        notifyDataSetChanged();
    }

    /**
     * Linear scan of the map for the person id; returns INVALID_PEOPLE_ID when that person is not
     * loaded.
     */
    public Integer getItemForPersonId(long id) {
        synchronized (mPeopleItemMap) {
            for (Map.Entry<Integer, PersonItemDescriptor> entry : mPeopleItemMap.entrySet()) {
                if (entry.getValue().mId == id) {
                    return entry.getKey();
                }
            }
        }
        return Integer.valueOf(INVALID_PEOPLE_ID);
    }

    /**
     * An index outside the list gives INVALID_ALBUM_ID instead of an exception.
     */
    @Override
    public Integer getItem(int index) {
        GalleryUtils.assertNotInUIThread();

        if (index < 0 || index >= mDrawerItems.size()) {
            return Integer.valueOf(INVALID_ALBUM_ID);
        }
        return mDrawerItems.get(index);
    }

    @Override
    public int getPosition(Integer item) {
        GalleryUtils.assertNotInUIThread();
        // Gives -1 when the code is not in the list, as List.indexOf does.
        return mDrawerItems.indexOf(item);
    }

    @Override
    public int getCount() {
        GalleryUtils.assertNotInUIThread();
        return mDrawerItems.size();
    }

    /**
     * Inflates a new row and sets its text, icon, padding and divider by the drawer code at this
     * position; the row whose code equals mSelectedItem then gets bold 16 sp text and the selected
     * state, and every other row regular 14 sp.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryUtils.assertNotInUIThread();
        LayoutInflater inflater = (LayoutInflater)mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.text1);
        final View topPadding = rowView.findViewById(R.id.padding_top);
        final ImageView icon = (ImageView) rowView.findViewById(R.id.image);
        View bottomDivider = rowView.findViewById(R.id.list_divider);
        Integer drawerItem = mDrawerItems.get(position);

        final View paddingBottom = rowView.findViewById(R.id.padding_bottom);
        switch (drawerItem) {
            case 7: // people
                textView.setText(R.string.people);
                icon.setImageResource(R.drawable.nav_drawer_people);
                break;
            case 8: // people clouds
                textView.setText("People clouds");
                icon.setImageResource(R.drawable.nav_drawer_people);
                break;
            case 6: // tag someone
                textView.setText(R.string.people_tag_someone);
                icon.setImageResource(R.drawable.ic_menu_people_tag);
                int padding = mActivity.getResources().getDimensionPixelSize(
                        R.dimen.tag_someone_padding);
                icon.setPadding(padding, padding, padding, padding);
                textView.setTextColor(mActivity.getResources().getColor(
                        R.color.nav_drawer_text_default));
                break;
            case 1: // camera roll
                textView.setText(R.string.folder_camera);
                icon.setImageResource(R.drawable.nav_drawer_camera_roll);

                // The count line is only shown once UpdateCount has delivered a string.
                if (mMediaCount != null) {
                    final TextView mediaCount = (TextView) rowView.findViewById(R.id.text2);
                    mediaCount.setText(mMediaCount);
                    mediaCount.setVisibility(View.VISIBLE);

                    // getItem returns an Integer that is unboxed for this comparison with the
                    // selected code.
                    if (mSelectedItem == getItem(position)) {
                        mediaCount.setSelected(true);
                    }
                }
                topPadding.setVisibility(View.VISIBLE);
                break;

            case 3: // videos
                textView.setText(R.string.videos);
                icon.setImageResource(R.drawable.nav_drawer_videos);
                paddingBottom.setVisibility(View.VISIBLE);
                break;

            case 9: // settings
                textView.setText(R.string.settings);
                icon.setImageResource(R.drawable.ic_settings);
                bottomDivider.setVisibility(View.VISIBLE);
                topPadding.setVisibility(View.VISIBLE);
                break;

            case 2: // highlight reels
                textView.setText(R.string.highlightreels);
                icon.setImageResource(R.drawable.nav_drawer_highlightreels);
                break;

            case 11: // albums
                textView.setText(R.string.albums);
                icon.setImageResource(R.drawable.nav_drawer_albums);
                break;

            // The header row hides the normal text and icon and shows a subheader with an arrow
            // whose icon shows whether the people section is expanded.
            case 5: // people header
                textView.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                topPadding.setVisibility(View.VISIBLE);
                final TextView peopleHeader = (TextView) rowView.findViewById(R.id.subheader);
                peopleHeader.setVisibility(View.VISIBLE);
                peopleHeader.setText(R.string.people);
                final ImageView imgArrow = (ImageView) rowView.findViewById(R.id.img_arrow);
                if (mPeopleVisible) {
                    imgArrow.setImageResource(R.drawable.ic_collapse);
                } else {
                    imgArrow.setImageResource(R.drawable.ic_expand);
                }
                imgArrow.setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.list_divider).setVisibility(View.VISIBLE);
                rowView.setFocusableInTouchMode(false);
                break;

            // Any other code is looked up as a person; a code missing from the map keeps the
            // layout's default text and icon.
            default:
                synchronized (mPeopleItemMap) {
                    if (mPeopleItemMap.containsKey(drawerItem)) {
                        PersonItemDescriptor desc = mPeopleItemMap.get(drawerItem);
                        textView.setText(desc.mName);
                        icon.setImageBitmap(desc.mFaceBitmap);
                    }
                }
        }

        // Selection styling runs for every row type, fixed or person.
        if (mSelectedItem == getItem(position)) {
            // Make the text size adjustments
            textView.setTextSize(TEXT_SIZE_BOLD);

            // Make the font Roboto Bold
            textView.setTypeface(mRobotoBold);
            textView.setSelected(true);
            icon.setSelected(true);
        } else {
            textView.setTextSize(TEXT_SIZE_REGULAR);
            textView.setTypeface(mRobotoRegular);
            textView.setSelected(false);
            icon.setSelected(false);
        }

        return rowView;
    }

    /**
     * Takes a drawer code, not a list position, and redraws the list so the bold style moves.
     */
    public void setSelectedItem(int newSelection) {
        mSelectedItem = newSelection;
        notifyDataSetChanged();
    }

    /**
     * Maps a path to a drawer code: exact matches for camera roll, videos, highlight reels and the
     * album set, a prefix match for people, where the path suffix is read as a person id and
     * turned into its code, and a "/settings" prefix for settings. The first match wins, no match
     * gives 0, and a null path stores null but keeps the current selection.
     */
    public void setSelectedPath(Path path) {
        mSelectedPath = path;

        if (mSelectedPath != null) {
            int newSelection = 0;
            if (mSelectedPath.toString().equals(GalleryUtils.getCameraRollPath(mActivity))) {
                newSelection = 1;
            } else if (mSelectedPath.toString().equals(GalleryUtils.getFilteredBucketPath(
                    mActivity, Integer.MAX_VALUE, false))) {
                newSelection = 3;
            } else if (mSelectedPath.toString().equals(GalleryUtils.getHLRPath(mActivity))) {
                newSelection = 2;
            } else if (mSelectedPath.toString().startsWith(GalleryUtils.getPeoplePath(mActivity))) {
                newSelection = getItemForPersonId(Long.parseLong(mSelectedPath.getSuffix()));
            } else if (mSelectedPath.toString().equals(GalleryUtils.ALBUM_SET_PATH.toString())) {
                newSelection = 11;
            } else if (mSelectedPath.toString().startsWith("/settings")) {
                newSelection = 9;
            }
            // Redraws only when the code actually changes.
            if (mSelectedItem != newSelection) {
                setSelectedItem(newSelection);
            }
        }
    }

    /**
     * Reverse of getItemForPersonId: turns a drawer code into the person id, or INVALID_PEOPLE_ID
     * for a code that is not a person.
     */
    public int getPersonId(int pos) {
        synchronized (mPeopleItemMap) {
            if (mPeopleItemMap.containsKey(pos)) {
                return mPeopleItemMap.get(pos).mId;
            } else {
                return INVALID_PEOPLE_ID;
            }
        }
    }

    /**
     * Masks the bitmap to a circle centred in the image with a radius of half the shorter side,
     * then centre-crops it to a square of nav_drawer_image_size. A 120 x 80 face gives a circle of
     * radius 40 at (60, 40), and the corners outside it become transparent. A null input gives
     * null.
     */
    private Bitmap getCroppedBitmap(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the alpha of this paint matters: SRC_IN keeps source pixels where the circle is
        // opaque, so any opaque color gives the same mask.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        int radius;

        if (bmp.getWidth() > bmp.getHeight()) {
            radius = bmp.getHeight() / 2;
        } else {
            radius = bmp.getWidth() / 2;
        }

        canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, radius, paint);
        // From here on, the bitmap drawn with this paint keeps its pixels only where the circle
        // was already painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);

        int desiredBitmapSize = mActivity.getResources().getDimensionPixelSize(
                R.dimen.nav_drawer_image_size);
        output = BitmapUtils.centerCropBitmap(output, desiredBitmapSize, desiredBitmapSize);
        return output;
    }

    /**
     * Runs on a pool thread. It builds a new map without holding any lock, swaps it into
     * mPeopleItemMap under the map's lock, and then posts a rebuild, so readers see either the old
     * set of people or the full new set.
     */
    private class PeopleLoader implements ThreadPool.Job<Void> {
         @Override
        public Void run(ThreadPool.JobContext jc) {
             FRPeopleManager frPeopleManager = FRPeopleManager.getInstance(mActivity);
            List<PeopleAlbumInfo> peopleAlbumInfoList = frPeopleManager.getPeopleAlbums();

            // Sorts by name with String.compareTo, which is case-sensitive; the LinkedHashMap
            // below keeps this order for the drawer.
            Collections.sort(peopleAlbumInfoList, new Comparator<PeopleAlbumInfo>() {
                @Override
                public int compare(PeopleAlbumInfo lhs, PeopleAlbumInfo rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            Map<Integer, PersonItemDescriptor> itemList = new LinkedHashMap<Integer, PersonItemDescriptor>();

            int id;
            for (int i = 0; i < peopleAlbumInfoList.size(); i++) {
                // Entries whose person id is -1 get no drawer row.
                if (peopleAlbumInfoList.get(i).getPersonId() != -1) {
                    // The person id is narrowed to int here; the same int is used to look up the
                    // face and to build the drawer code.
                    id = (int) peopleAlbumInfoList.get(i).getPersonId();

                    PersonItemDescriptor person = new PersonItemDescriptor();
                    person.mId = id;
                    person.mName = peopleAlbumInfoList.get(i).getName();
                    // image type 2 is the micro thumbnail
                    Bitmap faceBmp = PersonFaceItem.createByPersonId(mActivity, id,
                            peopleAlbumInfoList.get(i).getContactId()).requestImage(2).run(jc);
                    person.mFaceBitmap = getCroppedBitmap(faceBmp);
                    // The key is person id plus PEOPLE_ITEMS_START, for example id 4 becomes
                    // 10104.
                    itemList.put(id + PEOPLE_ITEMS_START, person);
                }
            }
            // Clearing and refilling while holding the lock means getView and the lookup methods
            // never see a half-filled map.
            synchronized (mPeopleItemMap) {
                mPeopleItemMap.clear();
                mPeopleItemMap.putAll(itemList);
            }
            navDrawerContentChanged();
            return null;
        }
    }

    public void onAlbumHeaderClicked() {
        mAlbumsVisible = !mAlbumsVisible;
        navDrawerContentChanged();
    }

    /**
     * Expands or collapses the people section; the rebuild adds or drops the tag-someone and
     * person rows and updates the header arrow.
     */
    public void onPeopleHeaderClicked() {
        mPeopleVisible = !mPeopleVisible;
        navDrawerContentChanged();
    }

    /**
     * Called from UpdateCount before and after each count query; mMediaCount is written only here.
     */
    private synchronized void setMediaCountString(String mediaCount) {
        mMediaCount = mediaCount;
    }
}
