/*
 * Persists comments in the audio_comments table and rebuilds them from rows. Writing a comment
 * also writes its author and reply target through a UserDao, and reading looks those users up
 * again by id, so the user rows must exist for the links to come back. The comment type decides
 * which content is stored: audio keeps a URL and duration, any other type keeps text. On read, a
 * type equal to "text" in any case yields text content, and anything else is rebuilt as audio.
 */
package com.belvalin.cache.comment;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.brivotec.comment.Comment;
import com.brivotec.comment.content.AudioContent;
import com.brivotec.comment.content.TextContent;
import com.belvalin.storage.UserDao;
import com.simple.database.dao.BaseDao;

public class AudioCommentCache extends BaseDao<Comment> {
  /**
   * Separate user store: users are saved here on write and fetched by id on read.
   */
  private final UserDao userCache = new UserDao();
  
  public AudioCommentCache()
  {
    super("audio_comments");
  }
  

  @Override
  protected void fillContentValues(ContentValues values, Comment comment)
  {
    values.put("feed_id", comment.parentId);
    values.put("comment_id", comment.id);
    
    // A null author leaves creator_id unset, so fromCursor sees an empty id, skips the lookup and
    // leaves the author null; the reply target works the same way.
    if (comment.author != null) {
      values.put("creator_id", comment.author.id);
      userCache.insert(comment.author);
    }
    
    if (comment.targetUser != null) {
      values.put("reply_user_id", comment.targetUser.id);
      userCache.insert(comment.targetUser);
    }
    
    values.put("create_at", comment.title);
    values.put("c_type", comment.getType());
    if (comment.isAudio()) {
      AudioContent audioContent = (AudioContent)comment.getContent();
      // A null audio content writes no audio columns.
      if (audioContent != null) {
        values.put("audio_url", audioContent.url);
        values.put("audio_duration", Integer.valueOf(audioContent.duration));
      }
    }
    else {
      values.put("text", comment.getText());
    }
    values.put("liked", Boolean.valueOf(comment.deleted));
    values.put("like_count", Integer.valueOf(comment.likeCount));
  }
  
  @Override
  protected Comment fromCursor(Cursor cursor)
  {
    Comment comment = new Comment();
    comment.parentId = cursor.getString(0);
    comment.id = cursor.getString(1);
    String type = cursor.getString(2);
    String authorId = cursor.getString(3);
    if (!TextUtils.isEmpty(authorId)) {
      comment.author = userCache.queryOne("id=?", new String[] { authorId });
    }
    String targetUserId = cursor.getString(4);
    if (!TextUtils.isEmpty(targetUserId)) {
      comment.targetUser = userCache.queryOne("id=?", new String[] { targetUserId });
    }
    comment.title = cursor.getString(5);
    comment.setContent("text".equalsIgnoreCase(type)
        ? new TextContent(cursor.getString(6))
        : new AudioContent(cursor.getString(7), cursor.getInt(8)));
    comment.likeCount = cursor.getInt(9);
    // Any positive stored value reads as true.
    comment.deleted = (cursor.getInt(10) > 0);
    return comment;
  }
}
