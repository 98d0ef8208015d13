/*
 * Lists the DLNA visitors that DlnaVisitorManager reports for access type 0, shows each name with
 * its MAC, and lets the user rename, inspect or delete one visitor, or delete all of them.
 * showScreen reloads mTrustedList from the manager and rebuilds the adapter. It runs at creation,
 * after each edit or delete, and whenever the content observer sees the visitors URI change. Taps
 * and context-menu choices pass a list position to showDialog in a Bundle, and onCreateDialog
 * builds the matching dialog from it. Dialog buttons look the visitor up again by MAC before
 * acting, and each delete or delete-all goes both through the manager and, when bound, through
 * DlnaDmsSettings.mDLNAService.
 */
package com.motorola.Dlna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.providers.Dlna.DlnaProviderDefines.Visitor;
import com.motorola.providers.Dlna.DlnaVisitorManager;
import com.motorola.providers.Dlna.DlnaVisitors;

import java.util.ArrayList;
import java.util.Vector;

public class TrustedDeviceList extends ListActivity {
    /**
     * Number of rows shown by the last showScreen: the manager's visitor count, lowered to the
     * size of the returned list when that is smaller.
     */
    int mCount;
    TextView mSecType;
    ListView mDeviceinfo;
    /**
     * Last dialog built by onCreateDialog; the edit-field focus listeners read it when they fire,
     * to force the soft keyboard open.
     */
    private AlertDialog dialog;
    private static final String TAG = "TrustedDeviceList";
    private static final boolean DEBUG = false;
    DlnaVisitorManager mDms;
    EditText mNameEdit;
    /**
     * Snapshot of the visitors behind the list rows, so row i maps to element i; every showScreen
     * and onDelete replaces it.
     */
    Vector<Visitor> mTrustedList;
    private VisitorNameObserver visitorNameObserver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before showScreen, which queries it for the count and the list.
        mDms = new DlnaVisitorManager(this);
        showScreen();
        registerForContextMenu(getListView());
        // The observer's Handler is built here on the main thread, so onChange and the refresh it
        // triggers run there; passing true also reports changes to URIs below the visitors URI.
        visitorNameObserver = new VisitorNameObserver();
        if (visitorNameObserver != null) {
            getContentResolver().registerContentObserver(DlnaVisitors.Visitors.CONTENT_URI, true, visitorNameObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any IllegalArgumentException from unregistering is dropped so teardown finishes; the
        // field is cleared so a second pass does nothing.
        try {
            if (visitorNameObserver != null) {
                getContentResolver().unregisterContentObserver(visitorNameObserver);
                visitorNameObserver = null;
            }
        } catch (IllegalArgumentException e) {
        }
    }

    private class VisitorNameObserver extends ContentObserver {
        public VisitorNameObserver() {
            super(new Handler());
        }

        public void onChange(boolean selfChange) {
            // Reloads on any change, including those made by this activity's own updateVisitor or
            // removeVisitors calls.
            showScreen();
        }

    }

    /**
     * These three ids serve both as menu item ids and as managed dialog ids; Menu.NONE (0) is a
     * fourth id, used for delete.
     */
    private final int EDIT_DEV_NAME = 1;
    private final int VIEW_MAC_ADDRESS = 2;
    private final int ONCLICK_EDIT_DIALOG = 3;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu holds a single item, labelled delete all, whose id is EDIT_DEV_NAME;
        // onOptionsItemSelected treats that id as remove-all.
        menu.add(Menu.NONE, EDIT_DEV_NAME, Menu.NONE, R.string.delete_all);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(EDIT_DEV_NAME);

        // Enabled only while at least one visitor is listed, so remove-all cannot be picked on an
        // empty list.
        if (mTrustedList != null && mTrustedList.size() > 0)
            item.setEnabled(true);
        else
            item.setEnabled(false);

        return true;
    }

