/*
 * Shows a list of agenda events near the user's position, inside a parent pager fragment hosted by
 * MainActivity. onCreateView wires the buttons, adapter and swipe refresh, then calls
 * requestAgendaNearMe. That method checks the network, takes the activity's current location or
 * the last cached one, and passes it to getAgendaNearMe. With no location, getAgendaNearMe asks
 * MainActivity to start location updates and sets locationRequested so that a later
 * refreshAgendaList("location", ...) call reloads once. With a location, it fetches events from
 * the service, sorts them by start timestamp and hands them to the adapter, while
 * setInternetErrorViewVisible switches between the list and two error panels.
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
import com.telratra.planalto_cesaredas.adapters.ListAgendaItemAdapter;
import com.telratra.planalto_cesaredas.database.DBAdapter;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NearMeAgendaListFragment extends Fragment {
    /**
     * Argument for the item MAIN category. Bundle Key
     */
    public static final String ARG_MAIN_CATEGORY = "arg_main_category";

    private ListAgendaItemAdapter agendaAdapter;
    private String mainCategory;
    private String subCategory;
    private RecyclerView recyclerView;
    /**
     * Starts empty so the adapter built in onCreateView gets a non-null list; each successful
     * fetch replaces the reference with the service's list rather than filling this one.
     */
    public ArrayList<AgendaServiceEntity> agendaList;

    private ProgressBar progressBar;
    private Button btnTryAgain;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Location most recently sent to the service; requestAgendaNearMe falls back to it when the
     * activity has no current fix, so a refresh still works without a fresh position.
     */
    private Location lastLocation = null;

    private Handler handler;
    private String categorySlug = "";
    private LinearLayout llNoLocationServices;
    private LocationManager locationManager;
    private Button btnOpenSettings;
    private LinearLayout internetErrorView;
    private TextView tvErrorMessage;
    private Button btnSelectMunicipio;

    /**
     * Gate for location callbacks. It starts true so the first location delivered to
     * refreshAgendaList loads the list, and that load clears it. getAgendaNearMe sets it again
     * when it has no location, as does the municipality button before leaving.
     */
    private boolean locationRequested =  true;

    public static NearMeAgendaListFragment newInstance() {
        return new NearMeAgendaListFragment();
    }

    /**
     * The list and Handler are created here so they exist before onCreateView; the Handler binds
     * to the looper of the thread that constructs the fragment.
     */
    public NearMeAgendaListFragment() {
        agendaList = new ArrayList<AgendaServiceEntity>();
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an attached activity at this point, since getActivity() is dereferenced directly.
        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_near_me_list, container, false);
        // Loaded once and applied to all three buttons and the error text.
        Typeface myTypeface = TOMIUtils.getPTSansRegularTypeface(rootView.getContext());

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        internetErrorView = (LinearLayout) rootView.findViewById(R.id.woutInternetConnection);

        llNoLocationServices = (LinearLayout) rootView.findViewById(R.id.llNoLocationServices);

        btnTryAgain = (Button)rootView.findViewById(R.id.btnTryAgain);
        btnTryAgain.setTypeface(myTypeface);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the whole flow, including the network check.
                requestAgendaNearMe();
            }
        });

        btnOpenSettings = (Button)rootView.findViewById(R.id.btnEnableLocationServices);
        btnOpenSettings.setTypeface(myTypeface);
        btnOpenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getMainActivity returns null for any other host, so this click relies on
                // MainActivity.
                getMainActivity().goToAndroidLocationSettings();
            }
        });

        btnSelectMunicipio = (Button) rootView.findViewById(R.id.btnSelectMunicipio);
        btnSelectMunicipio.setTypeface(myTypeface);
        btnSelectMunicipio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The municipality picker belongs to the parent pager fragment. locationRequested
                // is set before leaving so the next location callback reloads the list; with no
                // parent fragment the click does nothing.
                NearMeViewPagerFragment fragment = (NearMeViewPagerFragment) getParentFragment();
                if (fragment != null) {
                    locationRequested = true;
                    fragment.sendToSelectCityActivity();
                }

            }
        });

        tvErrorMessage = (TextView) rootView.findViewById(R.id.tvErrorMessage);
        tvErrorMessage.setTypeface(myTypeface);

        //Init Adapter and add callback listener
        agendaAdapter = new ListAgendaItemAdapter(container.getContext().getApplicationContext(), agendaList, getCurrentLocation(), getMunicipiosList());

        // The adapter was given the location and municipality list current at view creation, and
        // either may be null. Later fetches pass their own location through setAgendaList.
        agendaAdapter.setOnRecyclerViewItemClickListener(new ListAgendaItemAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void OnRecyclerViewItemClick(int position, AgendaServiceEntity item) {
                // Any exception from converting the item or launching the detail screen ends in a
                // generic error dialog instead of propagating.
                try {
                    //Open the agenda detail activity for the selected item
                    AgendaDBEntity agendaDBEntity = TOMIUtils.convertToAgendaDBEntity(item, getDB());

                    TOMIUtils.showAgendaDetailActivity(getActivity().getApplicationContext(),
                            agendaDBEntity);
                } catch(Exception e) {
                    TOMIUtils.showAlertDialog(getActivity(), "", getString(R.string.generic_error));
                }



            }
        });

        //Config Recycler View
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(agendaAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), DividerItemDecoration.VERTICAL));

        //Config Swipe To Refresh
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.tomi_dark_blue);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // Pull-to-refresh reruns requestAgendaNearMe; the spinner is stopped in getAgendaNearMe or
        // in its service callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("tag", "Swipe Refresh Layout ON REFRESH");
                requestAgendaNearMe();
            }

        });

        // Runs on every view creation, so returning to this fragment refetches the list.
        requestAgendaNearMe();

        return rootView;
    }

    /**
     * This method refreshes the list with a new agenda list.
     *
     */
    public void refreshAgendaList(String sender, Location location) {
        // A "location" sender reloads only while locationRequested is set and clears it first, so
        // a stream of location updates triggers one fetch. A "municipio" sender always reloads,
        // and any other sender does nothing.
        if (sender == "location") {
            if (!locationRequested)
                return;
            else
                locationRequested = false;

            getAgendaNearMe(location);

        } else if (sender == "municipio") {

            getAgendaNearMe(location);
        }
    }

    public void requestAgendaNearMe() {

        //First check if network is available:
        if (!TOMIUtils.checkNetwork(getActivity().getApplicationContext())) {
            setInternetErrorViewVisible(true, 0);

            return;
        }
        else {
            setInternetErrorViewVisible(false, 0);
        }

        Location location = getCurrentLocation();

        // Falls back to the cached location; if that is also null, getAgendaNearMe starts location
        // updates instead of fetching.
        if (location == null) {
            //If the Location data was not retrieve from the mobile yet
            //try to get the last know location
            location = lastLocation;
        }

        getAgendaNearMe(location);

    }

    public void getAgendaNearMe(Location location) {
        //Before doing anything show progress bar
        progressBar.setVisibility(View.VISIBLE);
        setInternetErrorViewVisible(false, 0);

        // The swipe spinner stops, but the progress bar stays visible until a location arrives,
        // unless startUpdatingLocation returns false. In that case error type 1 replaces it with
        // the location panel.
        if (location == null) {
            //If the location is not retrieve from the mobile yet
            //try to start again the GPS service to retrieve location
            swipeRefreshLayout.setRefreshing(false);

            locationRequested = true;

            boolean locationRetrieved = ((MainActivity) getActivity()).startUpdatingLocation();

            if (!locationRetrieved) {
                setInternetErrorViewVisible(true, 1);
            }
        }
        else {
            // Cached only when a request is actually made, so lastLocation is always a position
            // that was sent to the service.
            lastLocation = location;

            //Now we have location, request the agenda list near the location.
            TOMIServices.Agenda.getAgendaNearMe(getActivity(),
                    location.getLatitude(),
                    location.getLongitude(),
                    new TOMIServices.CallbackResponse() {
                        @Override
                        public void onCompleted(boolean error, Object data) {
                            if (!error) {
                                try {
                                    // If data is not a list or an item lacks startDate, the
                                    // resulting exception lands in the catch below and shows the
                                    // internet error.
                                    agendaList = (ArrayList<AgendaServiceEntity>) data;

                                    //Sort the list by ascending date
                                    Collections.sort(agendaList, new Comparator<AgendaServiceEntity>() {
                                        @Override
                                        public int compare(AgendaServiceEntity lhs, AgendaServiceEntity rhs) {
                                            return Double.compare(lhs.startDate.timestamp,rhs.startDate.timestamp);
                                        }
                                    });
                                    // Order matters: hiding the error panel turns the progress bar
                                    // back on, so this call must come before the progress bar is
                                    // set GONE below.
                                    setInternetErrorViewVisible(false, 0);

                                    //Stop Loading
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);

                                    // Passes the location this request used, so the adapter works
                                    // from the same point as the fetched results.
                                    agendaAdapter.setAgendaList(agendaList, location);
                                } catch (Exception e) {
                                    // The error view calls getString, which needs an attached
                                    // fragment, so the error UI is skipped when the callback
                                    // arrives after detaching.
                                    if (getActivity() != null) {
                                        swipeRefreshLayout.setRefreshing(false);
                                        setInternetErrorViewVisible(true, 0);
                                    }
                                }


                            }
                            else if (getActivity() != null) {
                                swipeRefreshLayout.setRefreshing(false);
                                setInternetErrorViewVisible(true, 0);
                            }
                        }
                    });
        }

    }

    /**
     * flag true hides the progress bar, swipe layout and list and shows the error panel. errorType
     * 0 shows the retry button with the no-internet text, and 1 shows the location-settings and
     * municipality panel. Any other type keeps the previous text and buttons. flag false hides
     * every error piece and shows the list with the progress bar visible, so callers must hide the
     * bar themselves afterwards.
     */
    public void setInternetErrorViewVisible(boolean flag, int errorType) {
        if (flag) { //SET TO VISIBLE
            progressBar.setVisibility(View.GONE);    //Hide the progress bar.
            swipeRefreshLayout.setVisibility(View.GONE);   //Hide list until there is internet connection again.
            recyclerView.setVisibility(View.GONE);
            internetErrorView.setVisibility(View.VISIBLE);    //Show error message.

            //Check the which type of error the user is having: Internet or Location perms
            if (errorType == 0) { //NO INTERNET CONNECTION
                btnTryAgain.setVisibility(View.VISIBLE);

                tvErrorMessage.setText(getString(R.string.without_internet_connection));
                llNoLocationServices.setVisibility(View.GONE);

            } else if (errorType == 1) {

                btnTryAgain.setVisibility(View.GONE);

                tvErrorMessage.setText(getString(R.string.without_location_perm_string));
                llNoLocationServices.setVisibility(View.VISIBLE);

            }


        }
        else { //SET TO GONE

            internetErrorView.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.GONE);
            llNoLocationServices.setVisibility(View.GONE);

            swipeRefreshLayout.setVisibility(View.VISIBLE);   //Show the list again.
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);    //Show the progress bar.

        }
    }

    /**
     * Null when the host is not MainActivity, including when the fragment is detached and
     * getActivity() is null, since instanceof is false for null.
     */
    public Location getCurrentLocation() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getCurrentLocation();
        }

        return null;
    }

    private MainActivity getMainActivity() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity());
        }

        return null;
    }

    /**
     * Returns MainActivity's static database only while hosted by MainActivity, else null.
     */
    private DBAdapter getDB() {
        if (getActivity() instanceof MainActivity) {
            return MainActivity.db;
        }

        return null;
    }
    /**
     * Municipality list owned by the host activity; null outside MainActivity.
     */
    private ArrayList<MunicipioDBEntity> getMunicipiosList() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).municipiosList;
        }

        return null;
    }
}
