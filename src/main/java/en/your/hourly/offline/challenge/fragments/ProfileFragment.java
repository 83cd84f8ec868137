/*
 * Shows the signed-in account and the total app usage time. On creation it restores the name and
 * photo from SignInDB rows in Realm. The sign-in button launches Google sign-in, whose result
 * arrives in onActivityResult and is exchanged for a Firebase sign-in in FirebaseGoogleAuth, which
 * then stores a SignInDB row and shows the account. The usage total is fetched through Monitor
 * with this fragment as the UsageContracts.View, and getUsageData sums the per-app times it
 * reports. One Realm instance, opened in onCreateView, serves the restore, the sign-out delete and
 * the new row after sign-in.
 */
package en.your.hourly.offline.challenge.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bot.box.appusage.contract.UsageContracts;
import bot.box.appusage.handler.Monitor;
import bot.box.appusage.model.AppData;
import bot.box.appusage.utils.UsageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.db.SignInDB;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class ProfileFragment extends Fragment implements UsageContracts.View{

    SignInButton signInButton;
    GoogleSignInOptions googleSignInOptions;
    GoogleSignInClient googleSignInClient;
    Button signOutButton;
    /**
     * Request code matched in onActivityResult to pick the Google sign-in result out from other
     * activity results.
     */
    private static final int RC_SIGN_IN = 101;
    FirebaseAuth firebaseAuth;
    ProgressDialog progressDialog;
    ImageView userImage;
    TextView userName,profile_usage;
    Realm realm;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile,container,false);
        signInButton = view.findViewById(R.id.profile_sign_in);
        signOutButton = view.findViewById(R.id.profile_sign_out);
        userName = view.findViewById(R.id.profile_name);
        profile_usage = view.findViewById(R.id.profile_usage);
        userImage = view.findViewById(R.id.profile_image);
        // Non-cancelable, so it stays up until FirebaseGoogleAuth dismisses it on completion or a
        // sign-in error cancels it.
        progressDialog = new ProgressDialog(getContext(),R.style.ProgressDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        firebaseAuth = FirebaseAuth.getInstance();
        realm = Realm.getDefaultInstance();
        RealmResults<SignInDB> realmResults = realm.where(SignInDB.class).findAll();
        // With more than one stored row, each pass overwrites the name and image, so the last row
        // in the results is the one shown.
        if (realmResults.size() != 0){
            for (SignInDB signInDB:realmResults){
                userName.setText(signInDB.getUserName());
                signInButton.setVisibility(View.GONE);
                signOutButton.setVisibility(View.VISIBLE);
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.loader).centerCrop();
                Glide.with(getContext()).load(signInDB.getUserImage()).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(userImage);
            }
        }
        // The ID token is requested because FirebaseGoogleAuth builds its Firebase credential from
        // it, and Google sign-in includes that token only when asked for it.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(requireContext(),googleSignInOptions);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Google client, the Firebase session and the stored SignInDB rows are all
                // cleared, so the next onCreateView shows no account.
                googleSignInClient.signOut();
                firebaseAuth.signOut();
                // The delete sits inside a write transaction, since Realm rejects changes made
                // outside one.
                realm.beginTransaction();
                realm.where(SignInDB.class).findAll().deleteAllFromRealm();
                realm.commitTransaction();
                signInButton.setVisibility(View.VISIBLE);
                signOutButton.setVisibility(View.GONE);
                userImage.setImageResource(R.drawable.profile);
                userName.setText("User Name");
            }
        });
        // fetchFor takes a position in the duration list, as ReportFragment passes its spinner
        // position, so 0 asks for the same span as that list's first entry. Results come back
        // through getUsageData.
        if (Monitor.hasUsagePermission()) {
            Monitor.scan().getAppLists(this).fetchFor(0);
        } else {
            Monitor.requestUsagePermission();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Usage access may have been granted in Settings since the view was made.
        if (Monitor.hasUsagePermission()) {
            Monitor.scan().getAppLists(this).fetchFor(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //google intent
        if (requestCode == RC_SIGN_IN){
            //check whether the intent contains user details or not
            Task<GoogleSignInAccount> accountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the intent carries no account, for instance
                // when the user cancels the picker, and then only the toast shows.
                GoogleSignInAccount signInAccount = accountTask.getResult(ApiException.class);
                FirebaseGoogleAuth(signInAccount);
            } catch (ApiException e) {
                progressDialog.cancel();
                Toast.makeText(getContext(), "SignIn Failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void FirebaseGoogleAuth(GoogleSignInAccount signInAccount) {
        progressDialog.show();
        // Only the ID token is passed; the access token argument is null.
        AuthCredential authCredential = GoogleAuthProvider.getCredential(signInAccount.getIdToken(),null);
        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        firebaseAuth.signInWithCredential(authCredential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()){
                    progressDialog.dismiss();
                    //on success, store the signed-in account and show it
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
                    if (account!=null){
                        // An account may have no photo, so null is kept rather than calling
                        // toString on it.
                        String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
                        realm.beginTransaction();
                        // Each successful sign-in appends a row; earlier rows are removed only by
                        // sign-out.
                        SignInDB signInDB = realm.createObject(SignInDB.class);
                        signInDB.setUserName(account.getDisplayName());
                        signInDB.setUserEmail(account.getEmail());
                        signInDB.setUserImage(photoUrl);
                        realm.commitTransaction();
                        userName.setText(account.getDisplayName());
                        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.loader).centerCrop();
                        Glide.with(getContext()).load(photoUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(userImage);
                        signInButton.setVisibility(View.GONE);
                        signOutButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void getUsageData(List<AppData> listApp, long totalUsage, int numActivation) {
        // Adds up each app's mUsageTime: 60000 and 120000 ms give 180000 ms, which
        // humanReadableMillis turns into text. An empty list gives 0.
        long sum = 0;
        for(int j  = 0;j<listApp.size();j++){
            sum = sum + listApp.get(j).mUsageTime;
        }
        profile_usage.setText(UsageUtils.humanReadableMillis(sum));
    }
}