    /**
     * Maps a MAC back to its current row, or -1 when no visitor has it; TextUtils.equals treats
     * two nulls as equal. Dialog buttons use it because the list may be reloaded, and rows
     * shifted, while a dialog is open.
     */
    private int positionOfMac(String mac) {
        if (mTrustedList != null) {
            for (int i = 0; i < mTrustedList.size(); i++) {
                if (TextUtils.equals(mTrustedList.elementAt(i).mac, mac)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Out-of-range positions, including the -1 from positionOfMac, return without any change.
     */
    public void onDelete(int position) {
        Vector<String> macList = new Vector<String>();
        int pos = position;

        if (mTrustedList == null || pos < 0 || pos >= mTrustedList.size()) {
            return;
        }
        String mac = mTrustedList.elementAt(pos).mac;
        macList.add(mac);
        // Provider removal comes first, then the reload so mTrustedList no longer holds the row,
        // then the list view is rebuilt.
        mDms.removeVisitors(macList);
        mTrustedList = mDms.getVisitorList(0);
        showScreen();

        // The remote service is told by MAC after the local removal; a RemoteException is only
        // printed, so the local delete stands even if the service call fails.
        if (DlnaDmsSettings.mDLNAService != null) {
            try {
                DlnaDmsSettings.mDLNAService.removeVisitor(mac);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the name typed in mNameEdit to the visitor at pos. Names of 1 to 128 characters are
     * set in memory and passed to updateVisitor with the visitor's other fields unchanged. A
     * 129-character name changes nothing and shows the too-long warning with 128 filled in.
     * Callers must pass an index valid for the current mTrustedList.
     */
    public void onPositiveClick(int pos) {
        String text = mNameEdit.getText().toString();
        Visitor vis = mTrustedList.elementAt(pos);
        if (text.length() != 0 && text.length() <= 128) {
            mTrustedList.elementAt(pos).name = text;
            mDms.updateVisitor(text, mTrustedList.elementAt(pos).userDefinedName,
                    mTrustedList.elementAt(pos).mac, mTrustedList.elementAt(pos).IP,
                    mTrustedList.elementAt(pos).deviceType, mTrustedList.elementAt(pos).accessRight);
            // Reloads from the manager, so the row shows what was stored rather than only the
            // in-memory change.
            showScreen();
        } else {
            if (text.length() == 0) {
                AlertDialog d = new AlertDialog.Builder(TrustedDeviceList.this)
                        .setTitle(R.string.warning_title).setMessage(R.string.empty_device_name_msg)
                        .setPositiveButton(R.string.alert_dialog_ok, null).create();
                d.show();
            } else if (text.length() > 128) {
                AlertDialog d = new AlertDialog.Builder(TrustedDeviceList.this)
                        .setTitle(R.string.warning_title)
                        .setMessage(getString(R.string.long_device_name_msg, Integer.valueOf(128)))
                        .setPositiveButton(R.string.alert_dialog_ok, null).create();
                d.show();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        int pos = position;
        // Ignores taps on rows beyond the current snapshot.
        if (pos < 0 || pos >= mTrustedList.size()) {
            return;
        }

        // The position travels in the Bundle because onCreateDialog receives only the id and args.
        // Each dialog calls removeDialog when it closes, so the next showDialog builds a fresh
        // dialog for the new row instead of reusing the cached one.
        Bundle posBundle = new Bundle();
        posBundle.putInt("position", pos);
        showDialog(ONCLICK_EDIT_DIALOG, posBundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 0 deletes the row that currently has keypad or trackball selection; with no
            // selection getSelectedItemPosition is negative, and onDelete ignores it.
            case Menu.NONE: {
                int pos = getSelectedItemPosition();
                onDelete(pos);
                break;
            }
            case EDIT_DEV_NAME: {
                // Passes 0, the same value used for the count and list queries, then repeats the
                // remove-all on the remote service when it is bound.
                mDms.removeAllVisitors(0);
                if (DlnaDmsSettings.mDLNAService != null) {
                    try {
                        DlnaDmsSettings.mDLNAService.removeAllVisitors(0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                showScreen();
                break;
            }
            // Builds an unmanaged rename dialog for the selected row; its OK button uses the
            // position captured now, not a MAC lookup.
            case VIEW_MAC_ADDRESS: {
                int pos = getSelectedItemPosition();
                if (pos < 0 || pos >= mTrustedList.size()) {
                    return true;
                }

                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(
                        R.layout.device_name_text_entry, null);
                mNameEdit = (EditText)textEntryView.findViewById(R.id.username_edit);
                Visitor vis = mTrustedList.elementAt(pos);
                mNameEdit.setText(vis.name);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_dialog_devicename)
                        .setView(textEntryView)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onPositiveClick(pos);
                            }
                        })

                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
                break;
            }
            // Shows the selected row's MAC in the entry layout, with the name field hidden.
            case ONCLICK_EDIT_DIALOG: {
                int pos = getSelectedItemPosition();
                if (pos < 0 || pos >= mTrustedList.size()) {
                    return true;
                }

                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(
                        R.layout.device_name_text_entry, null);
                TextView mac = (TextView)textEntryView.findViewById(R.id.username_view);
                mNameEdit = (EditText)textEntryView.findViewById(R.id.username_edit);

                Visitor vis = mTrustedList.elementAt(pos);
                mac.setText(getString(R.string.the_mac_address_is) + vis.mac);

                mNameEdit.setVisibility(View.GONE);

                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_dialog_devicemac)
                        .setView(textEntryView)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })

                        .show();
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.options);
        // Context menu ids: Menu.NONE deletes, EDIT_DEV_NAME renames and VIEW_MAC_ADDRESS shows
        // the MAC, each routed by onContextItemSelected.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getString(R.string.device_menu_delete));
        menu.add(Menu.NONE, EDIT_DEV_NAME, Menu.NONE, getString(R.string.device_menu_change_name));
        menu.add(Menu.NONE, VIEW_MAC_ADDRESS, Menu.NONE, getString(R.string.device_menu_view_mac));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // Only adapter-backed views produce AdapterContextMenuInfo; anything else is logged
            // and the selection is reported as unhandled.
            info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return false;
        }
        switch (item.getItemId()) {
            case Menu.NONE: {
                // info.position is the long-pressed row, taken from the adapter rather than from
                // the current selection.
                int pos = info.position;
                onDelete(pos);
                break;
            }
            case EDIT_DEV_NAME: {
                int pos = info.position; // edit device name
                if (pos < 0 || pos >= mTrustedList.size()) {
                    break;
                }
                Bundle posBundle = new Bundle();
                posBundle.putInt("position", pos);
                showDialog(EDIT_DEV_NAME, posBundle);
                break;
            }
            case VIEW_MAC_ADDRESS: {
                int pos = info.position; // view mac address

                if (pos < 0 || pos >= mTrustedList.size()) {
                    break;
                }

                Bundle posBundle = new Bundle();
                posBundle.putInt("position", pos);
                showDialog(VIEW_MAC_ADDRESS, posBundle);

                break;
            }
            default: {
                break;
            }
        }
        // Handled cases still return the superclass result rather than true.
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Gives -1 when the Bundle has no position; every shown caller checks the range before
        // calling showDialog.
        int itemPos = args.getInt("position", -1);
        switch (id) {
            case EDIT_DEV_NAME:
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(
                        R.layout.device_name_text_entry, null);
                // The shared layout holds a label, an edit field and a list; rename hides the
                // label and fills the field with the current name.
                mNameEdit = (EditText)textEntryView.findViewById(R.id.username_edit);
                TextView mac = (TextView)textEntryView.findViewById(R.id.username_view);
                mac.setVisibility(View.GONE);
                Visitor vis = mTrustedList.elementAt(itemPos);
                // The MAC is kept instead of the index so the OK handler can find the visitor
                // again after a reload.
                final String editMac = vis.mac;
                mNameEdit.setText(vis.name);

                // The listener reads the dialog field when focus arrives, and by then the
                // assignment below has set it to this dialog.
                mNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            dialog.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                dialog = new AlertDialog.Builder(TrustedDeviceList.this)
                        .setTitle(R.string.alert_dialog_devicename)
                        .setView(textEntryView)
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(EDIT_DEV_NAME);
                            }
                        })
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                int pos = positionOfMac(editMac);
                                // A visitor deleted while the dialog was open gives -1, and the
                                // rename is skipped; the dialog is removed either way.
                                if (pos >= 0) {
                                    onPositiveClick(pos);
                                }
                                removeDialog(EDIT_DEV_NAME);
                            }
                        })

                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(EDIT_DEV_NAME);
                            }
                        })
                        .create();
                // Touches outside do not close it, but back still cancels, and onCancel removes
                // the managed dialog just as the buttons do.
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            case VIEW_MAC_ADDRESS:
                vis = mTrustedList.elementAt(itemPos);
                dialog = new AlertDialog.Builder(TrustedDeviceList.this)
                        .setTitle(R.string.alert_dialog_devicemac)
                        .setMessage(getString(R.string.the_mac_address_is) + vis.mac)
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(VIEW_MAC_ADDRESS);
                            }
                        })
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(VIEW_MAC_ADDRESS);
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

            // Detail dialog for a tapped row: it is titled with the name, lists the MAC and
            // security type, and offers an editable name field, OK to rename, Remove to delete and
            // Cancel.
            case ONCLICK_EDIT_DIALOG:
                vis = mTrustedList.elementAt(itemPos);
                final String detailMac = vis.mac;
                String device_entry[] = new String[2];
                ArrayList<String> device_entry_list = new ArrayList<String>();
                LayoutInflater factory1 = LayoutInflater.from(this);
                View textEntryView1 = factory1.inflate(
                        R.layout.device_name_text_entry, null);
                mac = (TextView)textEntryView1.findViewById(R.id.username_view);
                mac.setVisibility(View.GONE);
                mNameEdit = (EditText)textEntryView1.findViewById(R.id.username_edit);
                mNameEdit.setText(vis.name);
                mNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            dialog.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                // Sets the soft keyboard's action key to Done for the name field.
                mNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

                // Each detail row is a label line followed by a value line; the security type is
                // always the trusted string.
                device_entry[0] = " " + getString(R.string.mac_address) + " \n " + vis.mac;
                device_entry[1] = " " + getString(R.string.security_type) + " \n " + getString(R.string.trusted);
                device_entry_list.add(device_entry[0]);
                device_entry_list.add(device_entry[1]);
                ArrayAdapter<String> deviceAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, device_entry_list);

                mDeviceinfo = (ListView)textEntryView1.findViewById(R.id.devlist);
                mDeviceinfo.setAdapter(deviceAdapter);

                dialog = new AlertDialog.Builder(TrustedDeviceList.this)
                        .setInverseBackgroundForced(true)
                        .setTitle(vis.name)
                        .setView(textEntryView1)
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(ONCLICK_EDIT_DIALOG);
                            }
                        })
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                int pos = positionOfMac(detailMac);
                                if (pos >= 0) {
                                    onPositiveClick(pos);
                                }
                                removeDialog(ONCLICK_EDIT_DIALOG);
                            }
                        })

                        .setNeutralButton(R.string.remove, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // positionOfMac gives -1 if the visitor is already gone, and
                                // onDelete then does nothing.
                                onDelete(positionOfMac(detailMac));
                                removeDialog(ONCLICK_EDIT_DIALOG);
                            }
                        })

                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(ONCLICK_EDIT_DIALOG);
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                return dialog;

        }
        // Unknown ids get no dialog.
        return null;
    }

    /**
     * Rebuilds the title, mTrustedList, mCount and the adapter from the manager on each call, and
     * also rewrites some of the names held in mTrustedList.
     */
    private void showScreen() {
        setTitle(getString(R.string.dlna_trusted_devices));
        mCount = mDms.getVisitorCount(0);
        mTrustedList = mDms.getVisitorList(0);
        if (mTrustedList != null && mTrustedList.size() < mCount) {
            mCount = mTrustedList.size();
        }
        // The arrays are sized by getVisitorCount, capped at the number of entries returned by
        // getVisitorList.
        String[] visitorName = new String[mCount];
        String[] visitorMac = new String[mCount];
        if (mTrustedList != null) {
            for (int i = 0; i < mCount; i++) {
                visitorName[i] = mTrustedList.elementAt(i).name;
                visitorMac[i] = mTrustedList.elementAt(i).mac;
                String mactemp = "[" + visitorMac[i];
                String s = " \n" + mactemp;

                // length drops the last mactemp.length()+1 characters, which are "[", the MAC and
                // one closing character. With MAC AA:BB:CC:DD:EE:FF, mactemp has 18 characters, so
                // the name "TV[AA:BB:CC:DD:EE:FF]" (21 characters) gives length 2 and becomes
                // "TV".
                int length = visitorName[i].length() - (mactemp.length() + 1);

                // Strip a MAC suffix already present in the stored name
                if (visitorName[i].contains(mactemp)) {
                    // The stripped name is written back only to the Visitor in mTrustedList; no
                    // manager call here stores it.
                    mTrustedList.elementAt(i).name = visitorName[i].substring(0, length);
                    visitorName[i] = mTrustedList.elementAt(i).name;
                }
                // Generic "CP" names get the list index appended
                if (visitorName[i].compareTo("CP") == 0) {
                    // A visitor named "CP" at index 2 becomes "CP2" in mTrustedList and shows as
                    // "CP2" with the bracketed MAC on a second line; like the stripped name, this
                    // change is kept in memory only.
                    mTrustedList.elementAt(i).name = visitorName[i] + Integer.toString(i);
                    visitorName[i] = visitorName[i] + Integer.toString(i) + " \n[ "
                            + mTrustedList.elementAt(i).mac + " ]";
                } else {
                    // Each row shows the name, a line break, then the MAC between "[ " and " ]".
                    visitorName[i] = visitorName[i] + " \n[ " + mTrustedList.elementAt(i).mac
                            + " ]";
                }
            }
        }
        // simple_list_item_1 shows one TextView per row, so the embedded newline puts the MAC on
        // its own line.
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, visitorName));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
