/*
 * Checks DBAdapter on Robolectric's SQLite, using entities parsed by Gson from lenient JSON shaped
 * like service answers. One test saves posts that lack optional parts and reads them back with
 * their flags. Another checks that a place's icon is taken from its main parent category.
 */
package com.telratra.planalto_cesaredas.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.CategoriesServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    /**
     * A field initializer, and JUnit makes a new test instance for each method, so every test gets
     * a new adapter.
     */
    private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void writableDatabaseOpensOnFirstUse() {
        assertTrue(db.getWritableDataBase().isOpen());
    }

    @Test
    public void clippedPostsWithoutOptionalPartsAreSavedWhole() {
        // no municipio, pictures or categories, as the lists show such posts
        Gson gson = new Gson();
        // The boolean arguments set the saved flags: here true becomes isWish for the agenda post,
        // and for the directory post the second true becomes isVisited.
        db.upsertAgendaDetail(gson.fromJson("{postID: 7, checksum: 'a7', title: {content: 'Feira'}, content: {content: ''},"
                + " startDate: {}, endDate: {}, contactInfo: {}, coordinates: {}, municipios: []}", AgendaServiceEntity.class), true);
        db.upsertDirectoryDetail(gson.fromJson("{postID: 9, checksum: 'd9', title: {content: 'Praia'}, content: {content: ''},"
                + " contactInfo: {}, coordinates: {}, municipios: []}", DirectoryServiceEntity.class), false, true);

        AgendaDBEntity agenda = db.getAllAgenda().get(0);
        assertEquals("a7", agenda.getChecksum());
        assertTrue(agenda.isWish());
        // unticked, then ticked again in the detail opened from the Wishlist, which hands on the DB's post
        db.deleteAgenda(7);
        db.upsertAgendaDetail(agenda, true);
        assertEquals("a7", db.getAllAgenda().get(0).getChecksum());
        DirectoryDBEntity directory = db.getAllDirectory().get(0);
        assertEquals("d9", directory.getChecksum());
        assertTrue(directory.isVisited());
    }

    @Test
    public void aPlaceWithoutAllCategoriesShowsItsMainParentsIcon() {
        Gson gson = new Gson();
        // Only category 12 is stored, with icon e801; the place names 12 as its main parent, so
        // convertToDirectoryDBEntity takes the icon from that stored category.
        db.upsertDirectoryCategories(gson.fromJson("{data: {categories: [{categoryID: 12, categoryIcon: 'e801', categorySlug: 'stay'}]}}",
                CategoriesServiceEntity.class));
        DirectoryServiceEntity place = gson.fromJson("{postID: 9, checksum: 'd9', title: {content: 'Praia'}, content: {content: ''},"
                + " parentCategories: [{mainCategory: true, categoryId: 12}]}", DirectoryServiceEntity.class);
        assertEquals("e801", TOMIUtils.convertToDirectoryDBEntity(place, db).getCategoryIcon());
    }
}
