/*
 * Persists users in the "users" table, keeping only id, name, portrait URL and gender. Every other
 * User field reads back at its default.
 */
package com.belvalin.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.facebook.User;
import com.simple.database.dao.BaseDao;

public class UserDao extends BaseDao<User> {
    public UserDao() {
        super("users");
    }

    /**
     * Reads by position in the order id, name, portrait_url, gender, matching fillContentValues.
     */
    protected User readUser(Cursor cursor){
        User user = new User();
        user.id = cursor.getString(0);
        user.name = cursor.getString(1);
        user.portraitUrl = cursor.getString(2);
        user.gender = cursor.getInt(3);
        return user;
    }

    @Override
    protected void fillContentValues(ContentValues values, User user){
        values.put("id", user.id);
        values.put("name", user.name);
        values.put("portrait_url", user.portraitUrl);
        values.put("gender", user.gender);
    }

    @Override
    protected boolean isNullEntity(User entity) {
        // A user with an empty id also counts as a null entity, on top of BaseDao's own check.
        return super.isNullEntity(entity) || TextUtils.isEmpty(entity.id);
    }

    @Override
    protected User fromCursor(Cursor cursor) {
        return readUser(cursor);
    }
}
