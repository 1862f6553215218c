/*
 * Runs as a JUnit test. Unless a server.url property is given, it points Constants.SERVER_URL at a
 * freshly started TomiServerStub. It then builds MainActivity, polls until its municipios list has
 * entries or the wait runs out, and prints the list size and an indented dump of every visible
 * view.
 */
package com.telratra.planalto_cesaredas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratra.planalto_cesaredas.activities.MainActivity;
import com.telratra.planalto_cesaredas.stub.TomiServerStub;
import com.telratra.planalto_cesaredas.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/*
 * The app's start command (see README): launches MainActivity under Robolectric, the app's host here,
 * against the server stand-in of stubs/ (started here unless -Dserver.url names one), and prints what
 * its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // start(0) returns the port the stub listens on. The trailing slash is needed because
        // request paths are appended straight to SERVER_URL.
        if (System.getProperty("server.url") == null)
            Constants.SERVER_URL = "http://localhost:" + TomiServerStub.start(0) + "/";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This makes at most 100 rounds. Each idles the main looper for 20 ms of virtual time, so
        // delivered responses run, then sleeps 20 ms of real time while Volley's network thread
        // works. The loop ends early once the list fills.
        for (int i = 0; i < 100 && activity.municipiosList.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The size can still be 0 here if no answer arrived within about two seconds of real
        // sleep.
        System.out.println("Municipios from " + Constants.SERVER_URL + ": " + activity.municipiosList.size());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Views with no id (View.NO_ID is -1) print no "#name".
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
