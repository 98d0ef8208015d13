package com.sydatra.vbe;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import com.sydatra.vbe.bfg.Cloud;
import com.sydatra.vbe.bfg.Composite;
import com.sydatra.vbe.bfg.CompositeImage;
import com.sydatra.vbe.bfg.FacePosition;
import com.sydatra.vbe.bfg.HighlightReelIndexItem;
import com.sydatra.vbe.bfg.HighlightReelMedias;
import com.sydatra.vbe.bfg.HighlightReelParameters;
import com.sydatra.vbe.bfg.Media;
import com.sydatra.vbe.bfg.MediaImage;
import com.sydatra.vbe.bfg.Node;
import com.sydatra.vbe.bfg.Similarity;
import com.sydatra.vbe.bfg.CompositeTag;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Host stand-in for the native library libvdl-mobile-engine.so behind {@link MobileEngine}. It
 * finds faces in the pictures' own pixels (skin-coloured regions holding darker features), describes
 * each face by a normalized 16x16 grey crop, groups faces whose descriptors are close into clusters
 * and near clusters into clouds, and keeps media, faces, clusters and persons in SQLite at the path
 * that init gets. Processing runs on one engine thread and reports through MobileEngine's callbacks.
 * Highlight reels get a plain index: the session's media in order, photos 3 s, video clips up to 5 s,
 * the focus on the largest face, without the media of people rated below 0.
 */
@DoNotInstrument
@Implements(value = MobileEngine.class, isInAndroidSdk = false)
public class ShadowMobileEngine {
	private static final int GRID = 16;
	private static final int MAX_DECODE = 1024;
	private static final int CLOUDS_PER_PAGE = 50;
	private static final int PHOTO_MS = 3000;
	private static final int VIDEO_MS = 5000;

	private static SQLiteDatabase db;
	private static ExecutorService engine;
	private static volatile int cancelGeneration;
	private static float clusterDistance = 0.5f;
	private static float cloudDistance = 0.9f;
	private static float minFaceFraction = 0.004f;
	private static int nextSession = 1;
	private static final Map<Integer, Session> sessions = new HashMap<>();

	@Resetter
	public static synchronized void reset() {
		if (engine != null) engine.shutdownNow();
		engine = null;
		if (db != null) db.close();
		db = null;
		sessions.clear();
	}

