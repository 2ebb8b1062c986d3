/*
 * Hosts the app's entry screens in a single fragment container. It applies the saved language,
 * starts the push-token service, then shows either a dashboard or a start pager depending on a
 * launch extra. Fragments move through showFragment and onPopUpFragment, and on the start pager
 * back becomes a two-press exit. Gallery results (request 1) and camera results (request 2) reach
 * onActivityResult, which turns them into a Bitmap and posts an ImageChoosenEvent on the bus from
 * the main thread. The isValid and defString helpers let fragments check form input, some of them
 * showing a toast or a field error on failure.
 */
package com.milerex.fluidguy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.ImageChoosenEvent;
import com.milerex.fluidguy.fragment.DashboardFragment;
import com.milerex.fluidguy.fragment.StartPagerFragment;
import com.milerex.fluidguy.twiliochatnew.pushnotification.RegistrationIntentService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by the first back press on the start pager and cleared by a delayed task five seconds
     * later. While it is true, the next back press finishes the activity.
     */
    boolean onceBackpressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.LOGD("logtag", " MA onCreate ");
        setContentView(R.layout.activity_main);
        // Fetches and stores the device's push token.
        startService(new Intent(this, RegistrationIntentService.class));
        try {
            // The locale is applied before any fragment is created below, so their views inflate
            // in the chosen language. A null or blank preference keeps the system locale.
            String  languagePref = PrefManager.getInstance(this).getLanguagePref();
            if(isValid(languagePref)) {
                Locale myLoc = new Locale(languagePref);
                Locale.setDefault(myLoc);
                Configuration config = new Configuration();
                config.locale = myLoc;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }

            // An ISDASHBOARD extra of true opens the dashboard. A missing extra or a null intent
            // falls back to the start pager.
            if (getIntent() != null) {
                if (getIntent().getBooleanExtra(Constants.ISDASHBOARD, false)) {
                    showFragment(new DashboardFragment());
                } else {
                    showFragment(new StartPagerFragment());
                }
            } else {
                showFragment(new StartPagerFragment());
            }
        } catch (Exception e) {
            // A failure in locale setup or fragment choice is recorded, and the start pager is
            // still shown so the screen gets a fragment.
            FirebaseCrashlytics.getInstance().recordException(e);
showFragment(new StartPagerFragment());
            LogUtils.LOGD("exception","MainActivity exception "+e.getMessage());
        }

    }



    /**
     * finish removes this activity after starting HomeActivity, so back from home does not return
     * here.
     */
    public void showHomeActivty() {

        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }


    /**
     * Replace keeps a single fragment in the container. Each one after the first goes on the back
     * stack under its toString name, so back returns to the previous fragment and, from the first,
     * closes the activity.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment);
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) transaction.addToBackStack("" + fragment);
        transaction.commit();
    }

    /**
     * Unlike the one-argument form, this always adds the transaction to the back stack, even when
     * the container is empty. params become the fragment's arguments before the transaction is
     * built.
     */
    public void showFragment(Fragment fragment, Bundle params) {
        fragment.setArguments(params);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("" + fragment).commit();
    }

    /**
     * Relies on the theme supplying a support action bar. Elevation is set to zero on every call
     * so the bar sits flush with the content below it.
     */
    public void showActionBar() {
        if (!getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }
        getSupportActionBar().setElevation(0f);
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    public void hideKeyboard() {
        // Only a focused view supplies a window token. With no focus there is nothing to hide and
        // the method returns.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The keyboard is hidden first so it does not stay over the previous fragment. With an empty
     * back stack nothing is popped and the activity stays open.
     */
    public void onPopUpFragment() {
        hideKeyboard();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
    }

    public void onBackClicked() {
        hideKeyboard();
    }

    /**
     * Resolves the picked content Uri to a file path through the MediaStore DATA column and
     * decodes that file at full size. Any exception along the way is swallowed and the result is
     * null.
     */
    public Bitmap getImageBitmap(Intent data) {
        Bitmap photo = null;
        try {
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = c.getString(columnIndex);
            c.close();
            photo = (BitmapFactory.decodeFile(picturePath));

        } catch (Exception e) {

        }
        return photo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        LogUtils.LOGD("image"," image on Mainactivity");



        // When the shared isgooglesignin flag is set, the result is first passed to the fragment
        // in the container. Processing then continues into the image cases below.
        if(Constants.isgooglesignin)
        {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);


            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

            if(fragment!=null)
            {
                fragment.onActivityResult(requestCode, resultCode, imageReturnedIntent);
            }

        }



        // A cancelled pick or capture leaves nothing to decode.
        if (resultCode == RESULT_CANCELED)
            return;

        try {
            switch (requestCode) {
                // Request code 1 is the gallery pick. The image is decoded at half size and
                // rotated according to its EXIF tag.
                case 1:
                    LogUtils.LOGD("image"," gallery ");

                   Bitmap galleryBitmap = getBitmapGalleryExifCode(imageReturnedIntent);

                    postEventOnMainThread(new ImageChoosenEvent(galleryBitmap));
                    break;
                case 2: {


                    LogUtils.LOGD("image"," camera ");
                    // The camera result carries its bitmap in the extras under the key data. A
                    // null extras bundle throws here and is handled by the catch below.
                    Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get( "data" );

                    if(photo!=null){

                        postEventOnMainThread(new ImageChoosenEvent( photo));



                    }else{
                        ToastHandler.newInstance(MainActivity.this).mustShowToast(getString(R.string.Please_Try_Again));

                    }

                    break;
                }

            }
        } catch (Exception e) {

            // A failure in either branch is recorded and the user is asked to try again, and no
            // event is posted.
            FirebaseCrashlytics.getInstance().recordException(e);
            ToastHandler.newInstance(MainActivity.this).mustShowToast(getString(R.string.Please_Try_Again));
            LogUtils.LOGD("image"," exception MainActivity "+e.getMessage());
        }



    }


    /**
     * Returns the MediaStore DATA path for a Uri. When the resolver returns no cursor, the Uri's
     * own path is used instead.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the MediaStore orientation column in degrees. It returns -1 when the query matches
     * zero rows or more than one.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    @Override
    public void onBackPressed() {

        // Only the start pager gets the double-press exit. Other fragments get the default
        // behaviour, which pops the back stack before closing the activity.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (currentFragment instanceof StartPagerFragment) {
            // On the start pager a second back press within 5 seconds closes the activity
            if(!onceBackpressed){
                Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
                onceBackpressed = true;

                // The handler is created on the main thread that runs onBackPressed, so the reset
                // runs on the same thread that reads the flag.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onceBackpressed = false;

                    }
                }, 5000);

            }else{
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    // Posts the event on the main thread
    void postEventOnMainThread(final Object event) {
        // Posting through a main-looper Handler delays delivery to a later main-thread turn.
        // Subscribers receive the event after onActivityResult has returned, whatever thread
        // called this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }


    /**
     * Looks up the file path as getImageBitmap does, but decodes through a stream with
     * inSampleSize 2, so a 4000x3000 photo becomes 2000x1500, and then applies EXIF rotation. On
     * failure it shows a retry toast and returns null, and the caller still posts that null in its
     * event.
     */
    private Bitmap getBitmapGalleryExifCode(Intent data) {

        try {


            Log.e("photo from gallery", "-------------------------------");


            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            String picturePath = c.getString(columnIndex);
            c.close();
            System.out.println(picturePath);

            File imgFile = new File(picturePath);
            FileInputStream fis = null;
            try {
                // A failure to open the file is recorded but not rethrown, which leaves fis null
                // for the decode step.
                fis = new FileInputStream(imgFile);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }


            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            Bitmap selectedBitmap = BitmapFactory.decodeStream(fis, null, opts);
            // The stream is closed once decoding has read it. The EXIF reader opens the file again
            // by its path.
            if (fis != null) fis.close();


            ExifInterface exifInterface = null;
            Bitmap chosenImageBitmap = null;
            try {
                exifInterface = new ExifInterface(picturePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String orientString = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            System.out.println(orientString);


            // ExifInterface reads an absent orientation tag as 0 (undefined). Orientations other
            // than 90 degrees are returned as decoded.
            if (Integer.parseInt(orientString) == ExifInterface.ORIENTATION_ROTATE_90) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Rotating by 90 swaps the output's width and height, so 2000x1500 becomes
                // 1500x2000. The true flag filters pixels while transforming.
                chosenImageBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true);
            } else {
                chosenImageBitmap = selectedBitmap;
            }
            return chosenImageBitmap;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

            ToastHandler.newInstance(MainActivity.this).mustShowToast(getString(R.string.Please_Try_Again));
            return null;
        }
    }



    /**
     * A string passes only if it is non-null and non-empty after trimming, so three spaces fail.
     */
    public Boolean  isValid(String value){
        if(value!=null){
            return !value.trim().equalsIgnoreCase("");
        }else{
            return false;
        }
    }
    /**
     * A list passes only if it is non-null and holds at least one element.
     */
    public Boolean  isValid(List value){
        if(value!=null){
            return value.size()>0;
        }else{
            return false;
        }
    }
    /**
     * Unlike isValid(List), this lets an empty list pass.
     */
    public Boolean  isValidNotNull(List value){
        if(value!=null){
            return true;
        }else{
            return false;
        }
    }
    public Boolean  isValid(Object value){
        if(value!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * On failure errorMsg is shown as a toast. String concatenation turns a null message into the
     * text null.
     */
    public Boolean  isValid(Object value , String errorMsg){
        if(value!=null){
            return true;
        }else{
            ToastHandler.newInstance(MainActivity.this).mustShowToast(""+errorMsg);
            return false;
        }
    }

    /**
     * Passes only a field whose text is not blank. On failure errorMsg is set as the field's
     * inline error.
     */
    public Boolean  isValid(EditText value , String errorMsg){
        if(value!=null && isValid(""+value.getText())){
            return true;
        }else{
            value.setError(""+errorMsg);
            return false;
        }
    }
    /**
     * Uses the same blank test as isValid(String) but reports failure through a toast built on the
     * application context.
     */
    public Boolean  isValid(String value , String errorMsg){
        if(value!=null && !value.trim().equalsIgnoreCase("")){
            return true;
        }else{
            ToastHandler.newInstance(getApplicationContext()).mustShowToast(""+errorMsg);
            return false;
        }
    }
    public Boolean  isValid(Date value ){
        if(value !=null){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Passes when the two strings are equal, comparing case-sensitively. value must be non-null,
     * while value1 may be null and then simply fails.
     */
    public Boolean  isValid(String value1 ,String value ,  String errorMsg){
        if(value.equals(value1)){
            return true;
        }else{
            ToastHandler.newInstance(getApplicationContext()).mustShowToast(errorMsg);
            return false;
        }
    }
    /**
     * The field must be non-blank and also match the email pattern. Either failure sets the same
     * inline error.
     */
    public Boolean  isValidEmail(EditText value , String errorMsg){
        if(value!=null && isValid(""+value.getText()) && isValidEmail(""+value.getText())){
            return true;
        }else{
            value.setError(""+errorMsg);
            return false;
        }
    }
    public Boolean  isValidPassword(EditText value , String errorMsg){
        if(value!=null && isValid(""+value.getText()) && isValidPassword(""+value.getText())){
            return true;
        }else{
            value.setError(""+errorMsg);
            return false;
        }
    }
    public boolean isValidEmail(String value){
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern VALID_EMAIL_ADDRESS_REGEX =
                Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(value);

        return matcher.matches();
    }
    /**
     * Only the length is checked: four or more characters pass, so abcd passes and abc fails.
     */
    public boolean isValidPassword(String value){
        if(value!=null){
            if(value.length()>3){
                return  true;
            }else{
                return  false;
            }
        }else{
            return  false;
        }

    }
    /**
     * Returns the field text when it is not blank, otherwise def, so whitespace-only text yields
     * def.
     */
    public String  defString(EditText value , String def){
        if(value!=null && isValid(""+value.getText())){
            return ""+value.getText();
        }else{
            return def;
        }
    }
    public String  defString(EditText value ){
        if(value!=null && isValid(""+value.getText())){
            return ""+value.getText();
        }else{
            return "";
        }
    }


    public Object checkedObject(Object obj){
        return obj;
    }



    /**
     * Null becomes an empty string. Unlike the EditText forms, a blank string is returned
     * unchanged.
     */
    public String  defString(String value ){
        if(value!=null) {
            return value;
        }
            return "";
    }
    public String  defString(String value , String def ){
        if(value!=null) {
            return value;
        }
        return def;
    }

}
