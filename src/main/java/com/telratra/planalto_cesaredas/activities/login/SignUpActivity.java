/*
 * Runs the registration screen: it reads optional name, email, provider and social id extras from
 * the launching Intent to prefill the form, lets the user attach a profile picture picked from the
 * gallery, validates the four text fields and sends the registration through TOMIServices. The
 * bitmap field carries the chosen picture from onActivityResult into makeRegisterRequest, and it
 * is recycled when the user taps the photo to remove it. When both socialId and provider arrived
 * in the Intent, the social sign-up call is used, otherwise the plain one. Results come back
 * through a callback that closes the progress dialog and shows the server message, finishing the
 * screen on success.
 */
package com.telratra.planalto_cesaredas.activities.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telratra.planalto_cesaredas.AppController;
import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tag passed to cancelAll in onStop, so pending requests on the shared queue filed under this
     * tag are dropped when the screen stops.
     */
    private static final String       tag_string_req         = "string_register_request";
    private static final String       charset                = "UTF-8";
    private static final String       PROFILE_IMAGE_NAME     = "user_image.jpg";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * gallery pick (1) from a camera capture (2).
     */
    private static final int          RESULT_LOAD_IMG        = 1;
    private static final int          RESULT_TAKE_PIC        = 2;
    /**
     * Public code with value 3, kept distinct from the two private request codes above.
     */
    public  static final int          RESULT_SOCIAL_REGISTER = 3;


    protected Typeface  ptSansRegular;


    private Button      btnSignUp;
    private ImageButton btnClose;

    private ImageView           ivProfileImage;
    private CircleImageView     ivProfileImageWithPhoto;
    /**
     * Profile picture currently chosen, or null when none; set in onActivityResult, sent with the
     * registration, and recycled and reset to null when the picture is removed.
     */
    private Bitmap              bitmap    = null;

    private EditText            etName;
    private EditText            etEmail;
    private EditText            etPassword;
    private EditText            etConfirmPassword;

    /**
     * Values taken from the launching Intent; each stays null when its extra is absent, and
     * socialId together with provider selects the social sign-up path.
     */
    private String              name                = null;
    private String              email               = null;
    private String              provider            = null;
    private String              socialId            = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        Intent it = getIntent();
        // Any exception while reading extras is swallowed, leaving the fields at null so the
        // screen opens as a plain empty sign-up form.
        try {
            if (it.hasExtra("name")) name = it.getStringExtra("name");
            if (it.hasExtra("email")) email = it.getStringExtra("email");
            if (it.hasExtra("provider")) provider = it.getStringExtra("provider");
            if (it.hasExtra("social_id")) socialId = it.getStringExtra("social_id");
        } catch (Exception ignored) {}

        Log.d("tag", " onCreate SignUp ");

        ptSansRegular = Typeface.createFromAsset(getAssets(), "fonts/PT_Sans-Web-Regular.ttf");

        ivProfileImage = findViewById(R.id.ivProfileImage);

        ivProfileImageWithPhoto = findViewById(R.id.ivProfileImageWithPhoto);
        // bitmap is still null here, so the photo view starts empty and hidden until a picture is
        // picked.
        ivProfileImageWithPhoto.setImageBitmap(bitmap);
        ivProfileImageWithPhoto.setBorderColor(Color.WHITE);
        // Border width is given in dp and converted to pixels, so it stays 9 dp at any screen
        // density.
        ivProfileImageWithPhoto.setBorderWidth(TOMIUtils.dpToPx(9));
        ivProfileImageWithPhoto.setVisibility(View.GONE);

        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        btnSignUp =  findViewById(R.id.btnSignUp);
        btnClose =  findViewById(R.id.btnClose);

        etName.setTypeface(ptSansRegular);
        etEmail.setTypeface(ptSansRegular);
        etPassword.setTypeface(ptSansRegular);
        etConfirmPassword.setTypeface(ptSansRegular);

        btnSignUp.setTypeface(ptSansRegular);

        btnSignUp.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        ivProfileImage.setOnClickListener(this);
        ivProfileImageWithPhoto.setOnClickListener(this);

        if (name != null) etName.setText(name);
        // The email field is enabled first and locked only when an email was passed in, so a
        // prefilled address cannot be edited and is drawn at 80 percent opacity.
        etEmail.setEnabled(true);

        if (email != null){
            etEmail.setText(email);
            etEmail.setAlpha(0.80f);
            etEmail.setEnabled(false);
        }


    }

    @Override
    public void onClick(View view) {

        // Tapping the placeholder picks a new picture; tapping the shown photo fades it out and
        // discards the bitmap.
        switch (view.getId()){
            case R.id.btnSignUp:
                signUpButtonClicked();
                break;
            case R.id.btnClose:
                this.finish();
                break;
            case R.id.ivProfileImage:
                loadImageFromGallery();
                break;
            case R.id.ivProfileImageWithPhoto:
                hideImageViewWithPhoto(true);
                break;
        }

    }

    private void loadImageFromGallery() {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Camera output goes to a fixed file in the external storage root; onActivityResult
        // rebuilds the same path to read it back.
        File file = new File(Environment.getExternalStorageDirectory()+ File.separator + PROFILE_IMAGE_NAME);
        Uri imgUri = Uri.fromFile(file);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(takePictureIntent, RESULT_TAKE_PIC);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // When an Image is picked
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null){
                // Get the Image from data
                Uri imageUri = data.getData();
                try {
                    // The stream is opened from the picked content Uri; a null stream leaves
                    // bitmap and the views unchanged.
                    final InputStream is = getContentResolver().openInputStream(imageUri);
                    if (is != null) {
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        ivProfileImageWithPhoto.setImageBitmap(bitmap);

                        // Shown without fading, which also re-enables clicks on both image views.
                        showImageViewWithPhoto(false);
                    }
                } catch (FileNotFoundException e) {
                    // A target that cannot be found shows the generic error; any other exception
                    // in this method falls to the outer catch with the same message.
                    showAlertDialog("", getString(R.string.generic_error), false);
                }
            }
            // When a image is picked from Camera
            else if (requestCode == RESULT_TAKE_PIC && resultCode == RESULT_OK){
                Log.d("tag", "From Camera. Data != null");
                String userImagePath = Environment.getExternalStorageDirectory()+ File.separator + PROFILE_IMAGE_NAME;

                // Get original image orientation
                ExifInterface ei = new ExifInterface(userImagePath);
                // A missing EXIF orientation tag defaults to normal.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Each rotated orientation maps to its angle, for example ORIENTATION_ROTATE_90
                // gives rotateImage(path, 90), so the stored picture is turned upright before
                // display.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = TOMIUtils.rotateImage(userImagePath, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = TOMIUtils.rotateImage(userImagePath, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = TOMIUtils.rotateImage(userImagePath, 270);
                        break;
                }

                ivProfileImageWithPhoto.setImageBitmap(bitmap);

                showImageViewWithPhoto(false);
            }
        }
        catch (Exception e){
            showAlertDialog("", getString(R.string.generic_error), false);
        }
    }

    private void signUpButtonClicked(){
        // These locals shadow the name and email fields taken from the Intent, so registration
        // uses whatever is in the text boxes now.
        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        String passwordConfirmation = etConfirmPassword.getText().toString();
        Log.d("tag", "Email: "+email);

        // Each validator returns an error text, or null when the value passes.
        String invalidName = TOMIUtils.Validator.invalidNameError(getApplicationContext(), name);
        String invalidEmail = TOMIUtils.Validator.invalidEmailError(getApplicationContext(), email);
        String invalidPassword = TOMIUtils.Validator.invalidPasswordError(getApplicationContext(), password);
        String invalidPasswordConfirmation = TOMIUtils.Validator.invalidPasswordConfirmationError(getApplicationContext(), password, passwordConfirmation);

        StringBuilder message = new StringBuilder();

        if (invalidName != null) {
            message.append(invalidName+".");
            message.append("\n");
        }
        if (invalidEmail != null){
            message.append(invalidEmail+".");
            message.append("\n");
        }
        // The confirmation is checked only when the password itself is valid, so at most one
        // password error is reported.
        if (invalidPassword != null)  {
            message.append(invalidPassword+".");
            message.append("\n");
        } else if (invalidPasswordConfirmation != null)  {
            message.append(invalidPasswordConfirmation+".");
            message.append("\n");
        }
        // Example: an invalid name and an invalid password give two lines, each ending with a
        // period, shown together in one dialog, and no request is sent.
        if (message.toString().length() > 0) {
            showAlertDialog("", message.toString(), false);
            return;
        }

        //Verifica se a rede está disponível.
        if(!TOMIUtils.checkNetwork(getApplicationContext())){
            // The network check runs only after all fields pass, so offline users see field errors
            // first.
            showAlertDialog("", getString(R.string.without_internet_connection)+".", false);
            return;
        }

        // bitmap is null here when no picture was chosen.
        makeRegisterRequest(bitmap, name, email, password);

    }

    /**
     * Shows a progress dialog for the duration of the call and picks the endpoint: social sign-up
     * when both socialId and provider are set, plain sign-up otherwise.
     */
    private void makeRegisterRequest(final Bitmap bitmap, final String name, final String email, final String password){

        Log.d("tag", "makeRegisterRequest withou image file");
        final ProgressDialog pDialog = new ProgressDialog(SignUpActivity.this);
        pDialog.setMessage(getString(R.string.signup_process));
        pDialog.show();

        if (socialId != null && provider != null){

            TOMIServices.Login.socialSignUpRequest(SignUpActivity.this, socialId, provider, bitmap, name, email, password, new TOMIServices.CallbackResponse() {
                @Override
                public void onCompleted(boolean error, final Object response) {
                    // The progress dialog is dismissed before the message dialog opens; the
                    // response is cast to String, so anything other than text here would throw a
                    // ClassCastException.
                    pDialog.dismiss();

                    final String mess = (String) response;

                    if (!error) {
                        // A success message closes this screen once the user taps the button; an
                        // error message leaves the form open for another try.
                        showAlertDialog("", mess, true);

                    } else {
                        showAlertDialog("", mess, false);
                    }
                }
            });
        } else {
            TOMIServices.Login.signUpRequest(SignUpActivity.this, bitmap, name, email, password, new TOMIServices.CallbackResponse() {
                @Override
                public void onCompleted(boolean error, final Object response) {
                    pDialog.dismiss();

                    final String mess = (String) response;

                    if (!error) {
                        showAlertDialog("", mess, true);

                    } else {
                        showAlertDialog("", mess, false);
                    }
                }
            });
        }


    }

    /**
     * Builds a dialog with one positive button; when closeThisActivity is true that button also
     * finishes the activity, otherwise it only closes the dialog.
     */
    private void showAlertDialog(String titulo, String msg, final boolean closeThisActivity){

        new AlertDialog.Builder(this)
          .setTitle(titulo)
          .setMessage(msg)
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  if (closeThisActivity){
                      SignUpActivity.this.finish();
                  }
              }
          })
          .show();
    }

    @Override
    public void onStop () {
        super.onStop();

        // The null check skips cancelling when the shared queue has not been created.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().getRequestQueue().cancelAll(tag_string_req);
        }
    }

    /**
     * Makes the photo view visible either with a one-second fade-in or at once. With animation,
     * both image views ignore clicks until the fade ends, so a tap mid-fade cannot start the hide
     * fade.
     */
    private void showImageViewWithPhoto(boolean showWithAnimation){

        if (showWithAnimation) {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000);
            // Keeps the final alpha of 1.0 after the animation ends instead of snapping back to
            // the starting state.
            animation.setFillAfter(true);

            ivProfileImageWithPhoto.setVisibility(View.VISIBLE);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The animation started
                    SignUpActivity.this.ivProfileImage.setClickable(false);
                    SignUpActivity.this.ivProfileImageWithPhoto.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation has ended
                    SignUpActivity.this.ivProfileImage.setClickable(true);
                    SignUpActivity.this.ivProfileImageWithPhoto.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            ivProfileImageWithPhoto.startAnimation(animation);
        } else {
            ivProfileImageWithPhoto.setVisibility(View.VISIBLE);
            ivProfileImage.setClickable(true);
            ivProfileImageWithPhoto.setClickable(true);
        }


    }

    /**
     * Fades the photo out over one second, and only when the fade ends does it clear the view,
     * hide it and recycle the bitmap; the image is detached from the view before recycle so the
     * view never draws a recycled bitmap. Without animation it clears and recycles at once.
     */
    private void hideImageViewWithPhoto(boolean withAnimation){

        if (withAnimation) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(1000);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The animation started
                    SignUpActivity.this.ivProfileImage.setClickable(false);
                    SignUpActivity.this.ivProfileImageWithPhoto.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation has ended
                    SignUpActivity.this.ivProfileImage.setClickable(true);
                    SignUpActivity.this.ivProfileImageWithPhoto.setClickable(true);
                    ivProfileImageWithPhoto.setImageBitmap(null);
                    ivProfileImageWithPhoto.setVisibility(View.GONE);
                    if (bitmap != null){
                        bitmap.recycle();
                        // Reset to null so a later registration sends no picture and a second
                        // removal does not recycle the same bitmap twice.
                        bitmap = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            ivProfileImageWithPhoto.startAnimation(animation);
        } else {
            ivProfileImageWithPhoto.setImageBitmap(null);
            if (bitmap != null){
                bitmap.recycle();
                bitmap = null;
            }
        }

    }

}
