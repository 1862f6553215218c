package com.telratra.planalto_cesaredas.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.fragments.NearMeDirectoryViewPagerFragment;
import com.telratra.planalto_cesaredas.activities.fragments.NearMeViewPagerFragment;
import com.telratra.planalto_cesaredas.activities.fragments.ProfileFragment;
import com.telratra.planalto_cesaredas.activities.fragments.SavedPostsFragment;
import com.telratra.planalto_cesaredas.activities.fragments.SearchFragment;
import com.telratra.planalto_cesaredas.activities.login.LoginActivity;
import com.telratra.planalto_cesaredas.adapters.CustomDrawerAdapter;
import com.telratra.planalto_cesaredas.database.DBAdapter;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.CategoriesServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.MunicipioServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.utils.Constants;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;
import com.telratra.planalto_cesaredas.views.DrawerItem;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements ProfileFragment.OnProfileFragmentInteractionListener, ProfileFragment.OnProfileErrorListener {

    // Drawer items: 0 Profile, 1 Near me, 2 Wishlist, 3 Visited, 4 Directory, 5 Search
    private static final String[] DRAWER_ICONS = {"e800", "e802", "e851", "e819", "e803", "e804"};
    private static final int[] DRAWER_TITLES = {R.string.drawer_profile, R.string.drawer_near_me, R.string.drawer_wishlist,
            R.string.drawer_visited, R.string.drawer_directory, R.string.drawer_search};

    public static DBAdapter db;
    public ArrayList<MunicipioDBEntity> municipiosList;
    public boolean profileRequestDone = false;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private CustomDrawerAdapter drawerAdapter;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        db = new DBAdapter(this);
        TOMIUserEntity.getInstance().setUserInfoFromInternalStorage(getApplicationContext());
        municipiosList = db.getAllMunicipios();
        if (TOMIUtils.checkNetwork(getApplicationContext())) {
            getServerData();
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);

        ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
        for (int i = 0; i < DRAWER_TITLES.length; i++) {
            drawerItems.add(new DrawerItem(TOMIUtils.getTomiIcon(DRAWER_ICONS[i]), getString(DRAWER_TITLES[i])));
        }
        drawerAdapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });

        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    private void getServerData() {
        TOMIServices.Municipios.getMunicipios(new TOMIServices.CallbackResponse() {
            @Override
            public void onCompleted(boolean error, Object data) {
                if (!error) {
                    db.upsertMunicipios((MunicipioServiceEntity) data);
                    municipiosList.clear();
                    municipiosList.addAll(db.getAllMunicipios());
                }
            }
        });
        TOMIServices.Agenda.getAgendaCategories(new TOMIServices.CallbackResponse() {
            @Override
            public void onCompleted(boolean error, Object data) {
                if (!error)
                    db.upsertAgendaCategories((CategoriesServiceEntity) data);
            }
        });
        TOMIServices.Directory.getDirectoryCategories(new TOMIServices.CallbackResponse() {
            @Override
            public void onCompleted(boolean error, Object data) {
                if (!error)
                    db.upsertDirectoryCategories((CategoriesServiceEntity) data);
            }
        });
    }

    public void displayView(int position) {
        boolean loggedIn = TOMIUserEntity.getInstance().isLoggedIn();
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = loggedIn ? ProfileFragment.newInstance() : LoginActivity.newInstance(0);
                break;
            case 1:
                fragment = new NearMeViewPagerFragment();
                break;
            case 2:
                fragment = loggedIn ? SavedPostsFragment.newInstance(Constants.SavedContentType.WISH) : LoginActivity.newInstance(2);
                break;
            case 3:
                fragment = loggedIn ? SavedPostsFragment.newInstance(Constants.SavedContentType.VISITED) : LoginActivity.newInstance(3);
                break;
            case 4:
                fragment = NearMeDirectoryViewPagerFragment.newInstance();
                break;
            case 5:
                fragment = SearchFragment.newInstance();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        drawerAdapter.setItemSelected(position);
        setTitle(DRAWER_TITLES[position]);
        drawerLayout.closeDrawer(drawerList);
    }

    public void setHomeActivityActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (drawerToggle != null)
            drawerLayout.removeDrawerListener(drawerToggle);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    public void goToLoginActivity() {
        displayView(0);
    }

    public void goToAndroidLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public Location getCurrentLocation() {
        return NearMeDirectoryViewPagerFragment.getCurrentLocation(this);
    }

    public boolean startUpdatingLocation() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return fragment instanceof NearMeDirectoryViewPagerFragment && ((NearMeDirectoryViewPagerFragment) fragment).startUpdatingLocation();
    }

    @Override
    public void onProfileFragmentButtonClicked(int type) {
        // 1 near me, 2 wishlist, 3 visited: the drawer items of the same index
        displayView(type);
    }

    @Override
    public void onProfileError() {
        // the profile keeps showing the counters from the DB
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's login activity answers here: hand it on to the login screen
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (fragment instanceof LoginActivity)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
