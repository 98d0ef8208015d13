/*
 * Represents a person, a face or a cluster as a square image item whose bitmap is fetched on
 * demand. Each static factory builds a path under a kind-specific root with the id as its child.
 * It reuses the object bound to that path or creates one and sets that kind's id field, which
 * later selects the branch in getName and in the image job. requestImage returns a PersonImageJob
 * that, for persons, first tries the contact thumbnail and a bundled drawable. It then connects to
 * FRServiceGateway, polls until connected, ten seconds pass or the job is cancelled, fetches the
 * bitmap for the item's kind and disconnects.
 */
package com.android.gallery3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.android.gallery3d.util.ThreadPool;
import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.utils.Utils;
import com.sydatra.frservicegateway.FRServiceGateway;

public class PersonFaceItem extends MediaItem {
    private static final String TAG = PersonFaceItem.class.getSimpleName();

    private static final Path ITEM_PATH_PERSON = Path.fromString("/local/image/item/person");
    private static final Path ITEM_PATH_FACE = Path.fromString("/local/image/item/face");
    private static final Path ITEM_PATH_CLUSTER = Path.fromString("/local/image/item/cluster");
    /**
     * Static and shared by every instance; the height equals the width, so every item reports a
     * square size and every job requests that size.
     */
    private static int mWidth = getTargetSize(2);
    private static int mHeight = mWidth;
    private final Context mContext;

    /**
     * -1 means unset. The isXItem checks test each id against -1, and getName and the job check
     * person first, then face, then cluster.
     */
    private long mPersonId = -1;
    private long mContactId = -1;
    private long mFaceId = -1;
    private long mClusterId = -1;

    private PersonFaceItem(Context context, Path path) {
        super(path, nextVersionNumber());
        mContext = context;

    }

    public static Path getPathForPersonId(long id) {
        return ITEM_PATH_PERSON.getChild(id);
    }

    public static Path getPathForFaceId(long id) {
        return ITEM_PATH_FACE.getChild(id);
    }

    public static Path getPathForClusterId(long id) {
        return ITEM_PATH_CLUSTER.getChild(id);
    }

    private boolean isPersonItem() {
        return mPersonId != -1L;
    }

    private boolean isFaceItem() {
        return mFaceId != -1L;
    }

    private boolean isClusterItem() {
        return mClusterId != -1L;
    }

    public static PersonFaceItem createByPersonId(Context context, long id, long contactId) {
        Path path = getPathForPersonId(id);
        PersonFaceItem item = null;
        // When an item is already bound to the path it is returned as is, so the contactId passed
        // here is not applied to it.
        if (path.getObject() != null) {
            item = (PersonFaceItem) (path.getObject());
        } else {
            item = new PersonFaceItem(context, getPathForPersonId(id));
            item.mPersonId = id;
            item.mContactId = contactId;
        }
        return item;
    }

    public static PersonFaceItem createByFaceId(Context context, long id) {
        Path path = getPathForFaceId(id);
        PersonFaceItem item = null;
        if (path.getObject() != null) {
            item = (PersonFaceItem) (path.getObject());
        } else {
            item = new PersonFaceItem(context, getPathForFaceId(id));
            item.mFaceId = id;
        }
        return item;
    }

    public static PersonFaceItem createByClusterId(Context context, long id) {
        Path path = getPathForClusterId(id);
        PersonFaceItem item = null;
        if (path.getObject() != null) {
            item = (PersonFaceItem) (path.getObject());
        } else {
            item = new PersonFaceItem(context, path);
            item.mClusterId = id;
        }
        return item;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // The type argument is ignored; every request uses the shared static size.
        return new PersonImageJob(mContext, this, mWidth, mHeight);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        Log.e(TAG, "Operation not supported");
        return null;
    }

    @Override
    public String getMimeType() {
        return "";
    }

    @Override
    public int getMediaType() {
        return 64;
    }

    @Override
    public Uri getContentUri() {
        return null;
    }

    @Override
    public String getName() {
        String name = "";
        if (isPersonItem()) {
            name = "P#" + getPersonId();
        } else if (isFaceItem()) {
            name = "F#" + getFaceId();
        } else if (isClusterItem()) {
            name = "C#" + getClusterId();
        }
        return name;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    private long getContactId() {
        return mContactId;
    }

    private long getPersonId() {
        return mPersonId;
    }

    private long getFaceId() {
        return mFaceId;
    }

    private long getClusterId() {
        return mClusterId;
    }

    private static class PersonImageJob implements ThreadPool.Job<Bitmap> {
        /**
         * Polling every 100 ms for at most 10000 ms allows at most 100 sleeps before the job gives
         * up.
         */
        private static final int FRSERVICE_POLLING_TIME = 100;
        private static final int FRSERVICE_MAX_WAITING_TIME = 10000;

        private final Context context;
        private final PersonFaceItem item;
        private final int width, height;
        /**
         * Both callbacks are empty, so the job learns the connection state only by polling
         * isServiceConnected.
         */
        private FRServiceGateway.ServiceStatusListener mServiceListener = new FRServiceGateway.ServiceStatusListener() {

            @Override
            public void onServiceDisconnected() {
            };

            @Override
            public void onServiceConnected() {
            }

        };

        public PersonImageJob(Context ctx, PersonFaceItem item, int width, int height) {
            this.context = ctx;
            this.item = item;
            this.width = width;
            this.height = height;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            // A non-positive size returns null before any contact, resource or service access.
            if (width <= 0 || height <= 0) {
                return null;
            }
            Bitmap bmp = null;

            if (item.isPersonItem()) {
                // Try to use contact first
                if (item.getContactId() > 0) {
                    bmp = Utils.getContactThumbnail(context, item.getContactId());
                    if (bmp != null)
                        return bmp;
                }

                // Special person id uses a built-in picture
                if (item.getPersonId() == -2L) {
                    bmp = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_tab_people_selected);
                    if (bmp != null)
                        return bmp;
                }
            }

            // Try to use FRService.
            FRServiceGateway gateway = FRServiceGateway.GetMe(context);
            gateway.connect(mServiceListener);
            int waitTime = 0;
            // The wait also ends early when the job is cancelled, so a cancelled job falls through
            // to the connection check below.
            while (!gateway.isServiceConnected() && waitTime < FRSERVICE_MAX_WAITING_TIME
                    && !jc.isCancelled()) {
                try {
                    Thread.sleep(FRSERVICE_POLLING_TIME);
                    waitTime += FRSERVICE_POLLING_TIME;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // bmp is null here, because any non-null bitmap from the earlier steps was already
            // returned.
            if (!gateway.isServiceConnected()) {
                Log.d(TAG, "Can't connect to FRService");
                gateway.disconnect(mServiceListener);
                return bmp;
            }

            try {
                if (item.isPersonItem()) {
                    bmp = gateway.getPersonBitmap(item.getPersonId());
                } else if (item.isFaceItem()) {
                    bmp = gateway.getFaceBitmap(item.getFaceId());
                } else if (item.isClusterItem()) {
                    bmp = gateway.getClusterBitmap(item.getClusterId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Balances the connect made above on every path that reaches the service.
            gateway.disconnect(mServiceListener);
            return bmp;
        }
    }
}
