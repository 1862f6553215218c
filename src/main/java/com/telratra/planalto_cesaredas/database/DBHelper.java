/*
 * Defines the SQLite schema for a local store of municipalities, agenda entries, directory
 * entries, their categories and sub-categories, the link tables between them, and their image
 * lists, through an Android SQLiteOpenHelper. Other code uses the public table and column
 * constants to build queries, so those strings are the contract between this schema and every
 * query. The framework calls onCreate on first open, which creates every table and then a unique
 * index on each. When the stored version is below DATABASE_VERSION, onUpgrade drops every index
 * and table and calls onCreate again, so any schema change wipes all local rows.
 */
package com.telratra.planalto_cesaredas.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper opens the file lazily: the first getReadableDatabase or getWritableDatabase
 * call on an instance decides whether onCreate or onUpgrade runs, before any query reaches the
 * tables.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The framework compares this value with the version stored in the file: a device holding
     * version 1 runs onUpgrade (1 to 2) on its next open. Lowering the value reaches onDowngrade,
     * which this class does not override, and the default SQLiteOpenHelper behaviour there is to
     * throw.
     */
    public static final int DATABASE_VERSION = 2;
    /**
     * Changing the file name makes the helper open a new, empty database, and the old file stays
     * on disk untouched.
     */
    public static final String DATABASE_NAME = "mytomi_db";

    // VERSAO COM INDEX
    public static final String TABLE_MUNICIPIOS = "municipios";
    /**
     * The agenda and directory families each use a category table, an entry table, a link table of
     * (entry id, category id) pairs and an image table keyed by the entry id.
     */
    public static final String TABLE_AGENDA_CATEGORY = "agenda_category";

    public static final String TABLE_AGENDA = "agenda";
    /**
     * Many-to-many link: one agenda row can sit in several agenda categories, and the composite
     * primary key allows each pair only once.
     */
    public static final String TABLE_AGENDA_AGENDA_CATEGORY = "agenda_agenda_category";

    public static final String TABLE_AGENDA_IMAGES = "agenda_images";
    public static final String TABLE_DIRECTORY_CATEGORY = "directory_category";
    public static final String TABLE_DIRECTORY_SUB_CATEGORY = "directory_sub_category";
    public static final String TABLE_DIRECTORY = "directory";
    public static final String TABLE_DIRECTORY_DIRECTORY_CATEGORY = "directory_directory_category";
    public static final String TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY = "directory_directory_sub_category";
    public static final String TABLE_DIRECTORY_IMAGES = "directory_images";

    // municipios
    public static final String ROW_MUNICIPIO_ID = "municipio_id";
    public static final String ROW_MUNICIPIO_NAME = "municipio_name";
    public static final String ROW_MUNICIPIO_SLUG = "municipio_slug";
    public static final String ROW_MUNICIPIO_LATITUDE = "municipio_latitude";
    public static final String ROW_MUNICIPIO_LONGITUDE = "municipio_longitude";
    public static final String ROW_MUNICIPIO_SHOW_LATITUDE = "municipio_show_latitude";
    public static final String ROW_MUNICIPIO_SHOW_LONGITUDE = "municipio_show_longitude";

    // agenda category
    public static final String ROW_AGENDA_CATEGORY_ID = "category_id";
    /**
     * Several tables reuse the plain names name, slug, category_order, title, content and the
     * contact columns, so a query that joins two of these tables must qualify such columns with
     * the table name or SQLite rejects them as ambiguous.
     */
    public static final String ROW_AGENDA_CATEGORY_NAME = "name";
    public static final String ROW_AGENDA_CATEGORY_SLUG = "slug";
    public static final String ROW_AGENDA_CATEGORY_ORDER = "category_order";

    // agenda
    public static final String ROW_AGENDA_ID = "agenda_id";
    public static final String ROW_AGENDA_TITLE = "title";
    public static final String ROW_AGENDA_CONTENT = "content";
    /**
     * Dates, hours and timestamps are all TEXT columns, so SQLite compares and sorts them as
     * strings: ordering by start_timestamp matches time order only if every stored value has the
     * same width and layout.
     */
    public static final String ROW_AGENDA_START_DATE = "start_date";
    public static final String ROW_AGENDA_START_HOUR = "start_hour";
    public static final String ROW_AGENDA_START_TIMESTAMP = "start_timestamp";
    public static final String ROW_AGENDA_END_DATE = "end_date";
    public static final String ROW_AGENDA_END_HOUR = "end_hour";
    public static final String ROW_AGENDA_END_TIMESTAMP = "end_timestamp";
    public static final String ROW_AGENDA_PHONE = "phone";
    public static final String ROW_AGENDA_EMAIL = "email";
    public static final String ROW_AGENDA_WEBSITE = "website";
    public static final String ROW_AGENDA_ADDRESS = "address";
    public static final String ROW_AGENDA_LATITUDE = "latitude";
    public static final String ROW_AGENDA_LONGITUDE = "longitude";
    public static final String ROW_AGENDA_SHOW_LATITUDE = "show_latitude";
    public static final String ROW_AGENDA_SHOW_LONGITUDE = "show_longitude";
    /**
     * Same string as ROW_MUNICIPIO_ID, so agenda rows and municipios rows share the column name
     * municipio_id; no foreign key is declared, so nothing checks that the id exists in
     * municipios.
     */
    public static final String ROW_AGENDA_MUNICIPIO_ID = "municipio_id";
    public static final String ROW_AGENDA_MAIN_IMAGE_URL = "main_image";
    /**
     * Stored as TEXT next to the row so a caller can compare it with a fresh value; this class
     * never reads or writes it.
     */
    public static final String ROW_AGENDA_CHECKSUM = "agenda_checksum";
    /**
     * SQLite has no boolean type; these flags live in INTEGER columns, and because onUpgrade drops
     * this table their values are lost on every version bump.
     */
    public static final String ROW_AGENDA_IS_WISH = "is_wish";
    public static final String ROW_AGENDA_IS_TO_MONITOR = "is_to_monitor";
    public static final String ROW_AGENDA_EMAIL_RESERVATION = "email_reservation";

    // agenda_agenda_category
    public static final String ROW_AAC_AGENDA_ID = "agenda_id";
    /**
     * The column for the agenda side of the link uses the same name, agenda_id, as the agenda
     * table's primary key.
     */
    public static final String ROW_AAC_AGENDA_CATEGORY_ID = "agenda_category_id";

    // agenda images
    public static final String ROW_AGENDA_IMAGE_URL = "image_url";
    /**
     * Declared LONG, which contains none of the keywords SQLite uses for INTEGER, TEXT, BLOB or
     * REAL affinity, so the column takes NUMERIC affinity.
     */
    public static final String ROW_AGENDA_IMAGE_SIZE = "size";

    // directory category
    public static final String ROW_DIRECTORY_CATEGORY_ID = "category_id";
    public static final String ROW_DIRECTORY_CATEGORY_NAME = "name";
    public static final String ROW_DIRECTORY_CATEGORY_SLUG = "slug";
    public static final String ROW_DIRECTORY_CATEGORY_ICON = "icon";
    public static final String ROW_DIRECTORY_CATEGORY_ORDER = "category_order";

    // directory sub category
    public static final String ROW_DIRECTORY_SUB_CATEGORY_ID = "category_id";
    /**
     * Holds a parent id as a plain INTEGER with no foreign key clause, so rows whose parent was
     * deleted stay in place.
     */
    public static final String ROW_DIRECTORY_SUB_CATEGORY_PARENT_ID = "parent_id";
    public static final String ROW_DIRECTORY_SUB_CATEGORY_NAME = "name";
    public static final String ROW_DIRECTORY_SUB_CATEGORY_SLUG = "slug";
    public static final String ROW_DIRECTORY_SUB_CATEGORY_ICON = "icon";
    public static final String ROW_DIRECTORY_SUB_CATEGORY_ORDER = "category_order";

    // directory
    public static final String ROW_DIRECTORY_ID = "directory_id";
    public static final String ROW_DIRECTORY_TITLE = "title";
    public static final String ROW_DIRECTORY_CONTENT = "content";
    /**
     * near_me, accessible and stars are INTEGER columns; the schema sets no range or default, so
     * unset values are NULL.
     */
    public static final String ROW_DIRECTORY_NEAR_ME = "near_me";
    public static final String ROW_DIRECTORY_ACCESSIBLE = "accessible";
    public static final String ROW_DIRECTORY_STARS = "stars";
    public static final String ROW_DIRECTORY_PHONE = "phone";
    public static final String ROW_DIRECTORY_EMAIL = "email";
    public static final String ROW_DIRECTORY_WEBSITE = "website";
    public static final String ROW_DIRECTORY_ADDRESS = "address";
    public static final String ROW_DIRECTORY_LATITUDE = "latitude";
    public static final String ROW_DIRECTORY_LONGITUDE = "longitude";
    public static final String ROW_DIRECTORY_SHOW_LATITUDE = "show_latitude";
    public static final String ROW_DIRECTORY_SHOW_LONGITUDE = "show_longitude";
    public static final String ROW_DIRECTORY_MUNICIPIO_ID = "municipio_id";
    public static final String ROW_DIRECTORY_MAIN_IMAGE_URL = "main_image";
    /**
     * A directory row keeps its own parent category id, icon and slug, so a list can show them
     * without a join; no trigger ties them to the category tables, so editing a category leaves
     * these copies as they were.
     */
    public static final String ROW_DIRECTORY_PARENT_CATEGORY_ID = "parent_category_id";
    public static final String ROW_DIRECTORY_PARENT_CATEGORY_ICON = "parent_category_icon";
    public static final String ROW_DIRECTORY_PARENT_CATEGORY_SLUG = "parent_category_slug";
    public static final String ROW_DIRECTORY_CHECKSUM = "directory_checksum";
    public static final String ROW_DIRECTORY_IS_WISH = "is_wish";
    /**
     * Like is_wish, is_visited is lost whenever onUpgrade rebuilds the schema.
     */
    public static final String ROW_DIRECTORY_IS_VISITED = "is_visited";
    public static final String ROW_DIRECTORY_IS_TO_MONITOR = "is_to_monitor";
    public static final String ROW_DIRECTORY_EMAIL_RESERVATION = "email_reservation";

    // directory_directory_category
    public static final String ROW_DDC_DIRECTORY_ID = "directory_id";
    /**
     * Column for the category side of the directory-to-category link.
     */
    public static final String ROW_DDC_DIRECTORY_CATEGORY_ID = "directory_category_id";

    // directory_directory_sub_category
    public static final String ROW_DDSC_DIRECTORY_ID = "directory_id";
    /**
     * Column for the sub-category side of the directory-to-sub-category link.
     */
    public static final String ROW_DDSC_DIRECTORY_SUB_CATEGORY_ID = "directory_sub_category_id";

    // directory images
    public static final String ROW_DIRECTORY_IMAGE_URL = "image_url";
    /**
     * Same name and LONG (NUMERIC affinity) type as the agenda image size column.
     */
    public static final String ROW_DIRECTORY_IMAGE_SIZE = "size";

    /**
     * Create table file area
     */

    private static final String CREATE_TABLE_MUNICIPIOS =
            "CREATE TABLE " + TABLE_MUNICIPIOS + " (" +
                    ROW_MUNICIPIO_ID + " INTEGER PRIMARY KEY," +
                    ROW_MUNICIPIO_NAME + " TEXT, " +
                    ROW_MUNICIPIO_SLUG + " TEXT, " +
                    ROW_MUNICIPIO_LATITUDE + " TEXT, " +
                    ROW_MUNICIPIO_LONGITUDE + " TEXT, " +
                    ROW_MUNICIPIO_SHOW_LATITUDE + " TEXT, " +
                    ROW_MUNICIPIO_SHOW_LONGITUDE + " TEXT "
                    + ")";

    /**
     * category_id is an INTEGER PRIMARY KEY, so it aliases the rowid: an insert with a null id is
     * given the next rowid, and an insert that repeats an existing id fails with a constraint
     * error.
     */
    private static final String CREATE_TABLE_AGENDA_CATEGORY =
            "CREATE TABLE " + TABLE_AGENDA_CATEGORY + " (" +
                    ROW_AGENDA_CATEGORY_ID + " INTEGER PRIMARY KEY," +
                    ROW_AGENDA_CATEGORY_NAME + " TEXT, " +
                    ROW_AGENDA_CATEGORY_SLUG + " TEXT, " +
                    ROW_AGENDA_CATEGORY_ORDER + " INTEGER "
                    + ")";

    /**
     * latitude and longitude are declared LONG and so take NUMERIC affinity: a value given as the
     * text 39.5 is stored as the REAL 39.5, and 40 becomes the INTEGER 40. The show_ columns are
     * TEXT and keep the exact string supplied.
     */
    private static final String CREATE_TABLE_AGENDA =
            "CREATE TABLE " + TABLE_AGENDA + " (" +
                    ROW_AGENDA_ID + " INTEGER PRIMARY KEY, " +
                    ROW_AGENDA_TITLE + " TEXT, " +
                    ROW_AGENDA_CONTENT + " TEXT, " +
                    ROW_AGENDA_START_DATE + " TEXT, " +
                    ROW_AGENDA_START_HOUR + " TEXT, " +
                    ROW_AGENDA_START_TIMESTAMP + " TEXT, " +
                    ROW_AGENDA_END_DATE + " TEXT, " +
                    ROW_AGENDA_END_HOUR + " TEXT, " +
                    ROW_AGENDA_END_TIMESTAMP + " TEXT, " +
                    ROW_AGENDA_PHONE + " TEXT, " +
                    ROW_AGENDA_EMAIL + " TEXT, " +
                    ROW_AGENDA_EMAIL_RESERVATION + " TEXT, " +
                    ROW_AGENDA_WEBSITE + " TEXT, " +
                    ROW_AGENDA_ADDRESS + " TEXT, " +
                    ROW_AGENDA_LATITUDE + " LONG, " +
                    ROW_AGENDA_LONGITUDE + " LONG, " +
                    ROW_AGENDA_SHOW_LATITUDE + " TEXT, " +
                    ROW_AGENDA_SHOW_LONGITUDE + " TEXT, " +
                    ROW_AGENDA_MUNICIPIO_ID + " INTEGER, " +
                    ROW_AGENDA_MAIN_IMAGE_URL + " TEXT, " +
                    ROW_AGENDA_CHECKSUM + " TEXT, " +
                    ROW_AGENDA_IS_WISH + " INTEGER, " +
                    ROW_AGENDA_IS_TO_MONITOR + " INTEGER " +
                    ")";

    //category X agenda
    private static final String CREATE_TABLE_AGENDA_AGENDA_CATEGORY =
            "CREATE TABLE " + TABLE_AGENDA_AGENDA_CATEGORY + " (" +
                    ROW_AAC_AGENDA_ID + " INTEGER, " +
                    ROW_AAC_AGENDA_CATEGORY_ID + " INTEGER, " +
                    "PRIMARY KEY (" + ROW_AAC_AGENDA_ID + ", " + ROW_AAC_AGENDA_CATEGORY_ID + ")" +
                    ")";

    //agenda tables images
    private static final String CREATE_TABLE_AGENDA_IMAGES =
            "CREATE TABLE " + TABLE_AGENDA_IMAGES + " (" +
                    ROW_AGENDA_ID + " INTEGER, " +
                    ROW_AGENDA_IMAGE_URL + " TEXT, " +
                    ROW_AGENDA_IMAGE_SIZE + " LONG " +
                    ")";

    // guia table category
    private static final String CREATE_TABLE_DIRECTORY_CATEGORY =
            "CREATE TABLE " + TABLE_DIRECTORY_CATEGORY + " (" +
                    ROW_DIRECTORY_CATEGORY_ID + " INTEGER PRIMARY KEY," +
                    ROW_DIRECTORY_CATEGORY_NAME + " TEXT, " +
                    ROW_DIRECTORY_CATEGORY_SLUG + " TEXT, " +
                    ROW_DIRECTORY_CATEGORY_ICON + " TEXT, " +
                    ROW_DIRECTORY_CATEGORY_ORDER + " INTEGER "
                    + ")";

    // guia table sub category
    private static final String CREATE_TABLE_DIRECTORY_SUB_CATEGORY =
            "CREATE TABLE " + TABLE_DIRECTORY_SUB_CATEGORY + " (" +
                    ROW_DIRECTORY_SUB_CATEGORY_ID + " INTEGER PRIMARY KEY," +
                    ROW_DIRECTORY_SUB_CATEGORY_PARENT_ID + " INTEGER," +
                    ROW_DIRECTORY_SUB_CATEGORY_NAME + " TEXT, " +
                    ROW_DIRECTORY_SUB_CATEGORY_SLUG + " TEXT, " +
                    ROW_DIRECTORY_SUB_CATEGORY_ICON + " TEXT, " +
                    ROW_DIRECTORY_SUB_CATEGORY_ORDER + " INTEGER "
                    + ")";

    // guia table directory
    private static final String CREATE_TABLE_DIRECTORY =
            "CREATE TABLE " + TABLE_DIRECTORY + " (" +
                    ROW_DIRECTORY_ID + " INTEGER PRIMARY KEY, " +
                    ROW_DIRECTORY_TITLE + " TEXT, " +
                    ROW_DIRECTORY_CONTENT + " TEXT, " +
                    ROW_DIRECTORY_NEAR_ME + " INTEGER, " +
                    ROW_DIRECTORY_ACCESSIBLE + " INTEGER, " +
                    ROW_DIRECTORY_STARS + " INTEGER, " +
                    ROW_DIRECTORY_PHONE + " TEXT, " +
                    ROW_DIRECTORY_EMAIL + " TEXT, " +
                    ROW_DIRECTORY_EMAIL_RESERVATION + " TEXT, " +
                    ROW_DIRECTORY_WEBSITE + " TEXT, " +
                    ROW_DIRECTORY_ADDRESS + " TEXT, " +
                    ROW_DIRECTORY_LATITUDE + " LONG, " +
                    ROW_DIRECTORY_LONGITUDE + " LONG, " +
                    ROW_DIRECTORY_SHOW_LATITUDE + " TEXT, " +
                    ROW_DIRECTORY_SHOW_LONGITUDE + " TEXT, " +
                    ROW_DIRECTORY_MUNICIPIO_ID + " INTEGER, " +
                    ROW_DIRECTORY_MAIN_IMAGE_URL + " TEXT, " +
                    ROW_DIRECTORY_PARENT_CATEGORY_ID + " INTEGER, " +
                    ROW_DIRECTORY_PARENT_CATEGORY_ICON + " TEXT, " +
                    ROW_DIRECTORY_PARENT_CATEGORY_SLUG + " TEXT, " +
                    ROW_DIRECTORY_CHECKSUM + " TEXT, " +
                    ROW_DIRECTORY_IS_WISH + " INTEGER, " +
                    ROW_DIRECTORY_IS_VISITED + " INTEGER, " +
                    ROW_DIRECTORY_IS_TO_MONITOR + " INTEGER " +
                    ")";

    //category X directory
    private static final String CREATE_TABLE_DIRECTORY_DIRECTORY_CATEGORY =
            "CREATE TABLE " + TABLE_DIRECTORY_DIRECTORY_CATEGORY + " (" +
                    ROW_DDC_DIRECTORY_ID + " INTEGER, " +
                    ROW_DDC_DIRECTORY_CATEGORY_ID + " INTEGER, " +
                    "PRIMARY KEY (" + ROW_DDC_DIRECTORY_ID + ", " + ROW_DDC_DIRECTORY_CATEGORY_ID + ")" +
                    ")";

    //subcategory X directory
    private static final String CREATE_TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY =
            "CREATE TABLE " + TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY + " (" +
                    ROW_DDSC_DIRECTORY_ID + " INTEGER, " +
                    ROW_DDSC_DIRECTORY_SUB_CATEGORY_ID + " INTEGER, " +
                    "PRIMARY KEY (" + ROW_DDSC_DIRECTORY_ID + ", " + ROW_DDSC_DIRECTORY_SUB_CATEGORY_ID + ")" +
                    ")";

    /**
     * Has no primary key, so rows are told apart only by the hidden rowid; duplicates are held
     * back only by the unique index built from INDEX_TABLE_DIRECTORY_IMAGES.
     */
    private static final String CREATE_TABLE_DIRECTORY_IMAGES =
            "CREATE TABLE " + TABLE_DIRECTORY_IMAGES + " (" +
                    ROW_DIRECTORY_ID + " INTEGER, " +
                    ROW_DIRECTORY_IMAGE_URL + " TEXT, " +
                    ROW_DIRECTORY_IMAGE_SIZE + " LONG " +
                    ")";

    /**
     * Every index is named IDX_ plus its table name, and onUpgrade drops indexes by rebuilding
     * that same pattern, so renaming a table or an index here without matching the drops leaves an
     * index behind.
     */
    private static final String INDEX_TABLE_MUNICIPIOS =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_MUNICIPIOS + " ON " + TABLE_MUNICIPIOS + " (" +
                    ROW_MUNICIPIO_ID + ")";

    /**
     * Unique index on the agenda category id column.
     */
    private static final String INDEX_TABLE_AGENDA_CATEGORY =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_AGENDA_CATEGORY + " ON " + TABLE_AGENDA_CATEGORY + " (" +
                    ROW_AGENDA_CATEGORY_ID + ")";

    /**
     * Unique index on agenda_id.
     */
    private static final String INDEX_TABLE_AGENDA =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_AGENDA + " ON " + TABLE_AGENDA + " (" +
                    ROW_AGENDA_ID + ")";

    /**
     * Covers the same two columns, in the same order, as the table's composite primary key.
     */
    private static final String INDEX_TABLE_AGENDA_AGENDA_CATEGORY =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_AGENDA_AGENDA_CATEGORY + " ON " + TABLE_AGENDA_AGENDA_CATEGORY + " (" +
                    ROW_AAC_AGENDA_ID + "," + ROW_AAC_AGENDA_CATEGORY_ID + ")";

    /**
     * One agenda row may list the same image_url twice only with different sizes. Inserting an
     * exact duplicate fails unless the insert asks for a conflict strategy. SQLite treats NULLs in
     * a unique index as distinct, so two rows with the same id and url and a NULL size are both
     * accepted.
     */
    private static final String INDEX_TABLE_AGENDA_IMAGES =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_AGENDA_IMAGES + " ON " + TABLE_AGENDA_IMAGES + " (" +
                    ROW_AGENDA_ID + "," + ROW_AGENDA_IMAGE_URL +
                    "," + ROW_AGENDA_IMAGE_SIZE + ")";

    /**
     * Unique index on the directory category id column.
     */
    private static final String INDEX_TABLE_DIRECTORY_CATEGORY =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_DIRECTORY_CATEGORY + " ON " + TABLE_DIRECTORY_CATEGORY + " (" +
                    ROW_DIRECTORY_CATEGORY_ID + ")";

    /**
     * Unique index on the sub-category id column.
     */
    private static final String INDEX_TABLE_DIRECTORY_SUB_CATEGORY =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_DIRECTORY_SUB_CATEGORY + " ON " + TABLE_DIRECTORY_SUB_CATEGORY + " (" +
                    ROW_DIRECTORY_SUB_CATEGORY_ID + ")";

    /**
     * Unique index on directory_id.
     */
    private static final String INDEX_TABLE_DIRECTORY =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_DIRECTORY + " ON " + TABLE_DIRECTORY + " (" +
                    ROW_DIRECTORY_ID + ")";

    /**
     * Matches the directory-to-category link table's composite primary key column for column.
     */
    private static final String INDEX_TABLE_DIRECTORY_DIRECTORY_CATEGORY =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_DIRECTORY_DIRECTORY_CATEGORY + " ON " + TABLE_DIRECTORY_DIRECTORY_CATEGORY + " (" +
                    ROW_DDC_DIRECTORY_ID + "," + ROW_DDC_DIRECTORY_CATEGORY_ID + ")";

    /**
     * Matches the directory-to-sub-category link table's composite primary key column for column.
     */
    private static final String INDEX_TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY + " ON " + TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY + " (" +
                    ROW_DDSC_DIRECTORY_ID + "," + ROW_DDSC_DIRECTORY_SUB_CATEGORY_ID + ")";

    /**
     * Same rule as the agenda images index: (directory_id, image_url, size) must be unique, and
     * NULL sizes do not collide with each other.
     */
    private static final String INDEX_TABLE_DIRECTORY_IMAGES =
            "CREATE UNIQUE INDEX " + "IDX_" + TABLE_DIRECTORY_IMAGES + " ON " + TABLE_DIRECTORY_IMAGES + " (" +
                    ROW_DIRECTORY_ID + "," + ROW_DIRECTORY_IMAGE_URL +
                    "," + ROW_DIRECTORY_IMAGE_SIZE + ")";

    /**
     * Opens nothing yet; it only records the file name and version, and passes no CursorFactory,
     * so the framework's default cursors are used.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction on first open, so either every table and
     * index exists afterwards or none do.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created before indexes because CREATE INDEX needs its table to exist.
        // Swapping the two blocks would make the first index statement fail.
        try {

            //create tables
            db.execSQL(CREATE_TABLE_MUNICIPIOS);
            db.execSQL(CREATE_TABLE_AGENDA_CATEGORY);
            db.execSQL(CREATE_TABLE_AGENDA);
            db.execSQL(CREATE_TABLE_AGENDA_AGENDA_CATEGORY);
            db.execSQL(CREATE_TABLE_AGENDA_IMAGES);
            db.execSQL(CREATE_TABLE_DIRECTORY_CATEGORY);
            db.execSQL(CREATE_TABLE_DIRECTORY_SUB_CATEGORY);
            db.execSQL(CREATE_TABLE_DIRECTORY);
            db.execSQL(CREATE_TABLE_DIRECTORY_DIRECTORY_CATEGORY);
            db.execSQL(CREATE_TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY);
            db.execSQL(CREATE_TABLE_DIRECTORY_IMAGES);

            //create indexes
            db.execSQL(INDEX_TABLE_MUNICIPIOS);
            db.execSQL(INDEX_TABLE_AGENDA_CATEGORY);
            db.execSQL(INDEX_TABLE_AGENDA);
            db.execSQL(INDEX_TABLE_AGENDA_AGENDA_CATEGORY);
            db.execSQL(INDEX_TABLE_AGENDA_IMAGES);
            db.execSQL(INDEX_TABLE_DIRECTORY_CATEGORY);
            db.execSQL(INDEX_TABLE_DIRECTORY_SUB_CATEGORY);
            db.execSQL(INDEX_TABLE_DIRECTORY);
            db.execSQL(INDEX_TABLE_DIRECTORY_DIRECTORY_CATEGORY);
            db.execSQL(INDEX_TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY);
            db.execSQL(INDEX_TABLE_DIRECTORY_IMAGES);

        } catch (Exception ex) {
            // Rethrows the same exception unchanged, so the open call fails, the transaction is
            // not committed and no version is stored; the next open tries onCreate again from an
            // empty file.
            throw ex;
        }
    }

    /**
     * Any older stored version takes this same path: it wipes every table and rebuilds, so
     * downloaded content and local flags such as is_wish and is_visited are gone afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both log calls below use this local tag string.
        String TAG = "tag";
        // Logs the stored and target versions, for example 1 and 2, before any data is touched.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        Log.d(TAG, "onUpgrade database !!! ");

        // drop indexes
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_MUNICIPIOS);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_AGENDA_CATEGORY);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_AGENDA);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_AGENDA_AGENDA_CATEGORY);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_AGENDA_IMAGES);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_DIRECTORY_CATEGORY);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_DIRECTORY_SUB_CATEGORY);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_DIRECTORY);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_DIRECTORY_DIRECTORY_CATEGORY);
        db.execSQL("DROP INDEX IF EXISTS IDX_" + TABLE_DIRECTORY_IMAGES);

        //drop tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MUNICIPIOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AGENDA_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AGENDA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AGENDA_AGENDA_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AGENDA_IMAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIRECTORY_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIRECTORY_SUB_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIRECTORY_DIRECTORY_SUB_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIRECTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIRECTORY_DIRECTORY_CATEGORY);
        // After this last drop the method calls onCreate on the same connection. That runs inside
        // the upgrade transaction, so if any CREATE fails the drops roll back too and the old
        // version number stays.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIRECTORY_IMAGES);

        // create new tables
        onCreate(db);

    }

}
