/*
 * Stores app settings in the default shared preferences: the export folder name and a thumbnail
 * cache. The cache is kept as one JSON string that maps keys to image file paths. Reading it
 * parses the JSON with Gson, drops entries whose files no longer exist and writes the pruned map
 * back. Adding an entry reads, updates and rewrites the whole map.
 */
package app.gadget.videopename.editor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.gadget.videopename.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Preferences {
    public static String getExportFolder(Activity activity){
        // When no folder name has been saved, this falls back to the app's name string.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("exportFolderName", activity.getString(R.string.app_name));
    }


    public static HashMap<String, String> getThumbnailCache(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mapJson = sharedPreferences.getString("videoThumbnailCache", null);
        if(mapJson!=null){
            Gson gson = new Gson();
            // The TypeToken subclass carries the generic HashMap<String, String> type, so Gson
            // builds a map of that type rather than a raw one.
            HashMap<String, String> thumbnails = gson.fromJson(mapJson, new HashMapTypeToken().getType());
            return removeMissingThumbnails(context, thumbnails);

        }
        // With no stored JSON yet, an empty mutable map is returned, so putThumbnail can add to
        // it.
        return new HashMap<>();
    }

    /**
     * Adding an entry reads, changes and writes back, so this read also prunes missing files
     * before the whole map is serialized again.
     */
    public static void putThumbnail(Context context, String key, String path){
        HashMap<String, String> thumbnailsCache = getThumbnailCache(context);
        thumbnailsCache.put(key, path);
        saveThumbnailCache(context, thumbnailsCache);
    }

    public static void saveThumbnailCache(Context context, HashMap<String, String> thumbnailCache){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        sharedPreferences.edit().putString("videoThumbnailCache", new Gson().toJson(thumbnailCache)).apply();
    }

    public static HashMap<String, String> removeMissingThumbnails(Context context, HashMap<String, String> thumbnailsCache){
        Iterator<Map.Entry<String, String>> iter = thumbnailsCache.entrySet().iterator();
        // changeFound stays null unless an entry was removed, so the preferences are rewritten
        // only when the map shrank.
        Boolean changeFound = null;
        while (iter.hasNext()) {
            String value = iter.next().getValue();
            if(!(new File(value).exists())){
                Log.v("utils", value+" missing, removing");
                // Removing through the iterator keeps the walk over the entry set valid while
                // entries are dropped.
                iter.remove();
                changeFound = true;
            }
        }
        if(changeFound!=null){
            saveThumbnailCache(context, thumbnailsCache);
        }
        return thumbnailsCache;
    }

    /**
     * A named subclass is used so the generic map type is still available at runtime for Gson.
     */
    static class HashMapTypeToken extends TypeToken<HashMap<String, String>> {
    }
}
