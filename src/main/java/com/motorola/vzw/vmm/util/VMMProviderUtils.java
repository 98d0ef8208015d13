package com.motorola.vzw.vmm.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class VMMProviderUtils
{
    private final static String TAG = "VMMProviderUtils";

    /**
     * Private constructor
     */
    private VMMProviderUtils()
    {
        super();
    }

    /**
     * Method which makes a providers query call for getting information of the local files.
     * @param context the application context
     * @param appId the application Id for identification
     * @param mRemoteFolderPath folder path to fetch contents from
     * @param PROJECTION the projection of the list of columns to get in cursor.
     * @param sortOrder the sorting order of the list of files
     * @param searchString the file name to be searched
     * @param sendBroadcast not used
     * @param fetchFilesLive whether to fetch files from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return returns Cursor object with the list of files
     */
    public static Cursor getAllFiles(Context context, int appId, String mRemoteFolderPath, String[] PROJECTION, String sortOrder, String searchString, boolean sendBroadcast, boolean fetchFilesLive, boolean fetchPriority)
    {
        Cursor cursor = null;
        long lastSyncedTime = 0;

        Log.d(TAG, "Enter: getAllFiles.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n remotePath: " + mRemoteFolderPath +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: "+ sortOrder +
                   "\n searchString: " + searchString +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchFilesLive: " + fetchFilesLive +
                   "\n fetchPriority: " + fetchPriority);
        if((null != context) && (null != mRemoteFolderPath) && (isValidAppId(appId)))
        {

            if(null == sortOrder)
            {
                sortOrder = "file_type COLLATE NOCASE ";
                Log.d(TAG, "sortOrder is null. Setting default value FM_FILE_SORT_BY_FILE_TYPE");
            }

            if(0 == sortOrder.compareTo("creation_date") ||
                0 == sortOrder.compareTo("title COLLATE NOCASE ") ||
                0 == sortOrder.compareTo("file_type COLLATE NOCASE "))
            {
                /* Create the whereClause. */
                String whereClause = null;

                if(searchString != null)
                {
                    whereClause = "parent_path LIKE '" + getEscapeString(mRemoteFolderPath) + "%' " + " AND title LIKE '%" + getEscapeString(searchString) + "%' ";
                }
                else
                {
                    whereClause = "parent_path ='" + getEscapeString(mRemoteFolderPath) +"'";
                }

                Log.d(TAG, "Final whereClause= " + whereClause);

                /* Query the Main Table. */
                cursor = context.getContentResolver().query(VMM.VMMFileManager.VOSFileManager.CONTENT_URI, PROJECTION ,whereClause ,null ,sortOrder);

                if(true == fetchFilesLive)
                {
                    int count = 0;
                    boolean priority = fetchPriority;

                    Bundle fileDataBundle = new Bundle();

                    if(null != cursor)
                    {
                        /* Get the count of files. */
                        count = cursor.getCount();
                    }

                    if(0 == count)
                    {
                        priority = true;
                        fileDataBundle.putInt("UPDATE_MAIN_TABLE", 1);
                        Log.d(TAG, "Setting fetch priority to high as cursor is invalid or count is 0.");
                    }

                    if(null != searchString)
                    {
                        priority = true;
                    }
                    else
                    {
                        if(0 != mRemoteFolderPath.compareTo("/"))
                        {
                            String parentPath;

                            if(false == mRemoteFolderPath.substring(0, mRemoteFolderPath.lastIndexOf("/")).isEmpty())
                            {
                                parentPath = mRemoteFolderPath.substring(0, mRemoteFolderPath.lastIndexOf("/"));
                            }
                            else
                            {
                                parentPath = "/";
                            }
                            String path = mRemoteFolderPath.substring(mRemoteFolderPath.lastIndexOf("/")+1, mRemoteFolderPath.length());
                            whereClause = "parent_path = '" + getEscapeString(parentPath) + "' AND title = '" + getEscapeString(path) + "'";
                            Cursor albumCursor = context.getContentResolver().query(VMM.VMMFileManager.VOSFileManager.CONTENT_URI, new String[] { "last_synced_time" } , whereClause, null, null);

                            /* Query the Local Database Table. */
                            if(null != albumCursor)
                            {
                                if(1 != albumCursor.getCount())
                                {
                                    Log.e(TAG, "Invalid folder entry with same name : " + albumCursor + " Count : " + albumCursor.getCount());
                                    albumCursor.close();
                                    if(null != cursor)
                                    {
                                        cursor.close();
                                    }
                                    return null;
                                }
                                albumCursor.moveToFirst();
                                lastSyncedTime = albumCursor.getLong(albumCursor.getColumnIndex("last_synced_time"));
                                /* Free the resources. */
                                albumCursor.close();
                            }
                            else
                            {
                                Log.d(TAG, "albumCursor is null ... set priority to true");
                                priority = true;
                            }
                        }
                    }

                    if(priority || isTimeToSync(lastSyncedTime))
                    {
                        /* Trigger a intent to get all files for a particular path */
                        Log.d(TAG, "Sending intent INTENT_GET_FILES_LIVE to VMMService with priority=" + priority);

                        fileDataBundle.putString("REMOTE_FOLDER_PATH", mRemoteFolderPath);
                        fileDataBundle.putInt("APP_ID", appId);
                        fileDataBundle.putString("FILE_SEARCH_STRING", searchString);

                        sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_FILES_LIVE", priority, fileDataBundle);
                    }
                    else
                    {
                        Bundle responseBundle = new Bundle();
                        responseBundle.putInt("APP_ID", appId);
                        responseBundle.putString("REMOTE_FOLDER_PATH", mRemoteFolderPath);

                        Intent broadcastIntent = new Intent("com.motorola.vzw.vmm.VOS_FILE_FETCH_COMPLETE");
                        /* Put the extras */
                        broadcastIntent.putExtras(responseBundle);
                        /*Send a broadcast message */
                        Log.d(TAG, " Sending Sticky Broadcast intent.");
                        context.sendStickyBroadcast(broadcastIntent);
                    }
                }
                Log.d(TAG, "Exit: getAllFiles.");
            }
            else
            {
                Log.d(TAG, "Exit getAllFiles as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getAllFiles as context or remotePath null or appId is invalid! ");
        }

        return cursor;
    }

    /**
     * Method which makes a providers query call for getting information of the All Songs.
     * @param context Application context
     * @param appId the application Id for identification
     * @param PROJECTION Projection of all the columns.
     * @param sortOrder Sorting order of the list of songs
     * @param whereClause the where clause for the query
     * @param sendBroadcast not used
     * @param fetchSongsLive whether to fetch songs from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all songs
     */
    public static Cursor getAllSongs(Context context, int appId, String[] PROJECTION, String sortOrder, String whereClause, boolean sendBroadcast, boolean fetchSongsLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getAllSongs.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: "+ sortOrder +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchAlbumsLive: " + fetchSongsLive +
                   "\n fetchPriority: " + fetchPriority);


        if((null != context) && (isValidAppId(appId)))
        {
            if(null == sortOrder)
            {
                sortOrder = "creation_date";
                Log.d(TAG, "sortOrder is null. Setting default value " + "MUSIC_SORT_BY_DATE");
            }

            if(0 == sortOrder.compareTo("creation_date") ||
                0 == sortOrder.compareTo("display_title COLLATE NOCASE "))
            {
                /* Query the Main Table. */
                cursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusic.CONTENT_URI ,PROJECTION, whereClause ,null ,sortOrder);

                if(true == fetchSongsLive)
                {
                    int count = 0;
                    boolean priority = fetchPriority;

                    Bundle getAllSongBundle = new Bundle();

                    if(null != cursor)
                    {
                        /* Get the count of songs. */
                        count = cursor.getCount();
                    }

                    if(0 == count)
                    {
                        priority = true;
                        Log.d(TAG, "Setting fetch priority to high as cursor is invalid or count is 0.");
                        if(null != cursor)
                        {
                             Log.d(TAG, "Update in main table as cursor get count is 0 ");
                             getAllSongBundle.putInt("UPDATE_MAIN_TABLE", 1);
                        }
                    }

                    /* Trigger a intent to get all songs */
                    Log.d(TAG, "Sending intent INTENT_GET_ALL_MUSIC_LIVE to VMMService with priority=" + priority);

                    /* Pass the needed info to the service. */
                    getAllSongBundle.putInt("APP_ID", appId);

                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_ALL_MUSIC_LIVE", priority, getAllSongBundle);
                }

                Log.d(TAG, "Exit: getAllSongs.");
            }
            else
            {
                Log.d(TAG, "Exit getAllSongs as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getAllSongs as context is null or appId is invalid! ");
        }

        return cursor;
    }

    /**
     * Method which makes a providers query call for getting information of the all albums from music
     * @param context Application context
     * @param appId the application Id for identification
     * @param PROJECTION Projection of all the columns.
     * @param sortOrder Sorting order of the list of albums
     * @param whereClause the where clause for the query
     * @param sendBroadcast not used
     * @param fetchAlbumsLive whether to fetch albums from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all music albums
     */
    public static Cursor getAllMusicAlbums(Context context, int appId, String[] PROJECTION, String sortOrder, String whereClause, boolean sendBroadcast, boolean fetchAlbumsLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getAllMusicAlbums.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: "+ sortOrder +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchGenresLive: " + fetchAlbumsLive +
                   "\n fetchPriority: " + fetchPriority);


        if((null != context) && (isValidAppId(appId)))
        {
            if(null == sortOrder)
            {
                sortOrder = "creation_date";
                Log.d(TAG, "sortOrder is null. Setting default value " + "MUSIC_ALBUM_SORT_BY_DATE");
            }

            if(0 == sortOrder.compareTo("creation_date") ||
                0 == sortOrder.compareTo("display_title COLLATE NOCASE "))
            {
                /* Query the Main Table. */
                cursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusicAlbum.CONTENT_URI ,PROJECTION, whereClause ,null ,sortOrder);

                if(true == fetchAlbumsLive)
                {
                    int count = 0;
                    boolean priority = fetchPriority;

                    if(null != cursor)
                    {
                        /* Get the count of albums. */
                        count = cursor.getCount();
                    }

                    if(0 == count)
                    {
                        priority = true;
                        Log.d(TAG, "Setting fetch priority to high as cursor is invalid or count is 0.");
                    }

                    /* Trigger a intent to get all albums */
                    Log.d(TAG, "Sending intent INTENT_GET_ALL_MUSIC_ALBUMS to VMMService with priority=" + priority);

                    Bundle getAllAlbumsBundle = new Bundle();

                    /* Pass the needed info to the service. */
                    getAllAlbumsBundle.putInt("APP_ID", appId);

                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_ALL_MUSIC_ALBUMS", priority, getAllAlbumsBundle);
                }

                Log.d(TAG, "Exit: getAllMusicAlbums.");
            }
            else
            {
                Log.d(TAG, "Exit getAllMusicAlbums as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getAllMusicAlbums as context is null or appId is invalid! ");
        }

        return cursor;
    }

    /**
     * The application needs to call this API to get list of songs from a particular album
     * @param context Application context
     * @param appId the application Id for identification
     * @param albumName the name of the album to fetch the list of songs from.  This should be display title.
     * @param PROJECTION Projection of all the columns.
     * @param sortBy the sorting order of the list of songs
     * @param whereClause additional where clause for the songs query
     * @param sendBroadcast not used
     * @param fetchAlbumSongsLive whether to fetch Album Songs from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all the songs associated to the album
     */
    public static Cursor getSongsFromAlbum(Context context, int appId, String albumName, String[] PROJECTION, String sortBy, String whereClause, boolean sendBroadcast, boolean fetchAlbumSongsLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getSongsFromAlbum.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n album name: " + albumName +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: " + sortBy +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchSongsLive: " + fetchAlbumSongsLive +
                   "\n fetchPriority: " + fetchPriority);

        if(null != context)
        {
            if(null == sortBy)
            {
                sortBy = "display_title COLLATE NOCASE ";
                Log.d(TAG, "sortOrder is null. Setting default value " + "SORT_BY_NAME");
            }

            if(0 == sortBy.compareTo("creation_date") ||
                0 == sortBy.compareTo("display_title COLLATE NOCASE "))
            {
                if(null != albumName)
                {
                    int count = 0;
                    int recordId = 0;
                    int numberOfElements = 0;
                    long lastSyncedTime = 0;
                    boolean priority = fetchPriority;

                    /* Step 1. Look up the album entry. */
                    Cursor albumCursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusicAlbum.CONTENT_URI, new String[] { "_id", "number_of_elements", "last_synced_time" } ,"display_title='" + getEscapeString(albumName) + "'",null ,null);

                    /* Query the Local Database Table. */
                    if(null != albumCursor)
                    {
                        count = albumCursor.getCount();
                        if(1 != count)
                        {
                            Log.e(TAG, "Invalid Genre / Multiple genre with same name : " + albumName + " Count : " + count);
                            albumCursor.close();
                            return null;
                        }

                        albumCursor.moveToFirst();

                        /* Get the column index for the columns. */
                        int _IDIndex = albumCursor.getColumnIndex("_id");
                        int numberOfElementsIndex = albumCursor.getColumnIndex("number_of_elements");
                        recordId = albumCursor.getInt(_IDIndex);
                        numberOfElements = albumCursor.getInt(numberOfElementsIndex);
                        lastSyncedTime = albumCursor.getLong(albumCursor.getColumnIndex("last_synced_time"));
                        Log.d(TAG, "recordId="+recordId+" numberOfElements="+numberOfElements);

                        /* Free the resources. */
                        albumCursor.close();
                    }
                    else
                    {
                        Log.d(TAG, "albumCursor is null ... set priority to true");
                        priority = true;
                    }

                    /* Create the where clause to find the entries whose title is same the given title */
                    String finaleWhereClause;

                    if(null != whereClause)
                    {
                        finaleWhereClause = whereClause + " AND album='" + getEscapeString(albumName) + "'";
                    }
                    else
                    {
                        finaleWhereClause = "album='" + getEscapeString(albumName) + "'";
                    }

                    Log.d(TAG, "Final whereClause= " + finaleWhereClause);

                    /* Query the Main Table. */
                    cursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusic.CONTENT_URI, PROJECTION ,finaleWhereClause, null, sortBy);

                    if(true == fetchAlbumSongsLive)
                    {
                        /* Get the count of song list of the album. */
                        if(null != cursor)
                        {
                            count = cursor.getCount();
                        }
                        else
                        {
                            count = 0;
                        }
                        if((0 == count) || (count != numberOfElements))
                        {
                            Log.d(TAG, "cursor count : " + count + " is zero OR count != Album's numberOfElements : " + numberOfElements + ", Set priority to true");
                            priority = true;
                        }

                        Log.d(TAG, "priority"+priority);
                        if(priority || isTimeToSync(lastSyncedTime))
                        {
                            /* Trigger a intent to get song list for this album */
                            Log.d(TAG, "Sending intent INTENT_GET_SONGS_FOR_ALBUM to VMMService with priority=" + priority);
                            Bundle songForAlbumBundle = new Bundle();
                            /* Pass the needed info to the service. */
                            songForAlbumBundle.putString("GroupName", albumName);
                            songForAlbumBundle.putInt("APP_ID", appId);
                            sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_SONGS_FOR_ALBUM", priority, songForAlbumBundle);
                        }
                    }
                }
                else
                {
                    Log.e(TAG, "albumName is null.");
                }

                Log.d(TAG, "Exit: getSongsFromAlbum");
            }
            else
            {
                Log.d(TAG, "Exit getSongsFromAlbum as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getSongsFromAlbum as context is null! ");
        }

        return cursor;
    }

    /**
     * Method which makes a providers query call for getting information of the all artist from music
     * @param context Application context
     * @param appId the application Id for identification
     * @param PROJECTION Projection of all the columns.
     * @param sortOrder Sorting order of the list of artists
     * @param whereClause the where clause for the query
     * @param sendBroadcast not used
     * @param fetchArtistsLive whether to fetch artist from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all Artist
     */
    public static Cursor getAllArtists(Context context, int appId, String[] PROJECTION, String sortOrder, String whereClause, boolean sendBroadcast, boolean fetchArtistsLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getAllArtists.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: "+ sortOrder +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchGenresLive: " + fetchArtistsLive +
                   "\n fetchPriority: " + fetchPriority);

        if(null != context)
        {
            if(null == sortOrder)
            {
                sortOrder = "creation_date";
                Log.d(TAG, "sortOrder is null. Setting default value " + "ARTIST_SORT_BY_DATE");
            }

            if(0 == sortOrder.compareTo("creation_date") ||
                0 == sortOrder.compareTo("display_title COLLATE NOCASE "))
            {
                /* Query the Main Table. */
                cursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusicArtist.CONTENT_URI ,PROJECTION, whereClause ,null ,sortOrder);

                if(true == fetchArtistsLive)
                {
                    int count = 0;
                    boolean priority = fetchPriority;

                    if(null != cursor)
                    {
                        /* Get the count of Artist. */
                        count = cursor.getCount();
                    }

                    if(0 == count)
                    {
                        priority = true;
                        Log.d(TAG, "Setting fetch priority to high as cursor is invalid or count is 0.");
                    }

                    /* Trigger a intent to get all artist */
                    Log.d(TAG, "Sending intent INTENT_GET_ALL_ARTISTS to VMMService with priority=" + priority);
                    Bundle allArtistsBundle = new Bundle();

                    /* Pass the needed info to the service. */
                    allArtistsBundle.putInt("APP_ID", appId);
                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_ALL_ARTISTS", priority, allArtistsBundle);
                }

                Log.d(TAG, "Exit: getAllArtists.");
            }
            else
            {
                Log.d(TAG, "Exit getAllArtists as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getAllArtists as context is null! ");
        }

        return cursor;
    }

    /**
     * The application calls this API to get the list of songs associated with an Artist
     * @param context Application context
     * @param appId the application Id for identification
     * @param artistName, the name of the Artist for which the list of songs is required
     * @param PROJECTION the projection
     * @param sortBy the sorting order of the list of songs
     * @param whereClause additional where clause for the songs query
     * @param sendBroadcast not used
     * @param fetchArtistSongsLive whether to fetch artist songs from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return cursor with the list of song information
     */
    public static Cursor getSongsFromArtist(Context context, int appId, String artistName, String[] PROJECTION, String sortBy, String whereClause, boolean sendBroadcast, boolean fetchArtistSongsLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getSongsFromArtist.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n artistName: " + artistName +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: " + sortBy +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchArtistSongsLive: " + fetchArtistSongsLive +
                   "\n fetchPriority: " + fetchPriority);

        if((null != context) && (isValidAppId(appId)))
        {
            if(null == sortBy)
            {
                sortBy = "display_title COLLATE NOCASE ";
                Log.d(TAG, "sortOrder is null. Setting default value " + "SORT_BY_NAME");
            }

            if(0 == sortBy.compareTo("creation_date") ||
                0 == sortBy.compareTo("display_title COLLATE NOCASE "))
            {
                if(null != artistName)
                {
                    int count = 0;
                    int recordId = 0;
                    int numberOfElements = 0;
                    boolean priority = fetchPriority;
                    long lastSyncedTime = 0;
                    /* Step 1. Look up the artist entry. */
                    Cursor artistCursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusicArtist.CONTENT_URI, new String[] { "_id", "number_of_elements", "is_playlist", "last_synced_time" } ,"display_title='" + getEscapeString(artistName) + "'",null ,null);

                    /* Query the Local Database Table. */
                    if(null != artistCursor)
                    {
                        count = artistCursor.getCount();
                        if(1 != count)
                        {
                            Log.e(TAG, "Invalid Artist  / Multiple artists with same name : " + artistName + " Count : " + count);
                            artistCursor.close();
                            return null;
                        }

                        artistCursor.moveToFirst();

                        /* Get the column index for the columns. */
                        int _IDIndex = artistCursor.getColumnIndex("_id");
                        int numberOfElementsIndex = artistCursor.getColumnIndex("number_of_elements");
                        int isPlaylist = artistCursor.getColumnIndex("is_playlist");

                        recordId = artistCursor.getInt(_IDIndex);
                        isPlaylist = artistCursor.getInt(isPlaylist);
                        numberOfElements = artistCursor.getInt(numberOfElementsIndex);
                        lastSyncedTime = artistCursor.getLong(artistCursor.getColumnIndex("last_synced_time"));
                        Log.d(TAG, "recordId="+recordId+" numberOfElements="+numberOfElements+" isPlaylist="+isPlaylist);

                        /* Free the resources. */
                        artistCursor.close();
                    }
                    else
                    {
                        Log.d(TAG, "artistCursor is null, Set Priority to true");
                        priority = true;
                    }

                    /* Create the where clause to find the entries whose title is same the given title */
                    String finaleWhereClause;

                    if(null != whereClause)
                    {
                        finaleWhereClause = whereClause + " AND artist='" + getEscapeString(artistName) + "'";
                    }
                    else
                    {
                        finaleWhereClause = "artist='" + getEscapeString(artistName) + "'";
                    }

                    Log.d(TAG, "Final whereClause=" + finaleWhereClause);

                    /* Query the Main Table. */
                    cursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusic.CONTENT_URI, PROJECTION ,finaleWhereClause, null, sortBy);

                    if(true == fetchArtistSongsLive)
                    {
                        /* Get the count of song list of the artist. */
                        if(null != cursor)
                        {
                            count = cursor.getCount();
                        }
                        else
                        {
                            count = 0;
                        }
                        if((0 == count) || (count != numberOfElements))
                        {
                            Log.d(TAG, "cursor count : " + count + " is zero OR count != Artist's numberOfElements : " + numberOfElements + ", Set priority to true");
                            priority = true;
                        }

                        Log.d(TAG, "priority"+priority);
                        if(priority || isTimeToSync(lastSyncedTime))
                        {
                            /* Trigger a intent to get song list for this artist */
                            Log.d(TAG, "Sending intent INTENT_GET_SONGS_FOR_ARTIST to VMMService with priority=" + priority);
                            Bundle artistSongsBundle = new Bundle();

                            /* Pass the needed info to the service. */
                            artistSongsBundle.putString("GroupName", artistName);
                            artistSongsBundle.putInt("APP_ID", appId);
                            sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_SONGS_FOR_ARTIST", priority, artistSongsBundle);
                        }
                    }
                }
                else
                {
                    Log.e(TAG, "ArtistName is null.");
                }

                Log.d(TAG, "Exit: getSongsFromArtist.");
            }
            else
            {
                Log.d(TAG, "Exit getSongsFromArtist as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getSongsFromArtist as context is null or appId is invalid! ");
        }

        return cursor;
    }

    /**
     * Method which makes a providers query call for getting information of the all genres from music
     * @param context Application context
     * @param appId the application Id for identification
     * @param PROJECTION Projection of all the columns.
     * @param sortOrder Sorting order of the list of genres
     * @param whereClause the where clause for the query
     * @param sendBroadcast not used
     * @param fetchGenresLive whether to fetch genre from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all Genres
     */
    public static Cursor getAllGenres(Context context, int appId, String[] PROJECTION, String sortOrder, String whereClause, boolean sendBroadcast, boolean fetchGenresLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getAllGenres.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: "+ sortOrder +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchGenresLive: " + fetchGenresLive +
                   "\n fetchPriority: " + fetchPriority);

        if((null != context) && (isValidAppId(appId)))
        {
            if(null == sortOrder)
            {
                sortOrder = "display_title COLLATE NOCASE ";
                Log.d(TAG, "sortOrder is null. Setting default value " + "GENRE_SORT_BY_NAME");
            }

            if(0 == sortOrder.compareTo("creation_date") ||
                0 == sortOrder.compareTo("display_title COLLATE NOCASE "))
            {
                /* Query the Main Table. */
                cursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusicGenre.CONTENT_URI, PROJECTION , whereClause ,null ,sortOrder);

                if(true == fetchGenresLive)
                {
                    int count = 0;
                    boolean priority = fetchPriority;

                    if(null != cursor)
                    {
                        /* Get the count of genre. */
                        count = cursor.getCount();
                    }

                    if(0 == count)
                    {
                        priority = true;
                        Log.d(TAG, "Setting fetch priority to high as cursor is invalid or count is 0.");
                    }

                    /* Trigger a intent to get all genre */
                    Log.d(TAG, "Sending intent INTENT_GET_ALL_GENRES to VMMService with priority=" + priority);
                    Bundle allGenreBundle = new Bundle();

                    /* Pass the needed info to the service. */
                    allGenreBundle.putInt("APP_ID", appId);

                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_ALL_GENRES", priority, allGenreBundle);
                }

                Log.d(TAG, "Exit: getAllGenres.");
            }
            else
            {
                Log.d(TAG, "Exit getAllGenres as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getAllGenres as context is null or appId is invalid! ");
        }

        return cursor;
    }

    /**
     * The application calls this API to get the list of songs associated with a Genre from music
     * @param context Application context
     * @param appId the application Id for identification
     * @param genreName, the name of the genre for which the list of songs is required
     * @param PROJECTION - The projection to be applied to the query
     * @param sortBy, the sorting order of the list of songs
     * @param whereClause additional where clause for the songs query
     * @param sendBroadcast not used
     * @param fetchGenreSongsLive whether to fetch genre songs from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of songs of the genre
     */
    public static Cursor getSongsFromGenre(Context context, int appId, String genreName, String[] PROJECTION, String sortBy, String whereClause, boolean sendBroadcast, boolean fetchGenreSongsLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getSongsFromGenre.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n genre Name: " + genreName +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: " + sortBy +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchSongsLive: " + fetchGenreSongsLive +
                   "\n fetchPriority: " + fetchPriority);

        if((null != context) && (isValidAppId(appId)))
        {
            if(null == sortBy)
            {
                sortBy = "display_title COLLATE NOCASE ";
                Log.d(TAG, "sortOrder is null. Setting default value " + "SORT_BY_NAME");
            }

            if(0 == sortBy.compareTo("creation_date") ||
                0 == sortBy.compareTo("display_title COLLATE NOCASE "))
            {
                if(null != genreName)
                {
                    int count = 0;
                    int recordId = 0;
                    int numberOfElements = 0;
                    boolean priority = fetchPriority;
                    long lastSyncedTime = 0;

                    /* Step 1. Check if the genre exists. */
                    Cursor genreCursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusicGenre.CONTENT_URI, new String[] { "_id", "number_of_elements", "is_playlist", "last_synced_time" } ,"display_title='" + getEscapeString(genreName) + "'",null ,null);

                    /* Query the Local Database Table. */
                    if(null != genreCursor)
                    {
                        count = genreCursor.getCount();
                        if(1 != count)
                        {
                            Log.e(TAG, "Invalid Genre / Multiple genre with same name : " + genreName + " Count : " + count);
                            genreCursor.close();
                            return null;
                        }

                        genreCursor.moveToFirst();

                        /* Get the column index for the columns. */
                        int _IDIndex = genreCursor.getColumnIndex("_id");
                        int numberOfElementsIndex = genreCursor.getColumnIndex("number_of_elements");
                        int isPlaylist = genreCursor.getColumnIndex("is_playlist");
                        recordId = genreCursor.getInt(_IDIndex);
                        isPlaylist = genreCursor.getInt(isPlaylist);
                        numberOfElements = genreCursor.getInt(numberOfElementsIndex);
                        lastSyncedTime = genreCursor.getLong(genreCursor.getColumnIndex("last_synced_time"));
                        Log.d(TAG, "recordId="+recordId+" numberOfElements="+numberOfElements+" isPlaylist="+isPlaylist);

                        /* Free the resources. */
                        genreCursor.close();
                    }
                    else
                    {
                        Log.d(TAG, "genreCursor is null, Set Priority to true");
                        priority = true;
                    }

                    /* Create the where clause to find the entries whose title is same the given title */
                    String finaleWhereClause;

                    if(null != whereClause)
                    {
                        finaleWhereClause = whereClause + " AND genre='" + getEscapeString(genreName) + "'";
                    }
                    else
                    {
                        finaleWhereClause = "genre='" + getEscapeString(genreName) + "'";
                    }

                    Log.d(TAG, "Final whereClause=" + finaleWhereClause);

                    /* Query the Main Table. */
                    cursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusic.CONTENT_URI ,PROJECTION ,finaleWhereClause ,null ,sortBy);

                    if(true == fetchGenreSongsLive)
                    {
                        /* Get the count of song list of the genre. */
                        if(null != cursor)
                        {
                            count = cursor.getCount();
                        }
                        else
                        {
                            count = 0;
                        }
                        if((0 == count) || (count != numberOfElements))
                        {
                            Log.d(TAG, "cursor count : " + count + " is zero OR count != Genre's numberOfElements : " + numberOfElements + ", Set priority to true");
                            priority = true;
                        }

                        Log.d(TAG, "priority"+priority);
                        if(priority || isTimeToSync(lastSyncedTime))
                        {
                            /* Trigger a intent to get song list for this genre */
                            Log.d(TAG, "Sending intent INTENT_GET_SONGS_FOR_GENRE to VMMService with priority=" + priority);
                            Bundle genreSongBundle = new Bundle();

                            /* Pass the needed info to the service. */
                            genreSongBundle.putString("GroupName", genreName);
                            genreSongBundle.putInt("APP_ID", appId);
                            sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_SONGS_FOR_GENRE", priority, genreSongBundle);
                        }
                    }
                }
                else
                {
                    Log.e(TAG, "Genre is null.");
                }

                Log.d(TAG, "Exit: getSongsFromGenre.");
            }
            else
            {
                Log.d(TAG, "Exit getSongsFromGenre as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getSongsFromGenre as context is null or appId is invalid! ");
        }

        return cursor;
    }

    /**
     * Method which makes a providers query call for getting information of the all playlists from music
     * @param context Application context
     * @param appId the application Id for identification
     * @param PROJECTION Projection of all the columns.
     * @param sortOrder Sorting order of the list of playlists
     * @param whereClause the where clause for the query
     * @param sendBroadcast not used
     * @param fetchPlaylistLive whether to fetch playlists from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all playlists
     */
    public static Cursor getAllPlaylists(Context context, int appId, String[] PROJECTION, String sortOrder, String whereClause, boolean sendBroadcast, boolean fetchPlaylistLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getAllPlaylists.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: "+ sortOrder +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchAlbumsLive: " + fetchPlaylistLive +
                   "\n fetchPriority: " + fetchPriority);

        if((null != context) && (isValidAppId(appId)))
        {
            if(null == sortOrder)
            {
                sortOrder = "creation_date";
                Log.d(TAG, "sortOrder is null. Setting default value " + "PLAYLIST_SORT_BY_DATE");
            }

            if(0 == sortOrder.compareTo("creation_date") ||
                0 == sortOrder.compareTo("display_title COLLATE NOCASE "))
            {
                /* Query the Main Table. */
                cursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusicPlaylist.CONTENT_URI ,PROJECTION, whereClause ,null ,sortOrder);

                if(true == fetchPlaylistLive)
                {
                    int count = 0;
                    boolean priority = fetchPriority;

                    if(null != cursor)
                    {
                        /* Get the count of Playlist. */
                        count = cursor.getCount();
                    }

                    if(0 == count)
                    {
                        priority = true;
                        Log.d(TAG, "Setting fetch priority to high as cursor is invalid or count is 0.");
                    }

                    /* Trigger a intent to get all playlists */
                    Log.d(TAG, "Sending intent INTENT_GET_ALL_PLAYLISTS to VMMService with priority=" + priority);
                    Bundle getAllPlaylistBundle = new Bundle();

                    /* Pass the needed info to the service. */
                    getAllPlaylistBundle.putInt("APP_ID", appId);

                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_ALL_PLAYLISTS", priority, getAllPlaylistBundle);
                }

                Log.d(TAG, "Exit: getAllPlaylists.");
            }
            else
            {
                Log.d(TAG, "Exit getAllPlaylists as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getAllPlaylists as context is null or appId is invalid! ");
        }

        return cursor;
    }

    /**
     * The application needs to call this API to get list of songs from a particular playlist
     * @param context Application context
     * @param appId the application Id for identification
     * @param playlistId the group UID of the playlist to fetch the list of songs from.
     * @param PROJECTION Projection of all the columns.
     * @param sortBy the sorting order of the list of songs
     * @param whereClause additional where clause for the playlist map query
     * @param sendBroadcast not used
     * @param fetchPlaylistSongsLive whether to fetch playlist songs from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all the songs associated to the playlist
     */
    public static Cursor getSongsFromPlaylist(Context context, int appId, String playlistId, String[] PROJECTION, String sortBy, String whereClause, boolean sendBroadcast, boolean fetchPlaylistSongsLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getSongsFromPlaylist.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n playlistId: " + playlistId +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: " + sortBy +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchSongsLive: " + fetchPlaylistSongsLive +
                   "\n fetchPriority: " + fetchPriority);

        if((null != context) && (isValidAppId(appId)))
        {
            if(null == sortBy)
            {
                sortBy = "display_title COLLATE NOCASE ";
                Log.d(TAG, "sortOrder is null. Setting default value " + "SORT_BY_NAME");
            }

            if(0 == sortBy.compareTo("creation_date") ||
                0 == sortBy.compareTo("display_title COLLATE NOCASE "))
            {
                if(null != playlistId)
                {
                    int count = 0;
                    int recordId = 0;
                    int numberOfElements = 0;
                    boolean priority = fetchPriority;
                    long lastSyncedTime = 0;

                    /* Step 1. Look up the playlist entry. */
                    Cursor playlistCursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusicPlaylist.CONTENT_URI, new String[] { "_id", "number_of_elements", "is_playlist", "last_synced_time" } ,"group_uid='" + getEscapeString(playlistId) + "'",null ,null);

                    /* Query the Local Database Table. */
                    if(null != playlistCursor)
                    {
                        count = playlistCursor.getCount();
                        if(1 != count)
                        {
                            Log.e(TAG, "Invalid playlistId / Multiple playlistIds with same ID : " + playlistId + " Count : " + count);
                            playlistCursor.close();
                            return null;
                        }

                        playlistCursor.moveToFirst();

                        /* Get the column index for the columns. */
                        int _IDIndex = playlistCursor.getColumnIndex("_id");
                        int numberOfElementsIndex = playlistCursor.getColumnIndex("number_of_elements");
                        int isPlaylist = playlistCursor.getColumnIndex("is_playlist");

                        recordId = playlistCursor.getInt(_IDIndex);
                        isPlaylist = playlistCursor.getInt(isPlaylist);
                        numberOfElements = playlistCursor.getInt(numberOfElementsIndex);
                        lastSyncedTime = playlistCursor.getLong(playlistCursor.getColumnIndex("last_synced_time"));
                        Log.d(TAG, "recordId="+recordId+" numberOfElements="+numberOfElements+" isPlaylist="+isPlaylist);

                        /* Free the resources. */
                        playlistCursor.close();
                    }
                    else
                    {
                        Log.d(TAG, "playlistCursor is null ... set priority to true");
                        priority = true;
                    }

                    /* Create the where clause to find the entries whose group_uid is same the given group_uid */
                    String finaleWhereClause;

                    if(null != whereClause)
                    {
                        finaleWhereClause = whereClause + " AND playlist_group_uid='" + getEscapeString(playlistId) + "'";
                    }
                    else
                    {
                        finaleWhereClause = "playlist_group_uid='" + getEscapeString(playlistId) + "'";
                    }

                    Log.d(TAG, "Final whereClause=" + finaleWhereClause);
                    /* Query the Main Table. */
                    cursor = context.getContentResolver().query(VMM.VMMMusic.VOSMusicPlaylistMap.CONTENT_URI, PROJECTION ,finaleWhereClause, null, sortBy);

                    if(true == fetchPlaylistSongsLive)
                    {
                        /* Get the count of song list of the playlist. */
                        if(null != cursor)
                        {
                            count = cursor.getCount();
                        }
                        else
                        {
                            count = 0;
                        }
                        if((0 == count) || (count != numberOfElements))
                        {
                            Log.d(TAG, "cursor count : " + count + " is zero OR count != Playlist's numberOfElements : " + numberOfElements + ", Set priority to true");
                            priority = true;
                        }

                        Log.d(TAG, "priority"+priority);
                        if(priority || isTimeToSync(lastSyncedTime))
                        {
                            /* Trigger a intent to get song list for this playlist */
                            Log.d(TAG, "Sending intent INTENT_GET_SONGS_FOR_PLAYLIST to VMMService with priority=" + priority);
                            Bundle songForPlaylistBundle = new Bundle();
                            /* Pass the needed info to the service. */
                            songForPlaylistBundle.putString("GroupName", playlistId);
                            songForPlaylistBundle.putString("GroupUID", playlistId);
                            songForPlaylistBundle.putInt("APP_ID", appId);
                            sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_SONGS_FOR_PLAYLIST", priority, songForPlaylistBundle);
                        }
                    }
                }
                else
                {
                    Log.e(TAG, "playlistId is null.");
                }

                Log.d(TAG, "Exit: getSongsFromPlaylist");
            }
            else
            {
                Log.d(TAG, "Exit getSongsFromPlaylist as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getSongsFromPlaylist as context is null or appId is invalid! ");
        }

        return cursor;
    }

    /**
     * Method which makes a providers query call for getting information of the local gallery albums
     * which are available in local database
     * @param context Application context
     * @param appId the application Id for identification
     * @param PROJECTION Projection of all the columns.
     * @param sortOrder Sorting order of the list of albums
     * @param sendBroadcast not used
     * @param fetchAlbumsLive whether to fetch albums from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all Galery Albums
     */
    public static Cursor getAllAlbums(Context context, int appId, String[] PROJECTION, String sortOrder, boolean sendBroadcast, boolean fetchAlbumsLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getAllAlbums.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: "+ sortOrder +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchAlbumsLive: " + fetchAlbumsLive +
                   "\n fetchPriority: " + fetchPriority);

        if((null != context) && (isValidAppId(appId)))
        {
            if((0 == sortOrder.compareTo("creation_date")) || (0 == sortOrder.compareTo("display_title COLLATE NOCASE ")))
            {
                /* Query the Main Table. */
                cursor = context.getContentResolver().query(VMM.VMMGallery.VOSAlbum.CONTENT_URI ,PROJECTION, null ,null ,sortOrder);

                if(true == fetchAlbumsLive)
                {
                    int count = 0;
                    boolean priority = fetchPriority;

                    if(null != cursor)
                    {
                        /* Get the count of albums. */
                        count = cursor.getCount();
                    }

                    if(2 == count)
                    {
                        priority = true;
                    }

                    /* Trigger a intent to get all albums */
                    Log.d(TAG, "Sending intent INTENT_GET_ALBUMS_LIVE to VMMService with priority=" + priority);

                    Bundle getAllAlbumsBundle = new Bundle();

                    /* Pass the needed info to the service. */
                    getAllAlbumsBundle.putInt("APP_ID", appId);

                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_ALBUMS_LIVE", priority, getAllAlbumsBundle);
                }

                Log.d(TAG, "Exit: getAllAlbums.");
            }
            else
            {
                Log.d(TAG, "Exit getAllAlbums as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getAllAlbums as context is null or appId is invalid! ");

        }

        return cursor;
    }

    /**
     * Method which makes a providers query call for getting information of the all media available in local and remote
     * It will have pictures and movies
     * @param context Application context
     * @param appId the application Id for identification
     * @param PROJECTION Projection of all the columns.
     * @param sortOrder Sorting order of the list of media
     * @param whereClause for picker
     * @param sendBroadcast not used
     * @param fetchMediaLive whether to fetch media from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all Galery Media
     */
    public static Cursor getAllMedia(Context context, int appId, String[] PROJECTION, String sortOrder, String whereClause, boolean sendBroadcast, boolean fetchMediaLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getAllMedia.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: "+ sortOrder +
                   "\n whereClause: " + whereClause +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchMediaLive: " + fetchMediaLive +
                   "\n fetchPriority: " + fetchPriority);

        if((null != context) && (isValidAppId(appId)))
        {
            if((0 == sortOrder.compareTo("creation_date")) || (0 == sortOrder.compareTo("display_title COLLATE NOCASE ")))
            {
                /* Query the Main Table. */
                cursor = context.getContentResolver().query(VMM.VMMGallery.VOSMedia.CONTENT_URI ,PROJECTION, whereClause ,null ,sortOrder);

                if(true == fetchMediaLive)
                {
                    int count = 0;
                    boolean priority = fetchPriority;

                    Bundle fetchMediaBundle = new Bundle();

                    if(null != cursor)
                    {
                        /* Get the count of media images. */
                        count = cursor.getCount();
                    }

                    if(0 == count)
                    {
                        Log.d(TAG, "Update in main table as cursor get count is 0 ");
                        priority = true;
                        if(null != cursor)
                        {
                            fetchMediaBundle.putInt("UPDATE_MAIN_TABLE", 1);
                        }
                    }

                    /* Trigger a intent to get all media */
                    Log.d(TAG, "Sending intent INTENT_GET_ALL_MEDIA_LIVE to VMMService with priority=" + priority);


                    /* Pass the needed info to the service. */
                    fetchMediaBundle.putInt("APP_ID", appId);

                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_ALL_MEDIA_LIVE", priority, fetchMediaBundle);
                }

                Log.d(TAG, "Exit: getAllMedia.");
            }
            else
            {
                Log.d(TAG, "Exit getAllMedia as the sortOrder is in-correct. Return null.");
            }
        }
        else
        {
            Log.d(TAG, "Exit getAllMedia as context is null or appId is invalid! ");

        }

        return cursor;
    }

    /**
     * Method which makes a providers query call for getting information of the all media images and the details of media available
     * under the album
     * @param context Application context
     * @param appId the application Id for identification
     * @param groupUID UID of the album.
     * @param PROJECTION Projection of all the columns.
     * @param sortOrder Sorting order of the list of media
     * @param sendBroadcast not used
     * @param fetchAlbumsLive whether to fetch albums from cloud
     * @param fetchPriority whether live fetch request should be given a high priority or low
     * @return Cursor object which has the list of all Galery Media for a particular album
     */
    public static Cursor getAllMediaFromAlbum(Context context, int appId, String groupUID, String[] PROJECTION, String sortOrder, boolean sendBroadcast, boolean fetchAlbumsLive, boolean fetchPriority)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getAllMediaFromAlbum.");
        Log.d(TAG, "\n appId: " + appId +
                   "\n groupUID: " + groupUID +
                   "\n PROJECTION: " + PROJECTION +
                   "\n sortOrder: "+ sortOrder +
                   "\n sendBroadcast: " + sendBroadcast +
                   "\n fetchAlbumsLive: " + fetchAlbumsLive +
                   "\n fetchPriority: " + fetchPriority);

        if((null != context) && (isValidAppId(appId)))
        {
            if(null != groupUID)
            {
                /* Query the Local Database Table. */
                Cursor albumCursor = context.getContentResolver().query(VMM.VMMGallery.VOSAlbum.CONTENT_URI, new String[] { "_id", "album_type", "number_of_elements", "last_synced_time" }, "group_uid='" + getEscapeString(groupUID) + "'", null, null);
                int _IDIndex;
                int albumTypeIndex;
                int numberOfElementsIndex;

                int count = 0;
                if(null != albumCursor)
                {
                    count = albumCursor.getCount();
                }
                if(1 == count)
                {
                    /* Get the column index for the columns. */
                    albumCursor.moveToFirst();
                    _IDIndex = albumCursor.getColumnIndex("_id");
                    albumTypeIndex = albumCursor.getColumnIndex("album_type");
                    numberOfElementsIndex = albumCursor.getColumnIndex("number_of_elements");

                    int recordId = albumCursor.getInt(_IDIndex);
                    int album_type = albumCursor.getInt(albumTypeIndex);
                    int numberOfElements = albumCursor.getInt(numberOfElementsIndex);
                    long lastSyncedTime = albumCursor.getLong(albumCursor.getColumnIndex("last_synced_time"));


                    /* Free the resources */
                    albumCursor.close();

                    /* Query the VOSAlbumMap Table. */
                    cursor = context.getContentResolver().query(VMM.VMMGallery.VOSAlbumMap.CONTENT_URI ,PROJECTION, "album_group_uid='" + getEscapeString(groupUID) + "'" , null, sortOrder);

                    if(true == fetchAlbumsLive)
                    {
                        boolean priority = fetchPriority;
                        boolean isTimetoSync = isTimeToSync(lastSyncedTime);

                        /* Get the count of media in the album. */
                        if(null != cursor)
                        {
                            count = cursor.getCount();
                        }
                        else
                        {
                            count = 0;
                        }

                        Log.d(TAG, "recordId="+recordId+" album_type="+album_type+" numberOfElements="+numberOfElements+"mediaCount="+count+"isTimeToSync="+isTimetoSync);

                        if(((0 == count) && isTimetoSync) || (numberOfElements != count))
                        {
                            priority = true;
                        }

                        if(priority || isTimetoSync)
                        {
                            Bundle getAlbumImagesBundle = new Bundle();


                            /* Pass the needed info to the service. */
                            getAlbumImagesBundle.putString("GroupUID", groupUID);
                            getAlbumImagesBundle.putInt("album_type", album_type);
                            getAlbumImagesBundle.putInt("APP_ID", appId);

                            if((0 == count) && (groupUID.equals("BUA_ALL_PICTURE_ALBUM_ID") || groupUID.equals("BUA_ALL_MOVIE_ALBUM_ID")))
                            {
                                getAlbumImagesBundle.putInt("UPDATE_MAIN_TABLE", 1);
                            }
                            /* Trigger a intent to get all media */
                            Log.d(TAG, "Sending intent INTENT_GET_ALL_MEDIA_FOR_ALBUM_LIVE to VMMService with priority=" + priority);

                            sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_ALL_MEDIA_FOR_ALBUM_LIVE", priority, getAlbumImagesBundle);
                        }
                    }
                }
                else
                {
                    if(null != albumCursor)
                    {
                        /* Free the resources */
                        albumCursor.close();
                    }
                    if(0 == count)
                    {
                        Log.e(TAG, "No entry found in VOSMedia for GROUP_UID - " + groupUID);
                    }
                    Log.d(TAG, "Exit: getAllMediaFromAlbum as GroupUid is Invalid");
                    return null;
                }
            }
            else
            {
                Log.e(TAG, "Exit getAllMediaFromAlbum since GroupUID cannot be determined.");
            }

            Log.d(TAG, "Exit: getAllMediaFromAlbum.");
        }
        else
        {
            Log.d(TAG, "Exit getAllMediaFromAlbum as context is null or appId is invalid! ");
        }

        return cursor;
    }

    /**
     * The method which makes a provider query call to get the download data object for the file.
     * For gallery pictures it returns the local Uri if the file is available in the local cache, otherwise it sends a request to the VMM service to fetch or download the media.
     * @param context, the application/interface context
     * @param appId, the application identifier of the application registering with VMM.
     * @param downloadData, the downloadData object passed by the application.
     * @param appBundle, application specific data.
     * @return Uri, if found in local cache.
     */
    public static Uri getMedia(Context context, int appId, VMMDataDefines downloadData, Bundle appBundle)
    {
        Uri mediaUri = null;

        Log.d(TAG, "Enter: getMedia.");
        if((null != downloadData) && (isValidAppId(appId)))
        {
            Bundle fetchData = new Bundle();
            Cursor cursor = null;

            /* Do not create a DownloadData object since application has already sent in the DownloadData object. */
            /* Include the appId in the list of arguments passed. */
            fetchData.putInt("APP_ID", appId);
            /* Include the bundle specific for the application */
            fetchData.putBundle("APP_BUNDLE", appBundle);

            String fileType = downloadData.getFileType();

            if(null != fileType)
            {
                /* Check if the media file exists in the local metadata cache. */
                if(((VMMAppDefines.APP_ID_GALLERY == appId) || (VMMAppDefines.APP_ID_GALLERY_SERVICE_MODE == appId)) && (0 == fileType.compareTo("PICTURE")))
                {
                    if(null != downloadData.getIdPathFile())
                    {
                        String path = null;
                        String whereClause = "id_path_file = '" + getEscapeString(downloadData.getIdPathFile()) + "'";

                        /* Query the VOS Media table. */
                        cursor = context.getContentResolver().query(VMM.VMMGallery.VOSMedia.CONTENT_URI , new String[] { "local_media_uri" } , whereClause ,null ,null);
                        if(null != cursor)
                        {
                            if(cursor.moveToFirst())
                            {
                                int pathIndex = cursor.getColumnIndex("local_media_uri");

                                if(0 <= pathIndex)
                                {
                                    path = cursor.getString(pathIndex);
                                }

                                if(null != path)
                                {
                                    File f = new File(path);
                                    if(f.exists())
                                    {
                                        Log.d(TAG, "Exit: getMedia with Uri -" + Uri.parse(path));
                                        cursor.close();
                                        return Uri.parse(path);
                                    }
                                }
                            }

                            cursor.close();
                        }
                    }
                }

                if((0 == fileType.compareTo("MOVIE")) || (0 == fileType.compareTo("SONG")))
                {
                    fetchData.putParcelable("VMM_DATA_DEFINES", downloadData);

                    /* Since the application has sent in the download data object, just use it to trigger the download. */
                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.DOWNLOAD_MEDIA_PDL", true, fetchData);
                }
                else
                {
                    ArrayList <VMMDataDefines> mediaList = new ArrayList<VMMDataDefines>();

                    mediaList.add(downloadData);

                    fetchData.putParcelableArrayList("LIST_VMM_DATA_DEFINES", mediaList);

                    /* Since the application has sent in the download data object, just use it to trigger the download. */
                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.FETCH_MEDIA", true, fetchData);
                }
            }
            else
            {
                Log.e(TAG, "Exit: getMedia, fileType is null.");
            }
            Log.d(TAG, "Exit: getMedia after initiating the download of the media.");
        }
        else
        {
            Log.d(TAG, "Exit: downloadData : " + downloadData + " or appId : " + appId  +" is invalid");
        }
        return mediaUri;
    }

    /**
     * This API shall be used to get the song playable URL. Songs of the list without a valid PDL URL get a PDL download request.
     * @param context Application context
     * @param applicationId Application Id
     * @param albumSongsList List of album song Ids in an array list.
     * @param currentSongId Id of the current song user is trying to play / getContent URL for
     * @param autoPlayFlag not used
     * @return the valid PDL URL of the current song, or null if none is available yet
     */
    public static String getSongPlayable(Context context, int applicationId, ArrayList<Long> albumSongsList, long currentSongId, boolean autoPlayFlag)
    {
        Cursor cursor;
        Uri uri = VMM.VMMMusic.VOSMusic.CONTENT_URI;
        String whereClause="";
        Long pdlExpiryTime;
        int musicId;
        String currentSongPDL=null;

        Log.e(TAG, "Enter: getSongPlayable.");

        for(Iterator<Long> iter = albumSongsList.iterator(); iter.hasNext(); )
        {
            whereClause=whereClause+""+iter.next();

            if(iter.hasNext())
            {
                whereClause=whereClause+", ";
            }
        }

        Log.d(TAG, "whereClause : " + whereClause);

        whereClause = "_id IN (" + whereClause + ")";

        cursor = context.getContentResolver().query(uri, new String[] {"_id", "id_path_file", "content_token", "file_type", "pdl_url", "pdl_url_expiry" } , whereClause ,null ,null);

        boolean isCurrentDownloadReq = false;
        if (cursor != null)
        {
            Log.e(TAG, "cursor.getCount" + cursor.getCount());
            while (cursor.moveToNext())
            {
                pdlExpiryTime = cursor.getLong(cursor.getColumnIndex("pdl_url_expiry"));
                musicId = cursor.getInt(cursor.getColumnIndex("_id"));
                Log.e(TAG, "pdlExpiryTime" + pdlExpiryTime);
                Bundle info = new Bundle();
                if (pdlExpiryTime != null && (pdlExpiryTime > System.currentTimeMillis()))
                {
                    if (musicId == currentSongId)
                    {
                        currentSongPDL = cursor.getString(cursor.getColumnIndex("pdl_url"));
                        Log.e(TAG, "Valid PDL - " + currentSongPDL);
                    }
                }
                else
                {
                    boolean mp3TagInitRequired = false;
                    String idPathFile = cursor.getString(cursor.getColumnIndex("id_path_file"));
                    String contentToken = cursor.getString(cursor.getColumnIndex("content_token"));
                    String fileType = cursor.getString(cursor.getColumnIndex("file_type"));
                    info.putInt("APP_ID", applicationId);
                    info.putString("REMOTE_PATH", idPathFile);
                    info.putString("CONTENT_TOKEN", contentToken);
                    info.putString("FILE_TYPE", fileType);
                    if(musicId == currentSongId)
                        isCurrentDownloadReq = true;
                    if(null==pdlExpiryTime||(pdlExpiryTime==0))
                    {
                      mp3TagInitRequired=true;
                      Log.e(TAG, "Send Intent INTENT_GET_FILE_INFORMATION");
                      sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_FILE_INFORMATION", isCurrentDownloadReq, info);
                    }
                    info.putBoolean("MUSIC_METADATA_REQUESTED", mp3TagInitRequired);

                    VMMDataDefines mediaContentData = new VMMDataDefines();

                    /* Update the DownloadData object with values for the downloaded File .*/
                    mediaContentData.setDownloadMediaContents(idPathFile, null, contentToken, fileType, null, null, null, 0, null);

                    info.putParcelable("VMM_DATA_DEFINES", mediaContentData);

                    Log.d(TAG, "Send Intent INTENT_DOWNLOAD_MEDIA_PDL");
                    sendRequestToVMMService(context, "com.motorola.vzw.vmm.DOWNLOAD_MEDIA_PDL", isCurrentDownloadReq, info);
                    isCurrentDownloadReq = false;
                }
            }
            cursor.close();
        }

        Log.e(TAG, "Exit: getSongPlayable.");
        return currentSongPDL;
    }

    /**
     * The method for downloading the list of media supplied to it.
     * @param context, the application/interface context
     * @param appId, the application identifier of the application registering with VMM.
     * @param mediaList, list of downloadData objects passed by the application.
     * @return boolean, true if the media download call was initiated.
     */
    public static boolean downloadMedia(Context context, int appId, ArrayList <VMMDataDefines> mediaList)
    {
        Log.d(TAG, "Enter: downloadMedia.");
        Log.d(TAG, "\n appId: " + appId);
        boolean reqResult = true;

        if((null != mediaList) && (isValidAppId(appId)))
        {
            Bundle bundle = new Bundle();
            /* Include the appId in the list of arguments passed. */
            bundle.putInt("APP_ID", appId);
            bundle.putBundle("APP_BUNDLE", null);
            bundle.putParcelableArrayList("LIST_VMM_DATA_DEFINES", mediaList);

            bundle.putInt("OPERATION_TYPE", 1);
            bundle.putBoolean("PRIORITY", true);

            /* Ask the user to confirm the download. */
            Intent confirmIntent = new Intent("com.motorola.vzw.vmm.INTENT_CONFIRM_DOWNLOAD_MEDIA");
            confirmIntent.putExtras(bundle);

            context.startActivity(confirmIntent);

            Log.d(TAG, "Exit: downloadMedia.");
        }
        else
        {
            Log.d(TAG, "Exit: downloadDataList : " + mediaList + " or appId : " + appId +" is invalid");
            reqResult = false;
        }

        return reqResult;
    }

    /**
     * This API shall be used to get the URI for the media content specified by the app.
     * It sends a download request for the media to the VMM service.
     * @param context the application/vmm interface context
     * @param downloadData, the downloadData object passed by the application.
     * @param applicationId, the application identifier of the application registering with VMM.
     * @param appBundle, application specific data.
     * @return boolean true if the request was sent.
     */
    public static boolean getShareMediaUri(Context context, VMMDataDefines downloadData, int applicationId, Bundle appBundle)
    {
        boolean status = true;

        Log.d(TAG, "Enter: getShareMediaUri.");

        if((null != downloadData) && (isValidAppId(applicationId)))
        {
            Bundle bundle = new Bundle();
            /* Include the appId in the list of arguments passed. */
            bundle.putInt("APP_ID", applicationId);
            /* Include the bundle specific for the application */
            bundle.putBundle("APP_BUNDLE", appBundle);

            ArrayList <VMMDataDefines> mediaList = new ArrayList<VMMDataDefines>();
            mediaList.add(downloadData);

            bundle.putParcelableArrayList("LIST_VMM_DATA_DEFINES", mediaList);
            bundle.putInt("OPERATION_TYPE", 2);

            sendRequestToVMMService(context, "com.motorola.vzw.vmm.DOWNLOAD_MEDIA", true, bundle);

            Log.d(TAG, "Exit: getShareMediaUri.");
        }
        else
        {
            Log.d(TAG, "Exit: shareData : " + downloadData + " or appId : " + applicationId  +" is invalid");
            status =false;
        }
        return status;
    }

    /**
    *The method for sharing media as a content link.
    * @param context, the application/interface context
    * @param mediaRemotePath, the path file for the media whose content sharing link need to be obtained.
    * @param playlistId, id for the playlist
    * @param sendToEmailList, The email list to which the link will be sent.
    * @param body, the body of the email.
    * @param subject, the subject for the email
    * @return boolean true for successfully initiating the sharing.
    */
    public static boolean shareMediaAsLink(Context context, String mediaRemotePath, String playlistId, ArrayList <String> sendToEmailList, String body, String subject)
    {
        Log.d(TAG, "Enter: shareMediaLink.");
        Log.d(TAG, "\n idPathFile: " + mediaRemotePath + "\n playlistId: " + playlistId);
        boolean reqResult = true;

        if((null != context) && ((null != mediaRemotePath) || (playlistId != null))&& (null != sendToEmailList))
        {
            Bundle shareData = null;

            reqResult = false;
            shareData = createShareMediaAsLinkBundle(mediaRemotePath, playlistId, sendToEmailList, body, subject);

            if(null != shareData)
            {
                sendRequestToVMMService(context, "com.motorola.vzw.vmm.SHARE_MEDIA_AS_LINK", true, shareData);
                reqResult = true;
            }
            else
            {
                Log.e(TAG, "The data received to share media is incorrect");
            }

            Log.d(TAG, "Exit: shareMediaLink after initiating the share link of the media.");
        }
        else
        {
            Log.e(TAG, "Invalid parameters input to shareMediaAsLink() api");
            reqResult = false;
        }
        return reqResult;
    }

    /**
     * Api to get the file information for a file
     * @param context Application context
     * @param appId the application Id for identification
     * @param PROJECTION the projection of the columns
     * @param downloadData data of the file or folder to fetch the file information for.
     * @param appBundle application specific data.
     * @return Cursor containing the values of file information of the file.
     */
    public static Cursor getFileInfo(Context context, int appId, String[] PROJECTION, VMMDataDefines downloadData, Bundle appBundle)
    {
        Cursor cursor = null;

        Log.d(TAG, "Enter: getFileInfo.");

        if((null != downloadData) && (isValidAppId(appId)))
        {
            String whereClause;
            if(null != downloadData.getIdPathFile())
            {
                /* Check if for FM File table if it is folder */
                if(1 == downloadData.getIsFolder())
                {
                    String path = downloadData.getIdPathFile();

                    String parentPath;

                    if(false == path.substring(0, path.lastIndexOf("/")).isEmpty())
                    {
                        parentPath = path.substring(0, path.lastIndexOf("/"));
                    }
                    else
                    {
                        parentPath = "/";
                    }
                    path = path.substring(path.lastIndexOf("/")+1, path.length());
                    whereClause = "parent_path = '" + getEscapeString(parentPath) + "' AND title = '" + getEscapeString(path) + "'";
                }
                else
                {
                    whereClause = "id_path_file = '" + getEscapeString(downloadData.getIdPathFile()) + "'";
                }

                Log.d(TAG, "getFileInfo : whereClause = " + whereClause + " Projection : " + PROJECTION);

                /* Query the Main Table. */
                cursor = context.getContentResolver().query(getMainTableUriFromAppId(appId), PROJECTION, whereClause ,null ,null);

                /* Trigger the intent for file information */
                Bundle fileInfoRequestData = new Bundle();

                /* Add the bundle pertaining to the Application */
                fileInfoRequestData.putInt("APP_ID", appId);
                fileInfoRequestData.putBundle("APP_BUNDLE", appBundle);
                fileInfoRequestData.putStringArray("APP_PROJECTION", PROJECTION);
                fileInfoRequestData.putInt("IS_FOLDER", downloadData.getIsFolder());
                fileInfoRequestData.putString("REMOTE_PATH", downloadData.getIdPathFile());
                fileInfoRequestData.putString("FILE_TYPE", downloadData.getFileType());

                Log.d(TAG, "Sending intent to service to fetch file info.");
                sendRequestToVMMService(context, "com.motorola.vzw.vmm.GET_FILE_INFORMATION", true, fileInfoRequestData);
            }
            else
            {
                Log.e(TAG,"Id PathFiel not set Request Failed");
                cursor = null;
                Log.d(TAG, "Exit: getFileInfo.");
            }
        }
        else
        {
            Log.d(TAG, "Exit: downloadData : " + downloadData + " or appId : " + appId  +" is invalid");
        }

        return cursor;
    }

    /**
     * Api to delete a remote file/folder from VOS
     * @param context Application context
     * @param appId the application Id for identification
     * @param deleteList is the list containing VMMDataDefines of the file to delete.
     * @return true if the delete request was sent.
     */
    public static boolean deleteVosMedia(Context context, int appId, ArrayList<VMMDataDefines> deleteList)
    {
        boolean result = true;

        Log.d(TAG, "Enter: deleteVosMedia.");

        if (deleteList == null)
        {
            result = false;
            Log.d(TAG, "Exit: deleteVosMedia as deleteList is null.");
        }
        else
        {
            if(!isValidAppId(appId))
            {
                result = false;
                Log.d(TAG, "Exit: deleteVosMedia as appId: " + appId + " is invalid.");
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("LIST_VMM_DATA_DEFINES", deleteList);
                bundle.putInt("APP_ID", appId);
                bundle.putBoolean("waitFlag", true);

                Log.d(TAG, "Send Request to VMM Service.");
                sendRequestToVMMService(context, "com.motorola.vzw.vmm.DELETE_VOS_MEDIA", true, bundle);

                Log.d(TAG, "Exit: deleteVosMedia.");
            }
        }
        return result;
    }

    /**
     * Api to delete complete VOS Collection
     * @param context, the application context
     * @param applicationId, the application identifier
     * @param groupUID, UID uniquely identifies an album
     * @return boolean, true if operation was initiated successfully
     */
    public static boolean deleteVosCollection(Context context, int applicationId, ArrayList<String> groupUID)
    {
        Log.d(TAG, "Enter: deleteVosCollection.");
        boolean result = true;

        if (null != groupUID)
        {
            Bundle deleteCollGrpUID = new Bundle();
            deleteCollGrpUID.putStringArrayList("VOS_DELETE_MULTIPLE_ALBUM", groupUID);
            deleteCollGrpUID.putInt("APP_ID", applicationId);
            deleteCollGrpUID.putBoolean("waitFlag", true);

            Log.d(TAG, "Send Request to VMM Service.");
            sendRequestToVMMService(context, "com.motorola.vzw.vmm.DELETE_VOS_ALBUM", true, deleteCollGrpUID);
        }
        else
        {
            result = false;
            Log.d(TAG, "Error: groupUID is null.");
        }

        Log.d(TAG, "Exit: deleteVosCollection.");
        return result;
    }

    /**
     * Building the Uri for the Main table depending on appId
     * @param appId ApplicationId
     * @return Uri for the Main Table
     */
    public static Uri getMainTableUriFromAppId(int appId)
    {
        Uri mainTableUri;

        Log.d(TAG, "Enter: getMainTableUriFromAppId appId="+appId);

        switch(appId)
        {
            case VMMAppDefines.APP_ID_MUSIC:
                 mainTableUri = VMM.VMMMusic.VOSMusic.CONTENT_URI;
                break;
            case VMMAppDefines.APP_ID_MUSIC_SERVICE_MODE:
                 mainTableUri = VMM.VMMMusic.VOSMusic.CONTENT_URI;
                break;
            case VMMAppDefines.APP_ID_GALLERY:
                 mainTableUri = VMM.VMMGallery.VOSMedia.CONTENT_URI;
                break;
            case VMMAppDefines.APP_ID_GALLERY_SERVICE_MODE:
                 mainTableUri = VMM.VMMGallery.VOSMedia.CONTENT_URI;
                break;
            case VMMAppDefines.APP_ID_FILE_MANAGER:
                 mainTableUri = VMM.VMMFileManager.VOSFileManager.CONTENT_URI;
                break;
            case VMMAppDefines.APP_ID_FILE_MANAGER_SERVICE_MODE:
                 mainTableUri = VMM.VMMFileManager.VOSFileManager.CONTENT_URI;
                break;
            default:
                 mainTableUri = Uri.parse("content://invalid");
                 Log.d(TAG, "Invalid appId.");
                 Log.d(TAG, "Exit: getMainTableUriFromAppId.");
                break;
        }

        return mainTableUri;
    }

    /**
     * Validate application id
     * @param appId application id
     * @return true if appId is valid else false
     */
    public static boolean isValidAppId(int appId)
    {
        boolean validAppId = false;
        switch(appId)
        {
            case VMMAppDefines.APP_ID_MUSIC:
            case VMMAppDefines.APP_ID_MUSIC_SERVICE_MODE:
            case VMMAppDefines.APP_ID_GALLERY:
            case VMMAppDefines.APP_ID_GALLERY_SERVICE_MODE:
            case VMMAppDefines.APP_ID_FILE_MANAGER:
            case VMMAppDefines.APP_ID_FILE_MANAGER_SERVICE_MODE:
            {
                validAppId = true;
                break;
            }
        }
        return validAppId;
    }

    /**
     * This Method checks if the time limit for doing live sync is reached
     * @param lastSyncedTime time of the last sync in milliseconds, 0 if never synced
     * @return true if never synced or the last sync is at least two hours old
     */
    private static boolean isTimeToSync(long lastSyncedTime)
    {
        if((lastSyncedTime == 0) || ((System.currentTimeMillis() - lastSyncedTime) >= 7200000L))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * This Utility method creates a bundle and populates the data to be sent to service to share media as a link
     * @param mediaRemotePath, the path file for the media whose content sharing link need to be obtained.
     * @param playlistId, id for the playlist
     * @param sendToEmailList, The email list to which the link will be sent.
     * @param body, the body of the email.
     * @param subject, the subject for the email
     * @return the populated bundle
     */
    public static Bundle createShareMediaAsLinkBundle(String mediaRemotePath, String playlistId, ArrayList<String> sendToEmailList, String body, String subject)
    {
        Log.d(TAG, "Enter: createShareMediaAsLinkBundle");
        Bundle bundle = new Bundle();

        bundle.putString("REMOTE_PATH", mediaRemotePath);
        bundle.putString("MUSIC_PLAYLIST_ID", playlistId);
        bundle.putStringArrayList("EMAIL_ID", sendToEmailList);

        bundle.putString("EMAIL_BODY", body);
        bundle.putString("EMAIL_SUBJECT", subject);

        Log.d(TAG, "Exit: createShareMediaAsLinkBundle");

        return bundle;
    }


    /**
     * Utility Method to send broadcast to the VMM service.
     * @param context, the application/interface context
     * @param intentAction, the intent action of the request
     * @param priority, priority of the request
     * @param data, the arguments that need to be passed in the request to VMM Service.
     */
     private static void sendRequestToVMMService(Context context, String intentAction, boolean priority, Bundle data)
     {
        Bundle  bundle;

        Log.d(TAG, "Enter: sendRequestToVMMService.");

        bundle = new Bundle();

        /* Populate the bundle with information. */
        if(null != data)
        {
            bundle.putAll(data);
        }

        bundle.putBoolean("PRIORITY", priority);

        Intent vmmIntent = new Intent(intentAction);
        vmmIntent.putExtras(bundle);

        context.sendBroadcast(vmmIntent);

        Log.d(TAG, "Exit: sendRequestToVMMService.");
    }

     /**
      * Utility method for accepting characters such as single quote in the string used for  where clause.
      * 'abc's' will throw a SQL exception , it needs to be 'abc''s'
      */
    public static String getEscapeString(String str)
    {
        String modStr = null;
        try
        {
            if (null != str)
            {
                modStr = str.replace("'", "''");
            }
        }
        catch (NullPointerException ex)
        {
            Log.d(TAG, "NullPointerException in getEscapeString for string : " + str);
        }
        return modStr;
    }
}
