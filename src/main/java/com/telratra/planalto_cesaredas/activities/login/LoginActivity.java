/*
 * Fragment screen that signs a user in with email and password or through a Facebook account, then
 * routes to a destination chosen by the drawer index it was created with. The factory methods pack
 * the index and, for index 1, an agenda or directory item plus wish/visited flags into arguments,
 * which onCreate copies into fields. Both login paths end in a TOMIServices login request. On
 * success the returned user is stored through TOMIUserEntity, and goToMainActivity either swaps in
 * a profile or saved-posts fragment or, for index 1, replays the pending wishlist/visited action
 * on the host detail activity and closes the login screen. Facebook results reach the registered
 * callback through onActivityResult, which relays them to the CallbackManager created in
 * onCreateView.
 */
package com.telratra.planalto_cesaredas.activities.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.AgendaDetailActivity;
import com.telratra.planalto_cesaredas.activities.DirectoryDetailActivity;
import com.telratra.planalto_cesaredas.activities.MainActivity;
import com.telratra.planalto_cesaredas.activities.fragments.ProfileFragment;
import com.telratra.planalto_cesaredas.activities.fragments.SavedPostsFragment;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.ProfileEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.utils.Constants;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Fragment {

    private static final String tag_string_req = "string_login_request";
    /**
     * Facebook read permission requested by the login button, so that the Graph me-request can
     * return the email field that getFacebookMeRequest requires.
     */
    private static final String EMAIL = "email";
    /**
     * Created in createFacebookLogin each time the view is built; onActivityResult relays results
     * to it.
     */
    CallbackManager callbackManager;
    LoginButton loginButton;
    //Declaring all UI controls and variables
    private EditText etEmail, etPassword;
    private Button btnLogin, btnForgotPassword, btnSignUp;
    private FloatingActionButton btnCloseLogin;
    /**
     * Drawer menu index from the arguments, defaulting to 0. It picks the layout variant in
     * onCreateView and the destination in goToMainActivity: 0 profile, 1 back to the detail
     * screen, 2 wish list, 3 visited list.
     */
    private int currentIndexDraw;
    /**
     * Filled from the arguments only when the index is 1. goToMainActivity checks agendaDBEntity
     * before directoryDBEntity, so when both are non-null only the agenda wishlist action runs.
     */
    private AgendaDBEntity agendaDBEntity;
    private DirectoryDBEntity directoryDBEntity;
    /**
     * Directory actions to replay after login. Both may be true, in which case visited is applied
     * before wishlist.
     */
    private boolean addToWish, addToVisited;
    protected Typeface ptSansRegular = null;

    /**
     * Public no-argument constructor so the framework can recreate the fragment; all state travels
     * in the arguments Bundle instead.
     */
    public LoginActivity() {

    }

    /**
     * Plain login entry: only the index is stored, so onCreate leaves the item fields null and
     * both flags false.
     */
    public static LoginActivity newInstance(int drawMenuIndex) {
        LoginActivity fragment = new LoginActivity();
        Bundle args = new Bundle();
        args.putInt("drawMenuIndex", drawMenuIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Agenda variant: addToWish is always true and addToVisited always false. The entity and flags
     * are read back only when drawMenuIndex is 1.
     */
    public static LoginActivity newInstance(int drawMenuIndex, AgendaDBEntity agendaDBEntity) {
        LoginActivity fragment = new LoginActivity();
        Bundle args = new Bundle();
        args.putInt("drawMenuIndex", drawMenuIndex);
        args.putSerializable("agendaEntity", agendaDBEntity);
        args.putBoolean("addToWish", true);
        args.putBoolean("addToVisited", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Directory variant: the caller chooses which of wish and visited to replay after login. As
     * with the agenda variant, these values are used only with index 1.
     */
    public static LoginActivity newInstance(int drawMenuIndex, DirectoryDBEntity directoryDBEntity, boolean addToWish, boolean addToVisited) {
        LoginActivity fragment = new LoginActivity();
        Bundle args = new Bundle();
        args.putInt("drawMenuIndex", drawMenuIndex);
        args.putSerializable("directoryEntity", directoryDBEntity);
        args.putBoolean("addToWish", addToWish);
        args.putBoolean("addToVisited", addToVisited);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One listener shared by all four buttons, dispatching on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLogin:
                    // Network is checked before the form is read, so an offline tap shows the
                    // no-connection alert instead of starting a request.
                    if (TOMIUtils.checkNetwork(getActivity().getApplicationContext()))
                        loginButtonClicked();
                    else
                        showAlertDialog("", getString(R.string.without_internet_connection));
                    break;

                case R.id.btnForgotPassword:
                    Intent forgotPassword = new Intent(getActivity().getApplicationContext(), ForgotPasswordActivity.class);
                    startActivity(forgotPassword);
                    break;

                case R.id.btnSignUp:
                    Intent signup = new Intent(getActivity().getApplicationContext(), SignUpActivity.class);
                    startActivity(signup);
                    break;


                case R.id.btnCloseLogin:
                    // This listener is attached to the close button only in index-1 mode, where
                    // back press dismisses the login screen and returns to the detail view.
                    getActivity().onBackPressed();
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentIndexDraw = getArguments().getInt("drawMenuIndex", 0);
            if (currentIndexDraw == 1) {
                // A failed cast stops the block early and the exception is swallowed. Example: if
                // the agenda cast throws, directoryDBEntity and both flags keep their defaults of
                // null and false, and the fragment carries on as a plain login.
                try {
                    agendaDBEntity = (AgendaDBEntity) getArguments().getSerializable("agendaEntity");
                    directoryDBEntity = (DirectoryDBEntity) getArguments().getSerializable("directoryEntity");
                    addToVisited = getArguments().getBoolean("addToVisited");
                    addToWish = getArguments().getBoolean("addToWish");
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_login, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        // Only a MainActivity host adopts the layout's toolbar as its action bar and shows the
        // login title.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHomeActivityActionBar(toolbar);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.login));
        }

        //Apply PT Sans font-face to common controls in layout
        Typeface ptSansRegular = Typeface
                .createFromAsset(getActivity().getAssets(), "fonts/PT_Sans-Web-Regular.ttf");

        //Fetching xml controls into their java reference
        etEmail = (EditText) v.findViewById(R.id.etEmail);
        etPassword = (EditText) v.findViewById(R.id.etPassword);
        btnLogin = (Button) v.findViewById(R.id.btnLogin);
        btnForgotPassword = (Button) v.findViewById(R.id.btnForgotPassword);
        btnSignUp = (Button) v.findViewById(R.id.btnSignUp);

        etEmail.setTypeface(ptSansRegular);
        etPassword.setTypeface(ptSansRegular);
        btnLogin.setTypeface(ptSansRegular);
        btnForgotPassword.setTypeface(ptSansRegular);
        btnSignUp.setTypeface(ptSansRegular);

        btnLogin.setOnClickListener(onClickListener);
        btnForgotPassword.setOnClickListener(onClickListener);
        btnSignUp.setOnClickListener(onClickListener);

        btnCloseLogin = (FloatingActionButton) v.findViewById(R.id.btnCloseLogin);
        // In index-1 mode the toolbar is hidden and the floating close button shown and wired. In
        // other modes the close button keeps its layout visibility and has no listener.
        if (currentIndexDraw == 1) {
            toolbar.setVisibility(View.GONE);
            btnCloseLogin.setVisibility(View.VISIBLE);
            btnCloseLogin.setOnClickListener(onClickListener);
        }

        //login with facebook
        createFacebookLogin(v);

        return v;
    }

    private void createFacebookLogin(View v) {
        // The button's callback is registered against this manager, so results passed in through
        // onActivityResult reach onSuccess, onCancel or onError below.
        callbackManager = CallbackManager.Factory.create();

        loginButton = (LoginButton) v.findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList(EMAIL));

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook login is followed by a Graph request for the profile
                // fields before the backend is contacted.
                getFacebookMeRequest(loginResult.getAccessToken());
            }

            // Cancelling is silent: no dialog and no state change.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // The SDK error is matched by its string form. Only errors whose text contains
                // this network code get the no-connection alert; all others get the generic one.
                if (exception.toString().contains("net::ERR_INTERNET_DISCONNECTED")) {
                    showAlertDialog("", getString(R.string.without_internet_connection));
                } else {
                    showAlertDialog("", getString(R.string.generic_error));
                }
            }
        });

        // Runs after registration, so an unexpired token already cached by the SDK triggers an
        // immediate profile fetch and backend login every time this view is created.
        checkFacebookLogin();
    }

    private void getFacebookMeRequest(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {
                        if (user != null) {
                            Log.d("tag", "JSONObject: " + user.toString());
                            // All three fields are required. If any is missing, for example when
                            // the email permission was withheld, the Facebook session is logged
                            // out so the next attempt starts fresh, and the generic error is
                            // shown.
                            if (user.has("id") && user.has("email") && user.has("name")) {
                                try {
                                    String login_id = user.getString("id");
                                    String name = user.getString("name");
                                    String username = user.getString("email");
                                    String provider = "facebook";

                                    // forceJoin starts as "0". The backend may answer force_join,
                                    // which repeats this call with "1".
                                    makeSocialLogin(login_id, name, username, provider, "0");
                                } catch (JSONException e) {
                                    Log.e("tag", "JSONException: " + e.getLocalizedMessage());
                                }

                            } else {
                                Log.e("tag", "NADA FEITO");
                                FacebookLogout();
                                showAlertDialog("", getString(R.string.generic_error));
                            }
                        } else {
                            showAlertDialog("", getString(R.string.generic_error));
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the response to the three fields checked in the callback above.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);

        // Asynchronous: onCompleted runs later, after this method has returned.
        request.executeAsync();
    }

    /**
     * Sends the social identity to TOMIServices and acts on the reply, which arrives in data
     * either as a status string or as a user object. Each call creates its own ProgressDialog and
     * dismisses it on every branch before navigating, alerting or retrying.
     */
    private void makeSocialLogin(final String fb_id, final String name, final String email, final String provider, final String forceJoin) {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();

        TOMIServices.Login.socialLoginRequest(getActivity(), fb_id, name, email, provider, forceJoin, new TOMIServices.CallbackResponse() {
            @Override
            public void onCompleted(boolean withError, Object data) {
                // The fragment may have been detached while the request ran. Without an activity
                // nothing can be shown or started, so only the dialog is closed.
                if (getActivity() == null) {
                    pDialog.dismiss();
                    return;
                }
                if (!withError) {
                    // Starts empty so that a reply that is not a String falls through to the
                    // default branch, because the ClassCastException is swallowed. Example: a
                    // UserEntity in data fails the String cast, status stays "", and default
                    // treats data as the logged-in user.
                    String status = "";
                    try {
                        status = (String) data;
                    } catch (Exception ex) {

                    }

                    switch (status) {
                        // The backend has no account for this identity. Sign-up opens prefilled
                        // with the Facebook name, email, provider and id, started for result with
                        // the RESULT_SOCIAL_REGISTER request code.
                        case "start_sign":
                            pDialog.dismiss();
                            Intent signup = new Intent(getActivity().getApplicationContext(), SignUpActivity.class);
                            signup.putExtra("name", name);
                            signup.putExtra("email", email);
                            signup.putExtra("provider", provider);
                            signup.putExtra("social_id", fb_id);
                            startActivityForResult(signup, SignUpActivity.RESULT_SOCIAL_REGISTER);
                            break;

                        // Stores the user held in data. If storing fails or data is not a
                        // UserEntity, the local session is cleared and the generic error shown.
                        case "go_home":
                            pDialog.dismiss();
                            ProfileEntity.UserEntity userEntity;
                            try {
                                userEntity = (ProfileEntity.UserEntity) data;
                                if (TOMIUserEntity.getInstance().setUserInfo(userEntity, getActivity().getApplicationContext())) {
                                    goToMainActivity();
                                } else {
                                    TOMIUserEntity.getInstance().logout(getActivity());
                                    showAlertDialog("", getString(R.string.generic_error));
                                }
                            } catch (Exception ex) {
                                TOMIUserEntity.getInstance().logout(getActivity());
                                showAlertDialog("", getString(R.string.generic_error));
                            }
                            break;

                        // Repeats the request with forceJoin "1". The nested call creates its own
                        // dialog, so this one is dismissed first.
                        case "force_join":
                            pDialog.dismiss();
                            makeSocialLogin(fb_id, name, email, provider, "1");
                            break;

                        // Any other status, including the empty one left by a failed String cast,
                        // handles data as a user, the same way as go_home.
                        default:
                            pDialog.dismiss();
                            try {
                                userEntity = (ProfileEntity.UserEntity) data;
                                if (TOMIUserEntity.getInstance().setUserInfo(userEntity, getActivity().getApplicationContext())) {
                                    goToMainActivity();
                                } else {
                                    TOMIUserEntity.getInstance().logout(getActivity());
                                    showAlertDialog("", getString(R.string.generic_error));
                                }
                            } catch (Exception ex) {
                                showAlertDialog("", getString(R.string.generic_error));
                                TOMIUserEntity.getInstance().logout(getActivity());
                            }
                            break;
                    }
                } else {
                    // A failed request clears the local session before the generic error is shown.
                    pDialog.dismiss();
                    TOMIUserEntity.getInstance().logout(getActivity().getApplicationContext());
                    showAlertDialog("", getString(R.string.generic_error));
                }
            }
        });
    }

    /**
     * Reuses a cached Facebook token only if it exists and has not expired. Otherwise nothing
     * happens until the button is used.
     */
    private void checkFacebookLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean loggedIn = accessToken != null && !accessToken.isExpired();
        if (loggedIn) {
            this.getFacebookMeRequest(accessToken);
        }
    }

    /**
     * Clears only the Facebook SDK session. The app's own TOMIUserEntity session is unaffected.
     */
    public static void FacebookLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Starts the SDK login flow directly with only public_profile, without the email permission
     * that the button requests.
     */
    private void performActualLogin() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Every result is relayed to the Facebook CallbackManager before the superclass sees it,
     * including results for the sign-up request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result to the login button.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    //region GenericMethods
    private void showAlertDialog(String title, String message) {
        // Every call site passes an empty title. The OK button adds no action beyond the dialog's
        // default dismissal.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    private void goToMainActivity() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // An index outside 0–3 commits nothing and leaves the login screen in place.
        switch (currentIndexDraw) {
            case 0:
                // Replaces the whole container content with the profile, so this login fragment is
                // removed.
                fragmentTransaction.replace(R.id.frame_container, ProfileFragment.newInstance()).commit();
                break;
            case 1:
                // The keyboard is hidden before leaving because the host detail activity stays on
                // screen. getView() must still be non-null here to supply the window token.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                // The host is cast to the detail activity that matches whichever entity was
                // passed, and the saved action is replayed with true.
                if (agendaDBEntity != null)
                    ((AgendaDetailActivity) getActivity()).onClickWishlistButton(true);
                else if (directoryDBEntity != null) {
                    if (addToVisited)
                        ((DirectoryDetailActivity) getActivity()).onClickVisitedButton(true);
                    if (addToWish)
                        ((DirectoryDetailActivity) getActivity()).onClickWishlistButton(true);
                }
                // Back press removes this login fragment from the detail activity once the action
                // has been replayed.
                getActivity().onBackPressed();
                break;
            case 2:
                // Wish-list and visited destinations reuse SavedPostsFragment with different
                // content types.
                fragmentTransaction.replace(R.id.frame_container, SavedPostsFragment.newInstance(Constants.SavedContentType.WISH)).commit();
                break;
            case 3:
                fragmentTransaction.replace(R.id.frame_container, SavedPostsFragment.newInstance(Constants.SavedContentType.VISITED)).commit();
                break;
        }
    }
    //endregion

    private void loginButtonClicked() {
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        Log.d("tag", "Email: " + email);

        // The empty check comes before the format check, so a blank email with any password gives
        // the "insert all fields" message rather than "invalid email".
        if (!email.isEmpty() && !password.isEmpty()) {
            if (TOMIUtils.Validator.isValidEmail(email)) {
                final ProgressDialog pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage(getString(R.string.login_process));
                pDialog.show();

                // Unlike the social path, the dialog here is dismissed before the activity check,
                // and a failed store shows the error without logging out.
                TOMIServices.Login.loginRequest(getActivity(), email, password, new TOMIServices.CallbackResponse() {
                    @Override
                    public void onCompleted(boolean withError, Object data) {
                        pDialog.dismiss();
                        if (getActivity() == null)
                            return;
                        if (withError) {
                            // On error the callback's data is the message text itself, shown
                            // directly as the dialog body.
                            String error = (String) data;
                            showAlertDialog("", error);
                        } else {
                            ProfileEntity.UserEntity userEntity = (ProfileEntity.UserEntity) data;

                            if (TOMIUserEntity.getInstance().setUserInfo(userEntity, getActivity().getApplicationContext())) {
                                goToMainActivity();
                            } else {
                                showAlertDialog("", getString(R.string.generic_error));
                            }
                        }
                    }
                });

            } else {
                showAlertDialog("", getString(R.string.invalid_email));
            }

        } else {
            showAlertDialog("", getString(R.string.insert_all_fields));
        }
    }
}
