/*
 * Shows the visitor entries that DlnaVisitorManager returns for selector 1, under the
 * banned-devices title, and lets the user rename one, view its MAC, delete one or delete all.
 * showScreen reloads the count and list into mBannedList and rebuilds the list adapter. Successful
 * edits and deletes end by calling it, and a ContentObserver on the visitors URI calls it when the
 * data changes elsewhere. Row taps and context-menu items pass the row position in a Bundle to
 * showDialog, and onCreateDialog builds the matching dialog from mBannedList. Deletions go to the
 * local manager and, when DlnaDmsSettings.mDLNAService is set, to that remote service too.
 */
package com.motorola.Dlna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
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

public class BannedDeviceList extends ListActivity {
	private static final boolean DEBUG=false;
	private static final String TAG = "BannedDeviceList";
	/**
	 * Row count from the last showScreen call; it sizes the display arrays there.
	 */
	int mCount;   

	/**
	 * The most recently created managed dialog; the focus listeners read this field when focus
	 * arrives, not when they were attached.
	 */
	private AlertDialog dialog;
	/**
	 * Name field of whichever name dialog was built last; onPositiveClick reads it, so only one
	 * name dialog should be open at a time.
	 */
	EditText mNameEdit;
	ListView mDeviceinfo;

	/**
	 * Cached visitor list whose indexes match the list rows; showScreen replaces it and may
	 * rewrite the in-memory names.
	 */
	Vector<Visitor> mBannedList;
	DlnaVisitorManager mDms;
	
	private VisitorNameObserver visitorNameObserver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must exist before showScreen, which queries it straight away.
		mDms = new DlnaVisitorManager(this);

		showScreen();
		// Makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(getListView());
		
		visitorNameObserver = new VisitorNameObserver();
        
