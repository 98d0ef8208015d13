/*
 * Keeps a tree of views drawn by a GLRoot. Each node holds its bounds in its parent's coordinates,
 * a scroll offset, an optional child list and the root it is attached to. Adding a child attaches
 * it to this view's root, and removing it detaches it, so a subtree follows its parent's root.
 * Rendering and touch walk down the tree: each level shifts the canvas or the event by the child's
 * bounds less the scroll, hands it on, then undoes the shift. A down event picks one child as the
 * motion target, and later events of that gesture go straight to it until an up or cancel.
 */
package com.android.gallery3d.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.gallery3d.glrenderer.GLCanvas;

import java.util.ArrayList;

/**
 * A node of the view tree that a GLRoot draws through a GLCanvas. Bounds are in the parent's
 * coordinates; a child is drawn and touched at its bounds less the parent's scroll position.
 */
public class GLView {
    /**
     * Values of mVisibility; only VISIBLE children are drawn or offered a down event.
     */
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;

    /**
     * Set by layout; width and height are derived from it.
     */
    protected final Rect mBounds = new Rect();
    /**
     * Subtracted from each child's position when drawing and when dispatching touches.
     */
    protected int mScrollX = 0;
    protected int mScrollY = 0;

    private GLRoot mRoot;
    protected GLView mParent;
    /**
     * Created on the first addComponent; null means no children, which getComponentCount reports
     * as 0.
     */
    private ArrayList<GLView> mComponents;
    /**
     * The child that took the current gesture's down event; cleared on up, on cancel, on a new
     * down, or when that child is removed.
     */
    private GLView mMotionTarget;
    private int mVisibility = VISIBLE;

    public void setVisibility(int visibility) {
        if (visibility == mVisibility) return;
        mVisibility = visibility;
        invalidate();
    }

    public int getVisibility() {
        return mVisibility;
    }

