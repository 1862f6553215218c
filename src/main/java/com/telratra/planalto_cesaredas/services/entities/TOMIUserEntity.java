/*
 * Holds the signed-in user's profile as one process-wide instance and mirrors it into a private
 * SharedPreferences file. Both setUserInfo overloads fill the fields, count the user as logged in
 * only when the id is non-zero and both email and API key are non-empty, and persist only in that
 * case. setUserInfoFromInternalStorage reads the same keys back and applies the same check. logout
 * resets the fields to their defaults, writes them over the stored copy, calls
 * LoginActivity.FacebookLogout, and deletes the profile JPEG that storeImage writes into the app's
 * files directory.
 */
package com.telratra.planalto_cesaredas.services.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.telratra.planalto_cesaredas.activities.login.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TOMIUserEntity {

    /**
     * Of these keys, this class reads and writes only id, name, email, apikey, gender, country,
     * profile_image and userIsLoggedIn, all inside the preferences file named by
     * KEY_USER_PREFERENCES.
     */
    public static final String KEY_USER_ID = "id";
    public static final String KEY_USER_NAME = "name";
    public static final String KEY_USER_EMAIL = "email";
    public static final String KEY_USER_API_KEY = "apikey";
    public static final String KEY_USER_GENDER = "gender";
    public static final String KEY_USER_COUNTRY = "country";
    public static final String KEY_USER_PROFILE_IMAGE = "profile_image";
    public static final String KEY_USER_PREFERENCES = "user_preferences";
    public static final String KEY_USER_PASSWORD = "password";
    public static final String KEY_USER_NEW_PASSWORD = "new_password";
    public static final String KEY_USER_MESSAGE = "message";
    public static final String KEY_USER_ERROR = "error";
    public static final String KEY_USER_ALL = "user";
    public static final String KEY_USER_SOCIAL_UID = "social_id";
    public static final String KEY_USER_PROVIDER = "provider";
    public static final String KEY_USER_LOGGED_IN = "userIsLoggedIn";
    public static final String KEY_USER_IMAGE_FILE = "imagefile";
    public static final String KEY_USER_FORCE_JOIN = "force_join";
    public static final String KEY_USER_UPDATE_IMAGE = "update_image";
    public static final String KEY_RESOURCE_ID = "resource_id";
    public static final String KEY_RESOURCE_TAG = "tag";
    public static final String KEY_APP_PACKAGE_NAME = "app_package_name";

    /**
     * Fixed file name, so storeImage overwrites one file and logout deletes that same file.
     */
    public static final String INTERNAL_PROFILE_IMAGE_NAME = "tomigo_profile_image.jpg";

    private int user_id;
    private String name;
    private String email;
    private String apiKey;
    private int gender;
    private String country;
    private String profileImage;

    /**
     * Raised only when the id, email and API key pass the login check, or through setIsLoggedIn
     * when the API key is non-empty.
     */
    private boolean isLoggedIn;

    /**
     * Created lazily by getInstance; the synchronized method makes concurrent first calls share a
     * single instance.
     */
    private static TOMIUserEntity mInstance;

    public static synchronized TOMIUserEntity getInstance() {
        if (mInstance == null) {
            mInstance = new TOMIUserEntity();
        }

        return mInstance;
    }

    private TOMIUserEntity(){
        init();
    }

    /**
     * All fields are assigned before the check, so a failed check keeps the new values in memory
     * while the stored copy stays as it was. For example, user_id 0 with a valid email and key
     * returns false and writes nothing.
     */
    public boolean setUserInfo(int user_id, String name, String email, String apiKey, int gender, String country, String
                               profileImage, Context context) {

        this.user_id = user_id;
        this.name = name;
        this.email = email;
        this.apiKey = apiKey;
        this.gender = gender;
        this.country = country;
        this.profileImage = profileImage;
        isLoggedIn = false;

        if(user_id != 0 && email != null && !email.isEmpty() && this.apiKey != null && !this.apiKey.isEmpty()) {
            isLoggedIn = true;
            save(context);
        }
        return isLoggedIn;
    }

    /**
     * Returns false without touching any state when userEntity is null.
     */
    public boolean setUserInfo(ProfileEntity.UserEntity userEntity, Context context) {

        if(userEntity != null) {
            try {
                isLoggedIn = false;
                // Integer.valueOf throws NumberFormatException for a null or non-numeric id or
                // gender, such as "", which the catch below handles.
                this.user_id = Integer.valueOf(userEntity.id);
                this.name = userEntity.name;
                this.email = userEntity.email;
                this.apiKey = userEntity.apikey;
                this.gender = Integer.valueOf(userEntity.gender);
                this.country = userEntity.country;
                this.profileImage = userEntity.profile_image;

                if (user_id != 0 && email != null && !email.isEmpty() && this.apiKey != null && !this.apiKey.isEmpty()) {
                    isLoggedIn = true;
                    save(context);
                }
                return isLoggedIn;
            } catch (Exception e) {
                Log.e("tag", "Error setting user info !!! \n" + e.getLocalizedMessage());
                // On any parse failure the in-memory user is reset and the stored copy is
                // overwritten with defaults, so a half-filled profile is never left behind.
                clearFromSharedPreferences(context);
                return false;
            }
        }
        return false;
    }

    /**
     * Empty strings rather than null match the defaults setUserInfoFromInternalStorage passes to
     * getString, so a cleared store reads back as this same state.
     */
    private void init() {
        this.user_id = 0;
        this.name = "";
        this.email = "";
        this.apiKey = "";
        this.gender = 0;
        this.country = "";
        this.profileImage = "";

        this.isLoggedIn = false;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after save already sees the new values.
     */
    public void save(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(KEY_USER_ID, user_id);
        editor.putString(KEY_USER_NAME, name);
        editor.putString(KEY_USER_EMAIL, email);
        editor.putString(KEY_USER_API_KEY, apiKey);
        editor.putInt(KEY_USER_GENDER, gender);
        editor.putString(KEY_USER_COUNTRY, country);
        editor.putString(KEY_USER_PROFILE_IMAGE, profileImage);
        editor.putBoolean(KEY_USER_LOGGED_IN, isLoggedIn);

        editor.apply();
    }

    /**
     * Overwrites every key with the defaults from init instead of deleting them, which stores
     * isLoggedIn as false.
     */
    private void clearFromSharedPreferences(Context context) {
        init();
        save(context);
    }

    /**
     * The stored profile is cleared before the image is deleted, so even if deletion fails the
     * stored user is already logged out.
     */
    public void logout(Context context) {
        clearFromSharedPreferences(context);
        LoginActivity.FacebookLogout();

        // Null when the files directory is missing and cannot be created; the delete result is
        // only logged.
        File file = getOutputMediaFile(context);
        if(file != null)
            Log.d("tag_place", "ImageFile Deleted: " + file.delete());
    }

    /**
     * The flag is only raised here; when the check fails, isLoggedIn keeps whatever value it
     * already had in memory.
     */
    public void setUserInfoFromInternalStorage(Context context) {
        SharedPreferences userPreferences = context.getSharedPreferences(KEY_USER_PREFERENCES, Context.MODE_PRIVATE);
        this.user_id = userPreferences.getInt(KEY_USER_ID, 0);
        this.name = userPreferences.getString(KEY_USER_NAME, "");
        this.email = userPreferences.getString(KEY_USER_EMAIL, "");
        this.apiKey = userPreferences.getString(KEY_USER_API_KEY, "");
        this.gender = userPreferences.getInt(KEY_USER_GENDER, 0);
        this.country = userPreferences.getString(KEY_USER_COUNTRY, "");
        this.profileImage = userPreferences.getString(KEY_USER_PROFILE_IMAGE, "");

        if(user_id != 0 && email != null && !email.isEmpty() && apiKey != null && !apiKey.isEmpty()) {
            this.isLoggedIn = true;
        }
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * The result is the argument ANDed with whether an API key is present. For example, passing
     * true while apiKey is "" gives false, and passing false always gives false.
     */
    public void setIsLoggedIn(boolean isLoggedIn) {
        if(apiKey != null && !apiKey.isEmpty())
            this.isLoggedIn = true;
        else
            this.isLoggedIn = false;

        this.isLoggedIn = this.isLoggedIn && isLoggedIn;
    }

    /**
     * Two users are equal when their ids match and their emails match ignoring case, so name, key
     * and the other fields do not count.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof TOMIUserEntity && this.user_id == ((TOMIUserEntity) obj).user_id && this.email.equalsIgnoreCase(((TOMIUserEntity) obj).getEmail());
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, replacing any earlier profile image. Failures
     * are logged and the method returns without a value, so callers cannot tell that the write
     * failed.
     */
    public static void storeImage(Context context, Bitmap image) {
        File pictureFile = getOutputMediaFile(context);
        if (pictureFile == null) {
            Log.d("tag", "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            Log.d("tag", "Image Stored!");
        } catch (FileNotFoundException e) {
            Log.d("tag", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("tag", "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Returns the File in internal storage used for the profile image
     */
    private static File getOutputMediaFile(Context context){
        Log.d("tag", "getOutputMediaFile");
        // Uses the app-private files directory, so the image needs no storage permission and is
        // removed when the app is uninstalled.
        File mediaStorageDir = new File(context.getFilesDir().getPath());

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            Log.d("tag", "!mediaStorageDir.exists()");
            if (! mediaStorageDir.mkdirs()){
                Log.d("tag", "!mediaStorageDir.mkdirs()");
                return null;
            }
        }
        // Create a media file name

        return new File(mediaStorageDir.getPath() + File.separator + INTERNAL_PROFILE_IMAGE_NAME);
    }
}
