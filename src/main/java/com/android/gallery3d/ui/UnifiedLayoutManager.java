/*
 * Arranges a list of media entries into a multi-column grid and maps between slot indices, pixel
 * rectangles and scroll positions. onContentUpdated drives the work in order: setSize recomputes
 * slot dimensions from the spec when the view size changes, updateLayout asks the listener for the
 * media list and builds a fresh ImageSlotArrayListContainer, and updateVisibleSlotRange reports
 * the index range covering the current scroll window. Inside the container each photo goes to the
 * currently shortest column through a priority queue, while a header first pads every column to
 * the tallest one with dummy slots and is then appended to all columns so it spans the width. Each
 * slot records its column's running height, from which rectangles, hit tests and the visible range
 * are derived. setSlotSpec must run before the first onContentUpdated because slot sizes are read
 * from the spec.
 */
package com.android.gallery3d.ui;

import android.graphics.Rect;
import android.util.Log;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BasicMediaInfo;
import com.android.gallery3d.util.GalleryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PriorityQueue;

public class UnifiedLayoutManager {
    private static final String TAG = "UnifiedLayoutManager";
    private static final boolean DEBUG_LAYOUT = false;

    /**
     * Width-to-height factor for a pair of stacked landscape slots: a landscape slot is half of
     * slotWidth times this, so a slot 357 wide gets a landscape height of 238.
     */
    private static final float ASPECT_RATIO = 4f / 3f;
    /**
     * Geometry codes are compared for equality and never combined as flags; dummy slots are
     * padding created by the layout itself.
     */
    public static final int GEO_TYPE_LANDSCAPE = 0x01;
    public static final int GEO_TYPE_PORTRAIT = 0x02;
    public static final int GEO_TYPE_HEADER = 0x04;
    public static final int GEO_TYPE_DUMMY = 0x08;

    // Media type value that marks a header entry in BasicMediaInfo.
    private static final int MEDIA_TYPE_HEADER = 32;

    /**
     * Image index left in dummy padding slots, so hit tests that land on padding report -1.
     */
    private static final int INDEX_NONE = -1;
    private LayoutListener mListener;
    private UnifiedSlotView.Spec mSpec;

    // Layout and slot dimensions. All units are in pixels.
    private Rect mTopHeaderRect;
    private int mActionBarHeight = 0; // Used in incremental scroll
    /**
     * Subtracted together with mActionBarHeight to offset the positions probed when computing the
     * visible range.
     */
    private int mScrollDiff = 0;
    private int mHeaderHeight; // Header height in pixels.

    public int mSlotCount; // Total number of slots in all columns.
    private int mColumnsCount; // Total number of columns.
    // The width and height of the unified slot view.
    private int mWidth, mHeight;

    // Width of an image slot, without the gap between slots.
    private int mSlotWidth;
    private int mLandHeight; // Height of a landscape slot, without the gap.
    private int mPortHeight; // Height of a portrait slot: two landscape slots plus one gap.
    private int mSlotGap;
                         
    // The visible range. [mVisibleStart, mVisibleEnd).
    private int mVisibleStart;
    private int mVisibleEnd;

    /**
     * Scroll offset in content pixels; added to a touch y to get a content coordinate.
     */
    private int mScrollPosition;
    /**
     * Height of the tallest column after the last layout; stays zero until a non-empty list has
     * been laid out.
     */
    private int mContentLength;
    /**
     * Replaced as a whole on resize or relayout rather than edited in place; the swap in
     * updateLayout and updateVisibleSlotRange both hold this object's lock.
     */
    private ImageSlotArrayListContainer mContainer;
    Rect tempRect = new Rect();

    public interface LayoutListener {
        void onSlotSizeChanged(int width, int height);
        void onVisibleRangeChanged(int visibleStart, int visibleEnd);
        /**
         * Supplies the entries to lay out in display order; a list position becomes the slot
         * index, and a null or empty list leaves the previous layout in place.
         */
        ArrayList<BasicMediaInfo> getAllMediaBasicInfo();
    }

    public UnifiedLayoutManager(LayoutListener listener) {
       mListener = listener;
    }

