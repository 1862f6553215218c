/*
 * Caches municipios, agenda events, directory entries and their category tables in a local SQLite
 * database. It turns service entities and DB entities into rows, and turns rows back into DB
 * entities. Public methods fetch a handle from the DBHelper into the shared database field, run
 * their statements and usually close it before returning. Private helpers instead receive an
 * already open SQLiteDatabase and leave closing to the caller. Detail writes compare the stored
 * checksum with the incoming one: on a mismatch they rewrite the main row and its image and
 * category link rows, and on a match they only update the flag columns. The agenda and directory
 * list readers fill each entity through extra lookups for municipio name and slug, images and
 * category name.
 */
package com.telratra.planalto_cesaredas.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.CategoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.CategoriesServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.MunicipioServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.PostsTOMIServicesEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DBAdapter {

    /**
     * Used in the shown code only to construct the DBHelper.
     */
    private Context context;
    /**
     * Handle shared by all methods and reassigned by almost every public one. Most of them close
     * it before returning, so a caller must not expect it to stay open between calls;
     * getWritableDataBase reopens it when needed.
     */
    private SQLiteDatabase database;
    /**
     * Source of every handle this class uses; close() closes it as a whole.
     */
    private DBHelper dbHelper;

    /**
     * No database is opened here; the first handle is obtained only when a method asks the helper
     * for one.
     */
    public DBAdapter(Context context) {
        this.context = context;
        this.dbHelper = new DBHelper(this.context);
    }

    /**
     * Closes the helper itself rather than only the shared handle, so any handle it handed out is
     * closed as well.
     */
    public void close() {
        this.dbHelper.close();
    }

    /**
     * Reuses the cached handle when it is still open, otherwise asks the helper for a new one. The
     * reopen is needed because the other methods routinely close the shared handle after their
     * work, which would leave a closed object in the field.
     */
    public SQLiteDatabase getWritableDataBase() {
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }


    /*
     * Municipios
     * */

    public void upsertMunicipios(MunicipioServiceEntity service) {
        // The handle is opened even when the service payload is null or empty; in that case the
        // loop is skipped and the handle is simply closed again.
        this.database = dbHelper.getWritableDatabase();
        if (service != null && service.data != null && service.data.categories != null) {
            for (int i = 0; i < service.data.categories.length; i++) {
                // Each nested object used below (categoryName, coordinates) must be non-null;
                // nothing here guards them and there is no catch, so one bad entry aborts the rest
                // of the batch after the earlier rows have already been written.
                MunicipioServiceEntity.Municipio municipio = service.data.categories[i];
                ContentValues values = new ContentValues();
                values.put("municipio_id", municipio.categoryID);
                // The municipio name is taken straight from a single content field, unlike the
                // category upserts below that choose among several languages.
                values.put("municipio_name", municipio.categoryName.content);
                values.put("municipio_slug", municipio.categorySlug);
                values.put("municipio_latitude", municipio.coordinates.latitude);
                values.put("municipio_longitude", municipio.coordinates.longitude);
                values.put("municipio_show_latitude", municipio.coordinates.showLatitude);
                values.put("municipio_show_longitude", municipio.coordinates.showLongitude);
                // replace performs an insert-or-replace, so sending the same municipio again
                // overwrites its row instead of adding a second one, as long as municipio_id is a
                // unique key of the table.
                database.replace("municipios", null, values);
            }
        }
        database.close();
    }

    public ArrayList<MunicipioDBEntity> getAllMunicipios() {
        // Opens a read handle that is closed at the end, after the cursor.
        this.database = dbHelper.getReadableDatabase();
        ArrayList<MunicipioDBEntity> municipios = new ArrayList<>();
        Cursor cursor = this.database.rawQuery("SELECT * FROM municipios", null);
        if (cursor.moveToFirst()) {
            do {
                MunicipioDBEntity municipio = new MunicipioDBEntity();
                municipio.setMunicipioID(cursor.getInt(cursor.getColumnIndex("municipio_id")));
                municipio.setName(cursor.getString(cursor.getColumnIndex("municipio_name")));
                municipio.setSlug(cursor.getString(cursor.getColumnIndex("municipio_slug")));
                // Latitude and longitude are read as strings and parsed, so each stored value must
                // be a numeric string; a null or non-numeric value throws, and this loop has no
                // per-row catch.
                municipio.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("municipio_latitude"))));
                municipio.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("municipio_longitude"))));
                // The show flags are passed through as text, exactly as stored.
                municipio.setShowLatitude(cursor.getString(cursor.getColumnIndex("municipio_show_latitude")));
                municipio.setShowLongitude(cursor.getString(cursor.getColumnIndex("municipio_show_longitude")));

                municipios.add(municipio);
            } while (cursor.moveToNext());
        }
        cursor.close();
        this.database.close();
        return municipios;
    }

    public Pair<String, String> getMunicipioNameSlug(int id) {
        // Shared helper for the list readers, which call it once per row while their own cursor is
        // still open. It reassigns the shared field but does not close it, so the outer reader can
        // keep using its handle.
        this.database = dbHelper.getReadableDatabase();
        // Empty strings are the result when no municipio has this id, for example when an entry
        // was saved with municipio_id 0 because the service listed none.
        String name = "";
        String slug = "";
        // The id goes in as a bound argument; only the first matching row is read.
        Cursor cursor = this.database.rawQuery("SELECT * FROM municipios WHERE municipio_id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("municipio_name"));
            slug = cursor.getString(cursor.getColumnIndex("municipio_slug"));
        }
        cursor.close();
        return new Pair<>(name, slug);
    }


    /*
     * Agenda
     * */

    public boolean isAgendaWish(int agendaID) {
        // True when at least one agenda row with this id has is_wish set to 1. An unknown id, or a
        // row with is_wish 0, gives false.
        database = dbHelper.getReadableDatabase();
        boolean wish = false;
        Cursor cursor = database.rawQuery("SELECT title FROM agenda WHERE agenda_id = ? AND is_wish = 1", new String[]{String.valueOf(agendaID)});
        if (cursor.getCount() > 0) {
            wish = true;
        }
        cursor.close();
        database.close();
        return wish;
    }

    /**
     * Runs on the caller's open handle and does not close it. Returns an empty string when the row
     * does not exist, and null when the row exists with a null checksum; either way the caller's
     * equals test fails and the full write path runs.
     */
    private String getAgendaChecksum(int id, SQLiteDatabase db) {
        String checksum = "";
        Cursor cursor = db.rawQuery("SELECT *  FROM agenda WHERE agenda_id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            checksum = cursor.getString(cursor.getColumnIndex("agenda_checksum"));
        }
        cursor.close();
        return checksum;
    }

    public ArrayList<AgendaDBEntity> getAllAgenda() {
        // Builds one AgendaDBEntity per agenda row. The municipio, images and other lookups run on
        // the same handle while this cursor is open, so the handle is closed only after the loop.
        database = dbHelper.getReadableDatabase();
        ArrayList<AgendaDBEntity> agendaList = new ArrayList<AgendaDBEntity>();
        Cursor cursor = this.database.rawQuery("SELECT * FROM agenda", null);
        if (cursor.moveToFirst()) {
            do {
                // Each row is built inside its own try, so a row that throws (for example an
                // unexpected column value) is left out and the loop moves on to the next row.
                try {
                    AgendaDBEntity agenda = new AgendaDBEntity();
                    agenda.setAgendaID(cursor.getInt(cursor.getColumnIndex("agenda_id")));
                    agenda.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    agenda.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    agenda.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
                    agenda.setStartHour(cursor.getString(cursor.getColumnIndex("start_hour")));
                    agenda.setStartTimestamp(cursor.getInt(cursor.getColumnIndex("start_timestamp")));
                    agenda.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
                    agenda.setEndHour(cursor.getString(cursor.getColumnIndex("end_hour")));
                    agenda.setEndTimestamp(cursor.getInt(cursor.getColumnIndex("end_timestamp")));
                    agenda.setContactPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    agenda.setContactEmail(cursor.getString(cursor.getColumnIndex("email")));
                    agenda.setContactEmailReservation(cursor.getString(cursor.getColumnIndex("email_reservation")));
                    agenda.setContactWebsite(cursor.getString(cursor.getColumnIndex("website")));
                    agenda.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    agenda.setShowLatitude(cursor.getString(cursor.getColumnIndex("show_latitude")));
                    agenda.setShowLongitude(cursor.getString(cursor.getColumnIndex("show_longitude")));
                    agenda.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    agenda.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    agenda.setMunicipioID(cursor.getInt(cursor.getColumnIndex("municipio_id")));
                    // Municipio name and slug are not stored in the agenda table; they are looked
                    // up by the stored municipio_id each time the list is read.
                    Pair<String, String> municipioNameSlug = getMunicipioNameSlug(agenda.getMunicipioID());
                    agenda.setMunicipioName(municipioNameSlug.first);
                    agenda.setMunicipioSlug(municipioNameSlug.second);
                    // Images come from the agenda_images table, in whatever order the query
                    // returns them.
                    agenda.setImages(getAgendaImages(agenda.getAgendaID(), database));
                    agenda.setMainImage(cursor.getString(cursor.getColumnIndex("main_image")));
                    // The flag columns are passed on as ints; the entity setters receive 0 or 1 as
                    // written by the upserts.
                    agenda.setIsWish(cursor.getInt(cursor.getColumnIndex("is_wish")));
                    agenda.setIsToMonitor(cursor.getInt(cursor.getColumnIndex("is_to_monitor")));
                    agenda.setChecksum(cursor.getString(cursor.getColumnIndex("agenda_checksum")));

                    agendaList.add(agenda);
                } catch (Exception e) {
                    // The exception is swallowed and the row is skipped without logging.
                    e.getMessage();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return agendaList;
    }

    /**
     * Collects every image_url linked to one agenda id on the caller's handle. It returns an empty
     * list when there are none and leaves the handle open.
     */
    private ArrayList<String> getAgendaImages(int agendaID, SQLiteDatabase database) {
        ArrayList<String> images = new ArrayList<String>();
        Cursor cursor = database.rawQuery("SELECT * FROM agenda_images WHERE agenda_id = ?", new String[]{String.valueOf(agendaID)});
        if (cursor.moveToFirst()) {
            do {
                images.add(cursor.getString(cursor.getColumnIndex("image_url")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    public ArrayList<CategoryDBEntity> getAllAgendaCategories() {
        // Returns agenda categories in query order; unlike the directory category reader, no
        // sorting is applied here.
        database = dbHelper.getReadableDatabase();
        ArrayList<CategoryDBEntity> categories = new ArrayList<CategoryDBEntity>();
        Cursor cursor = database.rawQuery("SELECT * FROM agenda_category", null);
        if (cursor.moveToFirst()) {
            do {
                CategoryDBEntity category = new CategoryDBEntity();
                category.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                // Agenda categories are flat, so the parent id is always set to 0 rather than read
                // from the table.
                category.setParentId(0);
                category.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
                category.setOrder(cursor.getInt(cursor.getColumnIndex("category_order")));
                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return categories;
    }

    public CategoryDBEntity getAgendaCategoryByID(int ID) {
        // When the id is not found, a blank CategoryDBEntity is returned instead of null, so
        // callers cannot use null to detect a missing category.
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM agenda_category WHERE category_id = ?", new String[]{String.valueOf(ID)});
        CategoryDBEntity category = new CategoryDBEntity();
        if (cursor.moveToFirst()) {
            category.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
            category.setName(cursor.getString(cursor.getColumnIndex("name")));
            category.setParentId(0);
            category.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
            category.setOrder(cursor.getInt(cursor.getColumnIndex("category_order")));
        }
        cursor.close();
        database.close();
        return category;
    }

    public void upsertAgendaCategories(CategoriesServiceEntity service) {
        // Writes each category from the service, replacing the existing row with the same
        // category_id. A null payload only opens and closes the handle.
        database = dbHelper.getWritableDatabase();
        if (service != null && service.data != null && service.data.categories != null) {
            for (int i = 0; i < service.data.categories.length; i++) {
                CategoriesServiceEntity.Category categoryService = service.data.categories[i];
                String name = "";
                if (categoryService.categoryName != null) {
                    // Name selection: every pass first copies that entry's content, and a match
                    // with the device language stops the loop. For entries pt "Praia" and en
                    // "Beach", an en device stops at "Beach", while a device language that matches
                    // neither ends with the last entry, "Beach". With no entries the name stays
                    // empty.
                    for (int j = 0; j < categoryService.categoryName.length; j++) {
                        name = categoryService.categoryName[j].content;
                        String language = TOMIUtils.getCurrentDeviceLanguage();
                        // Each name entry's lang must be non-null, because equals is called on it.
                        if (categoryService.categoryName[j].lang.equals(language)) {
                            name = categoryService.categoryName[j].content;
                            break;
                        }
                    }
                }
                ContentValues values = new ContentValues();
                values.put("category_id", categoryService.categoryID);
                values.put("name", name);
                values.put("slug", categoryService.categorySlug);
                values.put("category_order", categoryService.order);
                database.replace("agenda_category", null, values);
            }
        }
        database.close();
    }

    public void upsertAgendaDetail(AgendaServiceEntity agendaService, boolean isWish) {
        // Full sync of one agenda event from a service entity. The incoming checksum must be
        // non-null, since equals is called on it outside the try.
        database = dbHelper.getWritableDatabase();
        String checksum = getAgendaChecksum(agendaService.postID, database);
        // A missing row yields an empty stored checksum, so a non-empty incoming checksum always
        // takes the full-write path for a new event.
        boolean sameChecksum = agendaService.checksum.equals(checksum);
        if (sameChecksum == false) {
            ContentValues values = null;
            try {
                values = new ContentValues();
                values.put("agenda_id", agendaService.postID);
                values.put("title", agendaService.title.content);
                values.put("content", agendaService.content.content);
                values.put("start_date", agendaService.startDate.date);
                values.put("start_hour", agendaService.startDate.hour);
                values.put("start_timestamp", agendaService.startDate.timestamp);
                values.put("end_date", agendaService.endDate.date);
                values.put("end_hour", agendaService.endDate.hour);
                values.put("end_timestamp", agendaService.endDate.timestamp);
                values.put("phone", agendaService.contactInfo.phone);
                values.put("email", agendaService.contactInfo.email);
                values.put("email_reservation", agendaService.contactInfo.emailReservation);
                values.put("website", agendaService.contactInfo.website);
                values.put("address", agendaService.address);
                values.put("show_latitude", agendaService.coordinates.showLatitude);
                values.put("show_longitude", agendaService.coordinates.showLongitude);
                values.put("latitude", agendaService.coordinates.latitude);
                values.put("longitude", agendaService.coordinates.longitude);
                // Only the first listed municipio is kept; an absent or empty list stores 0, and
                // getMunicipioNameSlug then finds no municipio for it.
                values.put("municipio_id", agendaService.municipios != null && agendaService.municipios.length > 0 ? agendaService.municipios[0] : 0);
                if (agendaService.mainImage != null) {
                    values.put("main_image", agendaService.mainImage.original);
                } else {
                    values.put("main_image", "");
                }
                // The placeholder checksum is stored until the image and category links are
                // rewritten. If anything below throws, the row keeps the placeholder instead of
                // the real checksum, so the next sync's comparison fails and the row is rewritten,
                // unless the incoming checksum happens to equal that same text.
                values.put("agenda_checksum", "UPDATING");
                values.put("is_wish", isWish ? 1 : 0);
                // A full write always sets is_to_monitor to 1, whatever isWish is.
                values.put("is_to_monitor", 1);
                // replace removes any conflicting row and inserts a new one, so every column has
                // to be in values; a column left out would fall back to its table default instead
                // of keeping the old value.
                database.replace("agenda", null, values);

                // Old image links are deleted first, so after the loop the stored set matches the
                // incoming list exactly, with no leftovers from an earlier version.
                deleteAgendaImages(agendaService.postID, database);
                if (agendaService.images != null) {
                    for (int i = 0; i < agendaService.images.length; i++) {
                        upsertAgendaImage(agendaService.postID, agendaService.images[i].original, database);
                    }
                }

                // Category links are cleared and rebuilt the same way; each entry of categories is
                // a category id.
                deleteAgendaCategories(agendaService.postID, database);
                if (agendaService.categories != null) {
                    for (int i = 0; i < agendaService.categories.length; i++) {
                        upsertAgendaAgendaCategory(agendaService.postID, agendaService.categories[i], database);
                    }
                }

                // The same values are written again with only the checksum changed, which marks
                // the row as fully synced once its children are in place.
                values.put("agenda_checksum", agendaService.checksum);
                database.replace("agenda", null, values);
            } catch (Exception e) {
                // The failure is swallowed; the row may be left with the placeholder checksum and
                // a partial set of links, and the handle is still closed below.
                e.getMessage();
            }
        } else {
            // The checksum matches, so the content is current and only the flags are updated. Here
            // is_to_monitor follows isWish, whereas a full write always sets it to 1.
            ContentValues values = new ContentValues();
            values.put("is_wish", isWish ? 1 : 0);
            values.put("is_to_monitor", isWish ? 1 : 0);
            database.update("agenda", values, "agenda_id = ?", new String[]{String.valueOf(agendaService.postID)});
        }
        database.close();
    }

    public void upsertAgendaDetail(AgendaDBEntity agendaDB, boolean isWish) {
        // Same sync as the service overload but fed from a DBEntity. Its getChecksum must be
        // non-null, and a matching checksum again updates only the flags.
        database = dbHelper.getWritableDatabase();
        String checksum = getAgendaChecksum(agendaDB.getAgendaID(), database);
        boolean sameChecksum = agendaDB.getChecksum().equals(checksum);
        if (sameChecksum == false) {
            ContentValues values = null;
            try {
                values = new ContentValues();
                values.put("agenda_id", agendaDB.getAgendaID());
                values.put("title", agendaDB.getTitle());
                values.put("content", agendaDB.getContent());
                values.put("start_date", agendaDB.getStartDate());
                values.put("start_hour", agendaDB.getStartHour());
                values.put("start_timestamp", agendaDB.getStartTimestamp());
                values.put("end_date", agendaDB.getEndDate());
                values.put("end_hour", agendaDB.getEndHour());
                values.put("end_timestamp", agendaDB.getEndTimestamp());
                values.put("phone", agendaDB.getContactPhone());
                values.put("email", agendaDB.getContactEmail());
                values.put("email_reservation", agendaDB.getContactEmailReservation());
                values.put("website", agendaDB.getContactWebsite());
                values.put("address", agendaDB.getAddress());
                values.put("show_latitude", agendaDB.getShowLatitude());
                values.put("show_longitude", agendaDB.getShowLongitude());
                values.put("latitude", agendaDB.getLatitude());
                values.put("longitude", agendaDB.getLongitude());
                values.put("municipio_id", agendaDB.getMunicipioID());
                values.put("main_image", agendaDB.getMainImage());
                // The placeholder plays the same role as in the service overload: the real
                // checksum is written only after the link rows are rebuilt.
                values.put("agenda_checksum", "UPDATING");
                values.put("is_wish", isWish ? 1 : 0);
                values.put("is_to_monitor", 1);
                database.replace("agenda", null, values);

                deleteAgendaImages(agendaDB.getAgendaID(), database);
                if (agendaDB.getImages() != null) {
                    for (int i = 0; i < agendaDB.getImages().size(); i++) {
                        upsertAgendaImage(agendaDB.getAgendaID(), agendaDB.getImages().get(i), database);
                    }
                }

                deleteAgendaCategories(agendaDB.getAgendaID(), database);
                if (agendaDB.getCategories() != null) {
                    for (int i = 0; i < agendaDB.getCategories().size(); i++) {
                        // The link table stores only each category's id, taken from the entity's
                        // category list.
                        upsertAgendaAgendaCategory(agendaDB.getAgendaID(), agendaDB.getCategories().get(i).getId(), database);
                    }
                }

                values.put("agenda_checksum", agendaDB.getChecksum());
                database.replace("agenda", null, values);
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("is_wish", isWish ? 1 : 0);
            // As in the other overload, a checksum match sets is_to_monitor from isWish, so
            // removing the wish also stops monitoring.
            values.put("is_to_monitor", isWish ? 1 : 0);
            database.update("agenda", values, "agenda_id = ?", new String[]{String.valueOf(agendaDB.getAgendaID())});
        }
        database.close();
    }

    /**
     * Adds one image link row on the caller's handle; size is always stored as 0.
     */
    private void upsertAgendaImage(int agendaID, String imageURL, SQLiteDatabase database) {
        ContentValues agendaImages = new ContentValues();
        agendaImages.put("agenda_id", agendaID);
        agendaImages.put("image_url", imageURL);
        agendaImages.put("size", 0);
        database.replace("agenda_images", null, agendaImages);
    }

    /**
     * Adds one agenda-to-category link row on the caller's handle, keyed by both ids.
     */
    private void upsertAgendaAgendaCategory(int agendaID, int categoryID, SQLiteDatabase database) {
        ContentValues agendaCategories = new ContentValues();
        agendaCategories.put("agenda_id", agendaID);
        agendaCategories.put("agenda_category_id", categoryID);
        database.replace("agenda_agenda_category", null, agendaCategories);
    }

    public boolean deleteAgenda(int ID) {
        // Removes the category links and images before the agenda row itself, so no child rows
        // remain for the deleted id.
        database = dbHelper.getWritableDatabase();
        database.delete("agenda_agenda_category", "agenda_id = ?", new String[]{String.valueOf(ID)});
        database.delete("agenda_images", "agenda_id = ?", new String[]{String.valueOf(ID)});
        // The result reflects only the agenda table: true when at least one agenda row was
        // deleted, false for an unknown id even if orphaned child rows were removed.
        boolean deletado = (database.delete("agenda", "agenda_id= ?", new String[]{String.valueOf(ID)}) != 0);
        database.close();
        return deletado;
    }

    private void deleteAgendaImages(int ID, SQLiteDatabase database) {
        database.delete("agenda_images", "agenda_id = ?", new String[]{String.valueOf(ID)});
    }

    private void deleteAgendaCategories(int ID, SQLiteDatabase database) {
        database.delete("agenda_agenda_category", "agenda_id = ?", new String[]{String.valueOf(ID)});
    }


    /*
     * Directory
     * */

    public boolean isDirectoryWish(int directoryID) {
        // True when a directory row with this id has is_wish set to 1; unknown ids give false.
        boolean wish = false;
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT title FROM directory WHERE directory_id = ? AND is_wish = 1", new String[]{String.valueOf(directoryID)});
        if (cursor.getCount() > 0) {
            wish = true;
        }
        cursor.close();
        database.close();
        return wish;
    }

    public boolean isDirectoryVisited(int directoryID) {
        // True when a directory row with this id has is_visited set to 1; unknown ids give false.
        boolean visited = false;
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT title FROM directory WHERE directory_id = ? AND is_visited = 1", new String[]{String.valueOf(directoryID)});
        if (cursor.getCount() > 0) {
            visited = true;
        }
        cursor.close();
        database.close();
        return visited;
    }

    public void setDirectoryWishAndVisited(DirectoryDBEntity directory, boolean wish, boolean visited) {
        // Clearing both flags removes the entry and all its links from the cache; any other
        // combination stores the entry through the DBEntity upsert, which either rewrites it or
        // just updates the flags, depending on the checksum.
        if (!wish && !visited) {
            deleteDirectory(directory.getDirectoryID());
        } else {
            upsertDirectoryDetail(directory, wish, visited);
        }
    }

    /**
     * Same contract as getAgendaChecksum: runs on the caller's handle, gives an empty string for a
     * missing row and does not close the handle.
     */
    private String getDirectoryChecksum(int id, SQLiteDatabase db) {
        String checksum = "";
        Cursor cursor = db.rawQuery("SELECT *  FROM directory WHERE directory_id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            checksum = cursor.getString(cursor.getColumnIndex("directory_checksum"));
        }
        cursor.close();
        return checksum;
    }

    public ArrayList<CategoryDBEntity> getAllDirectoryCategories() {
        // Top-level directory categories, each with its icon, sorted by category_order before the
        // handle is closed.
        database = dbHelper.getReadableDatabase();
        ArrayList<CategoryDBEntity> categories = new ArrayList<CategoryDBEntity>();
        Cursor cursor = database.rawQuery("SELECT * FROM directory_category", null);
        if (cursor.moveToFirst()) {
            do {
                CategoryDBEntity category = new CategoryDBEntity();
                category.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
                category.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                category.setParentId(0);
                category.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
                category.setOrder(cursor.getInt(cursor.getColumnIndex("category_order")));
                categories.add(category);
            } while (cursor.moveToNext());
        }
        // Ascending order by subtraction: orders 3, 1 and 2 come out as 1, 2, 3. Collections.sort
        // is stable, so equal orders keep their query order.
        Collections.sort(categories, new Comparator<CategoryDBEntity>() {
            @Override
            public int compare(CategoryDBEntity o1, CategoryDBEntity o2) {
                return o1.order - o2.order;
            }
        });
        cursor.close();
        database.close();
        return categories;
    }

    public ArrayList<CategoryDBEntity> getDirectorySubCategories(int parentID) {
        // Sub-categories of one parent. Their order column is not read, so results stay in query
        // order.
        database = dbHelper.getReadableDatabase();
        ArrayList<CategoryDBEntity> categories = new ArrayList<CategoryDBEntity>();
        // Everything, including the close calls, is inside the try; after a failure the categories
        // built so far are returned.
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM directory_sub_category WHERE parent_id = ? ", new String[]{String.valueOf(parentID)});
            if (cursor.moveToFirst()) {
                do {
                    CategoryDBEntity category = new CategoryDBEntity();
                    category.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
                    category.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    category.setName(cursor.getString(cursor.getColumnIndex("name")));
                    category.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
                    category.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
                    categories.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            // The exception is swallowed without logging.
            e.getMessage();
        }
        return categories;
    }

    public ArrayList<DirectoryDBEntity> getAllDirectory() {
        // Builds one DirectoryDBEntity per directory row, and each row has its own try so a
        // failing row is skipped. Lookups for category name, municipio and images share this open
        // handle, which is closed only after the loop.
        database = dbHelper.getReadableDatabase();
        ArrayList<DirectoryDBEntity> directories = new ArrayList<DirectoryDBEntity>();
        Cursor cursor = database.rawQuery("SELECT * FROM directory", null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    DirectoryDBEntity directory = new DirectoryDBEntity();
                    directory.setDirectoryID(cursor.getInt(cursor.getColumnIndex("directory_id")));
                    directory.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    directory.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    directory.setNearMe(cursor.getInt(cursor.getColumnIndex("near_me")));
                    directory.setAccessible(cursor.getInt(cursor.getColumnIndex("accessible")));
                    directory.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                    directory.setContactPhone(cursor.getString(cursor.getColumnIndex("phone")));
                    directory.setContactEmail(cursor.getString(cursor.getColumnIndex("email")));
                    directory.setContactEmailReservation(cursor.getString(cursor.getColumnIndex("email_reservation")));
                    directory.setContactWebsite(cursor.getString(cursor.getColumnIndex("website")));
                    directory.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    directory.setShowLatitude(cursor.getString(cursor.getColumnIndex("show_latitude")));
                    directory.setShowLongitude(cursor.getString(cursor.getColumnIndex("show_longitude")));
                    directory.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    directory.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    // Icon and slug come from the copies stored on the directory row, while the
                    // name below is looked up live in directory_category by the stored parent id,
                    // and is empty if that category is missing.
                    directory.setCategoryIcon(cursor.getString(cursor.getColumnIndex("parent_category_icon")));
                    directory.setCategoryName(getDirectoryCategoryName(cursor.getInt(cursor.getColumnIndex("parent_category_id")), database));
                    directory.setCategorySlug(cursor.getString(cursor.getColumnIndex("parent_category_slug")));
                    directory.setCategoryID(cursor.getInt(cursor.getColumnIndex("parent_category_id")));
                    // As with agenda, the municipio name and slug are resolved at read time from
                    // the stored id.
                    int municipioID = cursor.getInt(cursor.getColumnIndex("municipio_id"));
                    Pair<String, String> municipioNameSlug = getMunicipioNameSlug(municipioID);
                    directory.setMunicipioName(municipioNameSlug.first);
                    directory.setMunicipioSlug(municipioNameSlug.second);
                    directory.setMunicipioID(municipioID);
                    directory.setImages(getDirectoryImages(directory.getDirectoryID(), database));
                    directory.setMainImage(cursor.getString(cursor.getColumnIndex("main_image")));
                    directory.setIsWish(cursor.getInt(cursor.getColumnIndex("is_wish")));
                    directory.setIsVisited(cursor.getInt(cursor.getColumnIndex("is_visited")));
                    directory.setIsToMonitor(cursor.getInt(cursor.getColumnIndex("is_to_monitor")));
                    directory.setChecksum(cursor.getString(cursor.getColumnIndex("directory_checksum")));

                    directories.add(directory);
                } catch (Exception e) {
                    e.getMessage();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return directories;
    }

    /**
     * Collects the image URLs linked to one directory id on the caller's handle; returns an empty
     * list when there are none.
     */
    private ArrayList<String> getDirectoryImages(int directoryID, SQLiteDatabase database) {
        ArrayList<String> images = new ArrayList<String>();
        Cursor cursor = database.rawQuery("SELECT * FROM directory_images WHERE directory_id = ?", new String[]{String.valueOf(directoryID)});
        if (cursor.moveToFirst()) {
            do {
                images.add(cursor.getString(cursor.getColumnIndex("image_url")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    /**
     * Lookup helpers from here on take the caller's handle and leave it open. Each returns an
     * empty string (or 0 for the parent id) when the category id is not found.
     */
    public String getDirectoryCategorySlug(int categoryID, SQLiteDatabase db) {
        String slug = "";
        Cursor cursor = db.rawQuery("SELECT *  FROM directory_category WHERE category_id = ?", new String[]{String.valueOf(categoryID)});
        if (cursor.moveToFirst()) {
            slug = cursor.getString(cursor.getColumnIndex("slug"));
        }
        cursor.close();
        return slug;
    }

    /**
     * Used by the service upsert to copy the parent category's icon onto the directory row; it
     * needs directory_category to be filled first, otherwise the copied icon is empty.
     */
    public String getDirectoryCategoryIcon(int categoryID, SQLiteDatabase db) {
        String icon = "";
        Cursor cursor = db.rawQuery("SELECT *  FROM directory_category WHERE category_id = ?", new String[]{String.valueOf(categoryID)});
        if (cursor.moveToFirst()) {
            icon = cursor.getString(cursor.getColumnIndex("icon"));
        }
        cursor.close();
        return icon;
    }

    /**
     * Standalone variant that opens and closes its own handle, for callers outside a running
     * write.
     */
    public String getDirectoryCategoryIcon(int categoryID) {
        String icon = "";
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT *  FROM directory_category WHERE category_id = ?", new String[]{String.valueOf(categoryID)});
        if (cursor.moveToFirst()) {
            icon = cursor.getString(cursor.getColumnIndex("icon"));
        }
        cursor.close();
        database.close();
        return icon;
    }

    public String getDirectoryCategoryName(int categoryID, SQLiteDatabase db) {
        String name = "";
        Cursor cursor = db.rawQuery("SELECT *  FROM directory_category WHERE category_id = ?", new String[]{String.valueOf(categoryID)});
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return name;
    }

    /**
     * The sub-category helpers below read from directory_sub_category rather than
     * directory_category, with the same fallback values.
     */
    public String getDirectorySubCategorySlug(int categoryID, SQLiteDatabase db) {
        String slug = "";
        Cursor cursor = db.rawQuery("SELECT *  FROM directory_sub_category WHERE category_id = ?", new String[]{String.valueOf(categoryID)});
        if (cursor.moveToFirst()) {
            slug = cursor.getString(cursor.getColumnIndex("slug"));
        }
        cursor.close();
        return slug;
    }

    public String getDirectorySubCategoryIcon(int categoryID, SQLiteDatabase db) {
        String icon = "";
        Cursor cursor = db.rawQuery("SELECT *  FROM directory_sub_category WHERE category_id = ?", new String[]{String.valueOf(categoryID)});
        if (cursor.moveToFirst()) {
            icon = cursor.getString(cursor.getColumnIndex("icon"));
        }
        cursor.close();
        return icon;
    }

    public String getDirectorySubCategoryName(int categoryID, SQLiteDatabase db) {
        String name = "";
        Cursor cursor = db.rawQuery("SELECT *  FROM directory_sub_category WHERE category_id = ?", new String[]{String.valueOf(categoryID)});
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return name;
    }

    /**
     * Returns 0 both for an unknown sub-category and for one whose stored parent_id is 0.
     */
    public int getDirectorySubCategoryParentID(int categoryID, SQLiteDatabase db) {
        int parentID = 0;
        Cursor cursor = db.rawQuery("SELECT *  FROM directory_sub_category WHERE category_id = ?", new String[]{String.valueOf(categoryID)});
        if (cursor.moveToFirst()) {
            parentID = cursor.getInt(cursor.getColumnIndex("parent_id"));
        }
        cursor.close();
        return parentID;
    }

    public void upsertDirectoryCategories(CategoriesServiceEntity service) {
        // Writes each top-level category, using the same language choice as the agenda categories,
        // and then its children on the same handle before the single close at the end.
        database = dbHelper.getWritableDatabase();
        ContentValues values;
        if (service != null && service.data != null && service.data.categories != null) {
            for (int i = 0; i < service.data.categories.length; i++) {
                values = new ContentValues();
                CategoriesServiceEntity.Category categoryService = service.data.categories[i];
                String name = "";
                if (categoryService.categoryName != null) {
                    for (int j = 0; j < categoryService.categoryName.length; j++) {
                        name = categoryService.categoryName[j].content;
                        String language = TOMIUtils.getCurrentDeviceLanguage();
                        if (categoryService.categoryName[j].lang.equals(language)) {
                            name = categoryService.categoryName[j].content;
                            break;
                        }
                    }
                }
                values.put("category_id", categoryService.categoryID);
                values.put("name", name);
                values.put("slug", categoryService.categorySlug);
                values.put("icon", categoryService.categoryIcon);
                values.put("category_order", categoryService.order);
                database.replace("directory_category", null, values);

                // Children are written with this category's id as parent. A null children array
                // writes nothing, and any earlier sub-categories of this parent are not removed.
                upsertDirectorySubCategories(categoryService.categoryID, categoryService.children, database);
            }
        }
        database.close();
    }

    private void upsertDirectorySubCategories(int parent, CategoriesServiceEntity.SubCategory[] children, SQLiteDatabase database) {
        // Helper that runs on the caller's handle and does not close it. The name is chosen by the
        // same rule as the top-level names: the device-language entry if one exists, else the last
        // entry.
        ContentValues values;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                values = new ContentValues();
                CategoriesServiceEntity.SubCategory subCategoryService = children[i];
                String name = "";
                if (subCategoryService.categoryName != null) {
                    for (int j = 0; j < subCategoryService.categoryName.length; j++) {
                        name = subCategoryService.categoryName[j].content;
                        String language = TOMIUtils.getCurrentDeviceLanguage();
                        if (subCategoryService.categoryName[j].lang.equals(language)) {
                            name = subCategoryService.categoryName[j].content;
                            break;
                        }
                    }
                }
                values.put("category_id", subCategoryService.categoryID);
                values.put("name", name);
                values.put("slug", subCategoryService.categorySlug);
                values.put("icon", subCategoryService.categoryIcon);
                values.put("parent_id", parent);
                values.put("category_order", subCategoryService.order);
                database.replace("directory_sub_category", null, values);
            }
        }
    }

    public void upsertDirectoryDetail(DirectoryServiceEntity directoryService, boolean wish, boolean visited) {
        // Full directory sync from a service entity. It needs the directory categories to be
        // stored already, because the parent category icon and slug are copied from
        // directory_category during the write.
        database = dbHelper.getWritableDatabase();

        String checksum = getDirectoryChecksum(directoryService.postID, database);
        boolean sameChecksum = directoryService.checksum.equals(checksum);
        if (sameChecksum == false) {
            ContentValues values = null;
            int i;
            try {
                values = new ContentValues();
                values.put("directory_id", directoryService.postID);
                values.put("title", directoryService.title.content);
                values.put("content", directoryService.content.content);
                values.put("near_me", directoryService.nearMe);
                values.put("accessible", directoryService.accessible);
                values.put("stars", directoryService.stars);
                values.put("phone", directoryService.contactInfo.phone);
                values.put("email", directoryService.contactInfo.email);
                values.put("email_reservation", directoryService.contactInfo.emailReservation);
                values.put("website", directoryService.contactInfo.website);
                values.put("address", directoryService.address);
                values.put("show_latitude", directoryService.coordinates.showLatitude);
                values.put("show_longitude", directoryService.coordinates.showLongitude);
                values.put("latitude", directoryService.coordinates.latitude);
                values.put("longitude", directoryService.coordinates.longitude);
                // Only the first municipio is kept, with 0 when none is given.
                values.put("municipio_id", directoryService.municipios != null && directoryService.municipios.length > 0 ? directoryService.municipios[0] : 0);

                if (directoryService.mainImage != null) {
                    values.put("main_image", directoryService.mainImage.original);
                } else {
                    values.put("main_image", "");
                }

                // Parent category comes from the first category flagged as main
                if (directoryService.allCategories != null) {
                    for (PostsTOMIServicesEntity.Categories categories : directoryService.allCategories) {
                        if (categories.mainCategory) {
                            // A main category without a parent is itself top-level; otherwise its
                            // parent is stored. For a main category 12 with parentId 4,
                            // parent_category_id becomes 4 and the icon and slug come from
                            // category 4. With no main category these columns are left out, so
                            // replace leaves them at their defaults.
                            if (categories.parentId == 0) {
                                values.put("parent_category_id", categories.categoryId);
                                values.put("parent_category_icon", getDirectoryCategoryIcon(categories.categoryId, database));
                                values.put("parent_category_slug", getDirectoryCategorySlug(categories.categoryId, database));
                            } else {
                                values.put("parent_category_id", categories.parentId);
                                values.put("parent_category_icon", getDirectoryCategoryIcon(categories.parentId, database));
                                values.put("parent_category_slug", getDirectoryCategorySlug(categories.parentId, database));
                            }

                            break;
                        }
                    }
                }

                values.put("is_wish", wish ? 1 : 0);
                values.put("is_to_monitor", 1);
                values.put("is_visited", visited ? 1 : 0);
                // Placeholder checksum until the child rows below are rebuilt; the real checksum
                // is written only at the end.
                values.put("directory_checksum", "UPDATING");
                database.replace("directory", null, values);

                deleteDirectoryImages(directoryService.postID, database);
                if (directoryService.images != null) {
                    for (i = 0; i < directoryService.images.length; i++) {
                        upsertDirectoryImage(directoryService.postID, directoryService.images[i].original, database);
                    }
                }

                // parentCategories feeds the category link table, while categories, a list of ids,
                // feeds the sub-category link table below.
                deleteDirectoryCategories(directoryService.postID, database);
                if (directoryService.parentCategories != null) {
                    for (i = 0; i < directoryService.parentCategories.length; i++) {
                        upsertDirectoryDirectoryCategory(directoryService.postID, directoryService.parentCategories[i].categoryId, database);
                    }
                }

                // Sub-category links are cleared before re-adding, like images and category links,
                // so that no stale ids remain.
                deleteDirectorySubCategories(directoryService.postID, database);
                if (directoryService.categories != null) {
                    for (i = 0; i < directoryService.categories.length; i++) {
                        upsertDirectoryDirectorySubCategory(directoryService.postID, directoryService.categories[i], database);
                    }
                }

                values.put("directory_checksum", directoryService.checksum);
                database.replace("directory", null, values);
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            // On a checksum match only is_wish and is_visited change. Unlike the agenda path,
            // is_to_monitor is left untouched.
            ContentValues values = new ContentValues();
            values.put("is_wish", wish ? 1 : 0);
            values.put("is_visited", visited ? 1 : 0);
            database.update("directory", values, "directory_id = ?", new String[]{String.valueOf(directoryService.postID)});
        }
        database.close();
    }

    public void upsertDirectoryDetail(DirectoryDBEntity directoryDB, boolean wish, boolean visited) {
        // Full directory sync from a DBEntity. The parent category id, icon and slug are copied
        // from the entity as is, with no lookup in directory_category.
        database = dbHelper.getWritableDatabase();

        String checksum = getDirectoryChecksum(directoryDB.getDirectoryID(), database);
        boolean sameChecksum = directoryDB.getChecksum().equals(checksum);
        if (sameChecksum == false) {
            ContentValues values = null;
            int i;
            try {
                values = new ContentValues();
                values.put("directory_id", directoryDB.getDirectoryID());
                values.put("title", directoryDB.getTitle());
                values.put("content", directoryDB.getContent());
                // The entity's boolean flags are stored as 1 or 0, the same integers the list
                // reader reads back.
                values.put("near_me", directoryDB.isNearMe() ? 1 : 0);
                values.put("accessible", directoryDB.isAccessible() ? 1 : 0);
                values.put("stars", directoryDB.getStars());
                values.put("phone", directoryDB.getContactPhone());
                values.put("email", directoryDB.getContactEmail());
                values.put("email_reservation", directoryDB.getContactEmailReservation());
                values.put("website", directoryDB.getContactWebsite());
                values.put("address", directoryDB.getAddress());
                values.put("show_latitude", directoryDB.getShowLatitude());
                values.put("show_longitude", directoryDB.getShowLongitude());
                values.put("latitude", directoryDB.getLatitude());
                values.put("longitude", directoryDB.getLongitude());
                values.put("municipio_id", directoryDB.getMunicipioID());
                values.put("main_image", directoryDB.getMainImage());
                values.put("parent_category_id", directoryDB.getCategoryID());
                values.put("parent_category_icon", directoryDB.getCategoryIcon());
                values.put("parent_category_slug", directoryDB.getCategorySlug());

                values.put("is_wish", wish ? 1 : 0);
                values.put("is_to_monitor", 1);
                values.put("is_visited", visited ? 1 : 0);
                values.put("directory_checksum", "UPDATING");
                // replace writes the whole row with the placeholder checksum; the second replace
                // below differs only in the checksum value.
                database.replace("directory", null, values);

                deleteDirectoryImages(directoryDB.getDirectoryID(), database);
                if (directoryDB.getImages() != null) {
                    for (i = 0; i < directoryDB.getImages().size(); i++) {
                        upsertDirectoryImage(directoryDB.getDirectoryID(), directoryDB.getImages().get(i), database);
                    }
                }

                deleteDirectoryCategories(directoryDB.getDirectoryID(), database);
                if (directoryDB.getCategories() != null) {
                    for (i = 0; i < directoryDB.getCategories().size(); i++) {
                        // Category links take the entity's category ids, and the loop below takes
                        // its sub-category ids; each list is skipped when null.
                        upsertDirectoryDirectoryCategory(directoryDB.getDirectoryID(), directoryDB.getCategories().get(i).getId(), database);
                    }
                }

                deleteDirectorySubCategories(directoryDB.getDirectoryID(), database);
                if (directoryDB.getSubCategories() != null) {
                    for (i = 0; i < directoryDB.getSubCategories().size(); i++) {
                        upsertDirectoryDirectorySubCategory(directoryDB.getDirectoryID(), directoryDB.getSubCategories().get(i).getId(), database);
                    }
                }

                values.put("directory_checksum", directoryDB.getChecksum());
                database.replace("directory", null, values);
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            // A matching checksum updates only the wish and visited flags and leaves is_to_monitor
            // unchanged.
            ContentValues values = new ContentValues();
            values.put("is_wish", wish ? 1 : 0);
            values.put("is_visited", visited ? 1 : 0);
            database.update("directory", values, "directory_id = ?", new String[]{String.valueOf(directoryDB.getDirectoryID())});
        }
        database.close();
    }

    /**
     * Adds one directory image link on the caller's handle, with size always stored as 0.
     */
    private void upsertDirectoryImage(int directoryID, String imageURL, SQLiteDatabase database) {
        ContentValues directoryImages = new ContentValues();
        directoryImages.put("directory_id", directoryID);
        directoryImages.put("image_url", imageURL);
        directoryImages.put("size", 0);
        database.replace("directory_images", null, directoryImages);
    }

    /**
     * Adds one directory-to-category link on the caller's handle.
     */
    private void upsertDirectoryDirectoryCategory(int directoryID, int categoryID, SQLiteDatabase database) {
        ContentValues directoryCategories = new ContentValues();
        directoryCategories.put("directory_id", directoryID);
        directoryCategories.put("directory_category_id", categoryID);
        database.replace("directory_directory_category", null, directoryCategories);
    }

    /**
     * Adds one directory-to-sub-category link on the caller's handle.
     */
    private void upsertDirectoryDirectorySubCategory(int directoryID, int categoryID, SQLiteDatabase database) {
        ContentValues directoryCategories = new ContentValues();
        directoryCategories.put("directory_id", directoryID);
        directoryCategories.put("directory_sub_category_id", categoryID);
        database.replace("directory_directory_sub_category", null, directoryCategories);
    }

    private boolean deleteDirectory(int ID) {
        // All three link tables are cleared for this id before the main row is deleted. Reached
        // from setDirectoryWishAndVisited when both flags are false.
        database = dbHelper.getWritableDatabase();
        database.delete("directory_directory_sub_category", "directory_id = ?", new String[]{String.valueOf(ID)});
        database.delete("directory_directory_category", "directory_id = ?", new String[]{String.valueOf(ID)});
        database.delete("directory_images", "directory_id = ?", new String[]{String.valueOf(ID)});
        // True only when the directory row itself was deleted.
        boolean deletado = (database.delete("directory", "directory_id= ?", new String[]{String.valueOf(ID)}) != 0);
        database.close();
        return deletado;
    }

    private void deleteDirectoryImages(int ID, SQLiteDatabase database) {
        database.delete("directory_images", "directory_id = ?", new String[]{String.valueOf(ID)});
    }

    private void deleteDirectoryCategories(int ID, SQLiteDatabase database) {
        database.delete("directory_directory_category", "directory_id = ?", new String[]{String.valueOf(ID)});
    }

    private void deleteDirectorySubCategories(int ID, SQLiteDatabase database) {
        database.delete("directory_directory_sub_category", "directory_id = ?", new String[]{String.valueOf(ID)});
    }

    public void clearAgendaAndDirectory() {
        // Empties every agenda and directory table, link and image tables before their main
        // tables. Municipios and the category tables are kept.
        database = dbHelper.getWritableDatabase();

        database.execSQL("DELETE FROM directory_directory_category");
        database.execSQL("DELETE FROM directory_directory_sub_category");
        database.execSQL("DELETE FROM directory_images");
        database.execSQL("DELETE FROM directory");

        database.execSQL("DELETE FROM agenda_agenda_category");
        database.execSQL("DELETE FROM agenda_images");
        database.execSQL("DELETE FROM agenda");

        database.close();
    }

    public void deleteTable(String tableName) {
        // The name is inserted into the statement text as is, with no binding, so it must be the
        // exact name of an existing table; every row of that table is removed.
        database = dbHelper.getWritableDatabase();
        database.execSQL("delete from " + tableName);
        database.close();
    }
}
