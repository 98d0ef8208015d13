/*
 * Fills a list of people rows, each with a name, a thumbnail under a shared round mask and a
 * slider for that person's appearance rate. getView inflates a row once and caches its child views
 * in a ViewHolder stored as the view's tag. On every call it then rebinds the row from the
 * PersonSlider at that position. When the user lets go of a slider, the new rate is written into
 * the PersonSlider and passed with its face id to the Listener.
 */
package com.motorola.highlightreel.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.HLRUtils;
import com.motorola.highlightreel.media.PersonSlider;
import com.motorola.highlightreel.utils.Utils;

import java.util.List;

public class PeopleSliderAdapter extends ArrayAdapter<PersonSlider>
{
	public interface Listener
	{
		public void onPersonAppearanceChanged(long faceId, float value);
	}

	/**
	 * Views found once per inflated row; faceCount stays null unless the QA variant check passes,
	 * and it is only read under that same check.
	 */
	private class ViewHolder
	{
		public ImageView circleView;
		public TextView faceCount;
		public TextView nameView;
		public ImageView personThumb;
		public SeekBar seekBar;
	}

	/**
	 * Built lazily by getCircleBitmap, shared by every row's circleView, and recycled and cleared
	 * in finalize.
	 */
	private Bitmap mCircleBitmap;
	private final Context mContext;
	private final Listener mListener;

	public PeopleSliderAdapter(final Context context,
							   final Fragment parent,
							   final List<PersonSlider> persons, Listener listener)
	{
		super(context, R.layout.hlr_item_people_settings, persons);
		mContext = context;
		mListener = listener;
	}

	@Override
	public void finalize() throws Throwable
	{
		super.finalize();
		if (mCircleBitmap != null)
		{
			mCircleBitmap.recycle();
			mCircleBitmap = null;
		}
	}

	/**
	 * Paints a 400 by 400 white square, then draws a circle in CLEAR mode, which makes the pixels
	 * inside it transparent; laid over a thumbnail, it hides the corners and leaves a round
	 * picture.
	 */
	private Bitmap getCircleBitmap()
	{
		if (mCircleBitmap == null)
		{
			final int bitmapSize = 400;
			Paint eraser = new Paint();
			eraser.setColor(Color.WHITE);
			eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mCircleBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mCircleBitmap);
			mCircleBitmap.eraseColor(0);
			c.drawColor(Color.WHITE);
			c.drawCircle(bitmapSize / 2, bitmapSize / 2, bitmapSize / 2, eraser);
		}
		return mCircleBitmap;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final PersonSlider person = getItem(position);

		ViewHolder holder;

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hlr_item_people_settings, parent, false);

			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.personNameView);
			holder.personThumb = (ImageView) convertView.findViewById(R.id.rowPersonThumbView);
			holder.circleView = (ImageView) convertView.findViewById(R.id.circleView);
			holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekBar1);
			if (HLRUtils.isQAVariant(mContext))
			{
				holder.faceCount = (TextView) convertView.findViewById(R.id.textView3);
			}

			Utils.adjustSeekBarColor(holder.seekBar);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setText(person.getName());
		if (HLRUtils.isQAVariant(mContext))
		{
			holder.faceCount.setText(Integer.toString(person.getFaceCount()));
		}
		holder.personThumb.setImageBitmap(person.getBitmap());
		holder.circleView.setImageBitmap(getCircleBitmap());
		float appearanceRate = person.getAppearanceRate();
		// Maps a rate from -1 to 1 onto 0 to 100: -1 gives 0, 0 gives 50, 1 gives 100; the cast
		// truncates, so 0.333 becomes 66.
		holder.seekBar.setProgress((int)((appearanceRate + 1.0f)*50.0f));

		// Replaced on every bind, because a recycled row would otherwise report to the person it
		// showed before; only onStopTrackingTouch acts, so the setProgress above writes nothing
		// back.
		holder.seekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(final SeekBar seekBar, int progress,
												  final boolean fromUser)
					{
						// nothing to do
					}

					@Override
					public void onStartTrackingTouch(final SeekBar seekBar)
					{
						// nothing to do
					}

					@Override
					public void onStopTrackingTouch(final SeekBar seekBar)
					{
						// Inverse of the mapping above: progress 75 gives 75 / 50 - 1 = 0.5.
						float newPos = ((float) seekBar.getProgress())/50.0f - 1.0f;
						person.setAppearanceRate(newPos);
						if (mListener != null) {
							mListener.onPersonAppearanceChanged(person.getFaceId(), newPos);
						}
					}
				});

		return convertView;
	}
}
