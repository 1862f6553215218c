package com.telratra.planalto_cesaredas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.login.ForgotPasswordActivity;
import com.telratra.planalto_cesaredas.activities.login.LoginActivity;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.ProfileEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.stub.TomiServerStub;
import com.telratra.planalto_cesaredas.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Constants.SERVER_URL = "http://localhost:" + TomiServerStub.start(0) + "/";
        TOMIUserEntity.getInstance().setIsLoggedIn(false);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Object call(Consumer<TOMIServices.CallbackResponse> request) throws InterruptedException {
        final Object[] answer = new Object[1];
        request.accept((error, data) -> answer[0] = data);
        await(() -> answer[0] != null);
        return answer[0];
    }

    private void signUpAndLogin(String email, String password) throws Exception {
        call(cb -> TOMIServices.Login.signUpRequest(host, null, "Ana", email, password, cb));
        Object user = call(cb -> TOMIServices.Login.loginRequest(host, email, password, cb));
        assertTrue(TOMIUserEntity.getInstance().setUserInfo((ProfileEntity.UserEntity) user, app));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view `id` of the adapter's row at `position`, created and bound by the adapter itself. */
    private static View row(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(id);
    }

    /** Ticks the check box row titled `title`. */
    private static void tick(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i, R.id.rlSimple);
            if (((TextView) row.findViewById(R.id.tvSimpleTitle)).getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Opens every row of the list; returns the posts of the detail screens started ("a12", "d34"). */
    private Set<String> openRows(RecyclerView list) {
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            row(list, i, R.id.rlMainContainer).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent.hasExtra("agendaDBEntity"))
                opened.add("a" + ((AgendaDBEntity) intent.getSerializableExtra("agendaDBEntity")).getAgendaID());
            else
                opened.add("d" + ((DirectoryDBEntity) intent.getSerializableExtra("directoryDBEntity")).getDirectoryID());
        }
        return opened;
    }

    private static String dialogMessage(Dialog before) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static MainActivity showDrawerItem(MainActivity activity, int index) {
        activity.displayView(index);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void wishlistAndVisitedListTheClippedPostsAndOpenTheirDetail() throws Exception {
        signUpAndLogin("ana@example.com", "secret1");
        call(cb -> TOMIServices.Profile.clipRequest(host, 101, "agenda", true, false, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 201, "directory", true, false, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 202, "directory", false, true, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 203, "directory", true, true, cb));

        // Profile (drawer item 0) fetches the profile and syncs the clipped posts into the DB
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        showDrawerItem(activity, 2);
        assertEquals("Wishlist", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyList).getVisibility());
        assertEquals(new HashSet<>(Arrays.asList("a101", "d201", "d203")), openRows((RecyclerView) activity.findViewById(R.id.recyclerView)));

        showDrawerItem(activity, 3);
        assertEquals("Visited", activity.getSupportActionBar().getTitle());
        assertEquals(new HashSet<>(Arrays.asList("d202", "d203")), openRows((RecyclerView) activity.findViewById(R.id.recyclerView)));
    }

    @Test
    public void emptyWishlistShowsTheEmptyText() throws Exception {
        signUpAndLogin("ana@example.com", "secret1");
        MainActivity activity = showDrawerItem(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyList).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void forgotPasswordShowsTheCheckOrTheServersMessage() throws Exception {
        call(cb -> TOMIServices.Login.signUpRequest(host, null, "Ana", "ana@example.com", "secret1", cb));
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.etEmail);

        email.setText("ana@");
        click(activity, R.id.btnSend);
        assertEquals(app.getString(R.string.invalid_email), dialogMessage(null));

        email.setText("ana@example.com");
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, R.id.btnSend);
        assertEquals("We sent you an e-mail to reset your password.", dialogMessage(before));

        email.setText("nobody@example.com");
        before = ShadowDialog.getLatestDialog();
        click(activity, R.id.btnSend);
        assertEquals("There is no account with this e-mail.", dialogMessage(before));
    }

    @Test
    public void editProfileChangesNameAndPassword() throws Exception {
        signUpAndLogin("ana@example.com", "secret1");
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("Ana", ((EditText) activity.findViewById(R.id.etName)).getText().toString());
        assertEquals("ana@example.com", ((TextView) activity.findViewById(R.id.tvEmail)).getText().toString());

        ((EditText) activity.findViewById(R.id.etName)).setText("Ana Maria");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("secret1");
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText("short");
        click(activity, R.id.btnSave);
        assertEquals(app.getString(R.string.invalid_password_to_short) + ".\n", dialogMessage(null));

        ((EditText) activity.findViewById(R.id.etNewPassword)).setText("secret2");
        click(activity, R.id.btnSave);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Ana Maria", TOMIUserEntity.getInstance().getName());

        ProfileEntity.UserEntity user = (ProfileEntity.UserEntity)
                call(cb -> TOMIServices.Login.loginRequest(host, "ana@example.com", "secret2", cb));
        assertEquals("Ana Maria", user.name);
        assertEquals("Wrong e-mail or password.", call(cb -> TOMIServices.Login.loginRequest(host, "ana@example.com", "secret1", cb)));
    }

    @Test
    public void logOutFromProfileMenuLandsOnLogin() throws Exception {
        signUpAndLogin("ana@example.com", "secret1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();

        click(activity, R.id.btnLogout);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("logout", false));
        assertFalse(TOMIUserEntity.getInstance().isLoggedIn());
        assertEquals("", TOMIUserEntity.getInstance().getEmail());

        shadowOf(main.get()).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LoginActivity);
    }

    @Test
    public void searchListsThePostsOfTheTickedCategoriesAndMunicipios() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.municipiosList.size() == 4);
        await(() -> MainActivity.db.getAllAgendaCategories().size() == 5 && MainActivity.db.getAllDirectoryCategories().size() == 4);
        showDrawerItem(activity, 5);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.rvResults);

        tick((RecyclerView) activity.findViewById(R.id.rvCategories), "Fairs and Festivals");
        tick((RecyclerView) activity.findViewById(R.id.rvMunicipios), "Bombarral");
        click(activity, R.id.btnSearch);
        await(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(new HashSet<>(Arrays.asList("a102")), openRows(results));

        // nothing ticked: all of the stand-in's 5 events and 8 places
        tick((RecyclerView) activity.findViewById(R.id.rvCategories), "Fairs and Festivals");
        tick((RecyclerView) activity.findViewById(R.id.rvMunicipios), "Bombarral");
        click(activity, R.id.btnSearch);
        await(() -> results.getAdapter().getItemCount() == 13);
        assertEquals(13, openRows(results).size());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, R.id.btnSearch);
        assertEquals(app.getString(R.string.without_internet_connection), dialogMessage(before));
    }
}
