package com.android.gallery3d.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the saved highlight-reel projects (title, source media, output file, parameters) in the
 * app's preferences. Id 0 adds a new project, numbered from FIRST_ID up (ids above 10000 are the
 * automatic reels' days); saving under any other id keeps it.
 */
public class HighlightReelProjectManager {
    private static final String PREFS = "highlight_reel_projects";
    private static final String KEY_NEXT_ID = "next_id";
    private static final long FIRST_ID = 1L;
    private static HighlightReelProjectManager sInstance;

    private final SharedPreferences mPrefs;

    private HighlightReelProjectManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized HighlightReelProjectManager GetMe(Context context) {
        if (sInstance == null) {
            sInstance = new HighlightReelProjectManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Saves the project and gives its id. */
    public synchronized long saveHighlightReelProject(long id, String title,
            List<List<String>> sourceMedia, String outputPath, Bundle parameters) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (id == 0) {
            id = mPrefs.getLong(KEY_NEXT_ID, FIRST_ID);
            editor.putLong(KEY_NEXT_ID, id + 1);
        }
        JSONObject project = new JSONObject();
        try {
            project.put("title", title);
            project.put("output", outputPath);
            JSONArray sources = new JSONArray();
            for (List<String> group : sourceMedia) {
                sources.put(new JSONArray(group));
            }
            project.put("sources", sources);
            JSONObject params = new JSONObject();
            for (String key : parameters.keySet()) {
                params.put(key, JSONObject.wrap(parameters.get(key)));
            }
            project.put("parameters", params);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        editor.putString(keyOf(id), project.toString()).apply();
        return id;
    }

    private static String keyOf(long id) {
        return "project_" + id;
    }
}
