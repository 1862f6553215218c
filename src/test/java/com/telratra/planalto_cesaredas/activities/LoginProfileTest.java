/*
 * Robolectric tests for the login, sign-up, social login and profile screens, run against the
 * server that startServer brings up before each test. Each test builds MainActivity or
 * SignUpActivity, types into fields and clicks buttons. It then waits on something concrete, such
 * as the fragment shown, a started intent or a finished Volley request, before it checks alerts,
 * the TOMIUserEntity singleton and MainActivity.db. The shared TestSupport helpers do the typing,
 * dialog reading and waiting. leaveProfileOnAnswer hooks the app's Volley queue so the profile's
 * activity is destroyed while its requests are still in flight.
 */
package com.telratra.planalto_cesaredas.activities;

import static com.telratra.planalto_cesaredas.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.telratra.planalto_cesaredas.AppController;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.fragments.NearMeViewPagerFragment;
import com.telratra.planalto_cesaredas.activities.fragments.ProfileFragment;
import com.telratra.planalto_cesaredas.activities.fragments.SavedPostsFragment;
import com.telratra.planalto_cesaredas.activities.login.LoginActivity;
import com.telratra.planalto_cesaredas.activities.login.SignUpActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest {

    /**
     * The application context resolves string resources, so expected messages follow the app's own
     * strings.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The activity startServer returns is the context for direct service calls (signUp, logIn,
        // call) made outside the screens under test.
        host = startServer();
    }

    /**
     * One line of the sign-up error alert is the resource text plus ".\n". When several checks
     * fail, their lines are joined in check order.
     */
    private String line(int message) {
        return app.getString(message) + ".\n";
    }

    /**
     * Login reads only these two fields, so every login attempt in these tests goes through here.
     */
    private static void typeLogin(Activity activity, String email, String password) {
        type(activity, R.id.etEmail, email);
        type(activity, R.id.etPassword, password);
    }

    /** Shows the profile, lets it sync, clicks its `button`; returns the screen shown. */
    private static Fragment clickOnProfile(MainActivity activity, int button) throws InterruptedException {
        // Drawer item 0 is Profile once logged in. The click happens only after awaitProfileSync
        // returns, so it lands on the synced profile.
        show(activity, 0);
        awaitProfileSync(activity);
        activity.findViewById(button).performClick();
        return shown(activity);
    }

    /**
     * `id` is a circular counter's container, and the number is the text of its tvCounter child.
     */
    private static String counter(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.tvCounter)).getText().toString();
    }

    @Test
    public void loginChecksShowTheirMessages() throws Exception {
        // The account exists before the screen opens, so later attempts fail only on the check
        // under test.
        signUp(host, "ana@example.com", "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both fields empty, the first check stops the login before anything else runs.
        assertEquals(app.getString(R.string.insert_all_fields), alertAfterClick(activity, R.id.btnLogin));
        typeLogin(activity, "ana@", "secret1");
        // "ana@" fails the e-mail format check, so no request is sent.
        assertEquals(app.getString(R.string.invalid_email), alertAfterClick(activity, R.id.btnLogin));
        typeLogin(activity, "ana@example.com", "wrong1");
        // A well-formed but wrong password reaches the server. Its answer is compared as a
        // literal, not as a string resource.
        assertEquals("Wrong e-mail or password.", alertAfterClick(activity, R.id.btnLogin));

        // The fields still hold a valid-looking login. With no active network, the offline message
        // shows instead of a request being sent.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.without_internet_connection), alertAfterClick(activity, R.id.btnLogin));
    }

    @Test
    public void rightLoginShowsProfileOrTheSavedPostsItWasOpenedFrom() throws Exception {
        signUp(host, "ana@example.com", "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        typeLogin(activity, "ana@example.com", "secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        // From the plain login screen, a right login lands on Profile, and the loading dialog must
        // be gone by then.
        await(() -> shown(activity) instanceof ProfileFragment);
        assertTrue(TOMIUserEntity.getInstance().isLoggedIn());
        assertFalse(loadingShown());

        // Clearing the flag logs the user out locally, so drawer item 2 (saved posts) shows Login
        // in its place.
        TOMIUserEntity.getInstance().setIsLoggedIn(false);
        assertTrue(show(activity, 2) instanceof LoginActivity);
        typeLogin(activity, "ana@example.com", "secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        // A login started from saved posts returns there, with the wishlist title, instead of
        // going to Profile.
        await(() -> shown(activity) instanceof SavedPostsFragment);
        assertEquals(app.getString(R.string.drawer_wishlist), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void signUpChecksTheFieldsThenRegistersWithTheGalleryPicture() throws Exception {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // "Zé", "ze@" and a 5-character password give exactly three error lines, in this order.
        // The mismatched confirmation is not among them.
        type(activity, R.id.etName, "Zé");
        type(activity, R.id.etEmail, "ze@");
        type(activity, R.id.etPassword, "12345");
        type(activity, R.id.etConfirmPassword, "99999");
        assertEquals(line(R.string.invalid_username_to_short) + line(R.string.invalid_email) + line(R.string.invalid_password_to_short),
                alertAfterClick(activity, R.id.btnSignUp));
        // Once name, e-mail and password pass, the confirmation mismatch is reported on its own.
        type(activity, R.id.etName, "Zé Maria");
        type(activity, R.id.etEmail, "ze@example.com");
        type(activity, R.id.etPassword, "secret1");
        assertEquals(line(R.string.password_and_confirmation_doesnot_match), alertAfterClick(activity, R.id.btnSignUp));

        // Tapping the picture starts an ACTION_PICK for result. The test answers it as the gallery
        // would.
        activity.findViewById(R.id.ivProfileImage).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 8×8 PNG is written to disk so the app has a decodable image behind the picked
        // URI.
        File png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicBoolean pictureClosed = new AtomicBoolean();
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // Overriding close records whether the app closes the picture stream after reading it.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new FileInputStream(png) {
            @Override
            public void close() throws IOException {
                pictureClosed.set(true);
                super.close();
            }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // A decoded picture switches the sign-up screen to the view that shows the photo.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivProfileImageWithPhoto).getVisibility());
        assertTrue(pictureClosed.get());

        type(activity, R.id.etConfirmPassword, "secret1");
        // With a matching confirmation every check passes, and the server's success message is
        // shown.
        assertEquals("Account created. You can now log in.", alertAfterClick(activity, R.id.btnSignUp));
        assertFalse(loadingShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        logIn(host, "ze@example.com", "secret1");
        // The profile image URL ends in "/image/<id>", which shows the gallery picture was sent
        // with the registration.
        ProfileEntity.UserEntity me = (ProfileEntity.UserEntity) call(cb -> TOMIServices.Profile.getProfileInformation(host, cb)).data;
        assertTrue(me.profile_image.endsWith("/image/" + me.id));
    }

    /** Whether a "Loading..." dialog is still open: only hidden, its window stays. */
    private static boolean loadingShown() {
        // Every dialog shown so far is scanned, and a ProgressDialog that was never dismissed
        // counts as still open.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && !shadowOf(dialog).hasBeenDismissed());
    }

    @Test
    public void socialLoginOpensAPrefilledSignUpOrJoinsTheEmailAccount() throws Exception {
        // Facebook's servers can't answer here: the app's social login is called as Facebook's answer calls it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // makeSocialLogin is private and takes five strings, so reflection calls it. The arguments
        // are in the same order as socialLoginRequest's below.
        Method socialLogin = LoginActivity.class.getDeclaredMethod("makeSocialLogin", String.class, String.class, String.class, String.class, String.class);
        socialLogin.setAccessible(true);
        socialLogin.invoke(shown(main), "fb9", "Rui", "rui@example.com", "facebook", "0");
        // An unknown social account leads to sign-up, started for result from MainActivity, once
        // the server answers.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertFalse(loadingShown());
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Started with that intent, SignUpActivity prefills the name and e-mail and locks the
        // e-mail field.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        assertEquals("Rui", text(activity, R.id.etName));
        assertEquals("rui@example.com", text(activity, R.id.etEmail));
        assertFalse(activity.findViewById(R.id.etEmail).isEnabled());

        type(activity, R.id.etPassword, "secret1");
        type(activity, R.id.etConfirmPassword, "secret1");
        assertEquals("Account created. You can now log in.", alertAfterClick(activity, R.id.btnSignUp));
        // After sign-up, the same social login returns the user with that e-mail.
        Object user = call(cb -> TOMIServices.Login.socialLoginRequest(host, "fb9", "Rui", "rui@example.com", "facebook", "0", cb)).data;
        assertEquals("rui@example.com", ((ProfileEntity.UserEntity) user).email);

        // an e-mail account is joined to the Facebook one (force_join), and its user lands on Profile
        signUp(host, "ana@example.com", "secret1");
        // A new social id with an e-mail that already has an account logs that account in. Profile
        // then shows its e-mail.
        socialLogin.invoke(shown(main), "fb2", "Ana", "ana@example.com", "facebook", "0");
        await(() -> shown(main) instanceof ProfileFragment);
        assertEquals("ana@example.com", TOMIUserEntity.getInstance().getEmail());
        assertFalse(loadingShown());
    }

    @Test
    public void profileSyncsAndCountsTheClippedPostsAndItsButtonsOpenTheirItems() throws Exception {
        signUpAndLogin(host, "ana@example.com", "secret1");
        // The clip arguments are post id, type, wish and visited. These four calls lead to the
        // expected set below: a102w, d204wv, d205v, d206w.
        call(cb -> TOMIServices.Profile.clipRequest(host, 102, "agenda", true, false, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 204, "directory", true, true, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 205, "directory", false, true, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 206, "directory", true, false, cb));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof ProfileFragment);
        awaitProfileSync(activity);

        Set<String> saved = new HashSet<>();
        // Each saved row is coded as a letter, its id and its flags, so the whole DB compares as
        // one set. For example, directory 204 with both flags gives "d204wv".
        for (AgendaDBEntity agenda : MainActivity.db.getAllAgenda())
            saved.add("a" + agenda.getAgendaID() + (agenda.isWish() ? "w" : ""));
        for (DirectoryDBEntity directory : MainActivity.db.getAllDirectory())
            saved.add("d" + directory.getDirectoryID() + (directory.isWish() ? "w" : "") + (directory.isVisited() ? "v" : ""));
        assertEquals(new HashSet<>(Arrays.asList("a102w", "d204wv", "d205v", "d206w")), saved);
        // The wishlist counts 102, 204 and 206, which gives 3. Visited counts 204 and 205, which
        // gives 2.
        assertEquals("3", counter(activity, R.id.btnWishlistCircularView));
        assertEquals("2", counter(activity, R.id.btnVisitedCircularView));

        // Each profile button is clicked on a freshly shown and synced profile.
        assertTrue(clickOnProfile(activity, R.id.btnWishlist) instanceof SavedPostsFragment);
        assertEquals(app.getString(R.string.drawer_wishlist), activity.getSupportActionBar().getTitle());
        assertTrue(clickOnProfile(activity, R.id.btnVisited) instanceof SavedPostsFragment);
        assertEquals(app.getString(R.string.drawer_visited), activity.getSupportActionBar().getTitle());
        assertTrue(clickOnProfile(activity, R.id.btnBigNearSearch) instanceof NearMeViewPagerFragment);
    }

    @Test
    public void leavingLoginBeforeItsAnswerComesKeepsTheAppRunning() throws Exception {
        signUp(host, "ana@example.com", "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicBoolean answered = new AtomicBoolean();
        // compareAndSet(false, …) keeps the flag true once the first /login request has finished.
        // It stays false until then.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> answered.compareAndSet(false, request.getUrl().endsWith("/login")));
        typeLogin(activity, "ana@example.com", "secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        // Near me is shown right after the click, before the login answer comes back.
        activity.displayView(1);
        activity.getSupportFragmentManager().executePendingTransactions();
        await(answered::get);
        // The late login answer must not crash the app or move it away from Near me.
        assertTrue(shown(activity) instanceof NearMeViewPagerFragment);
    }

    /**
     * Starts the app on Profile; the user leaves it (the activity goes) once the app has its answer from `path`.
     * Returns the profile's progress bar, set when it is left; `imageDone` is set when the picture's request ends.
     */
    private static AtomicReference<View> leaveProfileOnAnswer(String path, AtomicBoolean imageDone) {
        // The controller is only built here, so the listener is in place before setup sends the
        // profile's first requests.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        AtomicReference<View> progressBar = new AtomicReference<>();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) request -> {
            // Any ImageRequest that finishes counts as the picture's request having ended.
            if (((Object) request) instanceof ImageRequest)
                imageDone.set(true);
            // Only the first non-canceled answer for `path` on the main thread triggers the exit.
            // The null check makes the activity go only once.
            if (request.getUrl().contains(path) && !request.isCanceled() && Looper.myLooper() == Looper.getMainLooper()
                    && progressBar.get() == null) {
                // The progress bar is taken before destroy so the test can still watch it
                // afterwards.
                progressBar.set(controller.get().findViewById(R.id.progressBar));
                controller.pause().stop().destroy();
            }
        });
        controller.setup();
        return progressBar;
    }

    @Test
    public void leavingTheProfileBeforeItsAnswersComeKeepsTheAppRunning() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Signing up with a bitmap gives the profile a picture to download.
        assertFalse(call(cb -> TOMIServices.Login.signUpRequest(host, picture, "Ana", "ana@example.com", "secret1", cb)).error);
        logIn(host, "ana@example.com", "secret1");
        call(cb -> TOMIServices.Profile.clipRequest(host, 102, "agenda", true, false, cb));
        call(cb -> TOMIServices.Profile.clipRequest(host, 204, "directory", true, true, cb));
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are caught here so a crash fails the assertion
        // below. The finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            // left before its picture comes
            AtomicBoolean imageDone = new AtomicBoolean();
            // Leaving when /me answers means the picture request ends after the activity is gone.
            // Waiting for it lets that late callback run.
            leaveProfileOnAnswer("/me", imageDone);
            await(imageDone::get);

            // left while its clipped posts are being saved: they are saved all the same
            AtomicReference<View> progressBar = leaveProfileOnAnswer("/posts", new AtomicBoolean());
            // The wait ends either when saving finishes and the bar is GONE, or as soon as a crash
            // is recorded.
            await(() -> progressBar.get() != null && (crash.get() != null || progressBar.get().getVisibility() == View.GONE));
            assertNull(crash.get());
            // Both clips, agenda 102 and directory 204, are saved even though the profile was
            // left.
            assertEquals(2, MainActivity.db.getAllAgenda().size() + MainActivity.db.getAllDirectory().size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
