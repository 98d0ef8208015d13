/*
 * A fragment with an editable title field and an options button, which forwards both to a
 * Listener. Each text change is normalised by trimming and collapsing whitespace, and the cleaned
 * text is written back into the field. The listener is told only when the cleaned text differs
 * from the title stored in mTitle, which setTitle also updates. The views exist only after
 * onCreateView, so setTitle and enableOptionsButton skip view work before then, while show needs
 * onCreateView to have run.
 */
package com.motorola.highlightreel.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.ui.CustomEditText;

public class TitleFragment extends Fragment {

    public interface Listener {
        public void onTitleChanged(String title);
        public void onOptionsClicked();
    }

    private Listener mListener;
    private View mLayout;
    private CustomEditText mEditText;
    private LinearLayout mOptionsButton;

    private String mTitle = "";

    public void setListener(Listener value) {
        mListener = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.hlr_fragment_title, container , false);
        mEditText = (CustomEditText) mLayout.findViewById(R.id.title);
        mEditText.setListener(new CustomEditText.Listener() {
            @Override
            public void onTextChanged() {
                // Stays empty when the field has no text, so an emptied field is reported as "".
                String title = "";
                if (mEditText.getText() != null && mEditText.getText().toString() != null) {
                    // Removes leading and trailing whitespace and turns each run of whitespace
                    // into one space, e.g. "  My   trip " becomes "My trip".
                    title = mEditText.getText().toString().trim().replaceAll("\\s+", " ");
                    // Writes back only when normalising changed something, so text that is already
                    // clean leaves the field alone.
                    if (!title.equals(mEditText.getText().toString())) {
                        mEditText.setText(title);
                    }
                }
                // mTitle changes only when a listener is present, so a change made with no
                // listener attached is still reported once one is set.
                if (mListener != null && !mTitle.equals(title)) {
                    mTitle = title;
                    mListener.onTitleChanged(title);
                }
            }
        });

        mOptionsButton = (LinearLayout) mLayout.findViewById(R.id.button);
        mOptionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOptionsClicked();
                }
            }
        });

        return mLayout;
    }

    public void setTitle(String value) {
        // Storing the value before filling the field means a text-change callback carrying the
        // same cleaned text fails the equality check and reaches no listener.
        mTitle = value;
        if (mEditText != null) {
            mEditText.setText("");
            mEditText.append(value);
        }
    }

    public void enableOptionsButton(boolean enable) {
        // Nothing is built before onCreateView, so the call is ignored.
        if(mOptionsButton == null) {
            return;
        }
        mOptionsButton.setEnabled(enable);

        TextView optionsText = (TextView)mOptionsButton.findViewById(R.id.options_button_text);
        ImageView optionImage = (ImageView)mOptionsButton.findViewById(R.id.options_button_image);
        // The button stays on screen when disabled; its icon and label are faded to half opacity
        // and restored to full when it is enabled again.
        if (enable) {
            ObjectAnimator.ofFloat(optionImage, "alpha", 1f).start();
            ObjectAnimator.ofFloat(optionsText, "alpha", 1f).start();
        } else {
            ObjectAnimator.ofFloat(optionImage, "alpha", 0.5f).start();
            ObjectAnimator.ofFloat(optionsText, "alpha", 0.5f).start();
        }
    }

    public void show(boolean value) {
        mLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }
}