        if ( visitorNameObserver != null ) { 
        ContentResolver cr = getContentResolver();
        // With notifyForDescendants true, changes on any URI under CONTENT_URI also reach the
        // observer.
        cr.registerContentObserver(DlnaVisitors.Visitors.CONTENT_URI,
                true, visitorNameObserver);
        }
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is nulled after unregistering, so a second pass skips the call; an
        // IllegalArgumentException from an observer that is not registered is ignored.
        try {
            if ( visitorNameObserver != null ) { 
            getContentResolver().unregisterContentObserver(visitorNameObserver);
            visitorNameObserver = null;
            }
    } catch (java.lang.IllegalArgumentException e ) {
        
       }
    }
	

	/**
	 * Menu.FIRST is 1, so these ids are 1, 2 and 3. EDIT_DEV_NAME labels the options-menu "delete
	 * all" item and is also the dialog id of the name editor. The context menu uses ids 0 to 2 in
	 * its own callback, so the values do not clash.
	 */
	private final int EDIT_DEV_NAME		= Menu.FIRST;
	private final int VIEW_MAC_ADDRESS	= Menu.FIRST + 1;
	private final int ONCLICK_EDIT_DIALOG = Menu.FIRST + 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(Menu.NONE, EDIT_DEV_NAME, 0, R.string.delete_all);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    MenuItem item = menu.findItem(EDIT_DEV_NAME);
	    // Delete-all is enabled only when the cached list has at least one entry; when the list is
	    // null or empty it is disabled.
	    if (mBannedList != null && mBannedList.size() > 0) {
	        item.setEnabled(true);
	    } else {
	        item.setEnabled(false);
	    }
		return true;
	}
	
	/**
	 * Removes the visitor at a row index. Null lists and out-of-range indexes are ignored.
	 */
	public void onDelete(final int pos)
	{

		Vector<String> macList = new Vector<String>();
		if (mBannedList == null)
			return;
			
		if (pos < 0 || pos >= mBannedList.size())
			return;

		// The MAC is read before the reload, because pos indexes the old list and is also needed
		// for the remote call below.
		String mac = mBannedList.elementAt(pos).mac;
		macList.add(mac);
		mDms.removeVisitors(macList);
		// showScreen fetches the list again, so this reload is repeated there.
		mBannedList = mDms.getVisitorList(1);
		showScreen();

		// The remote service is told only when its static reference is set; a RemoteException is
		// printed and the local removal stands.
		if(DlnaDmsSettings.mDLNAService != null){
			try {
				DlnaDmsSettings.mDLNAService.removeVisitor(mac);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Applies the typed name to the visitor at pos; called from the OK buttons of the managed
	 * dialogs.
	 */
	public void onPositiveClick(final int pos) {
	    
	    String text = mNameEdit.getText().toString();
	    Visitor vis = mBannedList.elementAt(pos);
	    
        // Accepts 1 to 128 characters. An empty field or, for example, a 129-character name shows
        // a warning instead, and nothing is saved.
        if ((text.length() != 0) && (text.length() <= 128)) {
            
            // The new text goes to updateVisitor as its first argument. The visitor's other stored
            // fields are passed unchanged.
            mBannedList.elementAt(pos).name = text;
            Log.i(TAG, "change name=" + text);
            mDms.updateVisitor(text, vis.userDefinedName, vis.mac, vis.IP,
                vis.deviceType, vis.accessRight);
            showScreen();
            
        } else if (text.length() == 0){
            AlertDialog d = new AlertDialog.Builder(BannedDeviceList.this)
            .setTitle(R.string.warning_title)
            .setMessage(R.string.empty_device_name_msg)
            .setPositiveButton(R.string.alert_dialog_ok, null).create();
    d.show();
            
        } else if (text.length() > 128) {
            AlertDialog d = new AlertDialog.Builder(BannedDeviceList.this)
            .setTitle(R.string.warning_title)
            .setMessage(getString(R.string.long_device_name_msg, 128))
            .setPositiveButton(R.string.alert_dialog_ok, null).create();
            d.show();            
        }
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		int pos = position;
		Log.i(TAG,"<<list item clicke>> is selected->" + pos);

		// Guards against a click arriving after the list has shrunk.
		if (pos < 0 || pos >= mBannedList.size())
			return;
		Bundle posBundle = new Bundle();
		posBundle.putInt("position", pos);

		// showDialog passes the Bundle on to onCreateDialog, which reads "position" back.
		showDialog(ONCLICK_EDIT_DIALOG, posBundle);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int pos;
		
		switch (item.getItemId())
		{
		case EDIT_DEV_NAME:
			Log.i(TAG,"<<Delete All>> is selected in TrustedDeviceList");
			// Uses the same selector 1 as showScreen, so this clears exactly the rows shown.
			mDms.removeAllVisitors(1);
			if(DlnaDmsSettings.mDLNAService != null){
				try {
					DlnaDmsSettings.mDLNAService.removeAllVisitors(1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			showScreen();
			break;

		case 0:	// Delete //
			// getSelectedItemPosition returns -1 when no row has selection focus, and onDelete's
			// range check then ignores the request.
			pos = getSelectedItemPosition();
			onDelete(pos);
			Log.i(TAG,"<<Delete>> is selected ->" + pos);
			break;

		case 2: // Edit user name //
			pos = getSelectedItemPosition();
			Log.i(TAG,"<<Change Name>> is selected->" + pos);

			if (pos < 0 || pos >= mBannedList.size())
				return true;
			
			{
				final int itemPos = pos;
				// This dialog is built and shown directly rather than through showDialog, so it
				// needs no removeDialog call.
				View textEntryView = LayoutInflater.from(this).inflate(R.layout.device_name_text_entry, null);
				mNameEdit = (EditText)textEntryView.findViewById(R.id.username_edit);
				// vis and itemPos are final so the OK listener can use them; they refer to the
				// list as it was when the dialog opened.
				final Visitor vis = mBannedList.elementAt(pos);
				mNameEdit.setText(vis.name);
				new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_devicename)
				.setView(textEntryView)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						String text = mNameEdit.getText().toString();
						
						if ((text.length() != 0) && (text.length() <= 128)) {
							
							mBannedList.elementAt(itemPos).name = text;
							Log.i(TAG, "change name=" + text);
							mDms.updateVisitor(text, vis.userDefinedName, vis.mac, vis.IP,
								vis.deviceType, vis.accessRight);
							// Only the valid branch refreshes the list; the warning branches leave
							// the data untouched.
							showScreen();
							
						} else if (text.length() == 0){
						    
						      AlertDialog d = new AlertDialog.Builder(BannedDeviceList.this)
						      .setTitle(R.string.warning_title)
						      .setMessage(R.string.empty_device_name_msg)
						      .setPositiveButton(R.string.alert_dialog_ok, null).create();
						  d.show();           
						} else if (text.length() > 128) {
						    AlertDialog d = new AlertDialog.Builder(BannedDeviceList.this)
						    .setTitle(R.string.warning_title)
						    .setMessage(getString(R.string.long_device_name_msg, 128))
						    .setPositiveButton(R.string.alert_dialog_ok, null).create();
						    d.show();            
						}
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked cancel */
					}
				}).show();
				
				
			}

			break;

		case 3: // view mac address //
			pos = getSelectedItemPosition();
			Log.i(TAG,"<<View MAC address>> is selected->" + pos);

			if (pos < 0 || pos >= mBannedList.size())
				return true;
			Visitor vis = mBannedList.elementAt(pos);
			new AlertDialog.Builder(this)
			.setTitle(R.string.alert_dialog_devicemac)
			.setMessage(getString(R.string.the_mac_address_is) + vis.mac)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			}).show();
			break;
		}
		return true;
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info;
		int pos;

		try
		{
			// Only list rows registered in onCreate supply AdapterContextMenuInfo; any other menu
			// info ends handling with false.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} 
		catch (ClassCastException e)
		{
			Log.e(TAG, "bad menuInfo", e);
			return false;
		}

		switch (item.getItemId())
		{
		case 0:
			pos = info.position;
			onDelete(pos);
			Log.i(TAG,"<<Delete>> is selected ->" + pos);
			break;

		case 1: // Edit user name //
			pos = info.position;
			Log.i(TAG,"<<Change Name>> is selected->" + pos);
			// The index is checked here because onCreateDialog calls elementAt without a check.
			if (pos >= 0 && pos < mBannedList.size())
		  {
			       Bundle posBundle = new Bundle();
			        posBundle.putInt("position", pos);
			      
			        showDialog(EDIT_DEV_NAME, posBundle);
		  }
			
			break;

		case 2: // view mac address //
			pos = info.position;
			Log.i(TAG,"<<View MAC address>> is selected->" + pos);

			if (pos >= 0 && pos < mBannedList.size())
			{
			       Bundle posBundle = new Bundle();
			        posBundle.putInt("position", pos);
			      
			        showDialog(VIEW_MAC_ADDRESS, posBundle);
		  
			}
			break;
		}

		// After handling the item, the result comes from the superclass rather than a fixed true.
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		// Defaults to -1 when the key is missing. Every caller sets "position", and elementAt
		// would throw on -1.
		final int itemPos = args.getInt("position", -1);
		switch (id) 
		{
		
		case EDIT_DEV_NAME:
		  {
		        View textEntryView = LayoutInflater.from(this).inflate(R.layout.device_name_text_entry, null);
                // Overwrites the shared field so onPositiveClick reads this dialog's text.
                mNameEdit = (EditText)textEntryView.findViewById(R.id.username_edit); 
                TextView username_view =  (TextView)textEntryView.findViewById(R.id.username_view);
                username_view.setVisibility(View.GONE);
                Visitor vis = mBannedList.elementAt(itemPos);
                mNameEdit.setText(vis.name);

            // Keep the soft keyboard shown while the name field has focus
            mNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
                public void onFocusChange(View v, boolean hasFocus) {  
                    if( hasFocus ){  
                        // Keeps the soft keyboard visible while the field has focus, using the
                        // window of the dialog held in the field at that moment.
                        dialog.getWindow().setSoftInputMode(  
                              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  
                    }  
                }  
            }); 

            
            dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_dialog_devicename)
                        .setView(textEntryView)
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Managed dialogs are cached by id. Removing this one on every way
                                // out makes the next showDialog rebuild it for the new position.
                                removeDialog(EDIT_DEV_NAME); 
                            }
                        })
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        onPositiveClick(itemPos);
                                        removeDialog(EDIT_DEV_NAME);
                                    }
                                })
                        .setNegativeButton(R.string.alert_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        removeDialog(EDIT_DEV_NAME); 
                                    }
                                }).create();
            
            // Only the buttons or the back key close it, and each of those paths removes the
            // cached dialog.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
		  
		  }
			
		case VIEW_MAC_ADDRESS:
		  {
		        // The VIEW_MAC_ADDRESS case returns before the next case label, so it never falls
		        // through.
		        Visitor vis = mBannedList.elementAt(itemPos);
                
                dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.alert_dialog_devicemac)
                                .setMessage(
                                        getString(R.string.the_mac_address_is)
                                                + vis.mac)
                                .setCancelable(true)
                                .setOnCancelListener(
                                        new DialogInterface.OnCancelListener() {
                                            public void onCancel(
                                                    DialogInterface dialog) {
                                                removeDialog(VIEW_MAC_ADDRESS);
                                            }
                                        })
                                .setPositiveButton(R.string.alert_dialog_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                removeDialog(VIEW_MAC_ADDRESS);
                                            }
                                        })
                                .create();

                    dialog.setCanceledOnTouchOutside(false);
                    return dialog;
                
		  }
		case ONCLICK_EDIT_DIALOG:
		    
		    // Opened by a row tap. It combines the name editor with read-only MAC and
		    // security-type rows and a Remove button.
		    Visitor vis = mBannedList.elementAt(itemPos);

	        String []device_entry = new String [2];
	        ArrayList<String> device_entry_list = new ArrayList<String>(); 

	        View textEntryView = LayoutInflater.from(this).inflate(R.layout.device_name_text_entry, null);
            TextView username_view =  (TextView)textEntryView.findViewById(R.id.username_view);
            username_view.setVisibility(View.GONE);
            mNameEdit = (EditText)textEntryView.findViewById(R.id.username_edit);     
            mNameEdit.setText(vis.name);
            
            mNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
                public void onFocusChange(View v, boolean hasFocus) {  
                    if( hasFocus ){  
                        dialog.getWindow().setSoftInputMode(  
                              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  
                    }  
                }  
            }); 
            
            mNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Each row is a label line and a value line, padded with single spaces. The security
            // type is always the "banned" string.
            device_entry[0] = (" "+getString(R.string.mac_address)+" " + "\n" + " "
                    + vis.mac);
            device_entry[1] = (" "+getString(R.string.security_type)+" " + "\n" + " "
                    + getString(R.string.banned));

            device_entry_list.add(device_entry[0]);
            device_entry_list.add(device_entry[1]);
            ArrayAdapter<String> deviceAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, device_entry_list);
            mDeviceinfo = (ListView) textEntryView.findViewById(R.id.devlist);
            mDeviceinfo.setAdapter(deviceAdapter);
	        
	        dialog = new AlertDialog.Builder(this)
		        .setTitle(vis.name)
		        .setView(textEntryView)
		        .setInverseBackgroundForced(true)
		        .setCancelable(true)
		        .setOnCancelListener(new DialogInterface.OnCancelListener() {
		            public void onCancel(DialogInterface dialog) {
			            removeDialog(ONCLICK_EDIT_DIALOG);
		            }
		        })
		        .setPositiveButton(R.string.alert_dialog_ok,
		            new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,
					            int whichButton) {
			                // The same validation and save path as the context-menu name dialog.
			                onPositiveClick(itemPos); 
			                removeDialog(ONCLICK_EDIT_DIALOG);
			            }
		        })
		        .setNeutralButton(R.string.remove,
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			                // Remove deletes through onDelete with the position captured when the
			                // dialog was built.
			                onDelete(itemPos);
			                removeDialog(ONCLICK_EDIT_DIALOG);
			            }
		        })
		        .setNegativeButton(R.string.alert_dialog_cancel,
		            new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog,
					            int whichButton) {
			                removeDialog(ONCLICK_EDIT_DIALOG);
			            }
		        }).create();

		        dialog.setCanceledOnTouchOutside(false);
		        return dialog;
		default:
			break;
		}
		return null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		Log.d(TAG, "To create context menu");
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.options);

		// The item ids 0, 1 and 2 are the cases matched in onContextItemSelected.
		menu.add(0, 0, 0, getString(R.string.device_menu_delete));
		menu.add(0, 1, 0, getString(R.string.device_menu_change_name));
		menu.add(0, 2, 0, getString(R.string.device_menu_view_mac));

	}

	private void showScreen()
	{
		setTitle(getString(R.string.dlna_banned_devices));
		// Count and list come from separate calls with the same selector; the loop below assumes
		// the count does not exceed the list size.
		mCount = mDms.getVisitorCount(1);
		Log.i(TAG,"count = "+mCount);

		mBannedList = mDms.getVisitorList(1);

		// Sized from mCount, so the adapter has one row per counted visitor, matching mBannedList
		// indexes.
		String [] visitorName = new String[mCount];
		String [] visitorMac = new String[mCount];
		
		if(mBannedList != null )
		{
			for (int i = 0; i < mCount; i++)
			{
				visitorName[i] = mBannedList.elementAt(i).name;
				visitorMac[i] = mBannedList.elementAt(i).mac;
				String mactemp = "["+visitorMac[i];
			 	String s = " \n" + mactemp;
 			    
			 	// Cut point for a name ending in one character plus "[" plus the MAC. For example,
			 	// MAC "AA" and name "Phone [AA" (9 characters) give 9 - (3 + 1) = 5, leaving
			 	// "Phone".
			 	int length = (visitorName[i].length())-(mactemp.length()+1);
			 	
			 	// Strip a trailing "[MAC" suffix from the stored name
			 	if(visitorName[i].contains(mactemp)){
		 		  Log.i(TAG, "Visitor[" + Integer.toString(i) + "]->name = "
                            + visitorName[i] +"MAC = "+visitorMac[i]);
				 
	 		    	// Only the in-memory Visitor is changed here; nothing is written back through
	 		    	// mDms.
	 		    	mBannedList.elementAt(i).name  = visitorName[i].substring(0,length);
	 		    	visitorName[i] = mBannedList.elementAt(i).name ;
			 	}
				
				Log.i(TAG, "Visitor[" + Integer.toString(i) + "]->name ="
                        + visitorName[i]);
				// A bare name "CP" is made unique by its index: at row 2 it becomes "CP2" in
				// memory, shown as "CP2\n[ mac ]". Other names are shown as "name \n[ mac ]".
				if(visitorName[i].compareTo("CP") == 0){
				    mBannedList.elementAt(i).name  = visitorName[i]+ Integer.toString(i);
				    visitorName[i] = visitorName[i]+ Integer.toString(i)+ "\n[ "+ mBannedList.elementAt(i).mac +" ]";
				} else {
				    visitorName[i] = visitorName[i] + " \n[ "+ mBannedList.elementAt(i).mac +" ]";
				}
			}
			
		}
		
		// A new adapter is set on every refresh, so row positions always follow the freshly loaded
		// mBannedList.
		setListAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, visitorName));
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    Log.d(TAG, "entered onConfigurationChanged");
	    super.onConfigurationChanged(newConfig);
	} 
	
	private class VisitorNameObserver extends ContentObserver {
        
        public VisitorNameObserver() {
            // The Handler binds to the constructing thread's looper. The observer is built in
            // onCreate, so onChange runs on the UI thread and can touch views.
            super(new Handler());
        }

        public void onChange(boolean selfChange) {
            // Any change under the visitors URI, including this screen's own updates, triggers a
            // full reload.
            showScreen();
        }
    }
}
