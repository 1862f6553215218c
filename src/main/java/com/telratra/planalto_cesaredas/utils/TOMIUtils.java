/*
 * Gathers static helpers for an Android app. They resolve images to a local copy under the app's
 * files directory or to a network URL and load them with Glide. They convert units and distances,
 * check network and location, store and rotate bitmaps, load typefaces, and build intents for
 * navigation, contacts, calendar and sharing. The two convert methods turn service entities into
 * database entities, filling names, slugs, icons and flags through DBAdapter lookups. The nested
 * Validator returns a localized error string or null for form fields. The nested checkPermissions
 * returns true only when a permission is already granted; otherwise it starts a request and
 * returns false, so addToContactList and addEventToCalendar act only on a later call made after
 * the grant.
 */
package com.telratra.planalto_cesaredas.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.activities.AgendaDetailActivity;
import com.telratra.planalto_cesaredas.activities.DirectoryDetailActivity;
import com.telratra.planalto_cesaredas.database.DBAdapter;
import com.telratra.planalto_cesaredas.database.entities.AgendaDBEntity;
import com.telratra.planalto_cesaredas.database.entities.CategoryDBEntity;
import com.telratra.planalto_cesaredas.database.entities.DirectoryDBEntity;
import com.telratra.planalto_cesaredas.services.entities.AgendaServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.DirectoryServiceEntity;
import com.telratra.planalto_cesaredas.services.entities.PostsTOMIServicesEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members and keeps no state between calls, so each helper can be called from
 * any component that has the needed Context or Activity.
 */
public class TOMIUtils {

    /**
     * Parses the argument as a hexadecimal code point and returns it as a string of one char, or
     * of two chars (a surrogate pair) above the Basic Multilingual Plane; for example "41" gives
     * "A". A null, malformed or out-of-range value throws inside the try and yields the empty
     * string, so callers never see an exception here.
     */
    public static String getTomiIcon(String iconCodePoint) {
        String strIcon = "";
        try {
            int unicodeInt = Integer.parseInt(iconCodePoint, 16);
            strIcon = String.valueOf(Character.toChars(unicodeInt));
        } catch (Exception e) {
            e.getMessage();
        }
        return strIcon;
    }

    /*
     Returns the image url to show:
     the local file if it exists, otherwise the network url.
    */
    public static String getLocalOrOnlineImageUrl(Context context, String localFileFolder, String networkURL) {
        // Starts from the network URL, so every path that finds no local file falls back to it.
        String imageUrl = networkURL;
        // Spaces become underscores before the last path segment is taken, so "img/My Photo.jpg"
        // is looked for locally as "My_Photo.jpg". A null networkURL throws here.
        String imageFileName = getFileNameFromUrl(normalizeUrlToFileName(networkURL));
        File mediaStorageDir = null;
        File imageFile = null;

        // An empty URL, or one made only of slashes, gives an empty name and skips the local
        // lookup.
        if (!imageFileName.isEmpty()) {
            // Only "agenda" and "directory" map to a folder; any other value leaves
            // mediaStorageDir null and the network URL is returned. A null localFileFolder throws
            // NullPointerException in the string switch.
            switch (localFileFolder) {
                case "agenda":
                    mediaStorageDir = new File(TOMIUtils.getFilePathAgendaImages(context));
                    break;
                case "directory":
                    mediaStorageDir = new File(TOMIUtils.getFilePathDirectoryImages(context));
                    break;
            }

            if (mediaStorageDir != null)
                imageFile = new File(mediaStorageDir, imageFileName);
        }

        if (imageFile != null) {
            if (imageFile.exists()) {
                // The file: URI string can be handed to loadImageToView in the same way as a
                // network URL.
                imageUrl = Uri.fromFile(imageFile).toString();
                Log.i("TAG", "Loaded local image: " + imageFile.getAbsolutePath() + " - " + imageUrl);
            } else {
                Log.i("TAG", "Cant find local image: " + imageFile.getAbsolutePath() + " - " + imageUrl);
            }
        }

        return imageUrl;
    }

