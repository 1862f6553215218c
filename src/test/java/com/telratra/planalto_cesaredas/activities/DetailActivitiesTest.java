/*
 * Robolectric tests for the agenda and directory detail screens. Each test builds a detail
 * activity from a fixture entity passed as a Serializable Intent extra, with the shared
 * TOMIUserEntity singleton set logged in or out. It then clicks buttons and checks the texts
 * shown, the rows DBAdapter keeps in the local database, the clip count the server stub reports,
 * and the intents the activity starts. Tests that talk to the server call startServer first so
 * Constants.SERVER_URL points at a fresh stub. EmptyProvider answers calendar queries with an
 * empty cursor.
 */
package com.telratra.planalto_cesaredas.activities;

import static com.telratra.planalto_cesaredas.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.login.LoginActivity;
import com.telratra.planalto_cesaredas.database.DBAdapter;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.CategoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.ProfileEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailActivitiesTest {

    /**
     * The application Robolectric created for this test; it is the context for DBAdapter,
     * permission grants and Intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * No website is set on this fixture; the share check in agendaActionsStartCalendarShareAndMaps
     * relies on that.
     */
    private static AgendaDBEntity agenda() {
        AgendaDBEntity a = new AgendaDBEntity();
        a.setAgendaID(7);
        a.setTitle("Festa do Mar");
        a.setContent("<p>Musica</p>");
        a.setStartDate("01-05-2024");
        a.setEndDate("03-05-2024");
        a.setStartHour("10:00");
        a.setEndHour("18:00");
        // Timestamps are in seconds: the calendar test expects 1714557600 × 1000 = 1714557600000
        // as the begin time in milliseconds.
        a.setStartTimestamp(1714557600);
        a.setEndTimestamp(1714752000);
        a.setContactPhone("262000000");
        a.setContactEmail("festa@example.pt");
        a.setAddress("Rua do Porto");
        a.setLatitude(39.3558);
        a.setLongitude(-9.3811);
        a.setMunicipioName("Peniche");
        a.setMainImage("file:///none.jpg");
        a.setImages(new ArrayList<>(Arrays.asList("file:///1.jpg", "file:///2.jpg")));
        a.setCategories(new ArrayList<>(Arrays.asList(new CategoryDBEntity())));
        a.setChecksum("a7");
        return a;
    }

    /**
     * The directory fixture follows the same pattern as agenda() for the checks in the directory
     * tests.
     */
    private static DirectoryDBEntity directory() {
        DirectoryDBEntity d = new DirectoryDBEntity();
        d.setDirectoryID(9);
        d.setTitle("Casa do Castelo");
        d.setContent("<b>Quartos</b>");
        // Three stars are expected to show as the same character three times in tvStars.
        d.setStars(3);
        d.setContactPhone("262111111");
        d.setContactEmail("casa@example.pt");
        d.setAddress("Largo do Castelo");
        d.setLatitude(39.3606);
        d.setLongitude(-9.1571);
        d.setMunicipioName("Obidos");
        d.setMainImage("file:///none.jpg");
        d.setImages(new ArrayList<>(Arrays.asList("file:///1.jpg", "file:///2.jpg")));
        d.setCategories(new ArrayList<>(Arrays.asList(new CategoryDBEntity())));
        d.setChecksum("d9");
        return d;
    }

    /**
     * setup() runs the activity through create, start and resume, so the views are filled before
     * this returns.
     */
    private <T extends Activity> T start(Class<T> type, String key, java.io.Serializable entity, boolean loggedIn) {
        // Logged in, the fixed user is "Ana" with API key "key"; otherwise only the logged-in flag
        // is cleared.
        if (loggedIn)
            TOMIUserEntity.getInstance().setUserInfo(1, "Ana", "ana@example.pt", "key", 0, "pt", "", app);
        else
            TOMIUserEntity.getInstance().setIsLoggedIn(false);
        Intent intent = new Intent(app, type).putExtra(key, entity);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts the server keeps clipped for the user, polled until the expected count. */
    private static int serverClips(Activity activity, int expected) throws InterruptedException {
        // The count starts at -1 so at least one "me" call runs. Clips from a click arrive
        // asynchronously, so this polls up to 50 times and returns the last count for the caller's
        // assertEquals to compare.
        int count = -1;
        for (int i = 0; i < 50 && count != expected; i++) {
            count = ((ProfileEntity.UserEntity) call(cb -> TOMIServices.Profile.getProfileInformation(activity, cb)).data).clipped.length;
        }
        return count;
    }

    @Test
    public void agendaShowsEventAndWishlistIsSavedAndRemoved() throws Exception {
        // The stub must be running before the activity starts so its requests reach it.
        startServer();
        // Location permission is granted before start, since the tvDistance check below expects a
        // distance text.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AgendaDetailActivity activity = start(AgendaDetailActivity.class, "agendaDBEntity", agenda(), true);

        assertEquals("Festa do Mar", text(activity, R.id.tvTitle));
        // The HTML content is shown as rendered text; trim drops the line breaks the paragraph
        // adds.
        assertEquals("Musica", text(activity, R.id.tvContent).trim());
        assertEquals("Rua do Porto", text(activity, R.id.tvAddress));
        assertEquals("262000000", text(activity, R.id.tvPhone));
        // Start and end are joined with " > ", both for dates and for hours.
        assertEquals("01-05-2024 > 03-05-2024", text(activity, R.id.tvDateEvent));
        assertEquals("10:00 > 18:00", text(activity, R.id.tvHourEvent));
        assertEquals("Peniche", text(activity, R.id.tvMunicipio));
        assertTrue(text(activity, R.id.tvDistance).endsWith(activity.getString(R.string.km_straight_distance)));

        // start() only set local user info; signing up and logging in replaces it with a user the
        // stub knows, so the clips below are counted for that user.
        signUpAndLogin(activity, "ana@example.pt", "secret1");

        // The first click stores the event locally as a wish and sends a clip; the second click
        // below deletes the row, and the server count drops to 0.
        click(activity, R.id.circularButtonWishlist);
        ArrayList<AgendaDBEntity> saved = new DBAdapter(app).getAllAgenda();
        assertEquals(1, saved.size());
        assertEquals("Festa do Mar", saved.get(0).getTitle());
        assertTrue(saved.get(0).isWish());
        // The image list must survive the round trip through the local database unchanged.
        assertEquals(agenda().getImages(), saved.get(0).getImages());
        assertEquals(1, serverClips(activity, 1));

        click(activity, R.id.circularButtonWishlist);
        assertTrue(new DBAdapter(app).getAllAgenda().isEmpty());
        assertEquals(0, serverClips(activity, 0));
    }

    @Test
    public void directoryWishAndVisitedAreSavedAndRowGoesWhenBothUnticked() {
        // No server is started here, so only local database state is checked.
        DirectoryDetailActivity activity = start(DirectoryDetailActivity.class, "directoryDBEntity", directory(), true);
        assertEquals("Casa do Castelo", text(activity, R.id.tvTitle));
        assertEquals("\ue801\ue801\ue801", text(activity, R.id.tvStars));

        // The row stays while either flag is set: both set, then visited only, then deleted once
        // visited is cleared too.
        click(activity, R.id.circularButtonWishlist);
        click(activity, R.id.circularButtonVisited);
        DirectoryDBEntity saved = new DBAdapter(app).getAllDirectory().get(0);
        assertTrue(saved.isWish() && saved.isVisited());
        assertEquals(directory().getImages(), saved.getImages());

        click(activity, R.id.circularButtonWishlist);
        saved = new DBAdapter(app).getAllDirectory().get(0);
        assertTrue(!saved.isWish() && saved.isVisited());

        click(activity, R.id.circularButtonVisited);
        assertTrue(new DBAdapter(app).getAllDirectory().isEmpty());
    }

    @Test
    public void loggedOutClickOpensLoginInsideDetailAndLoginAppliesToggle() throws Exception {
        // Registers "rui" on the stub, using startServer's activity as host, before the detail
        // screen opens logged out.
        signUp(startServer(), "rui@example.pt", "secret1");
        DirectoryDetailActivity activity = start(DirectoryDetailActivity.class, "directoryDBEntity", directory(), false);

        // Logged out, the click opens LoginActivity as a fragment in frame_container and saves
        // nothing yet.
        click(activity, R.id.circularButtonVisited);
        assertTrue(shown(activity) instanceof LoginActivity);
        assertTrue(new DBAdapter(app).getAllDirectory().isEmpty());

        // the login made here applies the toggle and closes the login
        type(activity, R.id.etEmail, "rui@example.pt");
        type(activity, R.id.etPassword, "secret1");
        click(activity, R.id.btnLogin);
        // shown() idles the looper on each poll, letting the fragment change that removes the
        // login run.
        await(() -> !(shown(activity) instanceof LoginActivity));
        // The pending visited toggle is applied after login, both on the button and in the local
        // row.
        assertTrue(activity.findViewById(R.id.circularButtonVisited).isSelected());
        assertTrue(new DBAdapter(app).getAllDirectory().get(0).isVisited());
        assertEquals(1, serverClips(activity, 1));
    }

    @Test
    public void agendaActionsStartCalendarShareAndMaps() {
        // The calendar permissions and a provider under the "com.android.calendar" authority let
        // the activity's calendar query get an empty cursor.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(EmptyProvider.class, "com.android.calendar");
        AgendaDBEntity agenda = agenda();
        AgendaDetailActivity activity = start(AgendaDetailActivity.class, "agendaDBEntity", agenda, true);

        click(activity, R.id.btnAddToCalendar);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Festa do Mar", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // Begin time arrives in milliseconds: 1714557600 s × 1000.
        assertEquals(1714557600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        click(activity, R.id.btnShare);
        // Sharing goes through a chooser, so the real share intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(agenda.getTextToShare(), share.getStringExtra(Intent.EXTRA_TEXT));
        // no website: its line is empty
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).contains("null"));

        click(activity, R.id.btnOpenMaps);
        // The maps address puts the destination as "latitude,longitude" after daddr.
        assertEquals("http://maps.google.com/maps?&daddr=39.3558,-9.3811",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // no calendar app: the user is told, and the calendar's cursor is closed
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves the intent, so this click takes the failure path.
        click(activity, R.id.btnAddToCalendar);
        assertEquals(app.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        // Only the cursor from the most recent query is checked, through EmptyProvider.last.
        assertTrue(EmptyProvider.last.isClosed());
    }

    @Test
    public void directoryActionsStartContactsShareAndMaps() {
        // Only the contacts permission is granted; no provider is registered for this test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        DirectoryDBEntity directory = directory();
        DirectoryDetailActivity activity = start(DirectoryDetailActivity.class, "directoryDBEntity", directory, true);

        click(activity, R.id.btnAddToContacts);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Casa do Castelo", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("262111111", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        click(activity, R.id.btnShare);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(directory.getTextToShare(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).contains("null"));

        click(activity, R.id.btnOpenMaps);
        assertEquals("http://maps.google.com/maps?&daddr=39.3606,-9.1571",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    /**
     * Answers every query with an empty MatrixCursor holding the requested columns. Inserts,
     * updates and deletes change nothing.
     */
    public static class EmptyProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Static, so it keeps the cursor from the latest query across activities and tests run in
         * the same JVM.
         */
        static Cursor last;
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return last = new MatrixCursor(projection); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
