/*
 * Shows a bottom-sheet dialog where the user types a person's name or picks one from matching
 * contacts. Each text change filters a contacts-backed list adapter. Choosing a suggestion,
 * pressing OK or using the keyboard's Done action all lead to onOk, which dismisses the dialog and
 * then passes the current text to the Listener. Cancel dismisses the dialog and calls
 * Listener.onCancel. The overridden dismiss frees the shared circle bitmap and the adapter's
 * cursor, however the dialog is closed.
 */
package com.motorola.highlightreel.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.gallery3d.common.Utils;
import com.motorola.MotGallery2.R;

import java.io.InputStream;

public class TagPersonDialog extends BottomSheetDialog {

    /**
     * Side length in pixels of the square circle overlay; the circle drawn in it has a radius of
     * half this, so 200.
     */
    private static final int BITMAP_SIZE = 400;

    private final EditText mTextView;
    private final View mBtnOk;
    private Listener mListener;
    private final ContactsAdapter mAdapter;
    private final ListView mSuggestionsListView;
    /**
     * Built lazily by getCircleBitmap and shared by every suggestion row; it is null until the
     * first row is bound and again after dismiss.
     */
    private Bitmap mCircleBitmap;

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text starts an asynchronous query through the adapter's Filter, which ends
            // in runQueryOnBackgroundThread; empty text skips the query and clears the list
            // instead.
            if (!TextUtils.isEmpty(s)) {
                mAdapter.getFilter().filter(s);
            } else {
                // changeCursor closes the previous cursor, so clearing the field also releases the
                // last query result.
                mAdapter.changeCursor(null);
            }
            // The layout may have no OK button, so it is null-checked here as in the constructor;
            // when present it is enabled only while the field holds text.
            if (mBtnOk != null) {
                mBtnOk.setEnabled(!TextUtils.isEmpty(mTextView.getText()));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    public interface Listener {
        public void onTag(String text);

        public void onCancel();
    }

    public TagPersonDialog(Context context, Listener listener) {
        super(context);
        mListener = listener;
        setContentView(R.layout.hlr_dialog_tag);
        mTextView = (EditText) findViewById(R.id.hlr_dialog_text);
        mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done is consumed even when the field is empty, so it never falls through to
                // default handling; other actions return false.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(mTextView.getText())) {
                        onOk();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        mTextView.addTextChangedListener(mTextWatcher);

        View btnCancel = findViewById(R.id.btn_cancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCancel();
                }
            });
        }

        mBtnOk = findViewById(R.id.btn_ok);
        if (mBtnOk != null) {
            // Starts disabled because the field starts empty; the watcher and setName keep it in
            // step afterwards.
            mBtnOk.setEnabled(false);
            mBtnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onOk();
                }
            });
        }

        mAdapter = new ContactsAdapter(context);
        mSuggestionsListView = (ListView) findViewById(R.id.suggestions_list);
        mSuggestionsListView.setAdapter(mAdapter);
        // Tapping a suggestion copies that row's shown name into the field and confirms at once.
        mSuggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView textView = (TextView) v.findViewById(R.id.contact_name);
                if (textView != null) {
                    setName(textView.getText().toString());
                    onOk();
                }
            }
        });

        // Resizes the window when the soft keyboard opens, so the list and buttons are not hidden
        // under it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Replaces the field text without running a contacts query: the watcher is detached during
     * clear and append and reattached after. A null name leaves the field empty. Because the
     * watcher did not run, the OK button state is recomputed here.
     */
    public void setName(String name) {
        if (mTextView != null) {
            mTextView.removeTextChangedListener(mTextWatcher);
            mTextView.getText().clear();
            if (name != null) {
                mTextView.getText().append(name);
            }
            mTextView.addTextChangedListener(mTextWatcher);

            if (mBtnOk != null) {
                mBtnOk.setEnabled(!TextUtils.isEmpty(mTextView.getText()));
            }
        }
    }

    /**
     * Dismisses before reporting; the text is still read correctly afterwards because dismiss only
     * clears the bitmap and the adapter, not the field.
     */
    private void onOk() {
        dismiss();

        if (mListener != null) {
            mListener.onTag(mTextView.getText().toString());
        }
    }

    private void onCancel() {
        dismiss();

        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * Cursor adapter whose rows show a contact's name, photo and circle overlay. It is created
     * with no cursor and with auto-requery off, so it only gets rows through filtering.
     */
    private class ContactsAdapter extends CursorAdapter {

        /**
         * Columns requested for each contact; bindView reads _ID and DISPLAY_NAME from them.
         */
        private final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
                Contacts._ID,
                Contacts.DISPLAY_NAME,
                Contacts.CONTACT_STATUS,
                Contacts.CONTACT_PRESENCE,
                Contacts.PHOTO_THUMBNAIL_URI,
                Contacts.LOOKUP_KEY,
        };

        public ContactsAdapter(Context context) {
            super(context, null, false);
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            TextView textView = (TextView) v.findViewById(R.id.contact_name);
            textView.setText(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));

            ImageView imageView = (ImageView) v.findViewById(R.id.contact_image);
            Uri contactUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI,
                    cursor.getLong(cursor.getColumnIndex(Contacts._ID)));
            // The contacts provider returns null here when the contact has no photo.
            InputStream photoInputStream =
                    ContactsContract.Contacts.openContactPhotoInputStream(context
                            .getContentResolver(), contactUri);

            if (photoInputStream != null) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(photoInputStream));
                Utils.closeSilently(photoInputStream);
            } else {
                // Rows are reused, so the old photo is cleared before the generic contact icon is
                // set.
                imageView.setImageBitmap(null);
                imageView.setImageResource(R.drawable.ic_thb_generic_contact);
            }

            ImageView imageViewCircle = (ImageView) v.findViewById(R.id.contact_image_circle);
            // Every row gets the same cached bitmap: white with a transparent circle in the
            // middle.
            imageViewCircle.setImageBitmap(getCircleBitmap());
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(R.layout.hlr_item_tag_suggestion, parent, false);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // A FilterQueryProvider set on the adapter takes precedence over the built-in contacts
            // query.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            Cursor cursor = null;
            // An empty constraint yields no cursor, which matches the watcher clearing the list
            // itself for empty text.
            if (TextUtils.isEmpty(constraint)) {
                return cursor;
            }
            String filter = !TextUtils.isEmpty(constraint) ? constraint.toString() : null;
            Uri uri;

            if (filter != null) {
                // The typed text is URI-encoded and appended, so for example "Ann" queries the
                // contacts filter URI with the path segment Ann.
                uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,
                        Uri.encode(filter.toString()));
            } else {
                uri = Contacts.CONTENT_URI;
            }

            // Drops contacts whose display name is null or empty; results are sorted by name using
            // locale-aware collation.
            String selection = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                    + Contacts.DISPLAY_NAME + " != '' ))";
            // Any failure of the query leaves the cursor null, so the list simply shows no
            // suggestions.
            try {
                cursor = getContext().getContentResolver().query(uri, CONTACTS_SUMMARY_PROJECTION,
                        selection,
                        null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            } catch (Exception e) {
                // ignore errors
            }
            return cursor;
        }

        /**
         * Supplies the display name as the text form of a result row for the adapter's filter.
         */
        @Override
        public String convertToString(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
        }
    }

    /**
     * Draws only once: the canvas is filled white, then a circle centred at (200, 200) with radius
     * 200 is painted in CLEAR mode, which erases it to transparent and leaves only the white
     * corners.
     */
    private Bitmap getCircleBitmap() {
        if (mCircleBitmap == null) {
            Paint maskedPaint = new Paint();
            maskedPaint.setColor(Color.WHITE);
            maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mCircleBitmap = Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mCircleBitmap);
            mCircleBitmap.eraseColor(Color.TRANSPARENT);
            maskCanvas.drawColor(Color.WHITE);
            maskCanvas.drawCircle(BITMAP_SIZE / 2, BITMAP_SIZE / 2, BITMAP_SIZE / 2, maskedPaint);
        }
        return mCircleBitmap;
    }

    /**
     * Frees the circle bitmap so the next bound row rebuilds it. The cursor is closed explicitly
     * because swapCursor(null) only detaches it without closing it. Calling this more than once is
     * harmless because both resources are null-checked.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mCircleBitmap != null) {
            mCircleBitmap.recycle();
            mCircleBitmap = null;
        }
        if (mAdapter.getCursor() != null) {
            Utils.closeSilently(mAdapter.getCursor());
        }
        mAdapter.swapCursor(null);
    }

}
