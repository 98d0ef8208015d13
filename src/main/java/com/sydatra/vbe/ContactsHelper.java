/*
 * Caches the device's contacts as id, lookup key and display name in three maps, and resolves
 * contact references against that cache. A single shared instance observes the contacts Data URI
 * and rebuilds the cache on any change; lookups also load it when it is empty. ContactDetails
 * turns a contact into the string Android#id#lookupKey#name and parses it back. addContact inserts
 * a new local contact and adds it to the cache. The cache methods are synchronized on the
 * instance, so a rebuild and a lookup do not interleave.
 */
package com.sydatra.vbe;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ContactsHelper {

	private static final String TAG = "ContactsHelper";
	/**
	 * Leading tag of the string form Android#id#lookupKey#name.
	 */
	private static final String CONTACT_PREFIX = "Android#";
	/**
	 * Page size for the cache load; a page shorter than this ends paging.
	 */
	private static final int RECORDS_PER_QUERY = 200;
	/**
	 * Shared instance created by GetMe and cleared by release.
	 */
	private static ContactsHelper mSingleton = null;
	private ContentResolver mContentResolver;
	private ContentObserver mContentObserver;
	private ContactsCache mContactsCache = new ContactsCache();

	/**
	 * Registers an observer on the Data URI and its descendants, so any contact data change
	 * rebuilds the cache. The observer has no Handler, so onChange runs on whichever thread
	 * delivers the notification, and the synchronized updateContactsCache keeps that rebuild apart
	 * from lookups.
	 */
	private ContactsHelper(ContentResolver cr) {

		mContentResolver = cr;

		// create and register a content observer
		mContentObserver = new ContentObserver(null) {
			public void onChange(boolean selfChange) {
				updateContactsCache();
			}
		};

		if (mContentResolver != null) {
			mContentResolver.registerContentObserver(ContactsContract.Data.CONTENT_URI, true, mContentObserver);
		}
	}

	/**
	 * Unregisters the observer; it is called only from release.
	 */
	private void destroy() {
		if (mContentResolver != null) {
			mContentResolver.unregisterContentObserver(mContentObserver);
		}

	}

	/**
	 * The ContentResolver matters only on the first call; later calls return the existing instance
	 * and ignore it.
	 */
	public synchronized static ContactsHelper GetMe(ContentResolver cr) {
		if (mSingleton == null) {
			mSingleton = new ContactsHelper(cr);
		}
		return mSingleton;
	}

	/**
	 * Unregisters and drops the instance, so the next GetMe builds a new one.
	 */
	public synchronized static void release() {
		if (mSingleton != null) {
			mSingleton.destroy();
			mSingleton = null;
		}
	}

	/**
	 * Clears the cache and reloads every contact in _ID order, 200 per query. Worked case: 450
	 * contacts give pages of 200, 200 and 50, and the short page stops the loop; with exactly 400,
	 * the third query is empty and stops it.
	 */
	private synchronized void updateContactsCache() {
		if (mContentResolver != null) {
			mContactsCache.clear();
			final ContentResolver cr = mContentResolver;

			int offset = 0;
			boolean hasMoreRecords;
			do {
				hasMoreRecords = false;
				Cursor cursor = null;
				try {
					// The LIMIT offset, count clause is appended to the sort order.
					cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME },
							null, null, ContactsContract.Contacts._ID + " LIMIT " + offset + ", " + RECORDS_PER_QUERY);

					if (cursor.moveToFirst()) {
						int nColumnIndex_CONTACT_ID = cursor.getColumnIndex(ContactsContract.Contacts._ID);
						int nColumnIndex_LOOKUP_KEY = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
						int nColumnIndex_DISPLAY_NAME = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
						do {
							mContactsCache.addEntry(cursor.getLong(nColumnIndex_CONTACT_ID), cursor.getString(nColumnIndex_LOOKUP_KEY), cursor.getString(nColumnIndex_DISPLAY_NAME));
						} while (cursor.moveToNext());
						if (cursor.getCount() == RECORDS_PER_QUERY) {
							hasMoreRecords = true;
						}
						offset += RECORDS_PER_QUERY;
					}
				} catch (Exception ex) {
					// A query error, or a null cursor that fails at moveToFirst, is logged and
					// ends paging, leaving the pages already loaded.
					Log.e(TAG, "updateContactsCache error: " + ex.getLocalizedMessage());
					ex.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
						cursor = null;
					}
				}
			} while (hasMoreRecords);
		}
	}

	/**
	 * An empty cache triggers a full reload on each call, including when the device has no
	 * contacts.
	 */
	public synchronized boolean contactIdExists(long nContactId) {
		if (mContactsCache.isEmpty()) {
			updateContactsCache();
		}
		return mContactsCache.containsContactId(nContactId);
	}

	/**
	 * Unknown ids yield a ContactDetails with an empty key and name, which isValid rejects.
	 */
	public ContactDetails getContactForId(long nContactId) {
		return new ContactDetails(nContactId, getLookupKeyForContactId(nContactId), getNameForContactId(nContactId));
	}

	/**
	 * Parses an Android#... string and resolves it first by lookup key, then by name. If neither
	 * matches, it returns id 0 and an empty key with the parsed name, so isValid is false.
	 */
	public synchronized ContactDetails getContactFromString(String value) {
		if (mContactsCache.isEmpty()) {
			updateContactsCache();
		}
		ContactDetails source = ContactDetails.fromString(value);
		ContactDetails result = mContactsCache.getContactByLookupKey(source.getLookupKey());
		if (result == null) {
			result = mContactsCache.getContactByContactName(source.getName());
		}
		if (result == null) {
			result = new ContactDetails(0, "", source.getName());
		}
		return result;
	}

	/**
	 * Returns 0 when no cached contact has this exact display name.
	 */
	public synchronized Long getContactIDByContactName(final String strContactName) {
		if (mContactsCache.isEmpty()) {
			updateContactsCache();
		}
		return mContactsCache.getContactIdByContactName(strContactName);
	}

	/**
	 * Inserts a raw contact with null account type and name plus its structured name in one batch,
	 * reads back the aggregated contact, caches it and returns its contact id. Returns 0 for a
	 * null or empty name or on failure.
	 */
	public long addContact(String contactName) {
		long nNewID = 0;

		if ((contactName != null) && (!contactName.isEmpty())) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null)
					.build());

			// The back reference fills RAW_CONTACT_ID with the id produced by operation 0.
			operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, contactName).build());

			try {
				ContentProviderResult[] result = mContentResolver.applyBatch(ContactsContract.AUTHORITY, operations);

				final String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY };

				String selection = ContactsContract.Contacts.DISPLAY_NAME + " = ?";
				String[] selectionArgs = new String[] { contactName };
				// The last path segment of the first result's URI is the new raw contact id, which
				// finds the contact whose name comes from it; without a result the query matches
				// on display name instead.
				if ((result != null) && (result.length > 0)) {
					int nRawContactId = Integer.parseInt(result[0].uri.getLastPathSegment());
					selection = ContactsContract.Contacts.NAME_RAW_CONTACT_ID + " = ?";
					selectionArgs = new String[] { String.valueOf(nRawContactId) };
				}

				Cursor cursor = null;
				try {
					cursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);

					if ((null != cursor) && (cursor.moveToFirst())) {
						// The provider's display name replaces the input, so the name lookup below
						// uses the stored form.
						contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						// addContact itself is not synchronized, so the cache write takes the
						// instance lock here.
						synchronized (this) {
							mContactsCache.addEntry(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)), cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)),
									contactName);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
						cursor = null;
					}
				}

				// If two cached contacts share this name, the one added last wins, which is the
				// new contact when the read-back above succeeded.
				nNewID = getContactIDByContactName(contactName);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			Log.w(TAG, "Impossible to add empty contact");
		}

		return nNewID;
	}

	private synchronized String getLookupKeyForContactId(long nContactId) {
		if (mContactsCache.isEmpty()) {
			updateContactsCache();
		}
		return mContactsCache.getLookupKey(nContactId);
	}

	private synchronized String getNameForContactId(long nContactId) {
		if (mContactsCache.isEmpty()) {
			updateContactsCache();
		}
		return mContactsCache.getName(nContactId);
	}

	/**
	 * A contact reference with id, lookup key and name; the private constructor turns a null key
	 * or name into an empty string.
	 */
	public static class ContactDetails {
		private long contactId;
		private String lookupKey;
		private String contactName;

		public static ContactDetails fromString(String strContact) {
			ContactDetails data = new ContactDetails();
			data.setContactString(strContact);
			return data;
		}

		private ContactDetails() {
		}

		private ContactDetails(long nContactId, String strLookupKey, String strName) {
			contactId = nContactId;
			lookupKey = strLookupKey != null ? strLookupKey : "";
			contactName = strName != null ? strName : "";
		}

		public String getName() {
			return contactName;
		}

		public long getContactId() {
			return contactId;
		}

		public String getLookupKey() {
			return lookupKey;
		}

		/**
		 * Valid only with a positive id and a non-empty key and name.
		 */
		public boolean isValid() {
			return (contactId > 0) && (!lookupKey.isEmpty()) && (!contactName.isEmpty());
		}

		/**
		 * Example: id 42, key abc and name Ann give Android#42#abc#Ann.
		 */
		public String getContactString() {
			return CONTACT_PREFIX + contactId + "#" + lookupKey + "#" + contactName;
		}
		
		/**
		 * Resets all fields, then parses with find, so the prefix may appear anywhere in the
		 * string. The greedy middle group takes everything up to the last '#': Android#42#abc#Ann
		 * gives key abc and name Ann, and a name holding '#' moves its first part into the key. A
		 * string with a single '#' after the id goes to the fallback, e.g. Android#42#abc gives id
		 * 42 and key abc. Null input or an id too large for a long is printed and leaves the reset
		 * values.
		 */
		public void setContactString(String strContactString) {
			contactId = 0; 
			lookupKey = ""; 
			contactName = "";
			
			try {
				Pattern p = Pattern.compile(CONTACT_PREFIX + "(\\d+)#(.*)#(.*)");
				Matcher m = p.matcher(strContactString);
				if (m.find()) {
					contactId = Long.parseLong(m.group(1)); 
					lookupKey = m.group(2);
					contactName = m.group(3);
				}
				else {
					// fall back to parsing only the contact id and lookup key
					p = Pattern.compile(CONTACT_PREFIX + "(\\d+)#(.*)");
					m = p.matcher(strContactString);
					if (m.find()) {
						contactId = Long.parseLong(m.group(1)); 
						lookupKey = m.group(2);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Three indexes over the same ContactDetails objects: by contact id, by lookup key and by
	 * display name. A duplicate key or name overwrites the earlier entry in that map only, so the
	 * id map can hold more entries than the other two.
	 */
	private class ContactsCache {

		private Map<Long, ContactDetails> mIdMap = new HashMap<Long, ContactDetails>();
		private Map<String, ContactDetails> mKeyMap = new HashMap<String, ContactDetails>();
		private Map<String, ContactDetails> mNameMap = new HashMap<String, ContactDetails>();

		public ContactsCache() {
		}

		public void clear() {
			this.mIdMap.clear();
			this.mKeyMap.clear();
			this.mNameMap.clear();
		}

		/**
		 * Emptiness is judged by the id map alone, which every addEntry fills.
		 */
		public boolean isEmpty() {
			return mIdMap.isEmpty();
		}

		public void addEntry(long nContactId, String strLookupKey, String strContactName) {
			ContactDetails data = new ContactDetails(nContactId, strLookupKey, strContactName);
			mIdMap.put(nContactId, data);
			mKeyMap.put(strLookupKey, data);
			mNameMap.put(strContactName, data);
		}

		public boolean containsContactId(long nContactId) {
			return mIdMap.containsKey(nContactId);
		}

		public String getLookupKey(long nContactId) {
			return mIdMap.containsKey(nContactId) ? mIdMap.get(nContactId).getLookupKey() : "";
		}

		public String getName(long nContactId) {
			return mIdMap.containsKey(nContactId) ? mIdMap.get(nContactId).getName() : "";
		}

		/**
		 * Returns 0 for an unknown name.
		 */
		public long getContactIdByContactName(String strContactName) {
			return mNameMap.containsKey(strContactName) ? mNameMap.get(strContactName).getContactId() : 0;
		}

		public ContactDetails getContactByContactId(long nContactId) {
			return mIdMap.containsKey(nContactId) ? mIdMap.get(nContactId) : null;
		}

		public ContactDetails getContactByLookupKey(String strLookupKey) {
			return mKeyMap.containsKey(strLookupKey) ? mKeyMap.get(strLookupKey) : null;
		}

		public ContactDetails getContactByContactName(String strContactName) {
			return mNameMap.containsKey(strContactName) ? mNameMap.get(strContactName) : null;
		}
	}
}
