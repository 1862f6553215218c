/*
 * Sets up a pager of directory category tabs and feeds the pages with a position from the fused
 * location provider, a chosen municipality or a fixed fallback point. The Play services client is
 * built in onCreate, connected in onStart and disconnected in onStop. onConnected reads a last
 * known fix and starts updates. Fixes land in onLocationChanged, which stores them in a static
 * location shared with any caller of getCurrentLocation. The tabs come from the local category
 * table, or from the remote service when that table is empty. Child pages are refreshed through
 * notifyChildsWithLocation.
 */
package com.telratra.planalto_cesaredas.activities.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.tabs.TabLayout;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.MainActivity;
import com.telratra.planalto_cesaredas.activities.SelectCityActivity;
import com.telratra.planalto_cesaredas.adapters.TabDirectoryItemViewPagerAdapter;
import com.telratra.planalto_cesaredas.database.entities.CategoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.CategoriesServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;

public class NearMeDirectoryViewPagerFragment extends Fragment
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "nearme";
    public static final int SELECT_CITY_REQUEST_CODE = 1;

    /**
     * Both intervals are in milliseconds and are read only by createLocationRequest: a fix about
     * every 2 s, and never faster than every 1 s.
     */
    private static final long INTERVAL = 2000;
    private static final long FASTEST_INTERVAL = 1000;
    /**
     * 240,000,000 ms is 240,000 s, about 66.7 hours; onResume restarts updates only once the last
     * fix is older than this.
     */
    private static final long MIN_INTERVAL_TO_UPDATE_LOCATION = 240000000L;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private LocationManager locationManager;

    /**
     * Starts at 0, so the age test in onResume (0 + 240000000 < now) passes until the first fix
     * sets a real time.
     */
    private long mLastUpdateTime = 0;
    /**
     * Static, so it outlives this fragment and is shared by all instances. It is written by
     * onCreate, onConnected, onLocationChanged and getCurrentLocation.
     */
    private static Location currentLocation = null;
    /**
     * Set true on entry to startLocationUpdates and cleared only by stopLocationUpdates; onResume,
     * onConnected and startUpdatingLocation read it so they don't request updates twice.
     */
    private boolean isUpdatingLocation = false;

    TabDirectoryItemViewPagerAdapter fragmentAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Only the first fix after creation is forwarded to the child pages; later fixes just update
     * currentLocation.
     */
    boolean firstRun = true;

    /**
     * Filled from the municipality returned by SelectCityActivity in onActivityResult.
     */
    public MunicipioDBEntity defaultMunicipio;

    public NearMeDirectoryViewPagerFragment() {
    }

    /**
     * Arguments are an empty bundle; pages get their category slug through their own newInstance
     * instead.
     */
    public static NearMeDirectoryViewPagerFragment newInstance() {
        NearMeDirectoryViewPagerFragment fragment = new NearMeDirectoryViewPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the Play services error dialog when the check fails; the boolean result is not
        // read, so the setup below runs either way.
        isGooglePlayServicesAvailable();

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        createLocationRequest();

        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // getCurrentLocation substitutes the fixed point when nothing is stored and coarse
        // permission is granted. So the branch below runs only if no location is stored yet and
        // that permission is missing.
        currentLocation = getCurrentLocation(getContext());

        if (currentLocation == null) {
            try {
                startLocationUpdates(false);
            } catch (Exception ex) {
            }

            if(TOMIUtils.checkNetwork(getActivity().getApplicationContext())) {
                makeLocationUpdatesRequest();
            }
        }

    }

    /**
     * Assumes addTabs has set the adapter and that the page at the current position is a
     * NearMeDirectoryCategoryListFragment; it returns that page's loaded list.
     */
    public ArrayList<DirectoryServiceEntity> getDirectoryList() {
        NearMeDirectoryCategoryListFragment page = (NearMeDirectoryCategoryListFragment) fragmentAdapter.getItem(viewPager.getCurrentItem());
        return page.directoryList;
    }

    /**
     * The "All" tab has no category name of its own, so its title is swapped for the generic
     * directory string; other tabs return their category name.
     */
    public String getDirectoryCategory() {
        String directoryCategoryTitle = fragmentAdapter.getPageTitle(viewPager.getCurrentItem()).toString();
        return (directoryCategoryTitle.equals(getString(R.string.string_all))) ? getString(R.string.directory_string) : directoryCategoryTitle;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here triggers onConnected, which is where updates actually start.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeLocationUpdates needs a connected client, so it is skipped while connecting or
        // after onStop.
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    protected void stopLocationUpdates() {
        Log.i(TAG, "stopLocationUpdates");
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        isUpdatingLocation = false;
    }

    /**
     * When no location is stored and coarse permission is granted, it stores and returns a
     * provider-less Location at the fixed coordinates below. Otherwise it returns the stored
     * value, which may be null.
     */
    public static Location getCurrentLocation(Context context) {

        // Falls back to a fixed default position when no location is known yet
        if (currentLocation == null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = new Location("");//provider name is unecessary
            location.setLatitude(39.298891);
            location.setLongitude(-9.250210);
            currentLocation = location;
        }

        return currentLocation;
    }

    /**
     * With showError true, it first hides the error view on every agenda and directory child page,
     * then requests fused updates. A SecurityException is ignored, and the flag stays set.
     */
    public void startLocationUpdates(boolean showError) {

        Log.i(TAG, "startLocationUpdates");
        isUpdatingLocation = true;

        boolean enabled = TOMIUtils.checkPermissions.location(getContext(), getActivity());
        if (enabled) {
            if (showError) {
                // mFragments holds the pages added through addFragment; the null check covers
                // calls made before addTabs has run.
                if (fragmentAdapter.mFragments != null) {
                    for (Fragment frag : fragmentAdapter.mFragments) {
                        if(frag instanceof NearMeAgendaListFragment) {
                            try { ((NearMeAgendaListFragment) frag).setInternetErrorViewVisible(false, 0); } catch (Exception ex) { ex.getMessage(); }
                        }
                        if (frag instanceof NearMeDirectoryCategoryListFragment) {
                            try { ((NearMeDirectoryCategoryListFragment) frag).setInternetErrorViewVisible(false, 0); }  catch (Exception ex) { ex.getMessage(); }
                        }
                    }
                }
            }

            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } catch (SecurityException ex) {
            }
        }
    }

    /**
     * Returns true on SUCCESS. Otherwise it shows the platform error dialog when one exists for
     * the status code, and returns false.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (ConnectionResult.SUCCESS == status) {
            return true;
        } else {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0);
            if (errorDialog != null)
                errorDialog.show();
            return false;
        }
    }

    /**
     * Balanced power accuracy trades GPS precision for battery; the request object is reused by
     * startLocationUpdates and forceGetLocation.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public void onResume() {
        super.onResume();

        // startUpdatingLocation does nothing unless providers are enabled, the client is connected
        // and no updates are running.
        if(TOMIUtils.checkNetwork(getActivity().getApplicationContext())) {
            makeLocationUpdatesRequest();
        }

        boolean locationIsEnabled = TOMIUtils.areLocationProvidersEnabled(locationManager);

        if (googleApiClient.isConnected() && locationIsEnabled) {
            long currentTime = System.currentTimeMillis();

            // Example: no fix yet, so mLastUpdateTime is 0 and 0 + 240000000 is less than now, and
            // updates restart. After a fix at time T, they restart only after T + 240000000 ms. A
            // null currentLocation skips the restart.
            if (!isUpdatingLocation && currentLocation != null && mLastUpdateTime + MIN_INTERVAL_TO_UPDATE_LOCATION < currentTime) {
                startLocationUpdates(false);
            }

        }

    }

    public void makeLocationUpdatesRequest() {
        startUpdatingLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_directory_near_me_view_pager, container, false);
        viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current tab alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (TabLayout) layout.findViewById(R.id.tabs);
        ((MainActivity) getActivity()).setHomeActivityActionBar((Toolbar) layout.findViewById(R.id.toolbar));
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addTabs();
    }

    protected void addTabs() {
        fragmentAdapter = new TabDirectoryItemViewPagerAdapter(getChildFragmentManager(), getContext());

        // Local categories are used first; only an empty or null result falls through to the
        // network request below.
        ArrayList<CategoryDBEntity> directoryCategoryList = MainActivity.db.getAllDirectoryCategories();
        if (directoryCategoryList != null && directoryCategoryList.size() > 0) {

            // The "all" page always sits at position 0, so setCurrentItem(1) opens the first real
            // category.
            fragmentAdapter.addFragment(NearMeDirectoryCategoryListFragment.newInstance("all"), getString(R.string.string_all), "");

            for (CategoryDBEntity directoryCategory : directoryCategoryList) {
                fragmentAdapter.addFragment(NearMeDirectoryCategoryListFragment.newInstance(directoryCategory.getSlug()), directoryCategory.getName(), directoryCategory.getIcon());
            }

            viewPager.setAdapter(fragmentAdapter);
            viewPager.setCurrentItem(1);

            // setupWithViewPager rebuilds the tabs from the adapter and drops any existing ones,
            // so the custom tab views must be set after it. Posting runs this after the pending
            // layout pass.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        tabLayout.getTabAt(i).setCustomView(fragmentAdapter.getTabView(i));
                    }
                }
            });

        } else {

            // Stores the fetched categories, then reads them back from the database so the tabs
            // match the stored rows. No setCurrentItem call follows, so the pager opens on the
            // "all" tab.
            TOMIServices.Directory.getDirectoryCategories(new TOMIServices.CallbackResponse() {
                @Override
                public void onCompleted(boolean hasError, Object body) {
                    if (!hasError) {
                        try {
                            CategoriesServiceEntity directoryCategories = (CategoriesServiceEntity) body;
                            MainActivity.db.upsertDirectoryCategories(directoryCategories);

                            ArrayList<CategoryDBEntity> directoryCategoryList = MainActivity.db.getAllDirectoryCategories();
                            fragmentAdapter.addFragment(NearMeDirectoryCategoryListFragment.newInstance("all"), getString(R.string.string_all), "");
                            for (CategoryDBEntity directoryCategory : directoryCategoryList) {
                                fragmentAdapter.addFragment(NearMeDirectoryCategoryListFragment.newInstance(directoryCategory.getSlug()), directoryCategory.getName(), directoryCategory.getIcon());
                            }

                            viewPager.setAdapter(fragmentAdapter);

                            tabLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    tabLayout.setupWithViewPager(viewPager);
                                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                        tabLayout.getTabAt(i).setCustomView(fragmentAdapter.getTabView(i));
                                    }
                                }
                            });

                        } catch (Exception ex) {
                            // Any failure while parsing or building tabs ends here. The activity
                            // check avoids showing a dialog when the callback arrives after the
                            // fragment has detached.
                            if (getActivity() != null)
                                TOMIUtils.showAlertDialog(getActivity(), "", getString(R.string.generic_error));
                        }
                    } else if (getActivity() != null) {
                        TOMIUtils.showAlertDialog(getActivity(), "", getString(R.string.generic_error));
                    }
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome (a different request code, a cancelled result or missing data) takes
        // the else branch, which refreshes the children with no location.
        if (requestCode == SELECT_CITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Log.d("tag_places", "OnActivityResult PlacesFrag requestCode == SELECT_CITY, ResultCode == RESULT_OK");
            if (data.hasExtra("municipio")) {
                defaultMunicipio = null;
                // The extra is cast to MunicipioDBEntity; a null result leaves the children
                // untouched.
                defaultMunicipio = (MunicipioDBEntity) data.getSerializableExtra("municipio");
                if (defaultMunicipio != null) {
                    Location municipioLoc = new Location("mun_location");
                    municipioLoc.setLatitude(defaultMunicipio.getLatitude());
                    municipioLoc.setLongitude(defaultMunicipio.getLongitude());
                    notifyChildsWithLocation(municipioLoc, true);
                }
            }
        } else {
            notifyChildsWithLocation(null, true);
        }
    }

    private void notifyChildsWithLocation(Location location, boolean municipioSelected) {
        Log.i("tag","notifyChildsWithLocation");
        // Tag mapping: a null location gives "", a location with municipioSelected gives
        // "municipio", and a location without it gives "location".
        String refreshTag = (location != null) ? (!municipioSelected) ? "location" : "municipio" : "";

        // Each child is refreshed in its own try block, so an exception in one page does not stop
        // the rest.
        if (fragmentAdapter.mFragments != null) {
            for (Fragment frag : fragmentAdapter.mFragments) {
                if(frag instanceof NearMeAgendaListFragment) {
                    try { ((NearMeAgendaListFragment) frag).refreshAgendaList(refreshTag, location); } catch (Exception ex) { ex.getMessage(); }
                }
                if (frag instanceof NearMeDirectoryCategoryListFragment) {
                    try { ((NearMeDirectoryCategoryListFragment) frag).refreshDirectoryList(refreshTag, location); }  catch (Exception ex) { ex.getMessage(); }
                }
            }
        }
    }

    /**
     * The result comes back through onActivityResult with SELECT_CITY_REQUEST_CODE.
     */
    public void sendToSelectCityActivity() {
        Intent intent = new Intent(getActivity().getApplicationContext(), SelectCityActivity.class);
        startActivityForResult(intent, SELECT_CITY_REQUEST_CODE);
    }

    /**
     * Marks the location as a device fix rather than a municipality, which yields the "location"
     * refresh tag.
     */
    public void locationUpdated(Location location) {
        notifyChildsWithLocation(location, false);
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected");
        // Tries the fused provider's last fix first, then the GPS provider's last known location.
        // Errors are ignored, so currentLocation may end up null.
        boolean permissionEnabled = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (permissionEnabled) {
            try {
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (currentLocation == null) { currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); }
            } catch (Exception ex) { ex.getMessage(); }
        }

        // Starts updates only if none are running and a location provider is enabled.
        if (!isUpdatingLocation && TOMIUtils.areLocationProvidersEnabled(locationManager)) { startLocationUpdates(false); }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Requests fused updates directly, without setting isUpdatingLocation or checking the client
     * connection.
     */
    public void forceGetLocation() {
        boolean enabled = TOMIUtils.checkPermissions.location(getContext(), getActivity());
        if (enabled) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } catch (SecurityException ex) {
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix refreshes the static location and the timestamp checked in onResume.
        currentLocation = location;
        mLastUpdateTime = System.currentTimeMillis();
        if (firstRun) {
            locationUpdated(location);
            firstRun = false;
        }
    }

    /**
     * Returns true only when providers are enabled, the client is connected and updates were not
     * already running, which is exactly when it starts them.
     */
    public boolean startUpdatingLocation() {
        boolean enabled = TOMIUtils.areLocationProvidersEnabled(locationManager);
        if (enabled) {
            if (googleApiClient.isConnected()) {
                if(!isUpdatingLocation) {
                    startLocationUpdates(false);
                    return true;
                }
            }
        }
        return false;
    }
}
