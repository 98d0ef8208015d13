/*
 * Holds one save button and forwards its clicks to an OnClickListener when one is set; setEnabled
 * and setButtonTitle act on the button found in onCreateView, so they need the view to exist
 * first.
 */
package com.motorola.highlightreel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.motorola.MotGallery2.R;

public class ButtonsFragment extends Fragment
{
	public interface OnClickListener
	{
		public void onSaveBtnClick();
	}

	private View mLayout;
	private OnClickListener mListener;
	private Button mSaveBtn;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState)
	{
		mLayout = inflater.inflate(R.layout.hlr_fragment_buttons, container, false);

		mSaveBtn = (Button)mLayout.findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The listener is read at click time, so setListener may be called before or after
				// the view is created.
				if (mListener != null)
				{
					mListener.onSaveBtnClick();
				}
			}
		});

		return mLayout;
	}

	public void setEnabled(boolean value)
	{
		mSaveBtn.setEnabled(value);
	}

	public void setListener(final OnClickListener value)
	{
		mListener = value;
	}

	public void setButtonTitle(final String value) { mSaveBtn.setText(value); }
}
