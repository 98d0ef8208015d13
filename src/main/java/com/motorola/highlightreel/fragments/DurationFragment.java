/*
 * Drives a movie settings panel made of a quality spinner, a title field and a length slider. User
 * changes flow out through Listener: quality on selection, the title after normalization, and the
 * duration when a drag ends. The duration is converted from slider progress using the min and max
 * last given to setDuration. The chosen quality is also stored in default shared preferences and
 * restored as the spinner's initial selection. Several setters touch views created in
 * onCreateView: setDuration, setSelectionValues and setTitle guard for that, while setEnabled and
 * show do not.
 */
package com.motorola.highlightreel.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.ui.CustomEditText;
import com.motorola.highlightreel.utils.Constants;
import com.motorola.highlightreel.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DurationFragment extends Fragment
{
	public interface Listener
	{
		public void onKeyboardVisible(boolean isAppearing);
		public void onDurationChanged(int duration);
		public void onTitleChanged(String value);
		public void onQualityChanged(Constants.Quality quality);
	}

	/**
	 * Holds the quality as the enum constant's name, which getDefaultQuality parses back with
	 * valueOf.
	 */
	private static final String PREF_DEFAULT_QUALITY = "HighlightReel.Quality";

	private CustomEditText mEditText;
	private Listener mListener;
	private View mLayout = null;
	private Spinner mQualitySpinner;
	private List<CharSequence> mQualityStringList;
	private TextView movieDuration = null;
	private TextView selectionText = null;
	private SeekBar movieSeekBar = null;
	private int mMinValue = 0;
	private int mMaxValue = 0;
	private String mTitle = "";
	/**
	 * This order defines spinner positions, 0 for SD and 1 for HD, and onItemSelected maps a
	 * position back through this list.
	 */
	private final List<Constants.Quality> mQualityList = new ArrayList<>(Arrays.asList(Constants.Quality.QUALITY_SD, Constants.Quality.QUALITY_HD));

	public void setListener(final Listener value) { mListener = value; }

	private CustomEditText.Listener mTextChangeListener = new CustomEditText.Listener()
	{
		@Override
		public void onTextChanged()
		{
			String title = "";
			if (mEditText.getText() != null && mEditText.getText().toString() != null)
			{
				// Whitespace runs collapse to single spaces and a leading space is removed, while a
				// typed trailing space is kept in the text and trimmed only from the reported title.
				// The text is rewritten only when it differs, so a normalized value is left alone.
				String text = mEditText.getText().toString().replaceAll("\\s+", " ").replaceFirst("^ ", "");
				if (!text.equals(mEditText.getText().toString()))
				{
					mEditText.setText(text);
				}
				title = text.trim();
			}
			// mTitle holds the last reported title, so an edit that leaves the same trimmed title,
			// such as adding a trailing space, sends no callback; without a listener mTitle is not
			// updated.
			if (mListener != null && !mTitle.equals(title))
			{
				mTitle = title;
				mListener.onTitleChanged(title);
			}
		}

		@Override
		public void onKeyboardVisible(boolean value)
		{
			if (mListener != null)
			{
				mListener.onKeyboardVisible(value);
			}
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState)
	{
		mLayout = inflater.inflate(R.layout.hlr_fragment_duration, container, false);

		mQualityStringList = new ArrayList<>();
		for (Constants.Quality quality : mQualityList)
		{
			switch (quality)
			{
				case QUALITY_SD:
					mQualityStringList.add(getActivity().getResources().getString(R.string.pref_video_quality_entry_480p));
					break;
				case QUALITY_HD:
					mQualityStringList.add(getActivity().getResources().getString(R.string.pref_video_quality_entry_720p));
					break;
			}
		}

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mQualityStringList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mQualitySpinner = (Spinner) mLayout.findViewById(R.id.movie_quality_spinner);
		mQualitySpinner.setAdapter(adapter);
		mQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, long id)
			{
				final Constants.Quality value = mQualityList.get(pos);
				if (mListener != null)
				{
					mListener.onQualityChanged(value);
				}
				saveDefaultQuality(value);
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent)
			{
				// do nothing
			}
		});
		// Selects the stored quality, or Constants.DEFAULT_QUALITY when nothing is stored yet.
		mQualitySpinner.setSelection(mQualityList.indexOf(getDefaultQuality()));

		mEditText = (CustomEditText) mLayout.findViewById(R.id.title);
		mEditText.setListener(mTextChangeListener);

		selectionText = (TextView) mLayout.findViewById(R.id.selectionText);
		movieSeekBar = (SeekBar) mLayout.findViewById(R.id.movie_length_seekbar);
		movieDuration = (TextView) mLayout.findViewById(R.id.txtVideoDuration);

		Utils.adjustSeekBarColor(movieSeekBar);
		addOnChangeListenerToMovieSeekBar(movieSeekBar);
		return mLayout;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the slider listener, which holds a reference to this fragment, once the fragment
		// is destroyed.
		movieSeekBar.setOnSeekBarChangeListener(null);
	}

	public void setEnabled(boolean enabled)
	{
		movieSeekBar.setEnabled(enabled);

		// Disabling also resets the selection text to zero photos and zero videos.
		if (!enabled)
		{
			setSelectionValues(0, 0);
		}
	}

	public void setDuration(int minimum, int maximum, int current)
	{
		// The bounds are stored even when the fragment is not added, so progressToDuration can use
		// them later; the slider and label change only while it is added.
		mMinValue = minimum;
		mMaxValue = maximum;

		if (isAdded())
		{
			// set current value
			movieSeekBar.setProgress(durationToProgress(current));

			// write total duration in seconds
			movieDuration.setText(Utils.formatMilliseconds(current * 1000));
		}
	}

	public void setSelectionValues(int photos, int videos)
	{
		if (isAdded())
		{
			String strPhotos = getResources().getQuantityString(R.plurals.number_of_photos, photos, photos);
			String strVideos = getResources().getQuantityString(R.plurals.hlr_number_of_video_scenes, videos, videos);
			selectionText.setText(strPhotos + "\n" + strVideos);
		}
	}

	public void setTitle(String value)
	{
		mTitle = value;
		if (mEditText != null)
		{
			// Detached while clearing so the empty text is not reported as a title, then
			// reattached before append so any change notification for the new value goes through
			// normalization; because mTitle already equals value, an unchanged title is not
			// reported again.
			mEditText.setListener(null);
			mEditText.setText("");
			mEditText.setListener(mTextChangeListener);
			mEditText.append(value);
		}
	}

	/**
	 * Example: min 10, max 60, value 35 gives 100 * 25 / 50 = 50; an empty range returns 0.
	 */
	private int durationToProgress(int value)
	{
		int range = mMaxValue - mMinValue;
		return (range == 0) ? 0 : (100 * (value - mMinValue)) / range;
	}

	/**
	 * Example: min 10, max 60, progress 50 gives 25 + 10 = 35. Integer division drops fractions.
	 * An empty range returns mMinValue.
	 */
	private int progressToDuration(int value)
	{
		int range = mMaxValue - mMinValue;
		return (range == 0) ? mMinValue : ((value * range) / 100) + mMinValue;
	}

	private void addOnChangeListenerToMovieSeekBar(SeekBar movieSeekBar)
	{
		movieSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress,
										  final boolean fromUser)
			{
				// do nothing
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar)
			{
				// do nothing
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar)
			{
				// Only the final slider position is reported, converted back into a duration.
				if (mListener != null) {
					mListener.onDurationChanged(progressToDuration(seekBar.getProgress()));
				}
			}
		});
	}

	public void show(boolean value)
	{
		mLayout.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	private Constants.Quality getDefaultQuality()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// valueOf throws IllegalArgumentException if the stored string is not the name of a
		// Quality constant.
		return Constants.Quality.valueOf(prefs.getString(PREF_DEFAULT_QUALITY, Constants.DEFAULT_QUALITY.toString()));
	}

	private void saveDefaultQuality(Constants.Quality value)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(PREF_DEFAULT_QUALITY, value.toString());
		// commit writes synchronously before returning, once for every spinner selection.
		prefsEditor.commit();
	}
}