    /**
     * Delegates to the three-argument overload inside a try, so any exception thrown while setting
     * up the Glide request is dropped instead of reaching the caller.
     */
    public static void loadImageToView(Context context, String placeHolderImage, String imageURL, ImageView imageView) {
        try {
            loadImageToView(context, imageURL, imageView);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Loads the URL into the view as a bitmap through Glide and shows the no-internet drawable if
     * the load fails. The cache strategy comes from Constants, so every image loaded here shares
     * one caching rule.
     */
    public static void loadImageToView(Context context, String imageURL, ImageView imageView) {
        Glide.with(context)
                .load(imageURL)
                .asBitmap()
                .error(R.drawable.ic_without_internet)
                .diskCacheStrategy(Constants.GLIDE_CACHE_STRATEGY)
                .into(imageView);
    }

    /**
     * Returns the text after the last slash, so "a/b/c.png" gives "c.png", and a string with no
     * slash comes back whole. Because split drops trailing empty strings, "a/b/" gives "b". Only
     * an input made of slashes alone splits into no parts and reaches the empty return.
     */
    public static String getFileNameFromUrl(String url) {
        String[] strArray = url.split("/");
        if (strArray.length > 0)
            return strArray[strArray.length - 1];

        return "";
    }

    /**
     * The pattern is a single literal space, so tabs and other characters are kept as they are.
     */
    public static String normalizeUrlToFileName(String url) {
        return url.replaceAll(" ", "_");
    }

    /**
     * Gives the path <filesDir>/images/agenda; getLocalOrOnlineImageUrl reads agenda images from
     * this folder.
     */
    public static String getFilePathAgendaImages(Context context) {
        return getFilePathImages(context) + "/agenda";
    }

    /**
     * Same base as the agenda folder, differing only in the last segment.
     */
    public static String getFilePathDirectoryImages(Context context) {
        return getFilePathImages(context) + "/directory";
    }

    /**
     * Root for cached images in app-private internal storage; both the agenda and the directory
     * folders are built from it.
     */
    private static String getFilePathImages(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/images";
    }

    /**
     * Linear scan that stops at the first match; an empty array returns false.
     */
    public static boolean arrayContains(int[] array, int v) {
        boolean contains = false;

        for (int i : array) {
            if (i == v) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Returns the straight-line distance in kilometres: Location.distanceTo gives metres as a
     * float, which is divided by 1000, so 2500 m gives 2.5. A null currentLocation throws inside
     * the try and yields 0, the same value an identical point would give.
     */
    public static double distanceBetweenCoordinates(Location currentLocation, double lat, double lng) {

        float distance = 0;
        try {
            Location endPoint = new Location("end");
            endPoint.setLatitude(lat);
            endPoint.setLongitude(lng);
            distance = currentLocation.distanceTo(endPoint);
        } catch (Exception e) {
            e.getMessage();
            return 0;
        }
        return (double) distance / 1000;
    }

    /**
     * Uses the system display density rather than a Context, so no Context is needed. The cast
     * truncates, so 10 dp at density 2.75 gives 27.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * A network that is still connecting counts as available. With no active network the method
     * returns false.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * A null manager counts as having no provider enabled.
     */
    public static boolean areLocationProvidersEnabled(LocationManager locationManager) {

        if (locationManager == null) return false;

        // Determine if all location providers are disabled.
        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True when at least one of the GPS and network providers is on.
        return gpsStatus || networkStatus;
    }

    /**
     * Maps the default locale's language to a language-region tag: "pt" gives "pt-pt", "es" gives
     * "es-es", and any other language, English included, gives "en-us".
     */
    public static String getCurrentDeviceLanguage() {

        if (Locale.getDefault().getLanguage().equals("pt")) {
            return "pt-pt";
        } else if (Locale.getDefault().getLanguage().equals("es")) {
            return "es-es";
        } else if (Locale.getDefault().getLanguage().equals("en")) {
            return "en-us";
        } else {
            return "en-us";
        }
    }

    // method to convert pixels to dp
    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor, so 300 px at 480 dpi gives 300 / 3 = 100 dp; the
        // int cast drops any fraction.
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return (int) dp;
    }

    /**
     * Keeps a supported picture size only when both its width and height are at least those of the
     * current best, then returns the long side over the short side. With 4000x3000 followed by
     * 4160x2340, the second is skipped because its height is smaller, so the result is 1.333. An
     * empty size list leaves both at 0, and float division gives NaN.
     */
    public static float getAspectRatios(Camera camera) {
        float aspectRatio = 0.0f;
        int maxW = 0, maxH = 0;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (size.width >= maxW && size.height >= maxH) {
                maxW = size.width;
                maxH = size.height;
            }
        }
        // The camera is released here once its parameters have been read, so the caller must not
        // use it after this call.
        camera.release();
        aspectRatio = ((float) Math.max(maxW, maxH)) / Math.min(maxW, maxH);
        System.out.println("$$" + aspectRatio);
        return aspectRatio;
    }


    /**
     * Writes the bitmap as JPEG at quality 100 to a file of that name in internal storage,
     * replacing any existing file, and returns the File. It returns null when the file cannot be
     * created or when any step throws.
     */
    public static File saveBitmap(Context context, String fileName, Bitmap bitmap) {

        File dest = new File(context.getFilesDir(), fileName);
        try {
            // createNewFile returns false for a file that already exists, so the old file is
            // deleted first to let creation succeed.
            if (dest.exists()) dest.delete();

            if (dest.createNewFile()) {
                // The whole JPEG is compressed into memory and then written to the file in a
                // single write.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(dest);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
            } else {
                Log.d("tag", "Can not Create New File");
                return null;
            }
            return dest;

        } catch (Exception e) {
            Log.e("tag", "Exception: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Reads a file by name from the app's internal files directory and decodes it. A missing file
     * or a read error returns null, and data BitmapFactory cannot decode also comes back as null.
     */
    public static Bitmap getInternalImageBitmap(Context context, String fileName) {

        Log.d("tag", "getInternalProfileImage");
        FileInputStream fis;
        Bitmap bitmap = null;
        try {
            fis = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.d("tag", "FileNotFoundException: " + e.getLocalizedMessage());
        } catch (IOException e) {
            Log.d("tag", "IOException: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Returns false when the file does not exist or cannot be removed.
     */
    public static boolean deleteInternalImage(Context context, String fileName) {
        File dest = new File(context.getFilesDir(), fileName);
        return dest.delete();
    }

    /**
     * Decodes the file, then builds one matrix that scales the image to fit a 900 by 900 box while
     * keeping its aspect ratio, and rotates it by the given degrees. A 1800x1200 image comes out
     * 900x600, or 600x900 at 90 degrees, and smaller images are enlarged. A path that cannot be
     * decoded gives a null bitmap, which throws at getWidth.
     */
    public static Bitmap rotateImage(String filePath, int degrees) {
        Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
        Log.d("tag", "Source bitmap width: " + myBitmap.getWidth() + " height: " + myBitmap.getHeight());

        // Scale to fit 900x900, then rotate
        Matrix mat = new Matrix();
        mat.setRectToRect(new RectF(0, 0, myBitmap.getWidth(), myBitmap.getHeight()), new RectF(0, 0, 900, 900), Matrix.ScaleToFit.CENTER);
        // The rotation is applied after the scale. createBitmap sizes the result to the
        // transformed bounds, so the centering offset and the rotation do not clip the image.
        mat.postRotate(degrees);

        return Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), mat, true);
    }

    /**
     * Loads from the APK assets on every call; createFromAsset throws when the asset is missing.
     * The bold and icon-font variants below work the same way.
     */
    public static Typeface getPTSansRegularTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/PT_Sans-Web-Regular.ttf");
    }

    public static Typeface getPTSansBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/PT_Sans-Web-Bold.ttf");
    }

    public static Typeface getTomiFontTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/TomiFont.ttf");
    }

    /**
     * Opens a map view with the coordinates as the destination through an ACTION_VIEW intent.
     * NEW_TASK lets a non-Activity context start it. If no app can handle the intent,
     * startActivity throws ActivityNotFoundException.
     */
    public static void openNavigator(Context context, String latitude, String longitude) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?&daddr=" + latitude + "," + longitude));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the system contact editor prefilled with the name, a work email and a work phone. It
     * does nothing on a call where checkPermissions.contacts has to ask for the permission, so the
     * user must trigger it again after granting. Failures while starting the editor are swallowed.
     */
    public static void addToContactList(final Activity activity, String orgName, String mobileNumber, String emailID) {

        if (TOMIUtils.checkPermissions.contacts(activity)) {
            try {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                intent.putExtra(ContactsContract.Intents.Insert.NAME, orgName)
                        .putExtra(ContactsContract.Intents.Insert.EMAIL, emailID)
                        .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        .putExtra(ContactsContract.Intents.Insert.PHONE, mobileNumber)
                        .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

                activity.startActivity(intent);

            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Looks the number up through the PhoneLookup filter URI and returns true when at least one
     * contact row comes back. A null number returns false without running a query.
     */
    public static boolean contactExists(Context context, String number) {
        /// number is the phone number
        if (number != null) {
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            // The finally closes the cursor whether or not a row is found.
            try {
                if (cur.moveToFirst()) {
                    return true;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
        return false;
    }

    /**
     * Adds the agenda item to the calendar only when no event already has exactly the same title.
     * It queries the events table by title, shows a toast if a match exists, and otherwise opens
     * the calendar editor prefilled from the entity. Like the contact helper, it does nothing on a
     * call that triggers a permission request.
     */
    public static void addEventToCalendar(Activity activity, AgendaDBEntity agendaDBEntity) {

        if (TOMIUtils.checkPermissions.calendar(activity)) {
            Uri calendars;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                calendars = Uri.parse("content://com.android.calendar/events");
            else
                calendars = Uri.parse("content://calendar/events");
            ContentResolver cr = activity.getContentResolver();
            // try-with-resources closes the cursor. Any failure in the query or while starting the
            // editor shows the generic error toast instead of propagating.
            try (Cursor c = cr.query(calendars,
                        new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_LOCATION},
                        "title=?",
                        new String[]{agendaDBEntity.getTitle()},
                        null
                )) {
                if (c.moveToFirst()) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.event_already_exists), Toast.LENGTH_SHORT).show();
                } else {
                    // The entity's timestamps are multiplied by 1000L because the calendar extras
                    // take milliseconds, so 1700 becomes 1700000. The HTML content is flattened to
                    // plain text for the description.
                    Intent intent = new Intent(Intent.ACTION_EDIT)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setType("vnd.android.cursor.item/event")
                            .putExtra(CalendarContract.Events._ID, agendaDBEntity.getAgendaID())
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, agendaDBEntity.getStartTimestamp() * 1000L)
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, agendaDBEntity.getEndTimestamp() * 1000L)
                            .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                            .putExtra("hasAlarm", false)
                            .putExtra(CalendarContract.Events.EVENT_LOCATION, agendaDBEntity.getAddress())
                            .putExtra(CalendarContract.Events.TITLE, agendaDBEntity.getTitle())
                            .putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(agendaDBEntity.getContent()).toString());
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void shareIntentSendMultiple(Activity activity, String message, Uri imageUri) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (imageUri != null)
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_string)));
    }

    /**
     * Maps a service entity to a database entity field by field. Title and content are read from
     * nested objects, so a null title or content throws NullPointerException out of this method.
     * Only the first municipio id is used, and its name and slug are looked up in the database.
     * The wish flag also comes from the database.
     */
    public static AgendaDBEntity convertToAgendaDBEntity(AgendaServiceEntity agendaJson, DBAdapter db) {

        AgendaDBEntity agenda = new AgendaDBEntity();
        agenda.setAgendaID(agendaJson.postID);
        agenda.setTitle(agendaJson.title.content);
        agenda.setContent(agendaJson.content.content);
        agenda.setStartDateTime(agendaJson.startDate);
        agenda.setEndDateTime(agendaJson.endDate);
        agenda.setContact(agendaJson.contactInfo);
        agenda.setAddress(agendaJson.address);
        agenda.setCoordinates(agendaJson.coordinates);
        if (agendaJson.municipios != null && agendaJson.municipios.length > 0) {
            Pair<String, String> municipioNameSlug = db.getMunicipioNameSlug(agendaJson.municipios[0]);
            agenda.setMunicipioID(agendaJson.municipios[0]);
            agenda.setMunicipioName(municipioNameSlug.first);
            agenda.setMunicipioSlug(municipioNameSlug.second);
        }
        agenda.setIsWish(db.isAgendaWish(agendaJson.postID));
        agenda.setChecksum(agendaJson.checksum);

        // Without an original main image, a fixed placeholder URL is stored instead, so the main
        // image is never left null.
        if (agendaJson.mainImage != null && agendaJson.mainImage.original != null)
            agenda.setMainImage(agendaJson.mainImage.original);
        else
            agenda.setMainImage("https://content.example/others/noimage.jpg");

        // Image URLs are copied in order; a null images array gives an empty list, not null.
        ArrayList<String> imagesList = new ArrayList<String>();
        if (agendaJson.images != null) {
            for (PostsTOMIServicesEntity.Image image : agendaJson.images) {
                imagesList.add(image.original);
            }
        }
        agenda.setImages(imagesList);

        // Each category id is resolved through the database, and an id whose lookup throws is
        // skipped, so the list can be shorter than the input.
        ArrayList<CategoryDBEntity> agendaCatList = new ArrayList<CategoryDBEntity>();
        if (agendaJson.categories != null) {
            for (int category : agendaJson.categories) {
                try {
                    agendaCatList.add(db.getAgendaCategoryByID(category));
                } catch (Exception e) {
                }
            }
        }
        agenda.setCategories(agendaCatList);

        return agenda;
    }

    /**
     * Builds a directory entity from a service entity. Everything runs inside one try that
     * swallows any exception, so a failure part-way returns an entity holding only the fields set
     * before it, and never null.
     */
    public static DirectoryDBEntity convertToDirectoryDBEntity(DirectoryServiceEntity directoryJson, DBAdapter db) {

        DirectoryDBEntity directory = new DirectoryDBEntity();

        try {
            directory.setDirectoryID(directoryJson.postID);
            directory.setTitle(directoryJson.title.content);
            directory.setContent(directoryJson.content.content);
            directory.setNearMe(directoryJson.nearMe);
            directory.setAccessible(directoryJson.accessible);
            directory.setStars(directoryJson.stars);
            directory.setContact(directoryJson.contactInfo);
            directory.setAddress(directoryJson.address);
            directory.setCoordinates(directoryJson.coordinates);
            if (directoryJson.municipios != null && directoryJson.municipios.length > 0) {
                Pair<String, String> municipioNameSlug = db.getMunicipioNameSlug(directoryJson.municipios[0]);
                directory.setMunicipioID(directoryJson.municipios[0]);
                directory.setMunicipioName(municipioNameSlug.first);
                directory.setMunicipioSlug(municipioNameSlug.second);
            }

            // For each parent category, the slug, name and icon are read through one writable
            // database handle, which is closed after the main-category fields are set. The main
            // category is the last parent flagged mainCategory. If none is flagged, the id stays 0
            // and the main-category lookups use 0.
            if (directoryJson.parentCategories != null) {

                ArrayList<CategoryDBEntity> categories = new ArrayList<>();
                SQLiteDatabase writableDatabase = db.getWritableDataBase();
                int categoryIdMaster = 0;

                for (int i = 0; i < directoryJson.parentCategories.length; i++) {
                    if (directoryJson.parentCategories[i].mainCategory) {
                        categoryIdMaster = directoryJson.parentCategories[i].categoryId;
                    }
                    CategoryDBEntity object = new CategoryDBEntity();
                    object.setId(directoryJson.parentCategories[i].categoryId);
                    object.setSlug(db.getDirectoryCategorySlug(directoryJson.parentCategories[i].categoryId, writableDatabase));
                    object.setName(db.getDirectoryCategoryName(directoryJson.parentCategories[i].categoryId, writableDatabase));
                    object.setIcon(db.getDirectoryCategoryIcon(directoryJson.parentCategories[i].categoryId, writableDatabase));
                    categories.add(object);
                }

                directory.setCategoryName(db.getDirectoryCategoryName(categoryIdMaster, writableDatabase));
                directory.setCategorySlug(db.getDirectoryCategorySlug(categoryIdMaster, writableDatabase));
                directory.setCategoryIcon(db.getDirectoryCategoryIcon(categoryIdMaster, writableDatabase));
                directory.setCategories(categories);

                writableDatabase.close();
            }

            // The icon from the parent pass is only a default. The first allCategories entry
            // flagged as main replaces it with its parent's icon when parentId is nonzero,
            // otherwise with its own icon; a flagged subcategory with parentId 7 takes category
            // 7's icon.
            String mainCategoryIconHexaDecimal = directory.getCategoryIcon() != null ? directory.getCategoryIcon() : "";
            if (directoryJson.allCategories != null) {
                for (PostsTOMIServicesEntity.Categories category : directoryJson.allCategories) {
                    if (category.mainCategory) {
                        mainCategoryIconHexaDecimal = category.parentId != 0 ? db.getDirectoryCategoryIcon(category.parentId) : db.getDirectoryCategoryIcon(category.categoryId);
                        break;
                    }
                }
            }
            directory.setCategoryIcon(mainCategoryIconHexaDecimal);

            // Subcategories resolve their slug, name and icon through the sub-category lookups; a
            // null categories array leaves an empty list.
            ArrayList<CategoryDBEntity> categories = new ArrayList<>();
            if (directoryJson.categories != null) {
                for (int i = 0; i < directoryJson.categories.length; i++) {
                    int categoryID = directoryJson.categories[i];
                    CategoryDBEntity object = new CategoryDBEntity();
                    object.setId(categoryID);
                    object.setSlug(db.getDirectorySubCategorySlug(directoryJson.categories[i], db.getWritableDataBase()));
                    object.setName(db.getDirectorySubCategoryName(directoryJson.categories[i], db.getWritableDataBase()));
                    object.setIcon(db.getDirectorySubCategoryIcon(directoryJson.categories[i], db.getWritableDataBase()));
                    categories.add(object);
                }
                db.close();
            }
            directory.setSubCategories(categories);

            // Uses the same placeholder rule as the agenda conversion, so the main image is never
            // null.
            if (directoryJson.mainImage != null && directoryJson.mainImage.original != null)
                directory.setMainImage(directoryJson.mainImage.original);
            else
                directory.setMainImage("https://content.example/others/noimage.jpg");

            ArrayList<String> imagesList = new ArrayList<String>();
            if (directoryJson.images != null) {
                for (PostsTOMIServicesEntity.Image image : directoryJson.images) {
                    imagesList.add(image.original);
                }
            }
            directory.setImages(imagesList);

            // Wish and visited flags are read from the database by post id.
            directory.setIsWish(db.isDirectoryWish(directoryJson.postID));
            directory.setIsVisited(db.isDirectoryVisited(directoryJson.postID));
            directory.setChecksum(directoryJson.checksum);
        } catch (Exception e) {
            e.getMessage();
        }

        return directory;
    }

    /**
     * Starts the agenda detail screen with the entity as a Serializable extra under
     * "agendaDBEntity". A null entity starts it with an empty bundle, so the receiving activity
     * must handle a missing extra. NEW_TASK lets a non-Activity context start it.
     */
    public static void showAgendaDetailActivity(Context context, AgendaDBEntity agendaDBEntity) {
        Intent showPlaceIntent = new Intent(context, AgendaDetailActivity.class);
        showPlaceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle data = new Bundle();

        if (agendaDBEntity != null)
            data.putSerializable("agendaDBEntity", agendaDBEntity);

        showPlaceIntent.putExtras(data);
        context.startActivity(showPlaceIntent);
    }

    /**
     * Same as the agenda variant, but the extra key is "directoryDBEntity".
     */
    public static void showDirectoryDetailActivity(Context context, DirectoryDBEntity directoryBDEntity) {
        Intent showPlaceIntent = new Intent(context, DirectoryDetailActivity.class);
        showPlaceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle data = new Bundle();

        if (directoryBDEntity != null)
            data.putSerializable("directoryDBEntity", directoryBDEntity);

        showPlaceIntent.putExtras(data);
        context.startActivity(showPlaceIntent);
    }

    public static void startPlaceDetailActivity(Context context, Object place) {
    }

    /**
     * The confirm button's listener does nothing, so pressing it only closes the dialog.
     */
    public static void showAlertDialog(Activity activity, String title, String msg) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Each check returns a localized error message, or null when the value passes, so callers can
     * show the result directly and treat null as valid.
     */
    public static class Validator {

        /**
         * Names must be 3 to 30 characters long, inclusive: "ab" gives the too-short message, a
         * 31-character name gives the too-long one, and null or empty gives the empty-field
         * message.
         */
        public static String invalidNameError(Context context, String name) {

            String result = null;
            if (name == null || name.isEmpty()) {
                result = context.getString(R.string.username_field_cannot_be_empty);
            } else if (name.length() < 3) {
                result = context.getString(R.string.invalid_username_to_short);
            } else if (name.length() > 30) {
                result = context.getString(R.string.invalid_username_to_big);
            }
            return result;
        }

        /**
         * Null or empty input is reported before the pattern check, so the two cases get different
         * messages.
         */
        public static String invalidEmailError(Context context, String email) {

            String result = null;
            if (email == null || email.isEmpty()) {
                result = context.getString(R.string.email_field_cannot_be_empty);
            } else if (!isValidEmail(email)) {
                result = context.getString(R.string.invalid_email);
            }
            return result;
        }

        /**
         * Matches the whole input against the platform EMAIL_ADDRESS pattern; null gives false.
         */
        public static boolean isValidEmail(CharSequence target) {
            return !(target == null) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }

        /**
         * Only length is checked: "abcde" fails and "abcdef" passes.
         */
        public static String invalidPasswordError(Context context, String password) {

            String result = null;
            if (password == null || password.isEmpty()) {
                result = context.getString(R.string.password_field_cannot_be_empty);
            } else if (password.length() < 6) {
                result = context.getString(R.string.invalid_password_to_short);
            }
            return result;
        }

        /**
         * Returns the mismatch message whenever the two strings differ, including when they differ
         * only in letter case.
         */
        public static String invalidPasswordConfirmationError(Context context, String password, String passwordConfirm) {

            String result = null;
            if (!isPasswordEqualToConfirmation(password, passwordConfirm)) {
                result = context.getString(R.string.password_and_confirmation_doesnot_match);
            }
            return result;
        }

        /**
         * equals is called on passwordConfirm, so a null confirmation throws NullPointerException,
         * while a null password simply compares as unequal.
         */
        public static boolean isPasswordEqualToConfirmation(String password, String passwordConfirm) {
            return passwordConfirm.equals(password);
        }
    }

    // Permission management
    public static class checkPermissions {


        /**
         * Returns true at once when fine location is granted. Otherwise it asks for the permission
         * and returns false. If the system says a rationale should be shown, a dialog explains
         * first and its OK button makes the request; if not, the request is made directly. Both
         * paths use request code 100, which reaches the activity's onRequestPermissionsResult.
         */
        public static boolean location(Activity activity) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(activity.getResources().getString(R.string.permission_explanation_location))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(activity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
                return false;
            }
            return true;
        }

        /**
         * Follows the same flow as the one-argument overload. The permission check and the dialog
         * use the given context, while the rationale query and the request still go through the
         * activity.
         */
        public static boolean location(Context context, Activity activity) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new android.app.AlertDialog.Builder(context)
                            .setMessage(activity.getResources().getString(R.string.permission_explanation_location))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(activity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
                return false;
            }
            return true;
        }

        /**
         * Needs both the write and the read calendar permission; if either is missing, both are
         * requested together with code 102. Whether the rationale dialog appears depends on the
         * read permission alone.
         */
        public static boolean calendar(Activity activity) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CALENDAR)) {
                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(activity.getResources().getString(R.string.permission_explanation_calendar))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 102);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(activity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 102);
                }
                return false;
            }
            return true;
        }

        /**
         * Checks READ_CONTACTS and requests it with code 103, using the same
         * rationale-then-request flow as location.
         */
        public static boolean contacts(Activity activity) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(activity.getResources().getString(R.string.permission_explanation_contacts))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 103);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(activity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 103);
                }
                return false;
            }
            return true;
        }
    }
}
