/*
 * Copies files bundled in the APK assets under "vBackend" into the app's internal files directory
 * and gives out the paths where they land. The constructor builds two lists of (asset path, target
 * path) pairs: one for the three config files and the data file, and one for the engine files
 * named in ROOT. prepareResources, prepareEngineResources and prepareDatabase pass pairs to
 * unpackResourceFile. That method copies a file only when it is missing or recreation is forced,
 * checks free space first, and afterwards rewrites path parameters in the config files through
 * VFRConfig. GetMe hands out one shared instance built from the first Context it receives.
 */
package com.sydatra.vbe;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FRResources {
	private final static String TAG = "FRResources";

	/**
	 * Used as a free-space threshold: unpacking is refused when less than 1 MiB (1,048,576 bytes)
	 * is available on internal storage.
	 */
	private final static int MAX_ASSET_SIZE = 1024*1024;

	private final static String LOG_FILENAME = "sydatra.log";
	private final static String DB_FILENAME = "viewdledb.db3";

	/**
	 * Space-separated engine file names; the constructor splits on single spaces, so each name
	 * becomes one asset/target pair.
	 */
	private final static String ROOT = "letters-ascii.pgm blurest.csv";

	private final static String VIDEO_CFG_FILENAME = "video.cfg";
	private final static String PHOTO_CFG_FILENAME = "photo.cfg";
	private final static String SYDATRA_CFG_FILENAME = "sydatra.cfg";
	private final static String DATA_FILENAME = "VdlData.dat";

	private final static String ASSETS_FOLDER = "vBackend";
	private final static String ASSET_CFG_PHOTO = ASSETS_FOLDER + "/" + PHOTO_CFG_FILENAME;
	private final static String ASSET_CFG_VIDEO = ASSETS_FOLDER + "/" + VIDEO_CFG_FILENAME;
	private final static String ASSET_CFG_SYDATRA = ASSETS_FOLDER + "/" + SYDATRA_CFG_FILENAME;

	private final static int IO_BUFFER_SIZE = 4096;

	/**
	 * Each pair is (asset path inside the APK, absolute target path); targets are fixed at
	 * construction from getFilesDir.
	 */
	private final List< Pair<String, String> > VBACKEND_RESOURCES;
	private final List< Pair<String, String> > ENGINE_RESOURCES;

	private Context mContext;

	private static FRResources m_singleton = null;

	/**
	 * Not synchronized; the Context from the first call is kept, and the argument of every later
	 * call is ignored.
	 */
	public static FRResources GetMe(Context context) {
		if ( m_singleton == null ) {
			m_singleton = new FRResources(context);
		}

		return m_singleton;
	}

	private FRResources(Context context) {
		mContext = context;

		VBACKEND_RESOURCES = new ArrayList<Pair<String, String>>();
		VBACKEND_RESOURCES.add(new Pair<String, String>(ASSET_CFG_SYDATRA, getConfigPath()));
		VBACKEND_RESOURCES.add(new Pair<String, String>(ASSET_CFG_PHOTO, getPhotoConfigPath()));
		VBACKEND_RESOURCES.add(new Pair<String, String>(ASSET_CFG_VIDEO, getVideoConfigPath()));
		VBACKEND_RESOURCES.add(new Pair<String, String>(ASSETS_FOLDER + "/" + DATA_FILENAME, getDataFilePath()));

		ENGINE_RESOURCES = new ArrayList<Pair<String, String>>();
		// Example: "letters-ascii.pgm" becomes the pair ("vBackend/letters-ascii.pgm", filesDir +
		// "/letters-ascii.pgm").
		for( String res : ROOT.split(" ")) {
			ENGINE_RESOURCES.add( new Pair<String, String>(ASSETS_FOLDER + "/" + res, getEngineResourcesFolderPath() + res));
		}
	}

	/**
	 * Ends with "/" so file names can be appended directly.
	 */
	public String getApplicationFolderPath() {
		return mContext.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * Also written as data.dir into the photo and video configs, so changing it moves where the
	 * engine looks for its files.
	 */
	public String getEngineResourcesFolderPath() {
		return getApplicationFolderPath();
	}

	public String getDatabasePath() {
		return getApplicationFolderPath() + DB_FILENAME;
	}

	public String getLibraryPath() {
		return mContext.getApplicationInfo().nativeLibraryDir;
	}
	
	public String getPhotoConfigPath() {
		return getApplicationFolderPath() + PHOTO_CFG_FILENAME;
	}

	public String getVideoConfigPath() {
		return getApplicationFolderPath() + VIDEO_CFG_FILENAME;
	}

	public String getConfigPath() {
		return getApplicationFolderPath() + SYDATRA_CFG_FILENAME;
	}

	public String getLogPath() {
		return getApplicationFolderPath() + LOG_FILENAME;
	}

	public String getDataFilePath() {
		return getApplicationFolderPath() + DATA_FILENAME;
	}

	/**
	 * Returns an empty string when the package info cannot be found.
	 */
	public static String getAppVersion(Context context) {
		String versionName = "";
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}
		return versionName;
	}

	private void unpackResourceFile(Resources res, String asset, String filename, boolean forceRecreate) throws IOException {
		File f = new File(filename);
		final boolean fileExists = f.exists();
		Log.d(TAG, "prepare file: " + filename + ", exists = " + fileExists + ", force = " + forceRecreate);
		// An existing file is left as it is unless forceRecreate is true, so edits to unpacked
		// configs survive normal calls.
		if (forceRecreate || !fileExists) {
			// Folders are created only when the file was absent, since an existing file implies
			// its parent folders exist.
			if (fileExists) {
				f.delete();
			} else {
				prepareResourceFolders(filename);
			}

			AssetManager am = res.getAssets();
			StatFs stat = new StatFs(getApplicationFolderPath());

			// Free bytes are available blocks times block size; the long cast keeps the product
			// from overflowing int, e.g. 600,000 blocks of 4096 bytes.
			if ((long) stat.getAvailableBlocks() * stat.getBlockSize() < MAX_ASSET_SIZE) {
				throw new IOException("Not enought memory on internal storage to unpack resource file!");
			}

			InputStream is = am.open(asset);
			if (is != null) {
				FileOutputStream os;
				// If the output file cannot be opened, the input stream is closed before the
				// exception is rethrown.
				try {
					os = new FileOutputStream(filename);
				} catch (IOException e) {
					is.close();
					throw e;
				}
				try {
					byte buff[] = new byte[IO_BUFFER_SIZE];
					// Copies in 4096-byte chunks; any non-positive read count, including -1 at end
					// of stream, ends the loop.
					while (true) {
						int s = is.read(buff);
						if (s > 0) {
							os.write(buff, 0, s);
						}
						else { break; }
					}
					// Flush and fsync so the bytes are on storage before the config rewrite reads
					// the file back.
					os.flush();
					os.getFD().sync();
				} catch (Exception e) {
					e.printStackTrace();
					f.delete();
					throw new IOException("Cannot unpack resource file " + filename, e);
				} finally {
					os.close();
					is.close();
				}

				// Runs only after a fresh copy, so path parameters are rewritten only in newly
				// unpacked configs.
				setDefaultAssetParams(asset, filename);
			} else {
				throw new IOException("Cannot load internal resource!");
			}
		}
	}

	/**
	 * Only the three config assets are changed; the data file, database and engine files are kept
	 * byte for byte.
	 */
	private void setDefaultAssetParams(String asset, String filename) throws IOException {
		if( asset.equals(ASSET_CFG_SYDATRA)) {
			List<String> cfg = VFRConfig.loadCfgList(filename);

			VFRConfig.setCfgParamValue(cfg, "database.path", getDatabasePath());
			VFRConfig.setCfgParamValue(cfg, "engine.video.conf", getVideoConfigPath());
			VFRConfig.setCfgParamValue(cfg, "engine.photo.conf", getPhotoConfigPath());

			VFRConfig.saveCfgList(cfg, filename);
		} else if( asset.equals(ASSET_CFG_PHOTO)) {
			List<String> cfg = VFRConfig.loadCfgList(filename);

			VFRConfig.setCfgParamValue(cfg, "data.dir", getEngineResourcesFolderPath());

			VFRConfig.saveCfgList(cfg, filename);
		} else if( asset.equals(ASSET_CFG_VIDEO)) {
			List<String> cfg = VFRConfig.loadCfgList(filename);

			VFRConfig.setCfgParamValue(cfg, "data.dir", getEngineResourcesFolderPath());

			VFRConfig.saveCfgList(cfg, filename);
		}
	}

	/**
	 * Creates each parent folder from the root down. Example: "/data/app/files/x.cfg" splits into
	 * ["", "data", "app", "files", "x.cfg"]; starting at 1 skips the empty piece before the
	 * leading slash, and stopping before the last piece skips the file.
	 */
	public void prepareResourceFolders(String filename) throws IOException {
		String[] pathes = filename.split("/");
		String tmp = "";
		for( int i=1; i<pathes.length-1; i++ ) { // skip the root and the file
			tmp += "/" + pathes[i];

			File f = new File(tmp);
			// The labeled break only leaves the if-chain; a folder that neither exists nor can be
			// made throws.
			existing_folder: if( f.isDirectory() ) {
				break existing_folder;
			} else if (f.mkdir()) {
				break existing_folder;
			} else {
				throw new IOException("Cannot create folder " + tmp);
			}
		}
	}

	/**
	 * The force flag applies to all four config and data files alike.
	 */
	public void prepareResources(Resources res, boolean forceRecreateConfig) throws IOException {
		for( Pair<String, String> p : VBACKEND_RESOURCES ) {
			unpackResourceFile(res, p.first, p.second, forceRecreateConfig);
		}
	}

	/**
	 * Despite its name, the flag forces recreation of the engine files.
	 */
	public void prepareEngineResources(Resources res, boolean forceRecreateDB) throws IOException {
		for( Pair<String, String> p : ENGINE_RESOURCES ) {
			unpackResourceFile(res, p.first, p.second, forceRecreateDB);
		}
	}

	public void prepareDatabase(Resources res, boolean forceRecreateDB) throws IOException {
		unpackResourceFile(res, ASSETS_FOLDER + "/" + DB_FILENAME, getDatabasePath(), forceRecreateDB);

		// Forced recreation also deletes these two files; their delete results are ignored, so
		// missing files cause no error.
		if (forceRecreateDB) {
			(new File(getApplicationFolderPath() + "facecache.dat")).delete();
			(new File(getApplicationFolderPath() + "frservice.dat")).delete();
		}
	}

	public void clearDatabase(Resources res) {
		try {
			prepareDatabase(res, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
