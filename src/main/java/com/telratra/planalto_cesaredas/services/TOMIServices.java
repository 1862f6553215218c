/*
 * Builds and queues every HTTP call the app makes to its server, grouped by area: login, profile,
 * agenda, directory, municipios and search. Each request method packs its arguments into a string
 * map with params() and reaches send, either directly or through getDirectoryNearMe. send turns
 * the map into a Volley StringRequest against Constants.SERVER_URL plus a path, adds the logged-in
 * user's API key header, and queues the request on AppController. The caller's CallbackResponse is
 * invoked once with either the parsed answer or an error message. SERVER_URL is read on every
 * call, so changing it redirects all later requests.
 */
package com.telratra.planalto_cesaredas.services;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telratra.planalto_cesaredas.AppController;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.CategoriesServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.MunicipioServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.ProfileEntity;
import com.telratra.planalto_cesaredas.services.entities.ResponseServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TOMIServices {

    /**
     * data is a String message whenever error is true. Otherwise it is the object parsed into the
     * requested type, or, when no type is given, the account answer's user or message.
     */
    public interface CallbackResponse {
        void onCompleted(boolean error, Object data);
    }

    /**
     * One Gson instance is shared by all requests; Gson instances are thread-safe, and parsing
     * happens in the response listener.
     */
    private static final Gson gson = new Gson();
    /**
     * The same string must appear in the Content-Type header and between the body parts, so both
     * places read this one constant.
     */
    private static final String BOUNDARY = "tomi-form-boundary";
    /**
     * Multipart text and delimiters are encoded as UTF-8, so a non-ASCII name reaches the server
     * as UTF-8 bytes.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static class Login {

        /**
         * No type is passed, so the answer is read as a ProfileEntity; on success data is its
         * user, which the tests hand to TOMIUserEntity.setUserInfo.
         */
        public static void loginRequest(Activity activity, String email, String password, CallbackResponse callback) {
            send(Request.Method.POST, "login", params(TOMIUserEntity.KEY_USER_EMAIL, email, TOMIUserEntity.KEY_USER_PASSWORD, password),
                    null, "string_login_request", null, callback);
        }

        public static void socialLoginRequest(Activity activity, String socialId, String name, String email, String provider,
                                              String forceJoin, CallbackResponse callback) {
            send(Request.Method.POST, "login/social", params(TOMIUserEntity.KEY_USER_SOCIAL_UID, socialId, TOMIUserEntity.KEY_USER_NAME, name,
                    TOMIUserEntity.KEY_USER_EMAIL, email, TOMIUserEntity.KEY_USER_PROVIDER, provider, TOMIUserEntity.KEY_USER_FORCE_JOIN, forceJoin),
                    null, "string_login_request", null, callback);
        }

        /**
         * A null image keeps this a plain form POST; a bitmap switches the body to multipart with
         * the image as a JPEG part.
         */
        public static void signUpRequest(Activity activity, Bitmap image, String name, String email, String password, CallbackResponse callback) {
            send(Request.Method.POST, "register", params(TOMIUserEntity.KEY_USER_NAME, name, TOMIUserEntity.KEY_USER_EMAIL, email,
                    TOMIUserEntity.KEY_USER_PASSWORD, password), image, "string_register_request", null, callback);
        }

        public static void socialSignUpRequest(Activity activity, String socialId, String provider, Bitmap image, String name, String email,
                                               String password, CallbackResponse callback) {
            // Sends the same fields as signUpRequest plus the social id and provider, to the same
            // "register" path.
            send(Request.Method.POST, "register", params(TOMIUserEntity.KEY_USER_SOCIAL_UID, socialId, TOMIUserEntity.KEY_USER_PROVIDER, provider,
                    TOMIUserEntity.KEY_USER_NAME, name, TOMIUserEntity.KEY_USER_EMAIL, email, TOMIUserEntity.KEY_USER_PASSWORD, password),
                    image, "string_register_request", null, callback);
        }

        public static void forgotPasswordRequest(Activity activity, String email, CallbackResponse callback) {
            send(Request.Method.POST, "password/forgot", params(TOMIUserEntity.KEY_USER_EMAIL, email), null, "string_forgot_password_request",
                    null, callback);
        }
    }

    public static class Profile {

        public static void getProfileInformation(Activity activity, CallbackResponse callback) {
            // An empty map adds no query string, so the URL is just the server address plus "me".
            send(Request.Method.GET, "me", params(), null, "string_me_request", null, callback);
        }

        public static void getClippedPosts(Activity activity, int[] ids, CallbackResponse callback) {
            // Example: ids {3, 5, 8} give Arrays.toString "[3, 5, 8]"; the regex strips brackets
            // and spaces, leaving "3,5,8". An empty array gives "".
            send(Request.Method.GET, "posts", params("ids", Arrays.toString(ids).replaceAll("[\\[\\] ]", "")), null, "string_me_request",
                    ResponseServiceEntity.class, callback);
        }

        public static void updateProfileRequest(Activity activity, String name, String password, String newPassword, CallbackResponse callback) {
            send(Request.Method.POST, "me", params(TOMIUserEntity.KEY_USER_NAME, name, TOMIUserEntity.KEY_USER_PASSWORD, password,
                    TOMIUserEntity.KEY_USER_NEW_PASSWORD, newPassword), null, "string_update_profile_request", null, callback);
        }

        public static void clipRequest(Activity activity, int resourceId, String tag, boolean isWish, boolean isVisited, CallbackResponse callback) {
            // The resource id goes as a decimal string and each flag as "1" or "0".
            send(Request.Method.POST, "clip", params(TOMIUserEntity.KEY_RESOURCE_ID, String.valueOf(resourceId), TOMIUserEntity.KEY_RESOURCE_TAG, tag,
                    "is_wish", isWish ? "1" : "0", "is_visited", isVisited ? "1" : "0"), null, "string_clip_request", null, callback);
        }
    }

    public static class Agenda {

        public static void getAgendaNearMe(Activity activity, double lat, double lng, CallbackResponse callback) {
            // The anonymous TypeToken subclass keeps the generic type
            // ArrayList<AgendaServiceEntity>, so Gson builds a list of those entities instead of
            // generic maps.
            send(Request.Method.GET, "agenda", params("lat", String.valueOf(lat), "lng", String.valueOf(lng)), null, "get_agenda_request",
                    new TypeToken<ArrayList<AgendaServiceEntity>>() {}.getType(), callback);
        }

        public static void getAgendaCategories(CallbackResponse callback) {
            send(Request.Method.GET, "agenda/categories", params(), null, "get_categories_request", CategoriesServiceEntity.class, callback);
        }
    }

    public static class Directory {

        public static void getDirectoryNearMe(Activity activity, ArrayList<String> categorySlugs, double lat, double lng, CallbackResponse callback) {
            // Slugs are comma-joined, e.g. ["a", "b"] gives "a,b"; an empty list sends categories
            // as an empty value.
            send(Request.Method.GET, "directory", params("categories", TextUtils.join(",", categorySlugs), "lat", String.valueOf(lat),
                    "lng", String.valueOf(lng)), null, "get_directory_request",
                    new TypeToken<ArrayList<DirectoryServiceEntity>>() {}.getType(), callback);
        }

        public static void getDirectoryNearMeByCategory(Activity activity, String slug, double lat, double lng, CallbackResponse callback) {
            // A single slug is wrapped in a one-element list, so categories carries just that
            // slug.
            getDirectoryNearMe(activity, new ArrayList<String>(Arrays.asList(slug)), lat, lng, callback);
        }

        public static void getDirectoryCategories(CallbackResponse callback) {
            send(Request.Method.GET, "directory/categories", params(), null, "get_categories_request", CategoriesServiceEntity.class, callback);
        }
    }

    public static class Municipios {

        public static void getMunicipios(CallbackResponse callback) {
            send(Request.Method.GET, "municipios", params(), null, "get_municipios_request", MunicipioServiceEntity.class, callback);
        }
    }

    public static class Search {

        public static void searchRequest(Activity activity, ArrayList<String> categorySlugs, ArrayList<Integer> municipioIds,
                                         CallbackResponse callback) {
            // Municipio ids are joined through their toString, e.g. [2, 7] gives "2,7".
            send(Request.Method.GET, "search", params("categories", TextUtils.join(",", categorySlugs), "municipios",
                    TextUtils.join(",", municipioIds)), null, "string_search_request", ResponseServiceEntity.class, callback);
        }
    }

    /**
     * Arguments come in key, value pairs. A null value is sent as an empty string, and a repeated
     * key keeps its last value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Sends a request to the server and answers on the main thread. With a type, the answer is the
     * JSON read into it; without, it is the server's account answer (ProfileEntity): its user, else
     * its message, or error=true with the message when the server says error.
     */
    private static void send(int method, String path, final Map<String, String> params, final Bitmap image, String tag,
                             final Type type, final CallbackResponse callback) {
        Uri.Builder url = Uri.parse(Constants.SERVER_URL + path).buildUpon();
        // Only GET carries the parameters in the query string, encoded by appendQueryParameter in
        // HashMap order. Other methods send them in the body through getParams and getBody.
        if (method == Request.Method.GET) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        StringRequest request = new StringRequest(method, url.build().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean error = false;
                Object data;
                try {
                    // With a type, the body is parsed straight into it. An empty body makes Gson
                    // return null, so data is null and error stays false.
                    if (type != null) {
                        data = gson.fromJson(response, type);
                    } else {
                        // An empty body makes answer null, and reading its error field then
                        // throws, which the catch below turns into the generic error message.
                        ProfileEntity answer = gson.fromJson(response, ProfileEntity.class);
                        // Any nonzero value counts as a server-side error. Example: error 1 with a
                        // user present still gives error=true and the message.
                        error = answer.error != 0;
                        data = !error && answer.user != null ? answer.user : answer.message;
                    }
                } catch (Exception e) {
                    error = true;
                    data = AppController.getInstance().getString(R.string.generic_error);
                }
                callback.onCompleted(error, data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley sends HTTP error statuses and timeouts here too, so their bodies are
                // never parsed. Only NoConnectionError gets the offline message; every other
                // failure gets the generic one.
                callback.onCompleted(true, AppController.getInstance().getString(error instanceof NoConnectionError
                        ? R.string.without_internet_connection : R.string.generic_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The key is read from the singleton whenever Volley asks for headers, so it
                // belongs to whoever is logged in at that moment.
                headers.put(TOMIUserEntity.KEY_USER_API_KEY, TOMIUserEntity.getInstance().getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The same map feeds the query string for GET and the form body for POST.
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Without an image, Volley's default form-encoded type is kept; with one, the type
                // names the boundary used in getBody.
                return image == null ? super.getBodyContentType() : "multipart/form-data; boundary=" + BOUNDARY;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Without an image, Volley's default body form-encodes getParams.
                if (image == null) {
                    return super.getBody();
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                StringBuilder fields = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Each field becomes one part: a delimiter line, a Content-Disposition header
                    // naming the key, a blank line, then the value and CRLF.
                    fields.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                            + param.getValue() + "\r\n");
                }
                // The image part comes last, under the TOMIUserEntity image key, with the fixed
                // file name profile.jpg and type image/jpeg. Its header is written before the
                // bitmap's bytes.
                fields.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + TOMIUserEntity.KEY_USER_IMAGE_FILE
                        + "\"; filename=\"profile.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
                byte[] head = fields.toString().getBytes(UTF8);
                body.write(head, 0, head.length);
                // compress writes the JPEG at quality 90 directly into the body stream, straight
                // after the part header.
                image.compress(Bitmap.CompressFormat.JPEG, 90, body);
                // The leading CRLF ends the image data, and "--boundary--" closes the whole
                // multipart body.
                byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(UTF8);
                body.write(tail, 0, tail.length);
                return body.toByteArray();
            }
        };
        // The tag goes to AppController along with the request; several methods share the same tag
        // string.
        AppController.getInstance().addToRequestQueue(request, tag);
    }
}
