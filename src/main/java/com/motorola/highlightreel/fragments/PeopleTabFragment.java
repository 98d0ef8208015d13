/*
 * Shows one slider row per person and passes each slider change, as a face id and a value, on to
 * the Listener. The content stays hidden until show(true), and setPeopleSliders swaps in new data
 * and switches between the list and a "need more faces" placeholder.
 */
package com.motorola.highlightreel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.adapters.PeopleSliderAdapter;
import com.motorola.highlightreel.media.PersonSlider;

import java.util.ArrayList;
import java.util.List;

public class PeopleTabFragment extends Fragment {
    public enum Screen {
        SCREEN_SLIDERS,
        SCREEN_NO_TAGS,
        SCREEN_NO_FACES
    }

    private View mContentView = null;
    private PeopleSliderAdapter mAdapter = null;
    /**
     * Given to the adapter when it is built; setPeopleSliders checks this list, not its argument,
     * to choose between the list and the placeholder.
     */
    private List<PersonSlider> mPersons = new ArrayList<PersonSlider>();
    private ListView mPeopleListView = null;
    private View mPeopleView;
    private View mPlaceholderView;
    private Listener mListener = null;

    public static interface Listener {
        public void onPersonAppearanceChanged(long faceId, float appearance);
    }

    public void setListener(Listener value) {
        mListener = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.hlr_fragment_people, container, false);
        mContentView.setVisibility(View.GONE);

        mPeopleView = mContentView.findViewById(R.id.people);
        mPlaceholderView = mContentView.findViewById(R.id.placeholder);

        mAdapter = new PeopleSliderAdapter(getActivity(), this, mPersons, new PeopleSliderAdapter.Listener() {
            @Override
            public void onPersonAppearanceChanged(long faceId, float rate) {
                // With no listener set, slider changes are dropped.
                if (mListener != null) {
                    mListener.onPersonAppearanceChanged(faceId, rate);
                }
            }
        });
        mPeopleListView = (ListView) mContentView.findViewById(R.id.peopleListView);
        mPeopleListView.setAdapter(mAdapter);

        return mContentView;
    }

    /**
     * Needs onCreateView to have run, since the adapter is created there. The visibility and
     * placeholder updates are skipped when there is no content view, and each call sets the
     * placeholder to the "need more faces" image and text.
     */
    public void setPeopleSliders(List<PersonSlider> persons) {
        mAdapter.clear();
        mAdapter.addAll(persons);
        mAdapter.notifyDataSetChanged();
        if (mContentView != null) {
            mPeopleView.setVisibility(!mPersons.isEmpty() ? View.VISIBLE : View.GONE);
            mPlaceholderView.setVisibility(!mPersons.isEmpty() ? View.GONE : View.VISIBLE);
            ImageView placeholderImage = (ImageView) mContentView.findViewById(R.id.placeholder_image);
            TextView placeholderTitle = (TextView) mContentView.findViewById(R.id.placeholder_title);
            TextView placeholderText = (TextView) mContentView.findViewById(R.id.placeholder_text);

            placeholderImage.setImageResource(R.drawable.ic_people_tab_no_faces);
            placeholderTitle.setText(R.string.hlr_people_need_more_faces);
            placeholderText.setText(R.string.hlr_people_need_more_faces_desc);
        }
    }

    /**
     * Needs onCreateView to have run; this only hides or shows the whole content view.
     */
    public void show(boolean value) {
        mContentView.setVisibility(value ? View.VISIBLE : View.GONE);
    }
}
