/*
 * Shows the signed-in user's profile (name, avatar and two counters of wishlisted and visited
 * items) and keeps the local agenda and directory tables in step with the server. Each onResume
 * first shows the cached user data. It then requests the profile; the clipped entries in the reply
 * are split into id arrays and passed to a second request for the matching posts. A background
 * thread rewrites the local tables from those posts, and the counters are then recounted from the
 * database on the UI thread. The fragment shares MainActivity's static db and its
 * profileRequestDone flag, and forwards button clicks to the host, which must implement both
 * listener interfaces.
 */
package com.telratra.planalto_cesaredas.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.telratra.planalto_cesaredas.AppController;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.EditProfileActivity;
import com.telratra.planalto_cesaredas.activities.MainActivity;
import com.telratra.planalto_cesaredas.database.DBAdapter;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.ProfileEntity;
import com.telratra.planalto_cesaredas.services.entities.ResponseServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;
import com.telratra.planalto_cesaredas.views.CircularCounterItem;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends Fragment
{

    /**
     * Passed to startActivityForResult and checked again in onActivityResult to recognise the
     * return from EditProfileActivity.
     */
    public static final int PROFILE_REQUEST_CODE = 101;

    private LinearLayout btnNearMe, btnWishlist, btnVisited;
    private CircularCounterItem wishlistCircularView, visitedCircularView;
    private TextView tvWishlistText, tvVisitedText, tvUserName;
    private CircleImageView ivProfileImageView;
    private ImageView ivBackground;
    private ProgressBar progressBar;

    /**
     * Both listeners are set in onAttach and cleared in onDetach, so between those calls they
     * point at the host activity.
     */
    private OnProfileFragmentInteractionListener mListener;
    private OnProfileErrorListener profileError;

    /**
     * Tag given to the avatar ImageRequest so that onStop can cancel it with one cancelAll call.
     */
    final String TAG_STRING_REQUEST = "string_me_request";

    /**
     * The framework recreates fragments through this no-argument constructor, so newInstance
     * builds instances through it as well.
     */
    public ProfileFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the framework does not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        Context context = getActivity().getApplicationContext();
        Typeface typeface = TOMIUtils.getPTSansRegularTypeface(context);

        btnNearMe = (LinearLayout) view.findViewById(R.id.btnBigNearSearch);
        btnNearMe.setOnClickListener(buttonsClickListener);
        ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
        btnWishlist = (LinearLayout) view.findViewById(R.id.btnWishlist);
        btnVisited = (LinearLayout) view.findViewById(R.id.btnVisited);
        btnWishlist.setOnClickListener(buttonsClickListener);
        btnVisited.setOnClickListener(buttonsClickListener);

        wishlistCircularView = (CircularCounterItem) view.findViewById(R.id.btnWishlistCircularView);
        wishlistCircularView.setCircularViewType(CircularCounterItem.WISHLIST_CIRCULAR_VIEW);
        visitedCircularView = (CircularCounterItem) view.findViewById(R.id.btnVisitedCircularView);
        visitedCircularView.setCircularViewType(CircularCounterItem.VISITED_CIRCULAR_VIEW);

        // Fills the counters from the local database straight away, before any network reply; this
        // depends on getDB returning MainActivity's db.
        getDBClipped();

        tvWishlistText = (TextView) view.findViewById(R.id.tvWishlistText);
        tvVisitedText = (TextView) view.findViewById(R.id.tvVisitedText);

        tvWishlistText.setTypeface(typeface);
        tvVisitedText.setTypeface(typeface);

        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvUserName.setTypeface(TOMIUtils.getPTSansRegularTypeface(view.getContext()));

        ivProfileImageView = (CircleImageView) view.findViewById(R.id.ivProfileImage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar and title are wired only when the host is MainActivity; other hosts get the
        // inflated view unchanged.
        if(getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).setHomeActivityActionBar(toolbar);
            ((MainActivity) getActivity()).setTitle(getString(R.string.title_activity_edit_profile));
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host that does not implement a listener fails at attach time, with a message naming
        // the missing interface, instead of failing later on a click.
        try
        {
            mListener = (OnProfileFragmentInteractionListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnProfileFragmentInteractionListener");
        }
        try
        {
            profileError = (OnProfileErrorListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnProfileError");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
        profileError = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing each drawable's callback drops the drawable's reference back to its view once
        // the fragment is destroyed.
        if (ivBackground.getDrawable() != null)
            unbindDrawable(ivBackground.getDrawable());
        if (ivProfileImageView.getDrawable() != null)
            unbindDrawable(ivProfileImageView.getDrawable());
    }

    /*--------------------------------
    *
    *   Menu
    *
    */

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            // The edit screen is started for a result so that a logout chosen there comes back
            // through onActivityResult.
            Intent intent = new Intent(getActivity().getApplicationContext(), EditProfileActivity.class);
            startActivityForResult(intent, PROFILE_REQUEST_CODE);
            // Marks MainActivity's flag false while the user edits; the next successful profile
            // reply in getProfileInformation sets it back to true.
            setProfileRequestDone(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a true "logout" extra sends the user to the login screen; every
        // other result is ignored here, and onResume refetches the profile anyway.
        if (requestCode == PROFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            if (data != null && data.hasExtra("logout"))
            {
                if (data.getBooleanExtra("logout", false))
                {
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).goToLoginActivity();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is cleared first so items inflated by the activity or by earlier fragments do
        // not stay alongside the profile menu.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /*--------------------------------
    *
    *   Life cycle
    *
    */

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including the return from EditProfileActivity, so edited data is
        // fetched again.
        getProfileInformation();
    }

    /*-------------------------------------
    *
    *       Data
    *
    */

    private boolean getProfileRequestDone()
    {
        // Returns false whenever the host is not MainActivity, because the flag exists only there.
        Activity activity = getActivity();
        if (activity instanceof MainActivity)
        {
            return ((MainActivity) activity).profileRequestDone;
        } else
            return false;
    }

    private void setProfileRequestDone(boolean request)
    {
        Activity activity = getActivity();
        if (activity instanceof MainActivity)
        {
            ((MainActivity) activity).profileRequestDone = request;
        }
    }

    private DBAdapter getDB()
    {
        // Hands out MainActivity's static db only when this fragment is hosted by MainActivity;
        // for any other host it returns null.
        Activity activity = getActivity();
        if (activity instanceof MainActivity)
        {
            return MainActivity.db;
        }
        return null;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stopping cancels the avatar download still in flight, so its listener does not run
        // against a stopped fragment.
        if (AppController.getInstance().getRequestQueue() != null)
        {
            AppController.getInstance().getRequestQueue().cancelAll(TAG_STRING_REQUEST);
        }
    }

    /*-------------------------------------
    *
    *       Interface
    *
    */

    public static ProfileFragment newInstance()
    {
        ProfileFragment fragment = new ProfileFragment();
        // The arguments bundle is left empty; the fragment reads everything it needs from the user
        // singleton and the server.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnProfileFragmentInteractionListener
    {
        /**
         * Receives 1 for the near-me button, 2 for the wishlist button and 3 for the visited
         * button.
         */
        void onProfileFragmentButtonClicked(int type);
    }

    private View.OnClickListener buttonsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clicks from views with any other id fall through the switch and do nothing.
            switch (v.getId())
            {
                case R.id.btnBigNearSearch:
                    if (mListener != null)
                        mListener.onProfileFragmentButtonClicked(1);
                    break;
                case R.id.btnWishlist:
                    if (mListener != null)
                        mListener.onProfileFragmentButtonClicked(2);
                    break;
                case R.id.btnVisited:
                    if (mListener != null)
                        mListener.onProfileFragmentButtonClicked(3);
                    break;
            }
        }
    };

    public void getProfileInformation()
    {
        // The spinner stays visible until one branch of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        Context context = getActivity().getApplicationContext();
        // The cached avatar and name are shown first, so the page is filled while the request is
        // in flight.
        TOMIUtils.loadImageToView(context, TOMIUserEntity.getInstance().getProfileImage(), ivProfileImageView);
        tvUserName.setText(TOMIUserEntity.getInstance().getName());
        TOMIServices.CallbackResponse callbackResponse = new TOMIServices.CallbackResponse()
        {
            @Override
            public void onCompleted(boolean isError, Object result)
            {
                if (!isError)
                {
                    try
                    {
                        // A failed cast or a non-numeric resource_id throws, lands in the catch
                        // below and only hides the spinner.
                        ProfileEntity.UserEntity user = (ProfileEntity.UserEntity) result;
                        downloadProfileImage(user.profile_image);
                        setProfileRequestDone(true);

                        //  Store data
                        if (TOMIUserEntity.getInstance().setUserInfo(user, getActivity().getApplicationContext()))
                        {
                            tvUserName.setText(TOMIUserEntity.getInstance().getName());
                        }


                        // When the server returns no clipped items, the local agenda and directory
                        // tables are cleared to match.
                        if (user.clipped != null && user.clipped.length > 0)
                        {

                            int clipCount = user.clipped.length;

                            // hasVisited and hasWish are sized for every clipped item but filled
                            // from the front, so any unused tail slots stay 0.
                            int[] hasClipped = new int[clipCount];
                            int[] hasVisited = new int[user.clipped.length];
                            int[] hasWish = new int[user.clipped.length];

                            int countVisited = 0;
                            int countWishlist = 0;

                            // Example: clipped ids 10, 20 and 30 with only 20 visited and 10 and
                            // 30 wished give hasClipped {10,20,30}, hasVisited {20,0,0} and
                            // hasWish {10,30,0}.
                            for (int i = 0; i < user.clipped.length; i++)
                            {
                                if ("1".equals(user.clipped[i].is_visited))
                                {
                                    hasVisited[countVisited] =
                                            Integer.parseInt(user.clipped[i].resource_id);
                                    countVisited++;
                                }
                                if ("1".equals(user.clipped[i].is_wish))
                                {
                                    hasWish[countWishlist] =
                                            Integer.parseInt(user.clipped[i].resource_id);
                                    countWishlist++;
                                }
                                hasClipped[i] = Integer.parseInt(user.clipped[i].resource_id);
                            }
                            if (clipCount > 0)
                            {
                                // The ids are handed on to the second request, which fetches the
                                // posts themselves.
                                getClippedContent(hasClipped, hasWish, hasVisited);
                            } else
                            {
                                progressBar.setVisibility(View.GONE);
                            }

                        } else
                        {
                            //  Delete
                            getDB().clearAgendaAndDirectory();
                            progressBar.setVisibility(View.GONE);
                        }

                    } catch (Exception e)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                } else
                {
                    // When the profile request fails, the counters are recounted from whatever the
                    // database already holds.
                    getDBClipped();
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        TOMIServices.Profile.getProfileInformation(getActivity(), callbackResponse);
    }

    /**
     * Wishlist counts wished rows from both the agenda and directory tables; visited counts
     * directory rows only, as agenda entities are checked for isWish alone.
     */
    private void getDBClipped()
    {

        int wishlist = 0;
        int visited = 0;

        for (AgendaDBEntity agendaItem : getDB().getAllAgenda())
        {
            if (agendaItem.isWish())
                wishlist++;
        }
        for (DirectoryDBEntity directoryItem : getDB().getAllDirectory())
        {
            if (directoryItem.isWish())
                wishlist++;
            if (directoryItem.isVisited())
                visited++;
        }

        final int wishN = wishlist;
        final int visitedN = visited;

        // The counter views are updated through runOnUiThread because this method is also reached
        // from the database thread's completion path.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                wishlistCircularView.setCounterText(String.valueOf(wishN));
                visitedCircularView.setCounterText(String.valueOf(visitedN));
            }
        });
    }

    /**
     * Only hasClipped goes to the server; the wish and visited arrays stay in the callback's
     * closure to flag each returned post.
     */
    private void getClippedContent(final int[] hasClipped, final int[] isWishIds, final int[] isVisitedIds)
    {
        TOMIServices.CallbackResponse callbackResponse = new TOMIServices.CallbackResponse()
        {
            @Override
            public void onCompleted(boolean isError, final Object result)
            {
                if (!isError)
                {
                    try
                    {
                        //  The sync may end after the fragment is detached: it keeps the DB and activity it started with
                        final DBAdapter db = getDB();
                        final Activity activity = getActivity();
                        // The clear and upserts run on a new thread, so the database writes stay
                        // off the UI thread.
                        Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //  Delete
                                db.clearAgendaAndDirectory();

                                // The result is cast inside the thread; an exception thrown there
                                // is not caught by the try around thread.start.
                                ResponseServiceEntity response = (ResponseServiceEntity) result;
                                if (response.agendaList != null && !response.agendaList.isEmpty())
                                {
                                    for (AgendaServiceEntity agendaItem : response.agendaList)
                                    {
                                        // Agenda rows get only a wish flag, set when the post's
                                        // postID is in isWishIds.
                                        db.upsertAgendaDetail(agendaItem,
                                                TOMIUtils.arrayContains(isWishIds, agendaItem.postID));
                                    }
                                }
                                if (response.directoryList != null && !response.directoryList.isEmpty())
                                {
                                    for (DirectoryServiceEntity directoryItem : response.directoryList)
                                    {
                                        // Directory rows get both a wish flag and a visited flag
                                        // from the two id arrays.
                                        db.upsertDirectoryDetail(directoryItem,
                                                TOMIUtils.arrayContains(isWishIds, directoryItem.postID),
                                                TOMIUtils.arrayContains(isVisitedIds, directoryItem.postID));
                                    }
                                }
                                // Posts back through the activity captured at the start, because
                                // the fragment may have been detached by the time the writes
                                // finish.
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // getDBClipped calls getActivity and getDB, so it is
                                        // skipped once the fragment has no activity; the spinner
                                        // is hidden in either case.
                                        if (getActivity() != null)
                                            getDBClipped();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });

                            }
                        });
                        thread.start();
                    } catch (Exception e)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                } else
                {
                    // When the posts request fails the local tables are left untouched and only
                    // the spinner is hidden.
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        // The request uses the fragment's current activity, while the thread's completion uses the
        // activity captured when the reply arrived.
        TOMIServices.Profile.getClippedPosts(getActivity(), hasClipped, callbackResponse);
    }

    private void downloadProfileImage(String imageURL)
    {
        // A missing or empty URL keeps the cached avatar shown earlier by getProfileInformation.
        if (imageURL == null || imageURL.isEmpty())
            return;

        // Max width and height of 0 tell Volley to keep the bitmap at its decoded size.
        ImageRequest imageRequest = new ImageRequest(imageURL,
                new Response.Listener<Bitmap>()
                {
                    @Override
                    public void onResponse(Bitmap response)
                    {
                        //  Save image
                        TOMIUserEntity.storeImage(getActivity().getApplicationContext(), response);

                        if (ivProfileImageView != null)
                        {
                            // CENTER_CROP fills the circular view without distorting a non-square
                            // photo.
                            ivProfileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivProfileImageView.setImageBitmap(response);
                        }

                    }
                }, 0, 0, null,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A failed download is only logged; the avatar already on screen stays.
                        Log.d("tag", "on Error Response downloading image\n" + error.getLocalizedMessage());
                    }
                });

        // Access the RequestQueue through your singleton class.
        AppController.getInstance().addToRequestQueue(imageRequest, TAG_STRING_REQUEST);
    }

    /**
     * Static and null-tolerant, so onDestroy can pass either view's drawable to it.
     */
    private static void unbindDrawable(Drawable drawable)
    {
        if (drawable != null)
        {
            drawable.setCallback(null);
        }
    }

    public interface OnProfileErrorListener
    {
        /**
         * Hosts must implement this interface; onAttach checks for it next to the interaction
         * listener.
         */
        void onProfileError();
    }
}
