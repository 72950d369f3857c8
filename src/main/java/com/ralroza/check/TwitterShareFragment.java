package com.ralroza.check;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.ShareDataBase;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Fragment without a view that asks for Twitter authorization as soon as it is created, and records
 * a grant through ShareDataBase and CrowdDataFile. The authorization is started from the host
 * activity, so its result reaches MakeUpdateActivity.onActivityResult, which hands it to the
 * Twitter Kit.
 */
public class TwitterShareFragment extends Fragment {

    private TwitterAuthClient mTwitterAuthClient;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterAuthClient.authorize(getActivity(), mCallBack);
    }

    private Callback<TwitterSession> mCallBack = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            ShareDataBase sharedb = new ShareDataBase(getActivity());
            sharedb.updateTwitterShare("0", "1");
            CrowdDataFile.setTwitterShare_LoggedIn(1);
        }

        @Override
        public void failure(TwitterException e) {
            Log.e("Permission Error", "Error");
        }
    };

}