    public void setSlotSpec(UnifiedSlotView.Spec spec) {
        mSpec = spec;
        mHeaderHeight = mSpec.headerHeight;
    }
    
    public void setActionBarHeight(int height) {
        mActionBarHeight = height;
    }
    
    
    /**
     * Only a real size change recomputes dimensions and discards the container, so repeated calls
     * with the same size keep the current layout.
     */
    private void setSize(int width, int height) {
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            setConfiguration();
            // Built after setConfiguration because the container captures the freshly computed
            // column count and gap.
            mContainer = new ImageSlotArrayListContainer(mColumnsCount, mSlotGap);
        }
    }
    
    public void onContentUpdated(int width, int height) {
        setSize(width, height);
        updateLayout();
        updateVisibleSlotRange();
    }
    
    /**
     * Lays out into a separate container and swaps it in only once complete, so a concurrent
     * visible-range update never sees a half-built grid.
     */
    private void updateLayout() {
        ImageSlotArrayListContainer newContainer = new ImageSlotArrayListContainer(
                mColumnsCount, mSlotGap);
        ArrayList<BasicMediaInfo> list = mListener.getAllMediaBasicInfo();
        if (list == null)
            return;
        int newSlotCount = list.size();

        // An empty list returns before the swap, keeping the old container, slot count and content
        // length.
        if (list == null || list.isEmpty())
            return;
        newContainer.layout(list);
        int newContentLength = newContainer.getContentLength();
        synchronized(this) {
           mContainer = newContainer;
           mSlotCount = newSlotCount;
           mContentLength = newContentLength;
       }
       
    }
    
    /**
     * Only records the count without relayout; updateLayout overwrites it with the list size on
     * the next content update.
     */
    public boolean setSlotCount(int slotCount) {
        if (slotCount == mSlotCount)
            return false;
        mSlotCount = slotCount;
        return true;
    }

    public void setScrollPosition(int position) {
        if (mScrollPosition == position) return;
        mScrollPosition = position;
        updateVisibleSlotRange();
    }
    
    /**
     * The offset is stored even when the position is unchanged, but the visible range is
     * recomputed only if the position actually moved.
     */
    public void setScrollPosition (int position , int scrollDiff) {
        mScrollDiff = scrollDiff;
        setScrollPosition(position);
    }
    
    public ImageSlot searchImageByIndex(int index) {
        return (mContainer == null) ? null : mContainer.getImageSlotFromIndex(index);
    }

    /**
     * Moves a header index to the slot right after it, e.g. 5 becomes 6 when slot 5 is a header;
     * other and unknown indices pass through.
     */
    public int skipHeaderIndex(int index) {
        ImageSlot slot = searchImageByIndex(index);
        if (slot != null && slot.isHeader()) return index + 1;
        return index;
    }
    /**
     * Scans the visible range in index order and returns the first header found, or -1 when none
     * is visible.
     */
    public int getNextHeaderIndex() {
        if (mVisibleStart >= 0)
           for(int i = mVisibleStart ; i < mVisibleEnd ; i++) {
               ImageSlot slot =mContainer.getImageSlotFromIndex(i);
               if(slot.isHeader())
                   return i;
           }
        return -1;
       
    }
    /**
     * Each slot carries the index of the most recent header at or before it, so the first visible
     * slot tells which section heading belongs at the top; slots before any header report 0.
     */
    public int getTopHeaderIndex() {
        if (mVisibleStart >= 0) {
            ImageSlot slot =mContainer.getImageSlotFromIndex(mVisibleStart);
            if (slot != null)
                return slot.getHeaderIndex();
        }
        return -1;
    }
    
    public Rect getTopHeaderRect() {
        return mTopHeaderRect;
    }
    /**
     * Tests only the fixed band at the top of the view, full width and one header tall,
     * independent of scrolling.
     */
    public boolean insideTopHeaderRect(int x, int y) {
        Rect temp = new Rect(0, 0, mWidth, mSpec.headerHeight);
        return (temp.contains(x, y));
    }
    /**
     * Fills the given rectangle with the bounds of a visible slot. For a slot outside the
     * visible range the rectangle is returned unchanged.
     */
    public Rect getSlotRect(int slotIndex, Rect rect) {
        // An mVisibleEnd of zero also covers the reset empty range.
        if (slotIndex < mVisibleStart || slotIndex >= mVisibleEnd || mVisibleEnd == 0)
            return rect;

        ImageSlot imageIndex = mContainer.getImageSlotFromIndex(slotIndex);
        // An index inside the visible range but absent from the map yields null instead of the
        // passed rectangle.
        if (imageIndex == null) {
            Log.w(TAG, "LAYOUT : Null Slot Rect for index :" + slotIndex);
            return  null;
        }
        return getSlotRect(imageIndex, rect);
    }

    /**
     * Produces content coordinates, before any scroll offset is subtracted.
     */
    private Rect getSlotRect(ImageSlot slot, Rect rect) {
        
        if (rect == null) {
            Log.e(TAG, "LAYOUT: null rect passed");
            Utils.assertTrue(false);
        }
        // The column offset includes one gap per preceding column, e.g. column 2 with width 357
        // and gap 4 starts at x=722.
        int x = slot.col * (mSlotWidth + mSlotGap);
        int y = 0;
        int height = 0;
        int width = mSlotWidth;
       switch(slot.geometryType) {
            case GEO_TYPE_LANDSCAPE :
                // heightSum is the slot's bottom plus its trailing gap, so subtracting height and
                // gap gives the top: a second landscape slot with heightSum 484 starts at y=242.
                y = slot.heightSum - (mLandHeight + mSlotGap);
                height = mLandHeight;
                break;
            case GEO_TYPE_PORTRAIT :
                y = slot.heightSum - (mPortHeight + mSlotGap);
                height = mPortHeight;
                break;
            // Headers ignore their stored column and span the full view width.
            case GEO_TYPE_HEADER :
                x = 0;
                y = slot.heightSum - (mHeaderHeight + mSlotGap);
                width =  mWidth;
                height = mHeaderHeight;
                break;
            case GEO_TYPE_DUMMY :
                // A dummy's heightSum carries no trailing gap, see ImageSlotArrayList.add, so only
                // the padding height is subtracted.
                y = slot.heightSum - slot.getHeightSlot();
                height = slot.getHeightSlot();
                break;
            default :
                Log.e(TAG," Unknown Geometry of Slot");
                Utils.assertTrue(false);
                break;
        
        }

       rect.set(x , y , x + width, y + height);
       debugPrintImageSlot(slot);
       return rect;
     }

    private void setConfiguration() {
        // Reads mSpec, so setSlotSpec must already have been called.
        mColumnsCount = (mWidth > mHeight) ? mSpec.colsLand : mSpec.colsPort;
        mSlotGap = mSpec.slotGap;

        // The width minus the inter-column gaps is split evenly. For 1080x1920 with three portrait
        // columns and gap 4: (1080-8)/3 = 357 by integer division before rounding, landscape
        // height round(357*4/3/2) = 238, portrait height 480, so two stacked landscapes line up
        // with one portrait.
        mSlotWidth = Math.round( (mWidth - ((mColumnsCount-1) * mSlotGap)) / mColumnsCount);
        mLandHeight = Math.round(mSlotWidth * ASPECT_RATIO/2);
        mPortHeight = mLandHeight *2 + mSlotGap;
        mTopHeaderRect = new Rect(0,0,mWidth,mHeaderHeight);
        // The listener receives the landscape height as the base slot size.
        mListener.onSlotSizeChanged(mSlotWidth, mLandHeight);
    }
 
    /**
     * Locked like the container swap in updateLayout, so the query runs against one consistent
     * container.
     */
    private synchronized void updateVisibleSlotRange() {
        if (mContainer == null)
            return;
        int position = mScrollPosition;
        // The window spans one view height down from the scroll position, in content pixels.
        int end = (mHeight + position);
        int[] visibile = new int[2];
        if (mContainer.getMinMaxSlotInPositionRange(position, end, visibile)) {
            // Both indices are inclusive; the visible end is exclusive.
            setVisibleRange(visibile[0], Math.min(mSlotCount, visibile[1] + 1));
        }
    }

    /**
     * start >= end, including the initial startIndex of mSlotCount when no slot was found,
     * collapses to the empty range 0,0; the listener hears only about actual changes.
     */
    private void setVisibleRange(int start, int end) {
        if (start == mVisibleStart && end == mVisibleEnd) return;
        if (start < end) {
            mVisibleStart = start;
            mVisibleEnd = end;
        } else {
            mVisibleStart = mVisibleEnd = 0;
        }
        mListener.onVisibleRangeChanged(mVisibleStart, mVisibleEnd);
    }

    public int getVisibleStart() {
        return mVisibleStart;
    }

    public int getVisibleEnd() {
        return mVisibleEnd;
    }

    public int getSlotIndexByPosition(float x, float y) {
        return getSlotIndexByPosition(x, y, new boolean[1]);
    }
    
    /**
     * isHeader is an out-parameter of at least one element, cleared first so a miss reports false;
     * padding slots return INDEX_NONE, so taps on the filler below short columns also give -1.
     */
    public int getSlotIndexByPosition(float x, float y, boolean[] isHeader) {
        ImageSlot slots = getImageSlotByPosition(x, y);
        isHeader[0] = false;
        if (slots == null)
            return -1;
        if ( slots.isHeader())
            isHeader[0] = true;
        return slots.getImageIndex();
    }

        
    public ImageSlot getImageSlotByPosition(float x, float y) {
        int absoluteX = Math.round(x);
        int absoluteY = Math.round(y) + mScrollPosition;
        ImageSlot imageSlot = null;
       
        if (absoluteX < 0 || absoluteY < 0)
            return imageSlot;

       if (absoluteY > mContentLength)
            return imageSlot; 
        
        // Gap pixels right of a slot count toward that slot's column, e.g. with width 357 and gap
        // 4, x=400 falls in column 1.
        int columnIndex = (absoluteX / (mSlotWidth + mSlotGap));
        // mContainer.size() is the container's column count.
        int indexsize = (mContainer != null) ? mContainer.size() : mColumnsCount;
        if (columnIndex > indexsize - 1)
            return imageSlot;
        
        imageSlot =  mContainer.getImageSlotFromPosition(absoluteY, columnIndex);
        if (imageSlot == null)
            return imageSlot;
        
        // The row search clamps to the last slot, so a point below the end of a shorter column
        // would find that column's last slot; comparing its bottom with y turns that into a miss.
        if (imageSlot.getHeightSum() < absoluteY) {
            imageSlot = null;
        }
        
        return imageSlot;
    }

    /**
     * Returns the largest valid scroll position for this UnifiedSlotView.
     */
    public int getScrollLimit() {
        // Zero when the content is shorter than the view or before any container exists.
        return mContainer != null? Math.max(0, mContentLength - mHeight) : 0;
    }
    
    private void debugPrintImageSlot(ImageSlot slot) {
        if (GalleryUtils.IS_DEBUG_BUILD) {
        }
    }
    
    private void debugPrintImageSlot(ImageSlot slot, String msg, boolean fail) {
        if (GalleryUtils.IS_DEBUG_BUILD) {
        }
    }
    
    public int getHeaderWidth() {
        return mWidth;
    }
    
    public int getHeaderHeight() {
        return mHeaderHeight;
    }
    
    /**
     * A slot's geometry, column and running column height; a header slot is one object shared by
     * every column, so its col is 0 and its heightSum is the common height after it.
     */
    public static class ImageSlot {
        
        public Long timestamp =0L;
        public int geometryType = GEO_TYPE_PORTRAIT;
        public int imageIndex = INDEX_NONE;
        public int col = 0;
        /**
         * Height of a dummy slot; other types take their height from the manager's dimensions.
         */
        public int heightSlot =0 ;
        /**
         * Running height of the column at this slot's bottom edge, including its trailing gap, set
         * by ImageSlotArrayList.add; it is the sort key for row searches.
         */
        public int heightSum=0;
        /**
         * For dummy slots, the index of the header whose insertion caused the padding.
         */
        public int prevValidImageIndex;
        public int mHeaderIndex = -1;

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        ImageSlot(){
        }
        
        
        ImageSlot(int geo) {
            this();
            geometryType = geo;
        }
        
        ImageSlot(int geo, int index, long timeStamp) {
            this(geo);
            imageIndex = index;
            timestamp = timeStamp;
        }
        
        
        
        int getImageIndex() {
            return imageIndex;
        }
        
        void setPrevValidImageIndex(int index) {
            prevValidImageIndex = index;
        }
        boolean isLandscape() {
            return (geometryType == GEO_TYPE_LANDSCAPE);
        }
        
        boolean isPort(){
            return (geometryType == GEO_TYPE_PORTRAIT);
        }
        
        boolean isHeader() {
            return (geometryType == GEO_TYPE_HEADER);
        }
        
        boolean isDummy() {
            return(geometryType == GEO_TYPE_DUMMY);
        }
        
        int getImageColumn() {
            return col;
        }
        int getHeightSum(){
            return heightSum;
        }
        int getHeightSlot(){
            return heightSlot;
        }
        
        int getGeometryType() {
            return geometryType;
        }
        
        void setHeightSum(int value) {
            heightSum = value;
        }
        void setHeightSlot(int value) {
            heightSlot = value;
        }

        void setImageCol(int index) {
            col = index;
        }
        void setHeaderIndex(int index) {
            mHeaderIndex = index;
        }
        
        int getHeaderIndex() {
            return mHeaderIndex;
        }
        
        /**
         * Same mapping that layout applies: the header media type wins, otherwise the landscape
         * flag decides.
         */
        public static int getGeometryType(BasicMediaInfo basicInfo){
            int type = GEO_TYPE_HEADER;
            if (basicInfo.mMediaType != MEDIA_TYPE_HEADER) {
                if (basicInfo.mIsLandscape == true)
                    type = GEO_TYPE_LANDSCAPE;
                else
                    type = GEO_TYPE_PORTRAIT;
            }
            return type;
        }
    } 
    
    /**
     * One column, with slots top to bottom; heightSum grows strictly as long as every slot height
     * is positive, which the binary search in getRowIndexForImageSlot relies on.
     */
    private class ImageSlotArrayList {
        public ArrayList<ImageSlot> list;
        public int mTotalHeight = 0;
        public int mSlotGap = 0;

        public ImageSlotArrayList(int currentSlotGap) {
            mSlotGap = currentSlotGap;
            list = new ArrayList<ImageSlot>();
        }
        
        public int getTotalHeight(){
            return mTotalHeight;
        }

        public int size() {
            return list.size();
        }

        /**
         * Advances the running total by the slot height plus one gap and stamps the result into
         * the slot. A dummy's gap is cancelled out, so padding adds exactly its height: a column
         * at 242 padded by 242 reaches 484, level with a column holding two landscape slots.
         */
        public boolean add(ImageSlot imageslot) {

            if (imageslot.isPort())
                mTotalHeight += mPortHeight;
            else if (imageslot.isLandscape())
                mTotalHeight += mLandHeight;
            else if (imageslot.isHeader())
                mTotalHeight += mHeaderHeight;
            else if (imageslot.isDummy()) {
                mTotalHeight += imageslot.getHeightSlot();
                mTotalHeight -= mSlotGap;
            }

            mTotalHeight += mSlotGap;
            imageslot.setHeightSum(mTotalHeight);
            return list.add(imageslot);
        }
        
        public ArrayList<ImageSlot> getList() {
            return list;
        }
        
        public ImageSlot get(int index) {
            return list.get(index);
        }
    }
    
    private static class ColumnInfo {
        public int index;
        public int height;

        public ColumnInfo(int i, int h) {
            index = i;
            height = h;
        }
    }

    /**
     * Orders columns by height, then index, so the queue head is the shortest column and ties go
     * to the leftmost; the first row therefore fills columns 0, 1, 2 in order.
     */
    private class ColumnInfoComparator implements Comparator<ColumnInfo> {
        @Override
        public int compare(ColumnInfo c1, ColumnInfo c2) {
            if (c1.height < c2.height) return -1;
            if (c1.height > c2.height) return 1;
            if (c1.height == c2.height) {
                if (c1.index < c2.index) return -1;
                if (c1.index > c2.index) return 1;
            }
            return 0;
        }
     }
    
    private final ColumnInfoComparator sColumInfoComparator = new ColumnInfoComparator();

    /**
     * Builds the grid for one media list and answers lookups against it. The priority queue
     * mirrors each column's height and entries must be removed and re-added whenever a column
     * grows, since PriorityQueue does not reorder entries whose keys change.
     */
    private class ImageSlotArrayListContainer {
        private ArrayList<ImageSlotArrayList> mColumns = null;
        private int mMaxHeight = 0;;
        private int mColCount;
        /**
         * Maps slot index to slot for every listed entry; dummy slots never enter the map.
         */
        private HashMap<Integer, ImageSlot>  mIndexToSlotMap;
        /**
         * Index of the latest header seen; slots before the first header keep 0.
         */
        private int mLastHeaderIndex = 0;
        PriorityQueue<ColumnInfo> mMinQueue;


        public ImageSlotArrayListContainer(int cols, int slotGap) {
            mColCount = cols;
            // Writes the gap into the enclosing manager's mSlotGap, which init then hands to each
            // column.
            mSlotGap = slotGap;
            init();
        }
        
        public int size() {
            return mColumns.size();
        }
        
        /**
         * Resets columns, queue and map, so layout can be run more than once on the same
         * container.
         */
        private void init(){
            mColumns = null;
            mColumns = new ArrayList<ImageSlotArrayList>();
            
            for(int i = mColCount ; --i >= 0; )
                    mColumns.add(new ImageSlotArrayList(mSlotGap));

            initMinQueue();
            mIndexToSlotMap = new HashMap<Integer,ImageSlot>();
            
        }
        
        private void initMinQueue(){
            mMinQueue = new PriorityQueue<ColumnInfo>(mColCount, sColumInfoComparator);
            for (int i= 0; i<mColCount ; i++) {
                ColumnInfo cf = new ColumnInfo(i , 0);
                mMinQueue.add(cf);
            }
        }
        
        // returns true if all are same height
        private boolean allColumnsSameHeight(int[] cHeight) {
            // Also reports the tallest height through cHeight[0]; queue iteration order does not
            // matter since only equality and the maximum are taken. An empty queue yields true and
            // 0.
            int prev = 0;
           boolean same = true;
            Iterator<ColumnInfo>  itr = mMinQueue.iterator();
            if (itr.hasNext())
                prev = itr.next().height;
            while(itr.hasNext()) {
                int curr = itr.next().height;
                if(same && prev != curr)
                    same = false;
                if (prev < curr)
                    prev = curr;
            }
            
            cHeight[0] = prev;
            return same;
        }
        
        public void addImageSlot(ImageSlot imageSlot) {
            int[] cHeight = new int[1];

            // Every entry is registered under its index regardless of type.
            mIndexToSlotMap.put(imageSlot.imageIndex , imageSlot);
            boolean same = allColumnsSameHeight(cHeight);

            switch (imageSlot.geometryType) {
                case GEO_TYPE_LANDSCAPE:
                case GEO_TYPE_PORTRAIT:
                    addImageSlotInLowestColumn(imageSlot);
                    break;
                case GEO_TYPE_HEADER:
                    // A header needs a common baseline: uneven columns are first padded to the
                    // tallest, e.g. heights 242, 484, 480 receive dummies of 242 and 4.
                    if (! same)
                        levelAllColumnsToHeight(cHeight[0], imageSlot.imageIndex);
                    addHeaderSlot(imageSlot);
                    mLastHeaderIndex = imageSlot.getImageIndex();
                    break;
                // Dummy slots are created only inside levelAllColumnsToHeight, so none is expected
                // here.
                case GEO_TYPE_DUMMY:
                    Log.e(TAG , "Unknown Geometry type slot");
                    Utils.assertTrue(false);
                    break;
                default:
                    break;
            }

            // A header gets its own index, other slots the most recent header's.
            imageSlot.setHeaderIndex(mLastHeaderIndex);
        }

        /**
         * Drains the queue one column at a time, pads each column shorter than height with a
         * single dummy slot, and collects the updated entries into a fresh queue, because heights
         * change while entries are out of the heap.
         */
        private void levelAllColumnsToHeight(int height, int index) {
           
            ColumnInfo cf;
            int currHeight;
            int size = mMinQueue.size();
            PriorityQueue<ColumnInfo> temp = new PriorityQueue<ColumnInfo>(mColCount, sColumInfoComparator);
            while(--size >= 0) {
                cf = mMinQueue.remove();
                ImageSlotArrayList list = mColumns.get(cf.index);
                // insert dummy slot
                currHeight =  list.getTotalHeight();
                // Columns already at the target height get no padding.
                int dummyHeight = height - currHeight;
                if (dummyHeight > 0) {
                    addDummySlot(list, dummyHeight, index);
                };
                cf.height = list.getTotalHeight();
                temp.add(cf);
            }
            
            mMinQueue = temp;
          
               // verify
           if(GalleryUtils.IS_DEBUG_BUILD) {
               int[] cHeight = new int[1];
               boolean same = allColumnsSameHeight(cHeight);
               Utils.assertTrue(same);
            } 
        }
        
        private void addDummySlot( ImageSlotArrayList list, int height, int index) {
            ImageSlot emptySlot = new ImageSlot(GEO_TYPE_DUMMY);
            emptySlot.setHeightSlot(height);
            emptySlot.setPrevValidImageIndex(index);
            list.add(emptySlot);
        }
        
        /**
         * Removes the shortest column, appends to it, then re-inserts it with its new height so
         * the heap stays ordered.
         */
        private void addImageSlotInLowestColumn(ImageSlot imageSlot){
                ColumnInfo cf = mMinQueue.remove();
                ImageSlotArrayList list = mColumns.get(cf.index);
                list.add(imageSlot);
                cf.height = list.getTotalHeight();
                mMinQueue.add(cf);
                imageSlot.setImageCol(cf.index);
        }
        
        /**
         * Appends the same header object to every column; with equal column heights each append
         * writes the same heightSum, so the shared value holds in all columns.
         */
        private void addHeaderSlot(ImageSlot imageSlot) {
            // All columns should be at the same height.
            int size = mMinQueue.size();
            imageSlot.setImageCol(0); 
            ColumnInfo cf;
            PriorityQueue<ColumnInfo> temp = new PriorityQueue<ColumnInfo>(mColCount, sColumInfoComparator);
            while (--size >= 0) {
                cf = mMinQueue.remove();
                ImageSlotArrayList list = mColumns.get(cf.index);
                list.add(imageSlot);
                cf.height = list.getTotalHeight();
                temp.add(cf);
            }
            mMinQueue = temp;
        }
        
        /**
         * Compares by heightSum only; the searches pass a probe slot carrying the searched y.
         */
        private final Comparator<ImageSlot> sHeightComparator =
                new Comparator<ImageSlot>() {
            @Override
            public int compare(ImageSlot slot1, ImageSlot slot2) {
                return slot1.getHeightSum() - slot2.getHeightSum();
            }
        };
        
        /**
         * Finds the first slot whose heightSum is at or beyond absoluteY, i.e. whose box or
         * trailing gap covers y, copying the column to an array on each call. A miss becomes the
         * insertion point, clamped to the last slot: with heightSums 242 and 484, y=300 gives
         * index 1 and y=600 also gives 1.
         */
        private  int getRowIndexForImageSlot(int absoluteY, int col) {
            
            if (mColumns == null || absoluteY < 0 ||
                    col < 0 || col >= mColumns.size()) {
                return -1;
            }
            ImageSlotArrayList slotCol = mColumns.get(col);
            if (slotCol.size() == 0)
                return -1;
            ImageSlot view =  new ImageSlot(GEO_TYPE_DUMMY);
            int ret = -1;
            view.setHeightSum(absoluteY);
            ret = Arrays.binarySearch(slotCol.getList().toArray( 
                    new ImageSlot[slotCol.size()]), view, sHeightComparator);

            if (ret < 0)
                ret = -(ret) -1;
            if (ret == slotCol.size())
                ret = ret - 1;
            return ret;
        }
    
        /**
         * Resolves y like getImageSlotFromPosition, then walks up the column past padding,
         * returning null if only dummies remain above.
         */
        private ImageSlot getPrevNotDummyImageSlotFromPosition( int absoluteY, int col ){
            ImageSlot slot = null;
            int index = getRowIndexForImageSlot(absoluteY, col);
            if ( index < 0 )
                return slot;

            ImageSlotArrayList slotCol = mColumns.get(col);
            do {
                if( ! slotCol.get(index).isDummy())
                    return slotCol.get(index);
            } while ( --index >= 0 );
           
            return slot;
        }
        
        private ImageSlot getImageSlotFromPosition(int absoluteY, int col ) {
            int index = getRowIndexForImageSlot(absoluteY, col);
            if ( index < 0 )
                return null;
            
            ImageSlotArrayList slotCol = mColumns.get(col);
            return  slotCol.get(index);
            
        }
        
        public ImageSlot getImageSlotFromIndex(int slotIndex) {
            return mIndexToSlotMap.get(slotIndex);
            
        }
        
        
        /**
         * Probes every column at the top and bottom of the window, both shifted by
         * mActionBarHeight - mScrollDiff - 1 and clamped at 0. The smallest non-dummy index at the
         * top and the largest non-dummy index at the bottom bound the visible slots. Columns
         * yielding nothing leave the initial mSlotCount and 0 untouched; true is returned whenever
         * any column exists.
         */
        private boolean getMinMaxSlotInPositionRange(int startPos, int endPos, int[] minMax) {
            if (mColumns.size() < 1)
                return false;
            
            int colcount = mColumns.size();
            int shift = mActionBarHeight - mScrollDiff - 1;
            int startIndex = mSlotCount;
            int endIndex = 0;

            for( int i =0; i < colcount ; i++) {
                ImageSlot slot = getImageSlotFromPosition(Math.max(0,startPos - shift), i);
                if ( slot == null || slot.isDummy())
                    continue;
                if (startIndex > slot.getImageIndex())
                   startIndex = slot.getImageIndex();
            }

            for (int i =0; i< colcount; i++ ) {
                ImageSlot slot = getPrevNotDummyImageSlotFromPosition(Math.max(0, endPos - shift), i);
                if ( slot == null)
                    continue;
                 if (endIndex < slot.getImageIndex())
                   endIndex = slot.getImageIndex();
               
            }
            
           minMax[0] = startIndex;
           minMax[1] = endIndex;
           return true;
        }

        public int getContentLength() {
            return mMaxHeight;
        }
        
        /**
         * Content length is the tallest column's total; with no columns it is 0.
         */
        private int calculateMaxHeight(){
            int colMax = 0;
            for ( int i =0 ; i < mColCount; i++) {
                int colHeight = mColumns.get(i).getTotalHeight();
                if( colMax < colHeight )
                     colMax = colHeight;
            }
            return colMax;
        }
        
        /**
         * Rebuilds from scratch; list position i becomes the slot index used by the map, the
         * visible range and every index lookup.
         */
        public void layout(ArrayList<BasicMediaInfo> list) {
            init();
            for (int i = 0; i < list.size(); i++) {
                BasicMediaInfo basicMedia = list.get(i);
                int geometryType;
                if (basicMedia.mMediaType == MEDIA_TYPE_HEADER)
                    geometryType = GEO_TYPE_HEADER;
                else
                    geometryType = (basicMedia.mIsLandscape == true) ? GEO_TYPE_LANDSCAPE : GEO_TYPE_PORTRAIT;
                ImageSlot imageSlot = new ImageSlot(geometryType, i ,basicMedia.mTimestamp);
                addImageSlot(imageSlot);
            }
            mMaxHeight = calculateMaxHeight(); 
            
            if (GalleryUtils.IS_DEBUG_BUILD)
                debugIndexToSlotMap(list);
        }

        public void debugIndexToSlotMap(ArrayList<BasicMediaInfo> list) {
        }
        
        public void debugVerifySlotRect(ImageSlot slot) {
        }
    }
}
