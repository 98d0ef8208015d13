/*
 * Holds one person's album: a person id, a contact id, a display name, and the person's media
 * keyed by gallery Path. Media are added one at a time or replaced as a whole set, and callers
 * later look them up or turn selected Paths back into media ids, so every lookup depends on the
 * path built in addMedia.
 */
package com.sydatra.frservicegateway;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.Primitives;
import com.sydatra.frserviceinterface.FRMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleAlbumInfo {
	private long personId;
	private long contactId;
	private String name;
	/**
	 * Keyed by Path so lookups by gallery item path are direct, with one entry per path.
	 */
	private final Map<Path, FRMedia> mediaList = new HashMap<Path, FRMedia>();

	public PeopleAlbumInfo(long personId, long contactId, String name) {
		super();
		this.personId = personId;
		this.contactId = contactId;
		this.name = name;
	}
	
	public long getPersonId() {
		return personId;
	}

	public long getContactId() {
		return contactId;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void clearMediaList(){
		mediaList.clear();
	}
	
	public void addMedia(FRMedia media) {
		if (media != null) {
			// Videos and images get separate path prefixes, so a media with android id 12 maps to
			// /local/video/item/12 or /local/image/item/12; a later media with the same type and
			// id replaces the earlier one.
			final Path path = media.isVideo() ? Path.fromString("/local/video/item/" + media.getAndroidId()) : Path.fromString("/local/image/item/" + media.getAndroidId());
			mediaList.put(path, media);
		}
	}
	
	public void setMediaList(FRMedia[] mediaList) {
		this.mediaList.clear();
		if (mediaList != null) {
			for (FRMedia frMedia : mediaList) {
				// Entries whose android id is -1 are skipped, so no path is built for them.
				if(frMedia.getAndroidId() != -1){
					addMedia(frMedia);
				}
			}
		}
	}
	
	public boolean isEmpty(){
		return mediaList.isEmpty();
	}
	
	public List<Path> getMediaList(){
		return new ArrayList<Path>(mediaList.keySet());
	}
	

	public void removeMedias(List<Path> paths) {
		for (Path p : paths) {
			removeMedia(p);
		}
	}
	public void removeMedia(Path p) {
		mediaList.remove(p);
	}

	/**
	 * Ids come out in the order of the given paths, and unknown paths are skipped; for example,
	 * paths [a, b] with only b stored under media id 7 give [7].
	 */
	public long[] getMediaIds(ArrayList<Path> paths) {
		List<Long> mediaIds = new ArrayList<Long>();
		FRMedia media = null;
		for(Path p : paths){
			if(mediaList.containsKey(p)){
				media = mediaList.get(p);
				if(media != null){
					mediaIds.add(media.getId());
				}
			}
		}
		return Primitives.asArray(mediaIds);
	}
	
	public FRMedia getFRMediaByPath(Path path){
		return mediaList.containsKey(path) ? mediaList.get(path) : null;
	}
}
