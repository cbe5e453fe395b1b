package com.simple.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.simple.database.asyncdao.AsyncDeleteDao;

/**
 * The app's single database. DatabaseHelper sets the name and version and calls init once; the
 * DAOs then reach it through getInstance.
 * <p/>
 * The DAOs read rows by column position, so each table's columns are created in the order the
 * DAO reads them.
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {
    private static volatile DatabaseHelper2 instance;
    /**
     * Set once the database has been opened, with its tables created or upgraded.
     */
    private static volatile boolean ready = false;

    private final Context context;
    private final String databaseName;

    /**
     * Columns of the news tables (news, preload_news, favorites), in the order NewsCache reads
     * them. Column 2 is not written or read by the DAOs.
     */
    private static final String NEWS_COLUMNS = "id TEXT, title TEXT, content TEXT, time TEXT, source TEXT, "
            + "origin_url TEXT, is_read INTEGER DEFAULT 0, category TEXT, seq_id TEXT, fav_id TEXT, "
            + "type INTEGER DEFAULT 0, is_offline_content INTEGER DEFAULT 0, like_count INTEGER DEFAULT 0, "
            + "video_url TEXT, type_str TEXT, share_url TEXT, is_hot INTEGER DEFAULT 0, "
            + "is_trending INTEGER DEFAULT 0, raw_json TEXT, news_group INTEGER DEFAULT 0, "
            + "comment_count INTEGER DEFAULT 0, g_index INTEGER DEFAULT 0, show_origin INTEGER DEFAULT 0, "
            + "m_subscribed INTEGER DEFAULT -1, site_url TEXT, refresh_time TEXT, m_id TEXT, m_avatar TEXT, "
            + "is_offline_show INTEGER DEFAULT 0, category_label TEXT, refresh_id TEXT, "
            + "is_readed INTEGER DEFAULT 0, ad_type TEXT, offline_label TEXT DEFAULT '', "
            + "is_share INTEGER DEFAULT 0, is_comment INTEGER DEFAULT 0, attitude TEXT, "
            + "happy_count INTEGER DEFAULT 0, angry_count INTEGER DEFAULT 0, sad_count INTEGER DEFAULT 0, "
            + "shocked_count INTEGER DEFAULT 0, video_duration TEXT, is_next_ad INTEGER DEFAULT 0, "
            + "ext_params TEXT, load_ts INTEGER DEFAULT 0, cgroup TEXT, b_ad INTEGER DEFAULT 0, "
            + "video_source TEXT, show_trending INTEGER DEFAULT 0, show_quick_view_btn INTEGER DEFAULT 0, "
            + "show_summary INTEGER DEFAULT 0, load_ad INTEGER DEFAULT 0, is_mp INTEGER DEFAULT 0, "
            + "has_commented INTEGER DEFAULT 0, extra_json TEXT, shared_count INTEGER DEFAULT 0, "
            + "liked INTEGER DEFAULT 0, show_beauty_mask INTEGER DEFAULT 0, has_video INTEGER DEFAULT 0, "
            + "audio_comment_count INTEGER DEFAULT 0";

    /**
     * Columns of qc_news, in the order NewsItemDao reads them. Column 2 is not written or read.
     */
    private static final String QC_NEWS_COLUMNS = "id TEXT, title TEXT, content TEXT, time TEXT, source TEXT, "
            + "origin_url TEXT, is_read INTEGER DEFAULT 0, category TEXT, seq_id TEXT, fav_id TEXT, "
            + "type INTEGER DEFAULT 0, is_offline_content INTEGER DEFAULT 0, like_count INTEGER DEFAULT 0, "
            + "video_url TEXT, type_str TEXT, share_url TEXT, is_hot INTEGER DEFAULT 0, "
            + "is_trending INTEGER DEFAULT 0, raw_json TEXT, news_group INTEGER DEFAULT 0, "
            + "comment_count INTEGER DEFAULT 0, g_index INTEGER DEFAULT 0, show_origin INTEGER DEFAULT 0, "
            + "m_subscribed INTEGER DEFAULT -1, site_url TEXT, refresh_time TEXT, m_id TEXT, m_avatar TEXT, "
            + "is_offline_show INTEGER DEFAULT 0, category_label TEXT, refresh_id TEXT, "
            + "is_readed INTEGER DEFAULT 0, is_qc_offline_read INTEGER DEFAULT 0, ad_type TEXT, "
            + "offline_label TEXT DEFAULT '', is_share INTEGER DEFAULT 0, is_comment INTEGER DEFAULT 0, "
            + "attitude TEXT, happy_count INTEGER DEFAULT 0, angry_count INTEGER DEFAULT 0, "
            + "sad_count INTEGER DEFAULT 0, shocked_count INTEGER DEFAULT 0, video_duration TEXT, "
            + "ext_params TEXT, is_hctr INTEGER DEFAULT 0, video_source TEXT, show_trending INTEGER DEFAULT 0, "
            + "show_quick_view_btn INTEGER DEFAULT 0, show_summary INTEGER DEFAULT 0, load_ad INTEGER DEFAULT 0, "
            + "is_mp INTEGER DEFAULT 0, has_commented INTEGER DEFAULT 0, extra_json TEXT, "
            + "liked INTEGER DEFAULT 0, has_video INTEGER DEFAULT 0";

    /**
     * Image rows are read back by news_id in the order they were written, the article's order: the
     * key leads with url, so a lookup by news_id does not walk an index sorted by url.
     */
    private static final String IMAGE_COLUMNS = "news_id TEXT, url TEXT, width INTEGER DEFAULT 0, "
            + "height INTEGER DEFAULT 0, thumb_url TEXT, thumb_width INTEGER DEFAULT 0, "
            + "thumb_height INTEGER DEFAULT 0, source TEXT, img_desc TEXT, base64 TEXT, UNIQUE(url, news_id)";

    /**
     * Every table, with its columns. Inserts use REPLACE (favorites: IGNORE), so each table's key
     * is the one its DAO deletes or updates by.
     */
    private static final String[][] TABLES = {
            {"news", NEWS_COLUMNS + ", UNIQUE(id, category)"},
            {"preload_news", NEWS_COLUMNS + ", UNIQUE(id, category)"},
            {"favorites", NEWS_COLUMNS + ", UNIQUE(id)"},
            {"qc_news", QC_NEWS_COLUMNS + ", UNIQUE(id, category)"},
            {"news_detail", "news_id TEXT PRIMARY KEY, raw_json TEXT"},
            {"news_top_images_v2", IMAGE_COLUMNS},
            {"related_images_v2", IMAGE_COLUMNS},
            {"related_news", "nid TEXT, related_id TEXT, json_text TEXT, UNIQUE(nid, related_id)"},
            {"downloaded_video_record", "nid TEXT PRIMARY KEY"},
            {"audio_comments", "feed_id TEXT, comment_id TEXT, c_type TEXT, creator_id TEXT, "
                    + "reply_user_id TEXT, create_at TEXT, text TEXT, audio_url TEXT, "
                    + "audio_duration INTEGER DEFAULT 0, like_count INTEGER DEFAULT 0, liked INTEGER DEFAULT 0, "
                    + "UNIQUE(comment_id)"},
            {"users", "id TEXT PRIMARY KEY, name TEXT, portrait_url TEXT, gender INTEGER DEFAULT 0"},
            {"medias", "id TEXT PRIMARY KEY, name TEXT, title TEXT, m_desc TEXT, avatar TEXT, "
                    + "subscribed INTEGER DEFAULT 0, site_url TEXT, punblish_time TEXT, article_title TEXT, "
                    + "unread_count INTEGER DEFAULT 0"},
            {"channels", "id TEXT PRIMARY KEY, name TEXT, order_id INTEGER DEFAULT 0, "
                    + "selected INTEGER DEFAULT 0, keyword TEXT"},
            {"cate_refresh", "lang TEXT, cate_name TEXT, last_refresh INTEGER DEFAULT 0, UNIQUE(lang, cate_name)"},
            {"fav_draft", "news_id TEXT PRIMARY KEY, body TEXT"},
            {"gif_cache", "path TEXT PRIMARY KEY, ts INTEGER DEFAULT 0"},
            {"news_in_24", "id TEXT PRIMARY KEY, is_read INTEGER DEFAULT 0, raw_json TEXT, "
                    + "load_on_screen INTEGER DEFAULT 0"},
            {"push_msg", "id TEXT PRIMARY KEY, data TEXT"},
            {"pushed_news_cache", "pushed_id TEXT PRIMARY KEY"},
            {"readed_news", "nid TEXT PRIMARY KEY, type INTEGER DEFAULT 0, ntype TEXT, refresh_id TEXT, "
                    + "source TEXT, click_action TEXT, load_ts INTEGER DEFAULT 0, cate TEXT, ext_params TEXT"},
            {"readed_push_news", "news_id TEXT PRIMARY KEY, push_id TEXT, push_type TEXT, push_action TEXT"},
            {"logs", "id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, log_json TEXT, type TEXT, "
                    + "serial_num TEXT, host_type INTEGER DEFAULT 0, UNIQUE(session_id, serial_num)"},
            {"render_key", "nid TEXT PRIMARY KEY, render_type TEXT, category TEXT, news_r_time TEXT"},
    };

    private DatabaseHelper2(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.databaseName = name;
        setWriteAheadLoggingEnabled(true);
    }

    /**
     * Creates the helper on the first call and opens the database, creating or upgrading its
     * tables. Later calls keep the first helper.
     */
    static synchronized DatabaseHelper2 init(Context context, String name, int version) {
        if (instance == null) {
            instance = new DatabaseHelper2(context.getApplicationContext(), name, version);
        }
        try {
            instance.getWritableDatabase();
            ready = true;
        } catch (Exception e) {
            Log.e("", "### open database error : " + e);
        }
        return instance;
    }

    public static DatabaseHelper2 getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * True once init has opened the database.
     */
    public static boolean isReady() {
        return instance != null && ready;
    }

    /**
     * True while the database is ready and its connection open.
     */
    public static boolean isOpen() {
        if (!isReady()) {
            return false;
        }
        SQLiteDatabase database = instance.getWritableDatabase();
        return database != null && database.isOpen();
    }

    /**
     * True when the database file already exists; checking does not create it.
     */
    public static boolean isCreated() {
        return instance != null && instance.context.getDatabasePath(instance.databaseName).exists();
    }

    /**
     * A delete on the table of the given DAO class; where() narrows it and execute() runs it.
     */
    public static AsyncDeleteDao delete(Class daoClass) {
        return new AsyncDeleteDao(daoClass);
    }

    public boolean isWriteAheadLogging() {
        return getWritableDatabase().isWriteAheadLoggingEnabled();
    }

    public void closeDatabase() {
        ready = false;
        close();
    }

    /**
     * Drops every table and creates them again empty, in one transaction.
     */
    public void resetDatabase() {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            dropTables(database);
            onCreate(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table[0] + " (" + table[1] + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    private void dropTables(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        }
    }
}
