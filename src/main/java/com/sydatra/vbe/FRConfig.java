/*
 * Keeps string settings in a map that is loaded once from the app-private file frservice.dat as a
 * serialized object. The whole map is written back after every change. One shared instance serves
 * all callers, its public methods are synchronized, and integers are stored as decimal strings.
 */
package com.sydatra.vbe;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FRConfig {
	private final static String TAG = FRConfig.class.getName();
	private static final String CONFIG_FILE = "frservice.dat";

	class ConfigValue {
		String key;
		String value;
	}

	private static FRConfig mInstance;

	private final Map<String, String> mValues = new HashMap<String, String>();
	private boolean mInitialized = false;
	private final Context mContext;

	private FRConfig(Context context) {
		mContext = context;
	}

	/**
	 * The Context matters only on the first call; later calls return the existing instance.
	 */
	public synchronized static FRConfig getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FRConfig(context);
		}
		return mInstance;
	}

	/**
	 * Returns 0 when the key is missing or not a number; a missing key reads as an empty string,
	 * and Integer.valueOf fails on it.
	 */
	public synchronized int getIntValue(String key) {
		int value = 0;
		try {
			value = Integer.valueOf(this.getValue(key));
		} catch (Exception e) {
			// do nothing
		}
		return value;
	}

	public synchronized void setIntValue(String key, int value) {
		this.setValue(key, String.valueOf(value));
	}

	/**
	 * Unknown keys give an empty string, never null.
	 */
	public synchronized String getValue(String key) {
		init();
		String value = "";
		if (mValues.containsKey(key)) {
			value = mValues.get(key);
		}
		Log.d(TAG, "getValue " + key + " = " + value);
		return value;
	}

	/**
	 * Each call rewrites the whole file, so a series of sets costs one write each.
	 */
	public synchronized void setValue(String key, String value) {
		Log.d(TAG, "setValue " + key + " = " + value);
		init();
		mValues.put(key, value);

		save();
	}

	/**
	 * Loads the saved map once, and a missing file leaves the map empty. A read error is printed,
	 * but mInitialized is still set, so the file is not read again and the next setValue writes
	 * the in-memory map over it.
	 */
	private void init() {
		if (!mInitialized) {
			if (mContext.getFileStreamPath(CONFIG_FILE).exists()) {
				FileInputStream fis = null;
				try {
					fis = mContext.openFileInput(CONFIG_FILE);
					ObjectInputStream is = new ObjectInputStream(fis);
					mValues.clear();
					@SuppressWarnings("unchecked")
					Map<String, String> savedValues = (Map<String, String>) is.readObject();
					mValues.putAll(savedValues);
					is.close();
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {
							// ignore
						}
					}
				}
			}
			mInitialized = true;
		}
	}

	private void save() {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file contents.
			fos = mContext.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mValues);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}
}
