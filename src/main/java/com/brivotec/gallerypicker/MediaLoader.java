/*
 * Collects video files for the gallery from two sources: a CursorLoader query of the platform
 * media store and a scan of one fixed folder under external storage for .mp4 files. load registers
 * the loader. When the cursor arrives, handleCursor scans the folder, reads the cursor rows into a
 * pending list and delivers them to the GalleryAdapter. It then rebuilds the folder list for the
 * FolderAdapter from the adapter's full contents. A first batch can be pushed to the grid while
 * rows are still being read, and release unregisters the loader.
 */
package com.brivotec.gallerypicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.gallerypicker.adapter.FolderAdapter;
import com.brivotec.gallerypicker.adapter.GalleryAdapter;
import com.brivotec.gallerypicker.domain.GalleryFolder;
import com.brivotec.gallerypicker.domain.GalleryItem;
import com.brivotec.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MediaLoader implements LoaderManager.LoaderCallbacks {
    private LoaderManager loaderManager;
    private final GalleryAdapter adapter;

    private Context context;
    /**
     * The fixed folder scanned on every load in addition to the media store results; its path is
     * built once, when the class loads.
     */
    private static String whatsappStatusDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";

    /**
     * Pending items for the current load, cleared after delivery; scanDirectory fills it before
     * readCursor does, so scanned files come first.
     */
    private final List<GalleryItem> items = new LinkedList<>();
    private final FolderAdapter folderAdapter;

    static {
        Log.e("", "### whatsapp status media : "+whatsappStatusDir);
    }

    /**
     * Column order matters here: readCursor reads the file path at index 1 and the media type at
     * index 2.
     */
    private static final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE
    };

    /**
     * Returns an empty list when listFiles yields null, as it does for a missing or unreadable
     * folder. Only names ending in ".mp4" are taken, matched case-sensitively, and each one is
     * also queued as a video item in the pending list.
     */
    private ArrayList<File> scanDirectory(File directory) {
        ArrayList<File> files = new ArrayList<>();
        File[] fList = directory.listFiles();
        if(fList == null) {
            return files;
        }

        for(File file : fList) {
            if(file.getName().endsWith(".mp4") && !files.contains(file)) {
                files.add(file);

                GalleryItem item = GalleryItem.of(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, file.getAbsolutePath());
                items.add(item);
            }
        }

        return files;
    }

    private void readCursor(Cursor imagecursor) {
        // Stops at the last row, or straight away when the cursor is null or closed.
        while (imagecursor != null && !imagecursor.isClosed() && imagecursor.moveToNext()) {
            String path = imagecursor.getString(1);
            // Rows whose file no longer exists on disk are skipped.
            if(!new File(path).exists()) {
                continue;
            }
            int media_type = imagecursor.getInt(2);

            GalleryItem item = GalleryItem.ofVideo(path);
            items.add(item);

            // show a first batch early so the grid is not empty while loading
            if(adapter.getItemCount() == 0 && batchSize <= items.size()) {
                // With batchSize 25, the 25th pending item triggers one push of all 25 items to an
                // empty grid. The adapter is then non-empty, so nothing more is pushed here until
                // deliver runs.
                adapter.addAll(items);
            }
        }
    }

    /**
     * Pushes whatever the early batch left out, then clears the pending list and rebuilds the
     * folders. For example, if 25 items were pushed early and 40 were collected, subList(25, 40)
     * adds the last 15; with no early batch, all pending items go in at once.
     */
    private void deliver() {
        if(adapter == null) {
            return ;
        }

        if(adapter.getItemCount() > 0) {
            // add only the items that were not part of the first batch
            if(items.size() > adapter.getItemCount()) {
                List<GalleryItem> toAdd = items.subList(adapter.getItemCount(), items.size());
                adapter.addAll(toAdd);
            }
        } else {
            adapter.addAll(items);
        }
        items.clear();
        buildFolders();
    }

    private Map<String, List<GalleryItem>> itemsByFolder = new LinkedHashMap<>();
    /**
     * Number of pending items that triggers the early push in readCursor.
     */
    private int batchSize = 25;

    /**
     * Groups every item now in the grid by folder name, skipping items with no name, in first-seen
     * order because the map is a LinkedHashMap. The folder adapter receives an "all videos" entry
     * holding every grid item, including unnamed ones, followed by one entry per name. If no item
     * has a folder name, the folder adapter is left unchanged.
     */
    private void buildFolders() {
        if(adapter == null) {
            return ;
        }

        itemsByFolder.clear();
        List<GalleryItem> allItems = adapter.getItems();
        if(CollectionUtils.isNotEmpty(allItems)) {
            for(GalleryItem item : allItems) {
                 String folderName = item.getFolderName();
                 if(TextUtils.isEmpty(folderName)) {
                     continue;
                 }
                 if(itemsByFolder.containsKey(folderName)) {
                     List<GalleryItem> items = itemsByFolder.get(folderName);
                     items.add(item);
                 } else {
                     List<GalleryItem> newItems = new ArrayList<>();
                     newItems.add(item);
                     itemsByFolder.put(folderName, newItems);
                 }
            }
        }
        if(itemsByFolder != null && itemsByFolder.size() > 0 && folderAdapter != null) {
            List<GalleryFolder> folders = new ArrayList<>();

            List<GalleryItem> newItems = new ArrayList<>();
            newItems.addAll(allItems);
            // The combined entry always comes first and gets its own list copy, so later changes
            // to the grid's list do not alter it.
            folders.add(new GalleryFolder(context.getResources().getString(R.string.all_videos), newItems));

            Iterator<Map.Entry<String, List<GalleryItem>>> iterator = itemsByFolder.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, List<GalleryItem>> entry = iterator.next();
                GalleryFolder folder = new GalleryFolder(entry.getKey(), entry.getValue());
                folders.add(folder);
            }
            folderAdapter.clear();
            folderAdapter.addAll(folders);
        }
    }

    public MediaLoader(Context context, LoaderManager loaderManager, GalleryAdapter adapter, FolderAdapter folderAdapter) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.adapter = adapter;
        this.folderAdapter = folderAdapter;
    }

    public void load() {
        if(loaderManager != null) {
            // Uses loader id 1, the same id release destroys; initLoader reuses an existing loader
            // with that id instead of starting a new one.
            loaderManager.initLoader(1, null, this);
        }
    }

    public void handleCursor(Loader<Cursor> cursorLoader, Cursor cursor) {
        long now = System.currentTimeMillis();
        File statusDir = new File(whatsappStatusDir);
        scanDirectory(statusDir);
        // Rewinds first because a loader can hand over a cursor that has already been iterated,
        // and readCursor advances with moveToNext from the current position.
        if(cursor != null) {cursor.moveToPosition(-1);}
        try {
            // deliver sits in finally, so whatever was collected still reaches the grid if reading
            // a row throws.
            readCursor(cursor);
        } finally {

            Log.e("", "### gallery takes : "+(System.currentTimeMillis() - now));
            deliver();
        }
    }

    public void release() {
        if(loaderManager != null) {
            loaderManager.destroyLoader(1);
        }
        // The context is dropped so this object stops referencing it once the dialog is gone.
        context = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the external files table for rows whose media type is video, newest first by
        // DATE_ADDED.
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        String order = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        return new CursorLoader(context, uri, projection, selection, null, order);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleCursor(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
