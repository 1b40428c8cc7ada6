/*
 * Keeps decoded bitmaps in an in-memory map keyed by name, and falls back to app-private files
 * named name plus ".jpg" when a name is not in memory. addImage fills memory only. getImage reads
 * memory first, then disk, and caches any bitmap it decodes. flushToDisk writes the in-memory
 * entries out as JPEG files, so added images reach disk only after it is called.
 */
package com.bt.mnie.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

class ImageCache {
    private static final String TAG = "IMAGECACHE";

    private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private Context context;

    public ImageCache(Context context) {
        this.context = context;
    }

    /**
     * Add an image to the cache in memory
     */
    public void addImage(String name, Bitmap toCache) {
        // The first bitmap stored under a name wins; a later one under the same name is ignored
        // rather than replacing it.
        if (cache.containsKey(name)) return;
        cache.put(name, toCache);
    }

    /**
     * Retrieve an image from the cache, or the filesystem if not in memory
     */
    public Bitmap getImage(String name) {
        if (cache.containsKey(name)) {
            return cache.get(name);
        } else {
            try {
                // A missing file throws FileNotFoundException, which is caught below and turned
                // into a null result.
                FileInputStream fis = context.openFileInput(name + ".jpg");
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(fis);
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // decodeStream returns null for data it cannot decode; nothing is cached then, so
                // the next call reads the disk again.
                if (bitmap != null) {
                    cache.put(name, bitmap);
                    return bitmap;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Flush the cache from memory to disk
     */
    public void flushToDisk() {
        for (String name : cache.keySet()) {
            Bitmap bitmap = cache.get(name);
            String filename = name + ".jpg";
            try {
                File existing = context.getFileStreamPath(filename);
                // Files that already exist are never overwritten, so a name already on disk keeps
                // its old image even if the in-memory bitmap differs.
                if (existing.exists()) continue;
                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to write file " + filename, e);
            }
        }
    }
}
