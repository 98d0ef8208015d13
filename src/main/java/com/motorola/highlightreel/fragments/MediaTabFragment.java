/*
 * Shows the media grid for a reel along with a length overlay. A MediaAdapter built in
 * onCreateView feeds the StaggeredGridView, and its selection changes are relayed to this
 * fragment's MediaChangeListener. setSourceMediaList and setMediaSelection pass data straight into
 * that adapter, so they need the view to be created. setDurationValue writes the length and
 * replays a fade-out on the overlay. onDestroyView releases the adapter, and the next onCreateView
 * builds a new one.
 */
package com.motorola.highlightreel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.adapters.MediaAdapter;
import com.motorola.highlightreel.utils.Utils;
import com.origamilabs.library.views.StaggeredGridView;
import com.sydatra.frserviceinterface.FRMedia;

import java.util.List;

public class MediaTabFragment extends Fragment
{
	private View mContentView;
	private StaggeredGridView mGridView;
	private MediaAdapter mAdapter;
	private TextView mLengthValue;
	private View mLengthLayout;
	private Animation mLengthAnimation;
	private MediaChangeListener mListener;

	public void setListener(final MediaChangeListener value) { mListener = value; }

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mAdapter.release();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState)
	{
		mContentView = getActivity().getLayoutInflater().inflate(
				R.layout.hlr_fragment_media, null);
		mGridView = (StaggeredGridView) mContentView.findViewById(R.id.media_grid_view);
		mLengthValue = (TextView) mContentView.findViewById(R.id.lengthValue);
		mLengthLayout = mContentView.findViewById(R.id.lengthLayout);

		mAdapter = new MediaAdapter(getActivity());
		mAdapter.setListener(new MediaAdapter.MediaChangeListener()
		{
			@Override
			public void onMediaSelectionChanged(final List<FRMedia> selectedMedia)
			{
				// mListener is read on each change, so it may be set after the view is created.
				if (mListener != null)
				{
					mListener.onMediaSelectionChanged(selectedMedia);
				}
			}
		});
		mGridView.setAdapter(mAdapter);

		// The overlay stays opaque, then fades to transparent; fillAfter keeps it hidden until the
		// next setDurationValue restarts the animation.
		mLengthAnimation = new AlphaAnimation(1.0f, 0.0f);
		mLengthAnimation.setInterpolator(new AccelerateInterpolator());
		mLengthAnimation.setStartOffset(300); // Change alpha after 300ms
		mLengthAnimation.setDuration(600);
		mLengthAnimation.setFillAfter(true);

		// time indicator's width depends on hlr_length width. So we make sure time indicator's width fits hlr_length
		mContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				ImageView imgView = (ImageView) mContentView.findViewById(R.id.time_indicator);
				TextView textView = (TextView) mContentView.findViewById(R.id.hlr_length);
				// Example: a 100 px hlr_length gives a minimum of 130 px; the indicator is only
				// ever widened here, never narrowed.
				int minimumWidth = (int) (textView.getWidth() * 1.3f);
				if (minimumWidth > imgView.getWidth())
				{
					imgView.getLayoutParams().width = minimumWidth;
					imgView.requestLayout();
				}
				// Removing itself after the first layout makes this a one-time check, so later
				// layouts keep whatever width was set.
				mContentView.removeOnLayoutChangeListener(this);
			}
		});

		return mContentView;
	}

	public void setSourceMediaList(final List<FRMedia> sourceMedia)
	{
		mAdapter.setSourceMediaList(sourceMedia);
	}

	public void setMediaSelection(final List<FRMedia> selectedMediaList)
	{
		mAdapter.setMediaSelection(selectedMediaList);
	}

	public void setDurationValue(int seconds)
	{
		mLengthValue.setText(Utils.formatMilliseconds(seconds * 1000));
		mLengthLayout.startAnimation(mLengthAnimation);
	}

	public void show(final boolean value)
	{
		mContentView.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns null until onCreateView has run.
	 */
	public ViewGroup getListView() {
		return mGridView;
	}

	public interface MediaChangeListener
	{
		void onMediaSelectionChanged(final List<FRMedia> selectedMedia);
	}
}