	@Implementation
	protected static synchronized boolean init(String configFile, String databasePath, String dataPath, String libraryPath) {
		File cfg = new File(configFile, "sydatra.cfg");
		if (!cfg.exists()) return false;
		try {
			List<String> photoCfg = VFRConfig.loadCfgList(VFRConfig.getCfgParamValue(VFRConfig.loadCfgList(cfg.getPath()), "engine.photo.conf"));
			clusterDistance = Float.parseFloat(VFRConfig.getCfgParamValue(photoCfg, "cluster.distance"));
			cloudDistance = Float.parseFloat(VFRConfig.getCfgParamValue(photoCfg, "cloud.distance"));
			minFaceFraction = Float.parseFloat(VFRConfig.getCfgParamValue(photoCfg, "face.min.fraction"));
			if (db != null) db.close();
			db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS media(_id INTEGER PRIMARY KEY AUTOINCREMENT, external_id INTEGER DEFAULT -1, path TEXT UNIQUE, width INTEGER, height INTEGER, type INTEGER, created INTEGER, duration INTEGER, quality REAL, thumb BLOB)");
			db.execSQL("CREATE TABLE IF NOT EXISTS face(_id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER, cluster_id INTEGER, l INTEGER, t INTEGER, r INTEGER, b INTEGER, time INTEGER, descriptor BLOB, thumb BLOB)");
			db.execSQL("CREATE TABLE IF NOT EXISTS cluster(_id INTEGER PRIMARY KEY AUTOINCREMENT, person_id INTEGER DEFAULT -1, face_id INTEGER, updated INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS person(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, updated INTEGER)");
			if (engine == null) engine = Executors.newSingleThreadExecutor();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Implementation
	protected static synchronized void release() {
		reset();
	}

	@Implementation
	protected static void cleanup() {
	}

	@Implementation
	protected static String getComponentsRevision() {
		return "host stand-in 1";
	}

	@Implementation
	protected static void clearDatabase() {
		for (String table : new String[] {"media", "face", "cluster", "person"}) db.delete(table, null, null);
	}

	// ---------------------------------------------------------------- processing

	@Implementation
	protected static void processFiles(final String[] paths, int detectorType) {
		final int generation = cancelGeneration;
		engine.submit(new Runnable() {
			public void run() {
				MobileEngine.onProcessingStarted();
				long start = SystemClock.elapsedRealtime();
				for (int i = 0; i < paths.length && generation == cancelGeneration; i++) {
					long id = -1;
					try {
						id = analyze(paths[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					double seconds = Math.max(1, SystemClock.elapsedRealtime() - start) / 1000.0;
					MobileEngine.onProcessingProgress(paths[i], (i + 1) / (double) paths.length, (i + 1) / seconds);
					if (id < 0) MobileEngine.onItemProcessingError(paths[i]);
					else MobileEngine.onItemProcessed(id, paths[i]);
				}
				MobileEngine.onProcessingStopped();
			}
		});
	}

	@Implementation
	protected static void cancelProcessing() {
		cancelGeneration++;
	}

	@Implementation
	protected static long addMedia(String path, short type) {
		Long id = mediaId(path);
		if (id != null) return id;
		ContentValues v = new ContentValues();
		v.put("path", path);
		v.put("type", type);
		v.put("created", new File(path).lastModified());
		return db.insert("media", null, v);
	}

	/** Adds the file with its faces; returns its media id, or -1 when it can't be read. */
	private static long analyze(String path) {
		File file = new File(path);
		Long known = mediaId(path);
		if (known != null) return known;
		if (!file.isFile()) return -1;
		String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
		boolean video = mime != null && mime.startsWith("video");
		List<Bitmap> frames = new ArrayList<>();
		List<Long> times = new ArrayList<>();
		ContentValues media = new ContentValues();
		int width = 0, height = 0;
		long duration = 0;
		if (video) {
			MediaMetadataRetriever r = new MediaMetadataRetriever();
			try {
				r.setDataSource(path);
				duration = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				width = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				height = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				for (long t = 0; t <= duration; t += Math.max(1000, duration / 8)) {
					Bitmap frame = r.getFrameAtTime(t * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					if (frame != null) {
						frames.add(frame);
						times.add(t);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					r.release();
				} catch (Exception ignored) {
				}
			}
		} else {
			byte[] bytes;
			try {
				bytes = java.nio.file.Files.readAllBytes(file.toPath());
			} catch (java.io.IOException e) {
				return -1;
			}
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
			if (o.outWidth <= 0) return -1;
			width = o.outWidth;
			height = o.outHeight;
			o.inJustDecodeBounds = false;
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize == 0 ? 1 : o.inSampleSize) > MAX_DECODE)
				o.inSampleSize = o.inSampleSize == 0 ? 2 : o.inSampleSize * 2;
			Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
			if (b == null) return -1;
			frames.add(b);
			times.add(0L);
		}
		media.put("path", path);
		media.put("width", width);
		media.put("height", height);
		media.put("type", video ? Media.MEDIA_TYPE_VIDEO : Media.MEDIA_TYPE_PHOTO);
		media.put("created", file.lastModified());
		media.put("duration", duration);
		media.put("quality", frames.isEmpty() ? 0f : contrast(frames.get(0)));
		if (!frames.isEmpty()) media.put("thumb", jpeg(frames.get(0), null, 256));
		long mediaId = db.insert("media", null, media);
		for (int f = 0; f < frames.size(); f++) {
			Bitmap b = frames.get(f);
			int w = b.getWidth(), h = b.getHeight();
			int[] px = new int[w * h];
			b.getPixels(px, 0, w, 0, 0, w, h);
			float scale = width > 0 ? width / (float) w : 1f;
			for (Rect r : findFaces(px, w, h)) {
				float[] d = describe(px, w, r);
				ContentValues face = new ContentValues();
				face.put("media_id", mediaId);
				face.put("l", Math.round(r.left * scale));
				face.put("t", Math.round(r.top * scale));
				face.put("r", Math.round(r.right * scale));
				face.put("b", Math.round(r.bottom * scale));
				face.put("time", times.get(f));
				face.put("descriptor", toBytes(d));
				face.put("thumb", jpeg(b, r, 128));
				long faceId = db.insert("face", null, face);
				long cluster = nearestCluster(d, faceId);
				if (cluster < 0) {
					ContentValues c = new ContentValues();
					c.put("face_id", faceId);
					c.put("updated", System.currentTimeMillis());
					cluster = db.insert("cluster", null, c);
				}
				ContentValues c = new ContentValues();
				c.put("cluster_id", cluster);
				db.update("face", c, "_id=?", args(faceId));
			}
		}
		return mediaId;
	}

	private static long parse(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isSkin(int c) {
		int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
		int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
		return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
	}

	private static int luma(int c) {
		return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
	}

	/** Skin-coloured regions of face shape that hold darker features (eyes, mouth). */
	static List<Rect> findFaces(int[] px, int w, int h) {
		List<Rect> faces = new ArrayList<>();
		boolean[] seen = new boolean[w * h];
		int[] stack = new int[w * h];
		for (int start = 0; start < px.length; start++) {
			if (seen[start] || !isSkin(px[start])) continue;
			int n = 0, area = 0, l = w, t = h, r = 0, b = 0;
			stack[n++] = start;
			seen[start] = true;
			while (n > 0) {
				int p = stack[--n], x = p % w, y = p / w;
				area++;
				l = Math.min(l, x);
				r = Math.max(r, x);
				t = Math.min(t, y);
				b = Math.max(b, y);
				int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
				for (int q : next) {
					if (q >= 0 && !seen[q] && isSkin(px[q])) {
						seen[q] = true;
						stack[n++] = q;
					}
				}
			}
			int bw = r - l + 1, bh = b - t + 1;
			float ratio = bh / (float) bw;
			if (area < minFaceFraction * w * h || area < 64 || ratio < 0.9f || ratio > 2f || area < 0.45f * bw * bh) continue;
			int dark = 0;
			for (int y = t; y <= b; y++)
				for (int x = l; x <= r; x++)
					if (!isSkin(px[y * w + x]) && luma(px[y * w + x]) < 100 && inEllipse(x, y, l, t, bw, bh)) dark++;
			if (dark >= 0.02f * bw * bh) faces.add(new Rect(l, t, r + 1, b + 1));
		}
		return faces;
	}

	private static boolean inEllipse(int x, int y, int l, int t, int bw, int bh) {
		float dx = (x + 0.5f - l - bw / 2f) / (bw / 2f), dy = (y + 0.5f - t - bh / 2f) / (bh / 2f);
		return dx * dx + dy * dy <= 1f;
	}

	/** The grey levels of the face's ellipse on a 16x16 grid, zero mean and unit length. */
	static float[] describe(int[] px, int w, Rect f) {
		float[] sum = new float[GRID * GRID];
		int[] count = new int[GRID * GRID];
		int bw = f.width(), bh = f.height();
		for (int y = f.top; y < f.bottom; y++)
			for (int x = f.left; x < f.right; x++) {
				if (!inEllipse(x, y, f.left, f.top, bw, bh)) continue;
				int cell = (y - f.top) * GRID / bh * GRID + (x - f.left) * GRID / bw;
				sum[cell] += luma(px[y * w + x]);
				count[cell]++;
			}
		float mean = 0;
		int cells = 0;
		for (int i = 0; i < sum.length; i++)
			if (count[i] > 0) {
				sum[i] /= count[i];
				mean += sum[i];
				cells++;
			}
		mean /= Math.max(1, cells);
		float norm = 0;
		for (int i = 0; i < sum.length; i++) {
			sum[i] = count[i] > 0 ? sum[i] - mean : 0;
			norm += sum[i] * sum[i];
		}
		norm = (float) Math.sqrt(norm);
		for (int i = 0; i < sum.length; i++) sum[i] = norm > 0 ? sum[i] / norm : 0;
		return sum;
	}

	static float distance(float[] a, float[] b) {
		float s = 0;
		for (int i = 0; i < a.length; i++) s += (a[i] - b[i]) * (a[i] - b[i]);
		return (float) Math.sqrt(s);
	}

	private static float contrast(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		double s = 0, s2 = 0;
		for (int c : px) {
			int y = luma(c);
			s += y;
			s2 += y * y;
		}
		double mean = s / px.length;
		return (float) Math.min(1, Math.sqrt(Math.max(0, s2 / px.length - mean * mean)) / 128);
	}

	private static byte[] jpeg(Bitmap b, Rect crop, int max) {
		Rect r = crop == null ? new Rect(0, 0, b.getWidth(), b.getHeight()) : new Rect(crop);
		if (crop != null) {
			r.inset(-r.width() / 5, -r.height() / 5);
			r.intersect(0, 0, b.getWidth(), b.getHeight());
		}
		float s = Math.min(1f, max / (float) Math.max(r.width(), r.height()));
		Bitmap part = Bitmap.createBitmap(b, r.left, r.top, r.width(), r.height());
		Bitmap scaled = Bitmap.createScaledBitmap(part, Math.max(1, Math.round(r.width() * s)), Math.max(1, Math.round(r.height() * s)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static byte[] toBytes(float[] d) {
		ByteBuffer bb = ByteBuffer.allocate(d.length * 4);
		for (float f : d) bb.putFloat(f);
		return bb.array();
	}

	private static float[] toFloats(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		float[] d = new float[b.length / 4];
		for (int i = 0; i < d.length; i++) d[i] = bb.getFloat();
		return d;
	}

	/** The cluster of the nearest earlier face within the cluster distance, or -1. */
	private static long nearestCluster(float[] d, long faceId) {
		long best = -1;
		float bestDistance = clusterDistance;
		try (Cursor c = db.rawQuery("SELECT cluster_id, descriptor FROM face WHERE _id<>? AND cluster_id IS NOT NULL", args(faceId))) {
			while (c.moveToNext()) {
				float dist = distance(d, toFloats(c.getBlob(1)));
				if (dist < bestDistance) {
					bestDistance = dist;
					best = c.getLong(0);
				}
			}
		}
		return best;
	}

	/** Smallest face distance between two clusters. */
	private static float clusterDistance(long a, long b) {
		List<float[]> fa = descriptors(a), fb = descriptors(b);
		float best = Float.MAX_VALUE;
		for (float[] x : fa)
			for (float[] y : fb) best = Math.min(best, distance(x, y));
		return best;
	}

	private static List<float[]> descriptors(long cluster) {
		List<float[]> list = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT descriptor FROM face WHERE cluster_id=?", args(cluster))) {
			while (c.moveToNext()) list.add(toFloats(c.getBlob(0)));
		}
		return list;
	}

	// ---------------------------------------------------------------- helpers over SQL

	private static String[] args(Object... values) {
		String[] a = new String[values.length];
		for (int i = 0; i < values.length; i++) a[i] = String.valueOf(values[i]);
		return a;
	}

	/** Placeholders for the ids of an IN clause; ids() gives their values. */
	private static String in(long[] ids) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; ids != null && i < ids.length; i++) sb.append(i > 0 ? ",?" : "?");
		return sb.append(")").toString();
	}

	private static String[] ids(long[] ids) {
		String[] a = new String[ids == null ? 0 : ids.length];
		for (int i = 0; i < a.length; i++) a[i] = String.valueOf(ids[i]);
		return a;
	}

	private static long[] longs(String sql, String... a) {
		List<Long> list = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, a)) {
			while (c.moveToNext()) list.add(c.getLong(0));
		}
		long[] r = new long[list.size()];
		for (int i = 0; i < r.length; i++) r[i] = list.get(i);
		return r;
	}

	private static Long mediaId(String path) {
		long[] ids = longs("SELECT _id FROM media WHERE path=?", path);
		return ids.length > 0 ? ids[0] : null;
	}

	private static Media[] media(String where, String... a) {
		List<Media> list = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT _id, external_id, path, width, height, type, created, duration FROM media WHERE " + where + " ORDER BY _id", a)) {
			while (c.moveToNext())
				list.add(new Media(c.getLong(0), c.getLong(1), c.getString(2), new Point(c.getInt(3), c.getInt(4)), c.getShort(5),
						new File(c.getString(2)).getName(), c.getLong(6), c.getLong(7), null));
		}
		return list.toArray(new Media[0]);
	}

	private static Composite[] clusters(String where, String... a) {
		List<Composite> list = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT c._id, f.media_id, (SELECT count(*) FROM face WHERE cluster_id=c._id), c.face_id, c.updated"
				+ " FROM cluster c LEFT JOIN face f ON f._id=c.face_id WHERE " + where + " ORDER BY c._id", a)) {
			while (c.moveToNext())
				list.add(new Composite(c.getLong(0), c.getLong(1), (short) 0, c.getLong(2), c.getLong(3), true, new CompositeTag[0], c.getLong(4)));
		}
		return list.toArray(new Composite[0]);
	}

	private static Composite[] persons(String where, String... a) {
		List<Composite> list = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT p._id, p.name, p.updated, (SELECT count(*) FROM face f JOIN cluster c ON f.cluster_id=c._id WHERE c.person_id=p._id),"
				+ " (SELECT c.face_id FROM cluster c WHERE c.person_id=p._id ORDER BY c._id LIMIT 1) FROM person p WHERE " + where + " ORDER BY p._id", a)) {
			while (c.moveToNext())
				list.add(new Composite(c.getLong(0), 0, Composite.CONTACT_ITEM_TYPE, c.getLong(3), c.isNull(4) ? -1 : c.getLong(4), true,
						new CompositeTag[] {new CompositeTag(c.getLong(0), c.getLong(0), "name", c.getString(1))}, c.getLong(2)));
		}
		return list.toArray(new Composite[0]);
	}

	private static <T> T first(T[] items) {
		return items.length > 0 ? items[0] : null;
	}

	private static CompositeImage[] faceImages(String sql, long[] ids) {
		List<CompositeImage> list = new ArrayList<>();
		for (long id : ids == null ? new long[0] : ids) {
			try (Cursor c = db.rawQuery(sql, args(id))) {
				if (c.moveToFirst() && !c.isNull(0)) list.add(new CompositeImage(id, c.getBlob(0)));
			}
		}
		return list.toArray(new CompositeImage[0]);
	}

	// ---------------------------------------------------------------- media

	@Implementation
	protected static Media getMediaById(long id) {
		return first(media("_id=?", args(id)));
	}

	@Implementation
	protected static Media getMediaByPath(String path) {
		return first(media("path=?", path));
	}

	@Implementation
	protected static Media[] getMediaList() {
		return media("1");
	}

	@Implementation
	protected static Media[] getMediaListByIds(long[] ids) {
		return media("_id IN " + in(ids), ids(ids));
	}

	@Implementation
	protected static Media[] getMediaListByType(short type) {
		return media("type=?", args(type));
	}

	@Implementation
	protected static Media[] getMediaListForPersonId(long personId, short type) {
		return media("_id IN (SELECT f.media_id FROM face f JOIN cluster c ON f.cluster_id=c._id WHERE c.person_id=?) AND (?=? OR type=?)",
				args(personId, type, Media.MEDIA_TYPE_UNKNOWN, type));
	}

	@Implementation
	protected static Media[] getUntaggedMediaList() {
		return media("_id NOT IN (SELECT f.media_id FROM face f JOIN cluster c ON f.cluster_id=c._id WHERE c.person_id>=0)");
	}

	@Implementation
	protected static MediaImage[] getMediaThumbnailList(long[] ids) {
		List<MediaImage> list = new ArrayList<>();
		for (CompositeImage i : faceImages("SELECT thumb FROM media WHERE _id=?", ids)) list.add(new MediaImage(i.getId(), i.getImage()));
		return list.toArray(new MediaImage[0]);
	}

	@Implementation
	protected static float getMediaQuality(long id) {
		long[] q = longs("SELECT CAST(quality * 1000 AS INTEGER) FROM media WHERE _id=?", args(id));
		return q.length > 0 ? q[0] / 1000f : 0f;
	}

	@Implementation
	protected static void removeMedia(long[] ids) {
		long[] faces = longs("SELECT _id FROM face WHERE media_id IN " + in(ids), ids(ids));
		removeFaces(faces);
		db.delete("media", "_id IN " + in(ids), ids(ids));
	}

	@Implementation
	protected static void updateMediaExternalId(long id, long externalId) {
		ContentValues v = new ContentValues();
		v.put("external_id", externalId);
		db.update("media", v, "_id=?", args(id));
	}

	@Implementation
	protected static void updateMediaPath(long id, String path) {
		ContentValues v = new ContentValues();
		v.put("path", path);
		db.update("media", v, "_id=?", args(id));
	}

	// ---------------------------------------------------------------- faces

	@Implementation
	protected static FacePosition[] getFaceIndexForPhoto(long mediaId) {
		List<FacePosition> list = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT _id, cluster_id, l, t, r, b, time FROM face WHERE media_id=? ORDER BY time, _id", args(mediaId))) {
			while (c.moveToNext())
				list.add(new FacePosition(c.getLong(0), 0, c.getLong(1), new Rect(c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5)), c.getLong(6)));
		}
		return list.toArray(new FacePosition[0]);
	}

	@Implementation
	protected static FacePosition[] getFaceIndexForVideo(long mediaId) {
		return getFaceIndexForPhoto(mediaId);
	}

	@Implementation
	protected static long[] getFaceIdsByClusterIdList(long[] clusterIds) {
		return longs("SELECT _id FROM face WHERE cluster_id IN " + in(clusterIds) + " ORDER BY _id", ids(clusterIds));
	}

	@Implementation
	protected static CompositeImage[] getFaceThumbnailList(long[] faceIds) {
		return faceImages("SELECT thumb FROM face WHERE _id=?", faceIds);
	}

	/** Removes the faces; a cluster left without faces goes too, another face represents the rest. */
	@Implementation
	protected static void removeFaces(long[] faceIds) {
		long[] clusters = longs("SELECT DISTINCT cluster_id FROM face WHERE _id IN " + in(faceIds), ids(faceIds));
		db.delete("face", "_id IN " + in(faceIds), ids(faceIds));
		for (long cluster : clusters) {
			long[] left = longs("SELECT _id FROM face WHERE cluster_id=? ORDER BY _id", args(cluster));
			if (left.length == 0) {
				db.delete("cluster", "_id=?", args(cluster));
			} else {
				ContentValues v = new ContentValues();
				v.put("face_id", left[0]);
				db.update("cluster", v, "_id=? AND face_id NOT IN (SELECT _id FROM face)", args(cluster));
			}
		}
	}

	// ---------------------------------------------------------------- clusters

	@Implementation
	protected static Composite getCluster(long id) {
		return first(clusters("c._id=?", args(id)));
	}

	@Implementation
	protected static Composite[] getClusterList(long[] ids) {
		return clusters("c._id IN " + in(ids), ids(ids));
	}

	@Implementation
	protected static long[] getClusterIdList(long[] mediaIds) {
		return longs("SELECT DISTINCT cluster_id FROM face WHERE media_id IN " + in(mediaIds) + " ORDER BY cluster_id", ids(mediaIds));
	}

	@Implementation
	protected static Composite[] getClusterListByMediaIdList(long[] mediaIds) {
		return clusters("c._id IN (SELECT cluster_id FROM face WHERE media_id IN " + in(mediaIds) + ")", ids(mediaIds));
	}

	@Implementation
	protected static long[] getClusterIdListForPerson(long personId) {
		return longs("SELECT _id FROM cluster WHERE person_id=? ORDER BY _id", args(personId));
	}

	@Implementation
	protected static Composite[] getClusterListForPerson(long personId) {
		return clusters("c.person_id=?", args(personId));
	}

	@Implementation
	protected static CompositeImage[] getClusterThumbnailList(long[] ids) {
		return faceImages("SELECT f.thumb FROM cluster c JOIN face f ON f._id=c.face_id WHERE c._id=?", ids);
	}

	/** Pairs of each given cluster with the other clusters within the cloud distance, nearest first. */
	@Implementation
	protected static Similarity[] getSimilarityListByClusterIdList(long[] clusterIds, int offset, int limit, int maxDist) {
		List<Similarity> list = new ArrayList<>();
		long[] all = longs("SELECT _id FROM cluster ORDER BY _id");
		for (long a : clusterIds == null ? new long[0] : clusterIds) {
			for (long b : all) {
				float d = a == b ? Float.MAX_VALUE : clusterDistance(a, b);
				if (d < cloudDistance) list.add(new Similarity(list.size() + 1, node(a), node(b), d, d / 2, (short) 0, 0, (short) 1));
			}
		}
		list.sort((x, y) -> Double.compare(x.getDistance(), y.getDistance()));
		return list.toArray(new Similarity[0]);
	}

	private static Node node(long cluster) {
		try (Cursor c = db.rawQuery("SELECT c.face_id, f.media_id, c.person_id FROM cluster c LEFT JOIN face f ON f._id=c.face_id WHERE c._id=?", args(cluster))) {
			c.moveToFirst();
			return new Node(c.getLong(0), 0, c.getLong(1), cluster, 0, c.getLong(2));
		}
	}

	/** Persons whose clusters lie within the cloud distance of the given clusters, nearest first. */
	@Implementation
	protected static long[] getSuggestionsForClustersIds(long[] clusterIds, int suggestHyst, int suggestMinNum, int suggestFaceNum) {
		Map<Long, Float> best = new HashMap<>();
		for (Similarity s : getSimilarityListByClusterIdList(clusterIds, 0, 0, 0)) {
			long person = s.getSimilarNode().getPersonId();
			if (person >= 0 && !best.containsKey(person)) best.put(person, (float) s.getDistance());
		}
		List<Long> ids = new ArrayList<>(best.keySet());
		ids.sort((x, y) -> Float.compare(best.get(x), best.get(y)));
		long[] r = new long[ids.size()];
		for (int i = 0; i < r.length; i++) r[i] = ids.get(i);
		return r;
	}

	@Implementation
	protected static int getSuggestThresholdEstimation(float trainPrecision) {
		return Math.round(cloudDistance * 100 * (1 - trainPrecision));
	}

	/**
	 * Clouds are groups of clusters linked by the cloud distance, larger first; the representative
	 * is the first face of the group's largest cluster. Pages of 50; past the last page it is empty.
	 */
	@Implementation
	protected static Cloud[] getPeopleClouds(int page) {
		Composite[] all = clusters("1");
		Map<Long, Long> root = new LinkedHashMap<>();
		for (Composite c : all) root.put(c.getId(), c.getId());
		for (int i = 0; i < all.length; i++)
			for (int j = i + 1; j < all.length; j++)
				if (clusterDistance(all[i].getId(), all[j].getId()) < cloudDistance) root.put(find(root, all[j].getId()), find(root, all[i].getId()));
		Map<Long, List<Composite>> groups = new LinkedHashMap<>();
		for (Composite c : all) groups.computeIfAbsent(find(root, c.getId()), k -> new ArrayList<>()).add(c);
		List<Cloud> clouds = new ArrayList<>();
		for (List<Composite> g : groups.values()) {
			g.sort((x, y) -> Long.compare(y.getPresenceRate(), x.getPresenceRate()));
			long[] ids = new long[g.size()];
			Set<Long> persons = new LinkedHashSet<>();
			for (int i = 0; i < ids.length; i++) {
				ids[i] = g.get(i).getId();
				persons.add(personOf(ids[i]));
			}
			clouds.add(new Cloud(g.get(0).getRepresentativeId(), ids, persons.size() == 1 ? persons.iterator().next() : -1));
		}
		clouds.sort((x, y) -> Integer.compare(y.getClusterIds().length, x.getClusterIds().length));
		int from = Math.min(clouds.size(), page * CLOUDS_PER_PAGE);
		return clouds.subList(from, Math.min(clouds.size(), from + CLOUDS_PER_PAGE)).toArray(new Cloud[0]);
	}

	private static long find(Map<Long, Long> root, long id) {
		while (root.get(id) != id) id = root.get(id);
		return id;
	}

	private static long personOf(long cluster) {
		long[] p = longs("SELECT person_id FROM cluster WHERE _id=?", args(cluster));
		return p.length > 0 ? p[0] : -1;
	}

	@Implementation
	protected static void tagClusters(long[] clusterIds, long personId) {
		ContentValues v = new ContentValues();
		v.put("person_id", personId);
		v.put("updated", System.currentTimeMillis());
		db.update("cluster", v, "_id IN " + in(clusterIds), ids(clusterIds));
		MobileEngine.onClustersTagged(clusterIds, personId);
	}

	@Implementation
	protected static void untagClusters(long[] clusterIds) {
		tagClusters(clusterIds, -1);
	}

	// ---------------------------------------------------------------- persons

	@Implementation
	protected static Composite addPerson(String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("updated", System.currentTimeMillis());
		return getPerson(db.insert("person", null, v));
	}

	@Implementation
	protected static Composite getPerson(long id) {
		return first(persons("p._id=?", args(id)));
	}

	@Implementation
	protected static Composite getPersonByName(String name) {
		return first(persons("p.name=?", name));
	}

	@Implementation
	protected static Composite getPersonByClusterId(long clusterId) {
		return first(persons("p._id=(SELECT person_id FROM cluster WHERE _id=?)", args(clusterId)));
	}

	@Implementation
	protected static Composite[] getPersonList() {
		return persons("1");
	}

	@Implementation
	protected static Composite[] getTaggedPersonList() {
		return persons("p._id IN (SELECT person_id FROM cluster)");
	}

	@Implementation
	protected static Composite[] getPersonListByIds(long[] ids) {
		return persons("p._id IN " + in(ids), ids(ids));
	}

	@Implementation
	protected static Composite[] getPersonListByMediaId(long mediaId) {
		return getPersonListByMediaIds(new long[] {mediaId});
	}

	@Implementation
	protected static Composite[] getPersonListByMediaIds(long[] mediaIds) {
		return persons("p._id IN (SELECT c.person_id FROM cluster c JOIN face f ON f.cluster_id=c._id WHERE f.media_id IN " + in(mediaIds) + ")", ids(mediaIds));
	}

	@Implementation
	protected static CompositeImage[] getPersonThumbnailList(long[] personIds) {
		return faceImages("SELECT f.thumb FROM cluster c JOIN face f ON f._id=c.face_id WHERE c.person_id=? ORDER BY c._id LIMIT 1", personIds);
	}

	@Implementation
	protected static void renamePerson(long personId, String name) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		db.update("person", v, "_id=?", args(personId));
	}

	@Implementation
	protected static void removePerson(long personId) {
		long[] clusters = getClusterIdListForPerson(personId);
		if (clusters.length > 0) untagClusters(clusters);
		db.delete("person", "_id=?", args(personId));
	}

	// ---------------------------------------------------------------- highlight reels

	@Implementation
	protected static synchronized int openHighlightReelSession() {
		sessions.put(nextSession, new Session());
		return nextSession++;
	}

	@Implementation
	protected static synchronized void closeHighlightReelSession(int sessionId) {
		sessions.remove(sessionId);
	}

	/**
	 * The reel of the given media with the people seen in them: the requested clouds with their
	 * rates, or else each cloud of the people in the media at rate 0.
	 */
	@Implementation
	protected static HighlightReelParameters createHighlightReel(int sessionId, HighlightReelParameters in) {
		Session session = session(sessionId);
		List<Long> ids = new ArrayList<>();
		for (HighlightReelMedias m : in.getMediaList())
			for (long id : m.getMediaIds()) if (!ids.contains(id)) ids.add(id);
		session.media = new long[ids.size()];
		for (int i = 0; i < ids.size(); i++) session.media[i] = ids.get(i);
		session.clouds = new ArrayList<>(in.getPersonAppearanceList());
		if (session.clouds.isEmpty()) {
			Set<Long> seen = new LinkedHashSet<>();
			for (long c : getClusterIdList(session.media)) seen.add(c);
			for (int page = 0; ; page++) {
				Cloud[] clouds = getPeopleClouds(page);
				if (clouds.length == 0) break;
				for (Cloud c : clouds) {
					List<Long> inReel = new ArrayList<>();
					for (long id : c.getClusterIds()) if (seen.contains(id)) inReel.add(id);
					long[] kept = new long[inReel.size()];
					for (int i = 0; i < kept.length; i++) kept[i] = inReel.get(i);
					if (kept.length > 0) session.clouds.add(new Cloud(c.getRepresentativeFaceId(), kept, c.getPersonId(), 0));
				}
			}
		}
		return reel(sessionId, session, session.media, 0);
	}

	@Implementation
	protected static HighlightReelParameters updateHighlightReelDuration(int sessionId, int seconds) {
		Session session = session(sessionId);
		return reel(sessionId, session, session.media, seconds);
	}

	@Implementation
	protected static HighlightReelParameters updateHighlightReelMedia(int sessionId, long[] ids) {
		return reel(sessionId, session(sessionId), ids, 0);
	}

	private static class Session {
		long[] media = new long[0];
		List<Cloud> clouds = new ArrayList<>();
	}

	private static synchronized Session session(int sessionId) {
		Session s = sessions.get(sessionId);
		if (s == null) sessions.put(sessionId, s = new Session());
		return s;
	}

	/**
	 * An index of the media in order, leaving out those that show a person rated below 0. Photos
	 * take 3 s and clips up to 5 s; a wanted length (s) above 0 scales the items to it. The focus is
	 * the largest face, in 0..1 of the picture.
	 */
	private static HighlightReelParameters reel(int sessionId, Session session, long[] mediaIds, int seconds) {
		Set<Long> unwanted = new LinkedHashSet<>();
		for (Cloud c : session.clouds)
			if (c.getRate() < 0) for (long id : c.getClusterIds()) unwanted.add(id);
		List<Media> media = new ArrayList<>();
		for (Media m : getMediaListByIds(mediaIds)) {
			boolean shown = true;
			for (long c : getClusterIdList(new long[] {m.getId()})) shown &= !unwanted.contains(c);
			if (shown) media.add(m);
		}
		int natural = 0;
		for (Media m : media) natural += itemMs(m);
		int min = Math.max(1, media.size() / 2), max = Math.max(min + 1, natural / 1000);
		int length = seconds > 0 ? Math.max(min, Math.min(max, seconds)) : max;
		HighlightReelParameters out = new HighlightReelParameters(length, min, max, sessionId);
		float scale = natural > 0 ? length * 1000f / natural : 1f;
		for (Media m : media) {
			boolean video = m.getType() == Media.MEDIA_TYPE_VIDEO;
			int ms = Math.max(video ? 1500 : 500, Math.round(itemMs(m) * scale));
			RectF focus = null;
			int area = 0;
			for (FacePosition f : getFaceIndexForPhoto(m.getId())) {
				Rect r = f.getRect();
				if (m.getWidth() > 0 && m.getHeight() > 0 && r.width() * r.height() > area) {
					area = r.width() * r.height();
					focus = new RectF(r.left / (float) m.getWidth(), r.top / (float) m.getHeight(), r.right / (float) m.getWidth(), r.bottom / (float) m.getHeight());
				}
			}
			out.addHighlightReelIndexItem(m.getId(), m.getSource(), video, 0, ms, focus == null ? 0 : 1, focus, 500);
		}
		for (Cloud c : session.clouds) out.addPersonCloud(c);
		return out;
	}

	private static int itemMs(Media m) {
		return m.getType() == Media.MEDIA_TYPE_VIDEO ? (int) Math.max(1500, Math.min(VIDEO_MS, m.getDuration() * 1000)) : PHOTO_MS;
	}

	@Implementation
	protected static long addHighlightReelFile(String path, long[] persons) {
		return addMedia(path, Media.MEDIA_TYPE_HIGHLIGHTREEL);
	}

	/** The sharpest (highest contrast) processed files, in their given order; called as (session, list, count). */
	@Implementation
	protected static String[] selectBestMedia(int sessionId, String[] mediaList, int count) {
		List<String> ranked = new ArrayList<>(Arrays.asList(mediaList));
		ranked.sort((a, b) -> Float.compare(quality(b), quality(a)));
		List<String> best = ranked.subList(0, Math.min(count, ranked.size()));
		List<String> result = new ArrayList<>();
		for (String path : mediaList) if (best.contains(path)) result.add(path);
		return result.toArray(new String[0]);
	}

	private static float quality(String path) {
		Long id = mediaId(path);
		return id == null ? 0 : getMediaQuality(id);
	}
}
