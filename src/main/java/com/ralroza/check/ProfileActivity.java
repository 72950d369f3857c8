/*
 * Shows the user's profile web page in a WebView, with a URL built from the email, password and
 * zip stored on the device. The update-picture button opens the GalleryOrCamera dialog and sets
 * toRefresh, so the next onResume rebuilds the URL and reloads the page. When the page navigates
 * to the permalink's /updated/ address, the activity finishes.
 */
package com.ralroza.check;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralroza.check.dialogs.GalleryOrCamera;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.DatabaseHolder;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.HashMap;

public class ProfileActivity extends FragmentActivity {

    /**
     * Set by the update-picture button and cleared in onResume, so each opening of the dialog
     * causes at most one reload.
     */
    private boolean toRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.profilescreen);

        DatabaseHolder databaseHolder  = new DatabaseHolder(getApplicationContext());

        // Index 0 is the email, 1 the password and 2 the zip, read from the stored user details.
        String[] userdetails   = new String[3];
        HashMap<String, String> hashMap = databaseHolder.getUserDetails();

        userdetails[0] = hashMap.get("email");
        userdetails[1] = hashMap.get("password");
        userdetails[2] = hashMap.get("zip");

        // Uri.encode escapes each value, so characters such as @, & or spaces cannot break the
        // query string.
        String url = CrowdDataFile.getPermalink() + "/profile/?id="
                +Uri.encode(userdetails[0])
                +"&id2="+Uri.encode(userdetails[1])
                +"&id3="+Uri.encode(userdetails[2]);

        final WebView webView = (WebView) findViewById(R.id.profilePage);
        // The client is attached before loadUrl, so the first page's completion also reaches
        // onPageFinished.
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);

        setUpdatePicListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, when the flag is still false, so the page is
        // not loaded twice on start.
        if(toRefresh){

            toRefresh = false;

            DatabaseHolder databaseHolder  = new DatabaseHolder(getApplicationContext());
            String[] userdetails   = new String[3];
            HashMap<String, String> hashMap = databaseHolder.getUserDetails();

            userdetails[0] = hashMap.get("email");
            userdetails[1] = hashMap.get("password");
            userdetails[2] = hashMap.get("zip");

            String url = CrowdDataFile.getPermalink() + "/profile/?id="
                    +Uri.encode(userdetails[0])
                    +"&id2="+Uri.encode(userdetails[1])
                    +"&id3="+Uri.encode(userdetails[2]);

            final WebView webView = (WebView) findViewById(R.id.profilePage);
            webView.setWebViewClient(new MyWebViewClient());
            webView.loadUrl(url);

            setUpdatePicListener();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void setUpdatePicListener() {

        Button updatePic = (Button) findViewById(R.id.updatePic);

        updatePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked before the dialog opens, so returning from it triggers the reload in
                // onResume.
                toRefresh = true;
                new GalleryOrCamera().show(getSupportFragmentManager(), "galleryorcam");
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            // Only an exact match to the permalink plus /updated/ closes the screen; other pages
            // stay inside the WebView.
            if (url.equals(CrowdDataFile.getPermalink() + "/updated/")) {
                finish();
            }
        }
    }
}
