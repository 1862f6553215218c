/*
 * Robolectric tests for MainActivity's startup load, drawer navigation, Near me lists, municipio
 * selection, Directory tabs and the offline and no-location views, all against the server from
 * startServer. start() builds the activity and waits until the server's four municipios and four
 * directory categories are loaded. tab() then waits for a given child fragment of the screen
 * shown. A position reaches the screens through location permission, onLocationChanged or a
 * municipio result. NearMeDirectoryViewPagerFragment's static currentLocation outlives activities,
 * so it is cleared by reflection before and after each test. Some tests point Constants.SERVER_URL
 * at a dead or silent address and restore it afterwards.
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
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.telratra.planalto_cesaredas.AppController;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.fragments.NearMeAgendaListFragment;
import com.telratra.planalto_cesaredas.activities.fragments.NearMeDirectoryCategoryListFragment;
import com.telratra.planalto_cesaredas.activities.fragments.NearMeDirectoryViewPagerFragment;
import com.telratra.planalto_cesaredas.activities.fragments.NearMeViewPagerFragment;
import com.telratra.planalto_cesaredas.activities.fragments.ProfileFragment;
import com.telratra.planalto_cesaredas.activities.fragments.SavedPostsFragment;
import com.telratra.planalto_cesaredas.activities.fragments.SearchFragment;
import com.telratra.planalto_cesaredas.activities.login.LoginActivity;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Only the server is needed here. The tests use the application context, not the returned
        // activity.
        startServer();
        forgetLocation();
    }

    /** A fresh start knows no location yet; nor do the tests after one that was given a position. */
    @After
    public void forgetLocation() throws Exception {
        // currentLocation is static, so set(null, null) clears it for every instance.
        Field location = NearMeDirectoryViewPagerFragment.class.getDeclaredField("currentLocation");
        location.setAccessible(true);
        location.set(null, null);
    }

    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four municipios and four directory categories are what the server provides, so both
        // counts mean the startup load has finished.
        await(() -> activity.municipiosList.size() == 4 && MainActivity.db.getAllDirectoryCategories().size() == 4);
    }

    private void grantLocation() {
        // Both coarse and fine permissions are granted, so the location check passes at either
        // level.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private <T extends Fragment> T tab(Class<T> type) throws InterruptedException {
        // Child fragments appear after the screen's own transaction, so the search waits first. It
        // returns the first fragment of `type`.
        await(() -> shown(activity).getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment fragment : shown(activity).getChildFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        return null;
    }

    @Test
    public void startFillsTheDbFromTheServerAndShowsTheDrawerAndLogin() throws Exception {
        start();
        // Startup fills 5 agenda categories and puts Peniche at municipio index 3. The drawer has
        // 6 items.
        assertEquals(5, MainActivity.db.getAllAgendaCategories().size());
        assertEquals("Peniche", activity.municipiosList.get(3).getName());
        ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
        assertEquals(6, drawer.getAdapter().getCount());
        assertTrue(shown(activity) instanceof LoginActivity);
    }

    @Test
    public void drawerItemsOpenTheirScreensLoggedOutAndLoggedIn() throws Exception {
        start();
        // Entry i is the screen drawer item i opens while logged out. Items 0, 2 and 3 need a
        // user, so they show Login.
        Class<?>[] loggedOut = {LoginActivity.class, NearMeViewPagerFragment.class, LoginActivity.class, LoginActivity.class,
                NearMeDirectoryViewPagerFragment.class, SearchFragment.class};
        for (int i = 0; i < loggedOut.length; i++) {
            assertEquals(loggedOut[i], show(activity, i).getClass());
        }
        // setUserInfo makes the singleton logged in, so the same items now open Profile and saved
        // posts.
        TOMIUserEntity.getInstance().setUserInfo(1, "Ana", "ana@example.com", "key", 0, "PT", "", app);
        assertTrue(show(activity, 0) instanceof ProfileFragment);
        assertTrue(show(activity, 2) instanceof SavedPostsFragment);
        assertTrue(show(activity, 3) instanceof SavedPostsFragment);
    }

    @Test
    public void nearMeListsEventsByDateAndPlacesByDistance() throws Exception {
        // Permission is granted before start so Near me can load its lists with a position.
        grantLocation();
        start();
        activity.displayView(1);
        NearMeAgendaListFragment agenda = tab(NearMeAgendaListFragment.class);
        NearMeDirectoryCategoryListFragment places = tab(NearMeDirectoryCategoryListFragment.class);
        // The server provides 5 events and 8 places for this position.
        await(() -> agenda.agendaList.size() == 5 && places.directoryList.size() == 8);
        // Neighbouring pairs are checked, so the whole list is in ascending start-date order.
        for (int i = 1; i < agenda.agendaList.size(); i++)
            assertTrue(agenda.agendaList.get(i - 1).startDate.timestamp <= agenda.agendaList.get(i).startDate.timestamp);
        // Dino Parque Lourinhã is the nearest to the default position
        assertEquals(202, places.directoryList.get(0).postID);
        RecyclerView list = (RecyclerView) agenda.getView().findViewById(R.id.recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());

        // a row opens its detail with its data, also for posts without municipio or categories
        agenda.agendaList.get(0).municipios = new int[0];
        agenda.agendaList.get(0).categories = null;
        row(list, 0, R.id.rlMainContainer).performClick();
        // The detail intent carries an AgendaDBEntity built from the row's data, including its 2
        // images.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(AgendaDetailActivity.class.getName(), detail.getComponent().getClassName());
        AgendaDBEntity event = (AgendaDBEntity) detail.getSerializableExtra("agendaDBEntity");
        assertEquals(agenda.agendaList.get(0).postID, event.getAgendaID());
        assertEquals(2, event.getImages().size());
        // The place row is opened the same way. Its entity keeps the row's checksum.
        places.directoryList.get(0).municipios = new int[0];
        row((RecyclerView) places.getView().findViewById(R.id.recyclerView), 0, R.id.rlMainContainer).performClick();
        DirectoryDBEntity place = (DirectoryDBEntity) shadowOf(app).getNextStartedActivity().getSerializableExtra("directoryDBEntity");
        assertEquals(2, place.getImages().size());
        assertEquals(places.directoryList.get(0).checksum, place.getChecksum());

        // a place row reused for a place without a category shows no icon
        RecyclerView placesList = (RecyclerView) places.getView().findViewById(R.id.recyclerView);
        // A holder is bound to row 0 (with an icon) and then rebound to row 1 with its categories
        // cleared. The icon must be blanked, not carried over.
        RecyclerView.ViewHolder holder = placesList.getAdapter().createViewHolder(placesList, 0);
        placesList.getAdapter().bindViewHolder(holder, 0);
        TextView icon = (TextView) holder.itemView.findViewById(R.id.tvCategoryIcon);
        assertFalse(icon.getText().toString().isEmpty());
        places.directoryList.get(1).allCategories = null;
        places.directoryList.get(1).categoryIcon = null;
        placesList.getAdapter().bindViewHolder(holder, 1);
        assertEquals("", icon.getText().toString());
    }

    /** Starts the app with location granted and opens Near me; returns its places tab, once loaded. */
    private NearMeDirectoryCategoryListFragment nearMePlaces() throws InterruptedException {
        grantLocation();
        start();
        activity.displayView(1);
        NearMeDirectoryCategoryListFragment places = tab(NearMeDirectoryCategoryListFragment.class);
        await(() -> places.directoryList.size() == 8);
        return places;
    }

    @Test
    public void aSelectedMunicipioReloadsTheListsAroundIt() throws Exception {
        NearMeDirectoryCategoryListFragment places = nearMePlaces();
        ((NearMeViewPagerFragment) shown(activity)).sendToSelectCityActivity();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, request).setup().get();
        ListView list = (ListView) select.findViewById(R.id.lvList);
        assertEquals(4, list.getAdapter().getCount());
        // Done stays disabled until a municipio is picked.
        assertFalse(select.findViewById(R.id.btnDone).isEnabled());
        // Item 3 is Peniche, the same order as municipiosList.
        shadowOf(list).performItemClick(3);
        select.findViewById(R.id.btnDone).performClick();
        assertTrue(select.isFinishing());
        assertEquals("Peniche", ((MunicipioDBEntity) shadowOf(select).getResultIntent().getSerializableExtra("municipio")).getName());

        // Handing the picked municipio back makes Near me reload around it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // the Fortaleza de Peniche is the nearest to Peniche
        await(() -> places.directoryList.get(0).postID == 204);
    }

    @Test
    public void pullToRefreshReloadsAroundTheNewPosition() throws Exception {
        NearMeDirectoryCategoryListFragment places = nearMePlaces();
        // the fused provider's answer: the user is in Peniche
        Location peniche = new Location("fused");
        peniche.setLatitude(activity.municipiosList.get(3).getLatitude());
        peniche.setLongitude(activity.municipiosList.get(3).getLongitude());
        ((NearMeViewPagerFragment) shown(activity)).onLocationChanged(peniche);
        await(() -> places.directoryList.get(0).postID == 204);

        // The reload swaps in a new list object, so the wait is on identity and not on content.
        ArrayList<DirectoryServiceEntity> before = places.directoryList;
        places.requestDirectoryNearMe();
        await(() -> places.directoryList != before);
        assertEquals(204, places.directoryList.get(0).postID);
    }

    /** Takes the network away; returns it. */
    private NetworkInfo goOffline() {
        // The old network info is returned so goOnline can restore it later.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    private void goOnline(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    @Test
    public void directoryShowsAllThenATabPerCategory() throws Exception {
        // a first start offline leaves no directory categories in the DB: Directory fetches them
        NetworkInfo network = goOffline();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        goOnline(network);
        assertEquals(0, MainActivity.db.getAllDirectoryCategories().size());
        ViewPager pager = (ViewPager) show(activity, 4).getView().findViewById(R.id.viewpager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        assertEquals(activity.getString(R.string.string_all), pager.getAdapter().getPageTitle(0));
        assertEquals("Where to Stay", pager.getAdapter().getPageTitle(1));
        await(() -> ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() == 5);
    }

    @Test
    public void offlineShowsTheOfflineViewAndTryAgainReloads() throws Exception {
        start();
        // The network goes away after startup, so Near me opens straight to its offline view.
        NetworkInfo network = goOffline();
        activity.displayView(1);
        NearMeAgendaListFragment agenda = tab(NearMeAgendaListFragment.class);
        View root = agenda.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.woutInternetConnection).getVisibility());
        assertEquals(activity.getString(R.string.without_internet_connection),
                ((TextView) root.findViewById(R.id.tvErrorMessage)).getText().toString());

        goOnline(network);
        // without location, Try again offers the location settings
        root.findViewById(R.id.btnTryAgain).performClick();
        await(() -> root.findViewById(R.id.llNoLocationServices).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.without_location_perm_string),
                ((TextView) root.findViewById(R.id.tvErrorMessage)).getText().toString());

        grantLocation();
        // a server that doesn't answer stops the loading and offers Try again, on both tabs
        String server = Constants.SERVER_URL;
        Constants.SERVER_URL = "http://localhost:1/";
        for (Fragment list : new Fragment[] {agenda, tab(NearMeDirectoryCategoryListFragment.class)}) {
            View view = list.getView();
            view.findViewById(R.id.btnTryAgain).performClick();
            await(() -> view.findViewById(R.id.btnTryAgain).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
            assertFalse(((SwipeRefreshLayout) view.findViewById(R.id.swipe_layout)).isRefreshing());
        }
        // With the real server restored, Try again loads the 5 events and hides the offline view.
        Constants.SERVER_URL = server;
        root.findViewById(R.id.btnTryAgain).performClick();
        await(() -> agenda.agendaList.size() == 5);
        assertEquals(View.GONE, root.findViewById(R.id.woutInternetConnection).getVisibility());

        // a failed answer that comes after leaving Near me is dropped
        AtomicBoolean failed = new AtomicBoolean();
        // A socket bound to a free port takes the connection but never answers. The listener marks
        // when that request finishes, which comes after Search (drawer item 5) has replaced Near
        // me.
        try (ServerSocket silent = new ServerSocket(0)) {
            Constants.SERVER_URL = "http://localhost:" + silent.getLocalPort() + "/";
            AppController.getInstance().getRequestQueue().addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>)
                    request -> {
                if (request.getUrl().startsWith(Constants.SERVER_URL))
                    failed.set(true);
            });
            root.findViewById(R.id.btnTryAgain).performClick();
            show(activity, 5);
        }
        // The late failure must be dropped without crashing. The real server address is restored
        // afterwards.
        await(failed::get);
        Constants.SERVER_URL = server;
    }

    @Test
    public void withoutLocationTheListOffersLocationSettingsAndMunicipios() throws Exception {
        start();
        // Directory is drawer item 4. Its pager holds "All" plus the 4 categories.
        ViewPager pager = (ViewPager) show(activity, 4).getView().findViewById(R.id.viewpager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        View root = tab(NearMeDirectoryCategoryListFragment.class).getView();
        // Without location permission, the places list shows the location-settings view.
        await(() -> root.findViewById(R.id.llNoLocationServices).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.without_location_perm_string),
                ((TextView) root.findViewById(R.id.tvErrorMessage)).getText().toString());

        // One button opens the system location settings, and the other starts SelectCityActivity
        // for result.
        root.findViewById(R.id.btnEnableLocationServices).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        root.findViewById(R.id.btnSelectMunicipio).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectCityActivity.class.getName(), request.getComponent().getClassName());

        // a tab not made yet lists the places around the picked municipio when shown
        assertEquals("Bombarral", activity.municipiosList.get(0).getName());
        // Bombarral (municipio index 0) is delivered before tab 3 is shown. The tab made
        // afterwards must still list the places around it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("municipio", activity.municipiosList.get(0)));
        pager.setCurrentItem(3);
        NearMeDirectoryCategoryListFragment toVisit = (NearMeDirectoryCategoryListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3);
        // the Bacalhôa Buddha Eden is the nearest to Bombarral
        await(() -> toVisit.directoryList.size() > 0 && toVisit.directoryList.get(0).postID == 207);
    }
}
