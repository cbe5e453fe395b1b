/*
 * Persists ImageItem objects, including their cover thumbnail, into a table whose name the caller
 * passes, keyed by the news id held in alt. Reading and writing mirror each other column for
 * column, and the rows of one news id can be removed together.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.ImageItem;
import com.simple.database.dao.BaseDao;

public class ImageDao extends BaseDao<ImageItem> {
    public ImageDao(String tableName) {
        super(tableName);
    }

    /**
     * Reads by position in the order news_id, url, width, height, thumb_url, thumb_width,
     * thumb_height, source, img_desc, base64. The cover is rebuilt from columns 4 to 6.
     */
    protected ImageItem readImageItem(Cursor cursor) {
        ImageItem imageItem = new ImageItem();
        imageItem.alt = cursor.getString(0);
        imageItem.url = cursor.getString(1);
        imageItem.width = cursor.getInt(2);
        imageItem.height = cursor.getInt(3);
        imageItem.cover = new ImageItem(cursor.getString(4),
                cursor.getInt(5), cursor.getInt(6));
        imageItem.setPath(cursor.getString(7));
        imageItem.caption = cursor.getString(8);
        imageItem.imageUrl = cursor.getString(9);
        // A stored literal "null" text, in any case, is turned into an empty string.
        if( "null".equalsIgnoreCase(imageItem.imageUrl) ){
            imageItem.imageUrl = "";
        }

        return imageItem;
    }

    @Override
    protected void fillContentValues(ContentValues values, ImageItem item) {
        values.put("news_id", item.alt);
        values.put("url", item.url);
        values.put("width", item.width);
        values.put("height", item.height);
        // Without a cover, an empty url and zero sizes are written, so reading back gives a cover
        // holding those values rather than null.
        values.put("thumb_url", item.cover != null ? item.cover.url : "");
        values.put("thumb_width", item.cover != null ? item.cover.width: 0);
        values.put("thumb_height",  item.cover != null ? item.cover.height: 0);
        values.put("source", item.getPath() );
        values.put("img_desc", item.caption);
        values.put("base64", item.imageUrl);
    }

    @Override
    protected ImageItem fromCursor(Cursor cursor) {
        return readImageItem(cursor);
    }

    public void deleteByNewsId(String newsId) {
        // An empty or null id does nothing, so no delete with that value is issued.
        if( !TextUtils.isEmpty(newsId) ){
            delete("news_id=?", new String[]{ newsId });
        }
    }

    @Override
    protected boolean isNullEntity(ImageItem item) {
        // An item with an empty alt also counts as a null entity, on top of BaseDao's own check.
        return super.isNullEntity(item) || TextUtils.isEmpty(item.alt);
    }
}
