/*
 * Signs a user in either with a Facebook login or with an email and password typed on the form,
 * and on success finishes the host activity with RESULT_OK and a "result" extra of "LoggedIn". The
 * Facebook path runs in a fixed order: the login button's result arrives through onActivityResult
 * and is forwarded to callbackManager, which reaches mCallBack; mCallBack asks the Graph API for
 * the profile, fills the id, name, email and birth fields, then starts startLoadingFacebook to
 * register the sign-in off the UI thread. The form path copies the two fields into loginInfo in
 * the click handler and then runs startLoading. allButtons wires the form buttons and picks the
 * notice text from CrowdDataFile's activate state on every resume.
 */
package com.ralroza.check;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookFragment extends Fragment {

    /**
     * Created in onCreate, before onCreateView registers mCallBack on it, so the login button
     * always has a manager to report to.
     */
    private CallbackManager callbackManager;
    private String name;
    private String id;
    private String email;
    private String day;
    private String month;
    private String year;
    /**
     * Email at index 0 and password at index 1, written on the UI thread by the login click
     * handler just before startLoading reads them in the background.
     */
    private String[] loginInfo;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        view= inflater.inflate(R.layout.loginscreen, container, false);
        LoginButton loginB = (LoginButton) view.findViewById(R.id.facebookButton);
        // Binding the button to this fragment sends the login activity's result to this fragment's
        // onActivityResult.
        loginB.setFragment(this);
        loginB.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        loginB.registerCallback(callbackManager, mCallBack);
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        allButtons();
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent i){
        super.onActivityResult(requestcode, resultcode, i);
        // Without this forwarding the login result never reaches mCallBack, so none of its
        // branches would run.
        callbackManager.onActivityResult(requestcode,resultcode, i);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    private FacebookCallback<LoginResult> mCallBack = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            // The me-request runs asynchronously; its callback, not this method, fills the profile
            // fields and starts the sign-in task.
            GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback(){

                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse response){
                            if(jsonObject!=null){
                                try{
                                    id = jsonObject.optString("id");
                                    String birth = jsonObject.optString("birthday");
                                    // An empty birthday is replaced with a placeholder that has
                                    // two slashes, so the splitting below still finds both.
                                    if(birth.length()<1)
                                    {
                                        birth = "00/00/0000";
                                    }
                                    String lastn = jsonObject.optString("last_name");
                                    String firstn = jsonObject.optString("first_name");
                                    email = jsonObject.optString("email");
                                    if(email.length()<1){
                                        email = id +"@facebook.com";
                                    }
                                    // The date is cut at its first and last slash: "07/15/1990"
                                    // gives index1 2 and index2 5, so day is "07", month "15" and
                                    // year "1990". A birthday with no slash makes substring throw;
                                    // the catch below prints the trace and no sign-in starts.
                                    int index1 = birth.indexOf("/");
                                    int index2 = birth.lastIndexOf("/");
                                    day = birth.substring(0, index1);
                                    month = birth.substring(index1+1, index2);
                                    year = birth.substring(index2+1);
                                    // The stored name is the first name plus the first letter of
                                    // the last name, e.g. "Jane" and "Doe" give "Jane D"; with no
                                    // last name it is the first name alone.
                                    name = firstn;
                                    if(lastn.length()>0){
                                        String lastLetter = lastn.substring(0, 1);
                                        name = firstn + " " + lastLetter;
                                    }
                                    // Started only after every field above is set, since the task
                                    // reads them from a background thread.
                                    new startLoadingFacebook().execute();
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

            Bundle bundle = new Bundle();
            // Lists the profile fields the callback above reads; a field left out here comes back
            // as an empty string from optString.
            bundle.putString("fields", "id, name, first_name, last_name, email, birthday");
            graphRequest.setParameters(bundle);
            graphRequest.executeAsync();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    private class startLoadingFacebook extends AsyncTask<Object, String, Boolean>{
        @Override
        protected void onPreExecute(){
        }
        protected Boolean doInBackground(Object ... find){
            // The fields are passed as month, day, year, where day and month hold the first and
            // second parts of the birthday string.
            return CrowdDataFile.facebookLogin(view.getContext(), id, name, month, day, year, email);
        }
        protected void onPostExecute(Boolean result){
            // The screen may have been left while signing in; then there is no activity to finish.
            if(result && getActivity() != null){
                // Resets the activate state, which allButtons uses to choose the notice (1 or 2).
                CrowdDataFile.setActivate(0);
                Intent data = new Intent();
                data.putExtra("result", "LoggedIn");
                FacebookFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
                FacebookFragment.this.getActivity().finish();
            }
        }
    }

    private class startLoading extends AsyncTask<Object, String, Boolean>{
        @Override
        protected void onPreExecute(){
            // The dialog opened here is closed in onPostExecute whether or not sign-in succeeded.
            CrowdHelperFile.callDialog(view.getContext(), "", "Signing in...");
        }
        protected Boolean doInBackground(Object ... find){
            return CrowdDataFile.login(view.getContext(),loginInfo[0], loginInfo[1]);
        }
        protected void onPostExecute(Boolean result){
            CrowdHelperFile.removeDialog();
            if(result){
                // Leaving the screen during sign-in leaves no activity to hand the result to, so
                // the task stops here.
                if(getActivity() == null) return;
                CrowdDataFile.setActivate(0);
                Intent data = new Intent();
                data.putExtra("result", "LoggedIn");
                FacebookFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
                FacebookFragment.this.getActivity().finish();
            }
            else{
                // Any false from CrowdDataFile.login is reported to the user as an email and
                // password mismatch.
                Toast.makeText(view.getContext(), "Sorry your email and password don't match",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called from onResume, so the listeners are set again and the notice is refreshed each time
     * the screen returns; an activate state other than 1 or 2 leaves the note as the layout
     * defines it.
     */
    private void allButtons(){
        if(CrowdDataFile.getActivate()==1){
            TextView activateText = (TextView) view.findViewById(R.id.note);
            String activateString = "Please don't forget to activate your account before attempting to log in. Instructions were sent to your activation email";
            activateText.setText(activateString);
        }
        else if(CrowdDataFile.getActivate()==2){
            TextView activateText = (TextView) view.findViewById(R.id.note);
            String activateString = "A message has been sent to your registered email, please log into your registered email and follow the steps to change your password.";
            activateText.setText(activateString);
        }
        Button loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                loginInfo = new String[2];
                EditText emailField = (EditText) view.findViewById(R.id.email);
                // The email is trimmed but the password is taken exactly as typed.
                loginInfo[0] = emailField.getText().toString().trim();
                EditText passw = (EditText) view.findViewById(R.id.password);
                loginInfo[1] = passw.getText().toString();
                // A fresh task is made for each click, since an AsyncTask instance can run only
                // once.
                new startLoading().execute();
            }
        });

        // Both links start screens on top of this one without finishing it, so coming back runs
        // onResume and refreshes the notice.
        Button noAccount = (Button) view.findViewById(R.id.noaccount);
        noAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent acc = new Intent(v.getContext(), CreateAccountActivity.class);
                startActivity(acc);
            }
        });

        Button forgot = (Button) view.findViewById(R.id.forgot);
        forgot.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v){
                Intent intent = new Intent(v.getContext(), ResetPasswordActivity.class);
                startActivity(intent);
            }
       });
    }

}
