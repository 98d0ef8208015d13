/*
 * Backs a list or grid view with a list of resolved activities, one cell per entry. getView builds
 * each cell as a TextView with the app's icon drawn above its label. The list is kept by
 * reference, not copied, so the owner must tell the view when the list changes.
 */
package com.motorola.gallery3d.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The apps that can take a share, one cell each: the app's icon over its name. */
public class ShareMediaAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ResolveInfo> mApps;

    public ShareMediaAdapter(Context context, List<ResolveInfo> apps) {
        mContext = context;
        mApps = apps;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id names the same app only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; any other view passed in is dropped
        // and a new TextView is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        PackageManager pm = mContext.getPackageManager();
        ResolveInfo app = mApps.get(position);
        Drawable icon = app.loadIcon(pm);
        // The icon is drawn 48 dp square, e.g. 48 × 3.0 = 144 px at density 3.0, truncated to int;
        // setBounds is required because setCompoundDrawables draws with the drawable's own bounds.
        int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
        icon.setBounds(0, 0, size, size);
        view.setCompoundDrawables(null, icon, null, null);
        view.setText(app.loadLabel(pm));
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        return view;
    }
}
