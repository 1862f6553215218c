/*
 * Drives the app's screens under Robolectric against the server that startServer brings up, then
 * checks what the lists, dialogs and activity results show. Each test first builds server-side
 * state with TOMIServices requests wrapped in call, then builds an activity and waits for its
 * asynchronous loads with await or awaitProfileSync. It switches drawer items with show and
 * presses views with click or performClick. The helpers tick and openRows work on RecyclerView
 * rows; openRows relies on each row click starting one detail activity, which Robolectric records
 * on the application.
 */
package com.telratra.planalto_cesaredas.activities;

import static com.telratra.planalto_cesaredas.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.volley.RequestQueue;
import com.telratra.planalto_cesaredas.AppController;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.login.ForgotPasswordActivity;
import com.telratra.planalto_cesaredas.activities.login.LoginActivity;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.ProfileEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Robolectric records activities started from list rows on the application, so openRows reads
     * the started intents from this context.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set to the activity returned by startServer; the TOMIServices calls in the tests take it as
     * their context.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so host is set again for each one.
        host = startServer();
    }

    /** Ticks the check box row titled `title`. */
    private static void tick(RecyclerView list, String title) {
        // Scans rows in adapter order and clicks the first whose title matches exactly; the search
        // test calls it a second time on the same title to undo the tick.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i, R.id.rlSimple);
            if (((TextView) row.findViewById(R.id.tvSimpleTitle)).getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        // Reached only when no row title equals title, so a renamed category or municipio fails
        // the test here instead of leading to an unfiltered search.
        throw new AssertionError("no row " + title);
    }

    /** Opens every row of the list; returns the posts of the detail screens started ("a12", "d34"). */
    private Set<String> openRows(RecyclerView list) {
        // A set, so row order does not matter and a post listed twice counts once.
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each click is expected to start one activity; getNextStartedActivity consumes that
            // intent, so the next pass of the loop reads the intent of the next row.
            row(list, i, R.id.rlMainContainer).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Agenda posts get the prefix "a" and directory posts "d", so equal IDs of the two
            // kinds stay apart; agenda post 101 becomes "a101".
            if (intent.hasExtra("agendaDBEntity"))
                opened.add("a" + ((AgendaDBEntity) intent.getSerializableExtra("agendaDBEntity")).getAgendaID());
            else
                opened.add("d" + ((DirectoryDBEntity) intent.getSerializableExtra("directoryDBEntity")).getDirectoryID());
        }
        return opened;
    }

    @Test
    public void wishlistAndVisitedListTheClippedPostsAndOpenTheirDetail() throws Exception {
        signUpAndLogin(host, "ana@example.com", "secret1");
        // The two flags are wish then visited, as the lists below bear out: 101 and 201 are wish
        // only, 202 is visited only and 203 has both, so d203 must appear on both lists.
        call(cb -> TOMIServices.Profile.clipRequest(host, 101, "agenda", true, false, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 201, "directory", true, false, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 202, "directory", false, true, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 203, "directory", true, true, cb));

        // Profile (drawer item 0) fetches the profile and syncs the clipped posts into the DB
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lists read the local DB, so the test waits until the profile sync has written the
        // clipped posts before switching screens.
        awaitProfileSync(activity);

        // Drawer item 2 is the Wishlist; with three posts saved, the empty text must be hidden.
        show(activity, 2);
        assertEquals("Wishlist", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyList).getVisibility());
        assertEquals(new HashSet<>(Arrays.asList("a101", "d201", "d203")), openRows((RecyclerView) activity.findViewById(R.id.recyclerView)));

        // Item 3 is the Visited list; d203 is listed again because it was clipped with both flags.
        show(activity, 3);
        assertEquals("Visited", activity.getSupportActionBar().getTitle());
        assertEquals(new HashSet<>(Arrays.asList("d202", "d203")), openRows((RecyclerView) activity.findViewById(R.id.recyclerView)));
    }

    @Test
    public void emptyWishlistShowsTheEmptyText() throws Exception {
        signUpAndLogin(host, "ana@example.com", "secret1");
        // Nothing was clipped, so the DB that the Wishlist reads has no posts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity, 2);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyList).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void forgotPasswordShowsTheCheckOrTheServersMessage() throws Exception {
        // Only signs up: the forgot-password screen needs an account on the server, not a session.
        signUp(host, "ana@example.com", "secret1");
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();

        // "ana@" fails the app's own e-mail check, so the alert shows the invalid_email string
        // instead of a server answer.
        type(activity, R.id.etEmail, "ana@");
        assertEquals(app.getString(R.string.invalid_email), alertAfterClick(activity, R.id.btnSend));

        type(activity, R.id.etEmail, "ana@example.com");
        // A known e-mail gets the server's success text and an unknown one its error text; both
        // reach the user as the alert's message.
        assertEquals("We sent you an e-mail to reset your password.", alertAfterClick(activity, R.id.btnSend));

        type(activity, R.id.etEmail, "nobody@example.com");
        assertEquals("There is no account with this e-mail.", alertAfterClick(activity, R.id.btnSend));
    }

    @Test
    public void editProfileChangesNameAndPassword() throws Exception {
        signUpAndLogin(host, "ana@example.com", "secret1");
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The fields start from the signed-in account, so the name and e-mail come from what
        // signUpAndLogin registered.
        assertEquals("Ana", text(activity, R.id.etName));
        assertEquals("ana@example.com", text(activity, R.id.tvEmail));

        type(activity, R.id.etName, "Ana Maria");
        type(activity, R.id.etPassword, "secret1");
        type(activity, R.id.etNewPassword, "short");
        // "short" has five characters and is rejected with the too-short string followed by ".\n",
        // the form in which the screen builds its alert text.
        assertEquals(app.getString(R.string.invalid_password_to_short) + ".\n", alertAfterClick(activity, R.id.btnSave));

        type(activity, R.id.etNewPassword, "secret2");
        // With a valid new password the save goes to the server and the activity finishes only
        // after the answer, so the test waits for isFinishing before reading the result code.
        click(activity, R.id.btnSave);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The local user singleton is updated as well as the server record.
        assertEquals("Ana Maria", TOMIUserEntity.getInstance().getName());

        // Logging in with the new password proves that the server stored both changes, and the old
        // password must now fail with the server's message.
        ProfileEntity.UserEntity user = (ProfileEntity.UserEntity)
                call(cb -> TOMIServices.Login.loginRequest(host, "ana@example.com", "secret2", cb)).data;
        assertEquals("Ana Maria", user.name);
        assertEquals("Wrong e-mail or password.", call(cb -> TOMIServices.Login.loginRequest(host, "ana@example.com", "secret1", cb)).data);
    }

    @Test
    public void logOutFromProfileMenuLandsOnLogin() throws Exception {
        signUpAndLogin(host, "ana@example.com", "secret1");
        call(cb -> TOMIServices.Profile.clipRequest(host, 101, "agenda", true, false, cb));
        // The controller is kept so that the same MainActivity can receive the edit screen's
        // result at the end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitProfileSync(main.get());
        // One agenda clip was synced, so the logout check below sees the DB go from 1 post to 0.
        assertEquals(1, MainActivity.db.getAllAgenda().size());
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The settings item starts EditProfileActivity for a result; its intent is reused both to
        // build that activity and to hand the result back.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();

        click(activity, R.id.btnLogout);
        // Logout finishes the screen at once, with no await, and marks the result with a "logout"
        // extra.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("logout", false));
        // Logout clears the user singleton, leaving an empty e-mail, and also empties the saved
        // posts.
        assertFalse(TOMIUserEntity.getInstance().isLoggedIn());
        assertEquals("", TOMIUserEntity.getInstance().getEmail());
        // the next user sees none of the saved posts
        assertEquals(0, MainActivity.db.getAllAgenda().size());

        // Robolectric does not deliver activity results by itself, so the test passes the edit
        // screen's code and intent back, after which MainActivity must show LoginActivity.
        shadowOf(main.get()).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertTrue(shown(main.get()) instanceof LoginActivity);
    }

    @Test
    public void searchListsThePostsOfTheTickedCategoriesAndMunicipios() throws Exception {
        // No login happens here, so search runs without an account.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search screen builds its tick lists from the municipios and categories loaded at
        // start-up, so both loads must finish before switching to item 5.
        await(() -> activity.municipiosList.size() == 4);
        await(() -> MainActivity.db.getAllAgendaCategories().size() == 5 && MainActivity.db.getAllDirectoryCategories().size() == 4);
        show(activity, 5);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.rvResults);

        // One category and one municipio ticked narrow the results to the single agenda post 102.
        tick((RecyclerView) activity.findViewById(R.id.rvCategories), "Fairs and Festivals");
        tick((RecyclerView) activity.findViewById(R.id.rvMunicipios), "Bombarral");
        click(activity, R.id.btnSearch);
        // Results arrive asynchronously, so the test waits for rows before opening them.
        await(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(new HashSet<>(Arrays.asList("a102")), openRows(results));

        // nothing ticked: all of the stand-in's 5 events and 8 places
        tick((RecyclerView) activity.findViewById(R.id.rvCategories), "Fairs and Festivals");
        tick((RecyclerView) activity.findViewById(R.id.rvMunicipios), "Bombarral");
        click(activity, R.id.btnSearch);
        // The exact count is awaited, not just any row, because the list still holds the one
        // filtered row until the new answer arrives.
        await(() -> results.getAdapter().getItemCount() == 13);
        assertEquals(13, openRows(results).size());

        // the answer that comes after the user left the search screen
        AtomicBoolean answered = new AtomicBoolean();
        // Volley calls this listener when a request finishes, so the test can wait for the search
        // answer after its screen has gone.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) request -> {
            if (request.getUrl().contains("/search"))
                answered.set(true);
        });
        activity.findViewById(R.id.btnSearch).performClick();
        // Leaves for the Wishlist before the answer comes; the late answer must then be handled
        // without an exception.
        show(activity, 2);
        await(answered::get);

        show(activity, 5);
        // With no active network the app sees no connection, so the search click shows the
        // without_internet_connection alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.without_internet_connection), alertAfterClick(activity, R.id.btnSearch));
    }
}
