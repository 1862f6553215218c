/*
 * Shows directory entries near the user's position for one category slug, or for every stored
 * directory category when the slug is "all". requestDirectoryNearMe checks the network and picks
 * the host activity's current location, or else the last one used. It passes that location to
 * getDirectoryNearMe, which calls the web service and sorts the results by distance before handing
 * them to the adapter. With no location it asks the hosting MainActivity to start location
 * updates; a later fix or chosen municipality comes back through refreshDirectoryList, where the
 * locationRequested flag gates location updates. setInternetErrorViewVisible switches the screen
 * between the list and an error panel.
 */
package com.telratra.planalto_cesaredas.activities.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.MainActivity;
import com.telratra.planalto_cesaredas.adapters.ListDirectoryItemAdapter;
import com.telratra.planalto_cesaredas.database.DBAdapter;
import com.telratra.planalto_cesaredas.database.entities.CategoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearMeDirectoryCategoryListFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the category slug that onCreate reads back.
     */
    public static final String ARG_MAIN_CATEGORY = "arg_main_category";
    /**
     * Slug sent to the service; it stays empty when the fragment has no arguments, and the value
     * "all" makes one request cover every stored directory category.
     */
    private String categorySlug = "";

    /**
     * Results of the latest successful request, replaced as a whole in each service callback.
     */
    public ArrayList<DirectoryServiceEntity> directoryList = new ArrayList<DirectoryServiceEntity>();

    private RecyclerView recyclerView;
    private ListDirectoryItemAdapter directoryAdapter;

    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayout internetErrorView;
    private Button btnTryAgain;

    private TextView tvErrorMessage;
    private LinearLayout llNoLocationServices;
    private Button btnOpenSettings;
    private Button btnSelectMunicipio;

    private LocationManager locationManager;
    /**
     * Location used by the most recent getDirectoryNearMe call, kept as a fallback for when the
     * activity has no current fix; it can itself be null.
     */
    private Location lastLocation = null;

    private Handler handler = new Handler();

    /**
     * While true, the next location passed to refreshDirectoryList starts a fetch. It is set when
     * a fetch had no location or the user goes to pick a municipality, and starts true so the
     * first delivered fix is used.
     */
    private boolean locationRequested = true;

    /**
     * Stores the slug in the fragment arguments rather than a field, so the value is still there
     * when the system recreates the fragment.
     */
    public static NearMeDirectoryCategoryListFragment newInstance(String categorySlug) {

        NearMeDirectoryCategoryListFragment fragment = new NearMeDirectoryCategoryListFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MAIN_CATEGORY, categorySlug);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categorySlug = getArguments().getString(ARG_MAIN_CATEGORY);
        }

        // Fetched in onCreate, where the fragment is attached, so getActivity is available.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_near_me_list, container, false);

        // One typeface is shared by the three buttons and the error message.
        Typeface typeface = TOMIUtils.getPTSansRegularTypeface(rootView.getContext());

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        internetErrorView = (LinearLayout) rootView.findViewById(R.id.woutInternetConnection);
        llNoLocationServices = (LinearLayout) rootView.findViewById(R.id.llNoLocationServices);

        btnTryAgain = (Button) rootView.findViewById(R.id.btnTryAgain);
        btnTryAgain.setTypeface(typeface);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestDirectoryNearMe();
            }
        });

        btnOpenSettings = (Button) rootView.findViewById(R.id.btnEnableLocationServices);
        btnOpenSettings.setTypeface(typeface);
        btnOpenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the device location settings through the host activity, for the
                // no-location panel.
                getMainActivity().goToAndroidLocationSettings();
            }
        });

        btnSelectMunicipio = (Button) rootView.findViewById(R.id.btnSelectMunicipio);
        btnSelectMunicipio.setTypeface(typeface);
        btnSelectMunicipio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NearMeDirectoryViewPagerFragment parentFragment = (NearMeDirectoryViewPagerFragment)getParentFragment();
                if (parentFragment != null) {

                    // Re-arms the flag before leaving, so the first location update received after
                    // the user returns is accepted again.
                    locationRequested = true;

                    parentFragment.sendToSelectCityActivity();
                }
            }
        });

        tvErrorMessage = (TextView) rootView.findViewById(R.id.tvErrorMessage);
        tvErrorMessage.setTypeface(typeface);

        // The adapter starts with the shared list, the location known at view creation and the
        // activity's municipality list; later results reach it through setDirectoryList together
        // with the location they were fetched for.
        directoryAdapter = new ListDirectoryItemAdapter(container.getContext().getApplicationContext(), directoryList, getCurrentLocation(), getMunicipiosList());

        directoryAdapter.setOnRecyclerViewItemClickListener(new ListDirectoryItemAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnRecyclerViewItemClick(int position, DirectoryServiceEntity directory) {

                try {
                    // The service entity is converted with the activity's database before the
                    // detail screen opens; any exception in the conversion or the launch shows a
                    // generic error dialog instead.
                    DirectoryDBEntity directoryDB = TOMIUtils.convertToDirectoryDBEntity(directory, getDB());
                    TOMIUtils.showDirectoryDetailActivity(getActivity().getApplicationContext(), directoryDB);
                }
                catch(Exception ex) {

                    TOMIUtils.showAlertDialog(getActivity(), "", getString(R.string.generic_error));
                }
            }
        });

        // set the adapter
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Item changes do not alter the RecyclerView's own size, so layout can skip resizing it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(directoryAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), DividerItemDecoration.VERTICAL));


        swipeRefreshLayout =  rootView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.tomi_dark_blue);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // Pull-to-refresh repeats the whole request path, including the network check and the
        // location fallback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Log.d("tag","Swipe Refresh Layout ON REFRESH");
                requestDirectoryNearMe();
            }
        });

        // first request location
        requestDirectoryNearMe();

        return rootView;
    }

    /**
     * A location update passes only while locationRequested is set; the flag is cleared on the
     * first one, so repeated fixes do not refetch until getDirectoryNearMe or the municipality
     * button sets it again. The municipality branch fetches each time, without the flag.
     */
    public void refreshDirectoryList(String type, Location location) {

        if (type == "location") {

            if (!locationRequested) {

                return;
            }
            locationRequested = false;

            getDirectoryNearMe(location);
        }
        else if (type == "municipio") {

            getDirectoryNearMe(location);
        }
    }

    public void requestDirectoryNearMe() {

        try {

            // Without a network, the no-connection panel (type 0) is shown and no request is made;
            // any exception thrown on this path also ends in that panel.
            if (!TOMIUtils.checkNetwork(getActivity().getApplicationContext())) {

                setInternetErrorViewVisible(true, 0);
                return;
            }
            else {

                setInternetErrorViewVisible(false, 0);

                // Prefers the activity's live fix and otherwise reuses lastLocation; the result
                // may still be null, which getDirectoryNearMe handles by asking for location.
                Location location = getCurrentLocation();
                if (location == null)
                    location = lastLocation;
                lastLocation = location;

                getDirectoryNearMe(location);
            }
        } catch (Exception ex) {

            setInternetErrorViewVisible(true, 0);
        }
    }

    public void getDirectoryNearMe(final Location location) {

        // Saved before branching, even when null, so the next refresh can fall back to it.
        lastLocation = location;
        progressBar.setVisibility(View.VISIBLE);
        // Hiding the panel also shows the list and the progress bar; a successful callback hides
        // the progress bar again.
        setInternetErrorViewVisible(false, 0);

        if (location != null) {

            // fetch data from api
            if (categorySlug.equals("all")) {
                // Slugs of all directory categories in the local database are gathered so one
                // request covers them all.
                ArrayList<String> categoryList = new ArrayList<String>();
                List<CategoryDBEntity> list = MainActivity.db.getAllDirectoryCategories();
                for (CategoryDBEntity entity : list) {
                    categoryList.add(entity.getSlug());
                }
                // call api
                TOMIServices.Directory.getDirectoryNearMe(getActivity(), categoryList, location.getLatitude(), location.getLongitude(), new TOMIServices.CallbackResponse() {
                    @Override
                    public void onCompleted(boolean error, Object obj) {
                        // On success the returned object is treated as the list of results; on
                        // error the panel is shown only while the fragment still has an activity.
                        if (!error) {

                            directoryList = (ArrayList<DirectoryServiceEntity>) obj;

                            // sort by distance to the location
                            Collections.sort(directoryList, new Comparator<DirectoryServiceEntity>() {
                                @Override
                                public int compare(DirectoryServiceEntity entity1, DirectoryServiceEntity entity2) {

                                    // Distances are recomputed on each comparison and ordered
                                    // ascending, so entries at 2.0 and 0.5 from the location end
                                    // up with the 0.5 one first.
                                    double distance1 = TOMIUtils.distanceBetweenCoordinates(location, entity1.coordinates.latitude, entity1.coordinates.longitude);
                                    double distance2 = TOMIUtils.distanceBetweenCoordinates(location, entity2.coordinates.latitude, entity2.coordinates.longitude);

                                    return Double.compare(distance1, distance2);
                                }
                            });

                            setInternetErrorViewVisible(false, 0);
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);

                            // The adapter receives the sorted list and the location used for the
                            // request.
                            directoryAdapter.setDirectoryList(directoryList, location);
                        }
                        else if (getActivity() != null) {

                            swipeRefreshLayout.setRefreshing(false);
                            setInternetErrorViewVisible(true, 0);
                        }
                    }
                });
            }
            else {

                // Same flow as the all-categories branch, but with a single slug in the request.
                TOMIServices.Directory.getDirectoryNearMeByCategory(getActivity(), categorySlug, location.getLatitude(), location.getLongitude(), new TOMIServices.CallbackResponse() {
                    @Override
                    public void onCompleted(boolean error, Object obj) {
                        if (!error) {

                            // Results are parsed and sorted nearest first, as in the branch above.
                            directoryList = (ArrayList<DirectoryServiceEntity>) obj;

                            // sort by distance to the location
                            Collections.sort(directoryList, new Comparator<DirectoryServiceEntity>() {
                                @Override
                                public int compare(DirectoryServiceEntity entity1, DirectoryServiceEntity entity2) {

                                    double distance1 = TOMIUtils.distanceBetweenCoordinates(location, entity1.coordinates.latitude, entity1.coordinates.longitude);
                                    double distance2 = TOMIUtils.distanceBetweenCoordinates(location, entity2.coordinates.latitude, entity2.coordinates.longitude);

                                    return Double.compare(distance1, distance2);
                                }
                            });

                            setInternetErrorViewVisible(false, 0);
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);

                            directoryAdapter.setDirectoryList(directoryList, location);
                        }
                        else if (getActivity() != null) {

                            swipeRefreshLayout.setRefreshing(false);
                            setInternetErrorViewVisible(true, 0);
                        }
                    }
                });
            }
        }
        else {

            // Stops the pull-to-refresh spinner, since no request is sent without a location.
            swipeRefreshLayout.setRefreshing(false);

            // Lets the first fix produced by startUpdatingLocation trigger a fetch through
            // refreshDirectoryList.
            locationRequested = true;

            // ask user to enable location permissions
            boolean locationEnabled = ((MainActivity)getActivity()).startUpdatingLocation();
            // A false result shows the no-location panel (type 1) with the settings and
            // municipality buttons; that panel also hides the progress bar shown above.
            if (!locationEnabled) {

                setInternetErrorViewVisible(true, 1);
            }
        }
    }

    /**
     * show internet error layout
     * @param visible whether the error layout is shown
     * @param type 0 for no internet connection, 1 for no location services
     */
    public void setInternetErrorViewVisible(boolean visible, int type) {


        // Showing the panel hides the progress bar, refresh layout and list, so only the error is
        // visible.
        if (visible) {

            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            internetErrorView.setVisibility(View.VISIBLE);

            // A type other than 0 or 1 shows the panel but leaves its message and buttons as they
            // were.
            if (type == 0) {

                btnTryAgain.setVisibility(View.VISIBLE);
                tvErrorMessage.setText(getString(R.string.without_internet_connection));
                llNoLocationServices.setVisibility(View.GONE);
            }
            else if (type == 1) {

                btnTryAgain.setVisibility(View.GONE);
                tvErrorMessage.setText(getString(R.string.without_location_perm_string));
                llNoLocationServices.setVisibility(View.VISIBLE);
            }
        }
        else {

            // Hiding the panel restores the list and shows the progress bar for the request that
            // follows.
            internetErrorView.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.GONE);
            llNoLocationServices.setVisibility(View.GONE);

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the host is not MainActivity, or whatever MainActivity reports, which may
     * itself be null.
     */
    public Location getCurrentLocation() {

        if (getActivity() instanceof MainActivity) {

            return ((MainActivity)getActivity()).getCurrentLocation();
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // internal methods

    private DBAdapter getDB() {

        // Returns the static database held by MainActivity, only when this fragment is hosted by
        // MainActivity; otherwise null.
        if (getActivity() instanceof MainActivity) {

            return MainActivity.db;
        }
        return null;
    }

    private ArrayList<MunicipioDBEntity> getMunicipiosList() {

        if (getActivity() instanceof MainActivity) {

            // Municipality list owned by the host activity, passed to the adapter when the view is
            // created.
            return ((MainActivity)getActivity()).municipiosList;
        }
        return null;
    }

    private MainActivity getMainActivity() {

        // Typed access to the host activity, or null when it is not MainActivity.
        if (getActivity() instanceof MainActivity) {

            return (MainActivity)getActivity();
        }
        return null;
    }

}
