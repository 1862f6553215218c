package com.telratra.planalto_cesaredas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telratra.planalto_cesaredas.activities.MainActivity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.ProfileEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.stub.TomiServerStub;
import com.telratra.planalto_cesaredas.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The helpers the tests share. */
public final class TestSupport {

    private TestSupport() {
    }

    /** What a TOMIServices call answered. */
    public static final class Answer implements TOMIServices.CallbackResponse {
        public boolean done, error;
        public Object data;

        @Override
        public void onCompleted(boolean error, Object data) {
            this.done = true;
            this.error = error;
            this.data = data;
        }
    }

    /** Points the app at a fresh server stand-in, with nobody logged in; returns an activity to make calls from. */
    public static Activity startServer() throws IOException {
        // Each call starts a new stub on a free port, so no server data is carried between tests.
        Constants.SERVER_URL = "http://localhost:" + TomiServerStub.start(0) + "/";
        // Clears any user left logged in by an earlier test in the same process.
        TOMIUserEntity.getInstance().setIsLoggedIn(false);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Idles the main looper, delayed work included, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The 10 s deadline keeps a lost callback from hanging the run. The final assert then
        // fails the test instead.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor also runs delayed posts, which a plain idle would leave queued. The sleep
            // lets Volley's worker threads finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Makes the call and idles the main looper until its callback comes. */
    public static Answer call(Consumer<TOMIServices.CallbackResponse> request) throws InterruptedException {
        Answer answer = new Answer();
        request.accept(answer);
        // The callback is delivered on the main looper, so it fires only while await idles it.
        await(() -> answer.done);
        return answer;
    }

    /** Signs up "Ana" with the e-mail and password. */
    public static void signUp(Activity host, String email, String password) throws InterruptedException {
        // A null image sends the register request as a plain form, not multipart.
        assertFalse(call(cb -> TOMIServices.Login.signUpRequest(host, null, "Ana", email, password, cb)).error);
    }

    /** Logs in and makes the user the app's logged-in one. */
    public static void logIn(Activity host, String email, String password) throws InterruptedException {
        Answer login = call(cb -> TOMIServices.Login.loginRequest(host, email, password, cb));
        assertFalse(login.error);
        // With no error, a login answer's data is the user, so this cast holds. setUserInfo must
        // report success.
        assertTrue(TOMIUserEntity.getInstance().setUserInfo((ProfileEntity.UserEntity) login.data, host));
    }

    public static void signUpAndLogin(Activity host, String email, String password) throws InterruptedException {
        signUp(host, email, password);
        logIn(host, email, password);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Only tasks due now are run. Delayed work and network answers need await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view `id`, then returns the message of the new alert it brings. */
    public static String alertAfterClick(Activity activity, int id) throws InterruptedException {
        // The previous dialog is remembered so an alert already on screen is not taken as the new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, id);
        // Only an androidx AlertDialog counts, so progress or other dialogs are ignored.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The screen shown in the frame container. */
    public static Fragment shown(FragmentActivity activity) {
        // Idling first commits pending fragment transactions before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Shows the drawer item `index`; returns the screen shown. */
    public static Fragment show(MainActivity activity, int index) {
        activity.displayView(index);
        return shown(activity);
    }

    /** The profile syncs on a background thread and ends by hiding its progress bar. */
    public static void awaitProfileSync(Activity activity) throws InterruptedException {
        await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** The view `id` of the adapter's row at `position`, created and bound by the adapter itself. */
    public static View row(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The item's view type is used so adapters with several row layouts build the matching
        // holder. The holder is never attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(id);
    }
}
