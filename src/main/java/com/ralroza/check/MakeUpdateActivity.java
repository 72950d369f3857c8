/*
 * Collects a crowd update for one establishment and posts it to the server. onCreate reads the
 * "info" string array from the launching intent, picks one of five layouts by info[0], and builds
 * the shared form-encoded parameters and the request URL. The send button appends the chosen
 * layout's fields and a filtered comment. A background task then appends the picture, posts
 * everything with CrowdDataFile.sendUpdate, returns the server reply as the "result" extra and
 * finishes. The camera button runs a permission check and opens CameraActivity, whose result
 * refreshes the preview and the shared has-picture flag, while the Twitter and Facebook switches
 * either open a share fragment or clear the stored share state.
 */
package com.ralroza.check;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.ralroza.check.library.ProfanityFilter;
import com.ralroza.check.library.ShareDataBase;
import com.facebook.CallbackManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MakeUpdateActivity extends AppCompatActivity {

    private Context mContext;
    /**
     * Layout selector set from info[0] to 0 (hotel) through 4 (club); it decides which field set
     * the send button appends and is also sent as the num parameter. The starting value 12 matches
     * none of the branches.
     */
    private int num = 12;
    /**
     * Request code passed to startActivityForResult for CameraActivity and checked again in
     * onActivityResult.
     */
    private static int TAKE_PICTURE = 1;
    /**
     * Path of the last captured picture, set in onActivityResult from CrowdDataFile; being static
     * it outlives this activity, so a later instance whose has-picture flag is still set previews
     * and uploads the same file.
     */
    private static String imageUri;

    /**
     * Written by the background task just before it is appended as the pic parameter.
     */
    private String encodedImage;
    private ImageView imagePreview;
    private Switch twitterShare;
    private Switch facebookShare;
    private ProfanityFilter pf;

    /**
     * Set once in onCreate from the permalink and the establishment folder.
     */
    private String url;
    /**
     * Grows in three stages: the shared fields in onCreate, the form fields and comment on send,
     * then pic in the background task, which posts the finished string.
     */
    private String urlParameters;
    /**
     * Server reply written in doInBackground and read in onPostExecute.
     */
    private String updateResult;

    private CallbackManager callbackManager;
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult only acts on this
     * value.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private boolean facebook_connected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the setContentView calls below, as Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        pf = new ProfanityFilter();
        Typeface tf = CrowdDataFile.getCGothicBI();

        //Twitter integration
        Twitter.initialize(this);
        // Receives every activity result in onActivityResult, together with the Twitter client.
        callbackManager = CallbackManager.Factory.create();
        mTwitterAuthClient = new TwitterAuthClient();

        mContext = this;

        // info holds, by index: 0 the establishment type "0" to "4", 1 the name, 2 to 6 the values
        // sent as id, email, id4, id2 and id3, 7 the postal code and 8 the formatted address;
        // fewer than nine entries makes the parameter building below throw.
        String[] info = getIntent().getStringArrayExtra("info");
        String current_update = "";

        // Each branch sets num, inflates the matching layout, applies the typeface to that
        // layout's labels, records the type with CrowdDataFile and names the server folder used in
        // the URL; the label counts differ because each layout has its own fields.
        if(info[0].equals("0")){
            num = 0;
            setContentView(R.layout.hotelupdates);

            ( (TextView) findViewById(R.id.textView1)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView2)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView3)).setTypeface(tf);

            CrowdDataFile.setEstablishmentTypeSocial(0);
            current_update = "hoteldetails";
        }
        else if(info[0].equals("1")){
            num = 1;
            setContentView(R.layout.coffeeupdates);

            ( (TextView) findViewById(R.id.textView1)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView2)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView3)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView4)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView5)).setTypeface(tf);

            CrowdDataFile.setEstablishmentTypeSocial(1);
            current_update = "coffeeshopdetails";
        }
        else if(info[0].equals("2")){
            num = 2;
            setContentView(R.layout.restaurantupdates);

            ( (TextView) findViewById(R.id.textView1)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView2)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView3)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView4)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView5)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView6)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textViewDrive1)).setTypeface(tf);

            CrowdDataFile.setEstablishmentTypeSocial(2);
            current_update = "restaurantdetails";
        }
        else if(info[0].equals("3")){
            num = 3;
            setContentView(R.layout.barupdates);

            ( (TextView) findViewById(R.id.textView1)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView2)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView3)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView4)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView5)).setTypeface(tf);

            CrowdDataFile.setEstablishmentTypeSocial(3);
            current_update = "bardetails";
        }
        else if(info[0].equals("4")){
            num = 4;
            setContentView(R.layout.nightupdates);

            ( (TextView) findViewById(R.id.textView1)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView2)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView3)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView4)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView5)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView6)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView7)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView8)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView9)).setTypeface(tf);
            ( (TextView) findViewById(R.id.textView10)).setTypeface(tf);

            CrowdDataFile.setEstablishmentTypeSocial(4);
            current_update = "clubdetails";
        }

        // Needs the layout inflated above, since it looks up the camera and send buttons by id.
        allButtons();

        imagePreview = (ImageView) findViewById(R.id.imagePreview);

        twitterShare = (Switch) findViewById(R.id.toggleTwitterShare);

        // The saved login state is applied before the listener is attached, so restoring a checked
        // switch does not open the share fragment.
        if(CrowdDataFile.getTwitterShare_LoggedIn() == 1){
            twitterShare.setChecked(true);
        }

        twitterShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the switch on overlays TwitterShareFragment on the activity's content
                // view; turning it off writes "0","0" to the stored Twitter share record and
                // clears the in-memory flag, so the next onCreate sends twitter=0.
                if (isChecked) {
                    TwitterShareFragment fragment = new TwitterShareFragment();
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                            fragment).commit();

                } else {

                    ShareDataBase mShareDataBase = new ShareDataBase(getApplicationContext());

                    mShareDataBase.updateTwitterShare("0", "0");

                    CrowdDataFile.setTwitterShare_LoggedIn(0);
                }

            }
        });

        facebookShare = (Switch) findViewById(R.id.toggleFacebookShare);

        // Same order as the Twitter switch: the saved state is applied before the listener exists.
        if(CrowdDataFile.getFaceBoookShare_LoggedIn() == 1){
            facebookShare.setChecked(true);
        }

        facebookShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    FacebookShareFragment fragment = new FacebookShareFragment();
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                            fragment).commit();

                } else {

                    ShareDataBase mShareDataBase = new ShareDataBase(getApplicationContext());

                    mShareDataBase.updateFacebookShare("0", "0");

                    CrowdDataFile.setFaceBoookShare_LoggedIn(0);
                }

            }
        });

        // When a picture is already flagged, imageUri from an earlier capture is decoded and shown
        // as a 160 by 120 thumbnail; the false argument skips filtering while scaling.
        if(CrowdDataFile.getHasPic()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageUri);
            imagePreview.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 160, 120, false));
        }

        String current_info = CrowdDataFile.getRef();
        String name         = info[1];

        // Index 0 is sent as datetime, 1 as zone and 2 as zonedif.
        String[] dateNtimes = CrowdHelperFile.getCurrentDateTime();

        // With info[0] of "2" this yields the permalink followed by
        // /restaurantdetails/update/request.php.
        url = CrowdDataFile.getPermalink() + "/" + current_update + "/update/request.php";

        try {

            // Every value is URL-encoded, so spaces become + and reserved characters become %XX
            // escapes; the facebook and twitter flags are read once here, so flipping a switch
            // afterwards does not change what is sent.
            urlParameters = "name="     + URLEncoder.encode(name, "UTF-8") +
                    "&id="              + URLEncoder.encode(info[2] ,"UTF-8") +
                    "&email="           + URLEncoder.encode(info[3] ,"UTF-8") +
                    "&id4="             + URLEncoder.encode(info[4] ,"UTF-8") +
                    "&id2="             + URLEncoder.encode(info[5] ,"UTF-8") +
                    "&id3="             + URLEncoder.encode(info[6] ,"UTF-8") +
                    "&zone="            + URLEncoder.encode(dateNtimes[1] ,"UTF-8") +
                    "&datetime="        + URLEncoder.encode(dateNtimes[0], "UTF-8") +
                    "&zonedif="         + URLEncoder.encode(dateNtimes[2], "UTF-8") +
                    "&info="            + URLEncoder.encode(current_info, "UTF-8") +
                    "&num="             + URLEncoder.encode(String.valueOf(num),"UTF-8") +
                    "&postal="          + URLEncoder.encode(info[7]  ,"UTF-8") +
                    "&formattedAddress="+ URLEncoder.encode(info[8]  ,"UTF-8") +
                    "&facebook="        + URLEncoder.encode("" + CrowdDataFile.getFaceBoookShare_LoggedIn(),"UTF-8") +
                    "&twitter="         + URLEncoder.encode("" + CrowdDataFile.getTwitterShare_LoggedIn(),"UTF-8");

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so Analytics sees each visible period of the
        // screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void getCameraPermission(){

        int hasCameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);

        // If permission is already granted the camera opens at once; otherwise the system prompt
        // runs and onRequestPermissionsResult opens the camera on approval.
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }else {
            callCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:

                // An empty grantResults means the request was interrupted; a denial leaves the
                // screen unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCamera();
                }

                break;
        }
    }

    private void callCamera(){
        Intent intent = new Intent(this,CameraActivity.class);
        // The picture path is not read from the returned intent; onActivityResult fetches it from
        // CrowdDataFile.
        startActivityForResult(intent, TAKE_PICTURE);
    }

    private void allButtons() {

        ImageButton takePic = (ImageButton) findViewById(R.id.takePic);

        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCameraPermission();
            }
        });

        ImageButton sendUpdate = (ImageButton) findViewById(R.id.sendUpdate);

        sendUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each num branch reads that layout's spinners, appends their selected text plus
                // the comment passed through the profanity filter, then starts startLoading, which
                // adds the picture and posts.
                EditText comments= (EditText) findViewById(R.id.comments);

                if(num == 0){
                    Spinner vacancy = (Spinner) findViewById(R.id.vacancy);

                    try {

                        urlParameters = urlParameters +
                                "&vacancy="+URLEncoder.encode(vacancy.getSelectedItem().toString(),"UTF-8") +
                                "&comment="+URLEncoder.encode(pf.replaceWord(comments.getText().toString()),"UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    CrowdHelperFile.removeDialog();
                    new startLoading().execute();

                }
                if(num == 1){

                    Spinner crowd = (Spinner) findViewById(R.id.crowd);
                    Spinner seats = (Spinner) findViewById(R.id.seats);
                    Spinner parking = (Spinner) findViewById(R.id.parking);

                    try {

                        urlParameters = urlParameters +
                                "&crowd="   +URLEncoder.encode(crowd.getSelectedItem().toString(),"UTF-8") +
                                "&seats="   +URLEncoder.encode(seats.getSelectedItem().toString(),"UTF-8") +
                                "&parking=" +URLEncoder.encode(parking.getSelectedItem().toString(),"UTF-8") +
                                "&comment=" +URLEncoder.encode(pf.replaceWord(comments.getText().toString()),"UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    CrowdHelperFile.removeDialog();
                    new startLoading().execute();
                }
                if(num == 2){

                    Spinner crowd = (Spinner) findViewById(R.id.crowd);
                    Spinner wait = (Spinner) findViewById(R.id.wait);
                    Spinner parking = (Spinner) findViewById(R.id.parking);
                    Spinner drive = (Spinner) findViewById(R.id.drive);

                    Spinner valet = (Spinner) findViewById(R.id.vallet);

                    String valetPlusing = "";

                    // The valet choice is merged into the parking value: a parking selection of
                    // "Street" with valet "Yes" is sent as parking=Street+plus+Valet after
                    // encoding.
                    if(valet.getSelectedItem().toString().equals("Yes"))
                        valetPlusing = " plus Valet";

                    try {

                        urlParameters = urlParameters +
                                "&crowd="    +URLEncoder.encode(crowd.getSelectedItem().toString(),"UTF-8") +
                                "&wait="     +URLEncoder.encode(wait.getSelectedItem().toString(),"UTF-8") +
                                "&parking="  +URLEncoder.encode(parking.getSelectedItem().toString() + valetPlusing,"UTF-8") +
                                "&drivethru="+URLEncoder.encode(drive.getSelectedItem().toString(),"UTF-8") +
                                "&comment="  +URLEncoder.encode(pf.replaceWord(comments.getText().toString()),"UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    CrowdHelperFile.removeDialog();
                    new startLoading().execute();
                }
                else if(num == 3){

                    Spinner crowd = (Spinner) findViewById(R.id.crowd);
                    Spinner entertainment = (Spinner) findViewById(R.id.entertainment);
                    Spinner cover = (Spinner) findViewById(R.id.cover);

                    try {

                        urlParameters = urlParameters +
                                "&crowd="        +URLEncoder.encode(crowd.getSelectedItem().toString(),"UTF-8") +
                                "&entertainment="+URLEncoder.encode(entertainment.getSelectedItem().toString(),"UTF-8") +
                                "&cover="        +URLEncoder.encode(cover.getSelectedItem().toString(),"UTF-8") +
                                "&comment="      +URLEncoder.encode(pf.replaceWord(comments.getText().toString()),"UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    CrowdHelperFile.removeDialog();
                    new startLoading().execute();
                }
                else if(num == 4){

                    Spinner age = (Spinner) findViewById(R.id.age);
                    Spinner music = (Spinner) findViewById(R.id.music);
                    Spinner parking = (Spinner) findViewById(R.id.parking);
                    Spinner attendance = (Spinner) findViewById(R.id.attendance);
                    Spinner entertainment = (Spinner) findViewById(R.id.entertainment);
                    Spinner cover = (Spinner) findViewById(R.id.cover);
                    Spinner crowd = (Spinner) findViewById(R.id.crowd);

                    Spinner valet = (Spinner) findViewById(R.id.vallet);

                    String valetPlusing = "";

                    // Same valet merge as the restaurant form.
                    if(valet.getSelectedItem().toString().equals("Yes"))
                        valetPlusing = " plus Valet";

                    try {

                        urlParameters = urlParameters +
                                "&age="         +URLEncoder.encode(age.getSelectedItem().toString(),"UTF-8") +
                                "&music="       +URLEncoder.encode(music.getSelectedItem().toString(),"UTF-8") +
                                "&parking="     +URLEncoder.encode(parking.getSelectedItem().toString() + valetPlusing,"UTF-8") +
                                "&attendance="  +URLEncoder.encode(attendance.getSelectedItem().toString(),"UTF-8") +
                                "&entertainment="+URLEncoder.encode(entertainment.getSelectedItem().toString(),"UTF-8") +
                                "&cover="       +URLEncoder.encode(cover.getSelectedItem().toString(),"UTF-8") +
                                "&crowd="       +URLEncoder.encode(crowd.getSelectedItem().toString(),"UTF-8") +
                                "&comment="     +URLEncoder.encode(pf.replaceWord(comments.getText().toString()),"UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    CrowdHelperFile.removeDialog();
                    new startLoading().execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to both SDK handlers before the camera check, so results for their own
        // requests reach them whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture leaves imageUri, the preview and the flag unchanged.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {

            imageUri = CrowdDataFile.getOutputUpdatePic();

            Bitmap bitmap = BitmapFactory.decodeFile(imageUri);

            // Unlike onCreate, the preview here is the full decoded bitmap, not a 160 by 120 copy.
            imagePreview.setImageBitmap(bitmap);

            // Setting the flag makes the task upload the picture and makes a later onCreate show
            // it.
            CrowdDataFile.setHasPic(true);
        }
    }

    /**
     * Runs the upload off the main thread; the send button calls execute only after urlParameters
     * holds the form fields.
     */
    private class startLoading extends AsyncTask<Object, String, Boolean> {

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up until onPostExecute removes it.
            CrowdHelperFile.callDialog(MakeUpdateActivity.this,"Updating","Saving crowd update..");
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // The picture is encoded here, off the main thread, from the file at imageUri; with no
            // picture the pic parameter is sent empty.
            if(CrowdDataFile.getHasPic()) {
                encodedImage = CrowdHelperFile.getBaseImage(imageUri);
            } else {
                encodedImage = "";
            }

            try {

                urlParameters = urlParameters + "&pic="+ URLEncoder.encode(encodedImage,"UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The network call; its reply string is kept for onPostExecute. The returned Boolean
            // is always false and onPostExecute ignores it.
            updateResult = CrowdDataFile.sendUpdate(MakeUpdateActivity.this, url, urlParameters);

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            CrowdHelperFile.removeDialog();

            Intent returnIntent = new Intent();

            // The caller receives RESULT_OK with the server reply under "result", whatever that
            // reply says.
            returnIntent.putExtra("result",updateResult);
            setResult(RESULT_OK,returnIntent);
            finish();
        }

    }
}