    /**
     * Sets the root on the whole subtree, parent first, so that invalidate and requestLayout from
     * any descendant reach it.
     */
    public void attachToRoot(GLRoot root) {
        mRoot = root;
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            getComponent(i).attachToRoot(root);
        }
    }

    /**
     * Children detach before this view, depth first, and the root is cleared last.
     */
    public void detachFromRoot() {
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            getComponent(i).detachFromRoot();
        }
        mRoot = null;
    }

    public GLRoot getGLRoot() {
        return mRoot;
    }

    public int getComponentCount() {
        return mComponents == null ? 0 : mComponents.size();
    }

    public GLView getComponent(int index) {
        return mComponents.get(index);
    }

    public void addComponent(GLView component) {
        // A view may have only one parent, so it must be removed from the old one first.
        if (component.mParent != null) throw new IllegalStateException();
        if (mComponents == null) mComponents = new ArrayList<GLView>();
        mComponents.add(component);
        component.mParent = this;
        // A child added to an attached tree joins the same root at once; an unattached tree passes
        // its root down later through attachToRoot.
        if (mRoot != null) component.attachToRoot(mRoot);
    }

    public boolean removeComponent(GLView component) {
        if (mComponents == null || !mComponents.remove(component)) return false;
        removeOneComponent(component);
        return true;
    }

    public void removeAllComponents() {
        // Detaches each child before the list is cleared, so no child keeps this view as its
        // parent.
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            removeOneComponent(mComponents.get(i));
        }
        if (mComponents != null) mComponents.clear();
    }

    /** Puts the view in the place of the child at index; the child it replaces leaves the tree. */
    public void replaceComponentAt(GLView component, int index) {
        if (component.mParent != null) throw new IllegalStateException();
        // List.set returns the child that held the index, which is then detached; an index out of
        // range throws before anything changes.
        removeOneComponent(mComponents.set(index, component));
        component.mParent = this;
        if (mRoot != null) component.attachToRoot(mRoot);
    }

    private void removeOneComponent(GLView component) {
        // Dropping the motion target keeps later events of a gesture from going to a view that has
        // left the tree.
        if (mMotionTarget == component) mMotionTarget = null;
        if (mRoot != null) component.detachFromRoot();
        component.mParent = null;
    }

    public int getWidth() {
        return mBounds.right - mBounds.left;
    }

    public int getHeight() {
        return mBounds.bottom - mBounds.top;
    }

    public void invalidate() {
        GLRoot root = getGLRoot();
        // Without a root there is nothing to draw into, so the request is dropped.
        if (root != null) root.requestRender();
    }

    public void requestLayout() {
        GLRoot root = getGLRoot();
        if (root != null) root.requestLayoutContentPane();
    }

    public void layout(int left, int top, int right, int bottom) {
        // Compared before mBounds is overwritten; e.g. moving a 100x50 view from (0,0) to (10,10)
        // leaves sizeChanged false.
        boolean sizeChanged = right - left != getWidth() || bottom - top != getHeight();
        mBounds.set(left, top, right, bottom);
        onLayout(sizeChanged, left, top, right, bottom);
    }

    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
    }

    protected void render(GLCanvas canvas) {
        for (int i = 0, n = getComponentCount(); i < n; ++i) {
            renderChild(canvas, getComponent(i));
        }
    }

    protected void renderChild(GLCanvas canvas, GLView component) {
        if (component.getVisibility() != VISIBLE) return;
        // The child's bounds are in this view's coordinates; subtracting the scroll gives where it
        // shows, e.g. left 300 with mScrollX 250 draws at 50.
        int xoffset = component.mBounds.left - mScrollX;
        int yoffset = component.mBounds.top - mScrollY;
        canvas.translate(xoffset, yoffset);
        component.render(canvas);
        // Undoes the shift so the next sibling starts from this view's origin.
        canvas.translate(-xoffset, -yoffset);
    }

    /** A list row that draws a separator above itself overrides this; the first row calls it. */
    public void enableTopSeparator() {
    }

    protected boolean onTouch(MotionEvent event) {
        return false;
    }

    /** Hands the event to a child in the child's coordinates, if it falls inside it or if unchecked. */
    protected boolean dispatchTouchEvent(MotionEvent event, int x, int y, GLView component,
            boolean checkBounds) {
        Rect rect = component.mBounds;
        // Bounds do not include the scroll, so the point is moved by the scroll before the test.
        if (checkBounds && !rect.contains(x + mScrollX, y + mScrollY)) return false;
        int dx = rect.left - mScrollX;
        int dy = rect.top - mScrollY;
        // Shifts the event into the child's coordinates and back afterwards, because the caller
        // keeps using the same event object.
        event.offsetLocation(-dx, -dy);
        boolean handled = component.dispatchTouchEvent(event);
        event.offsetLocation(dx, dy);
        return handled;
    }

    /**
     * A down goes to the top-most visible child under it, which then gets the rest of the gesture;
     * what no child takes goes to onTouch.
     */
    protected boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (mMotionTarget != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                // A new down while a gesture is still tracked: the old target first gets a copy
                // marked as cancel, then the down is dispatched afresh below.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancel, x, y, mMotionTarget, false);
                mMotionTarget = null;
            } else {
                dispatchTouchEvent(event, x, y, mMotionTarget, false);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mMotionTarget = null;
                }
                // Once a target holds the gesture, each move, up or cancel is reported as handled
                // whatever the child returns.
                return true;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Walks from last to first, so the child drawn on top gets the first chance.
            for (int i = getComponentCount() - 1; i >= 0; --i) {
                GLView component = getComponent(i);
                if (component.getVisibility() != VISIBLE) continue;
                if (dispatchTouchEvent(event, x, y, component, true)) {
                    mMotionTarget = component;
                    return true;
                }
            }
        }
        return onTouch(event);
    }

    /** Sets out to the descendant's bounds in this view's coordinates; false if it is no descendant. */
    public boolean getBoundsOf(GLView descendant, Rect out) {
        int xoffset = 0;
        int yoffset = 0;
        GLView view = descendant;
        while (view != this) {
            // Reached the top of the tree without meeting this view.
            if (view == null) return false;
            // Sums each level's offset without subtracting scroll; e.g. a child at left 20 inside
            // a view at left 30 gives x 50.
            xoffset += view.mBounds.left;
            yoffset += view.mBounds.top;
            view = view.mParent;
        }
        out.set(xoffset, yoffset, xoffset + descendant.getWidth(),
                yoffset + descendant.getHeight());
        return true;
    }

    /**
     * Takes the root's render lock when attached; each call needs a matching unlockRendering.
     */
    public void lockRendering() {
        if (mRoot != null) mRoot.lockRenderThread();
    }

    public void unlockRendering() {
        if (mRoot != null) mRoot.unlockRenderThread();
    }
}
