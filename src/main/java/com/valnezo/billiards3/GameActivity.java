/*
 * Hosts the game as a subclass of MainActivity, stores itself in the static fields that the ad,
 * billing and analytics helpers read, and connects to Google Play Games services. Each lifecycle
 * override calls the superclass first and then forwards the event to a matching native method.
 * Native code therefore sees the create, start, resume, pause, save, result, stop and destroy
 * events in the order the framework delivers them. The GoogleApiClient is built in onCreate,
 * connected in onStart and disconnected in onStop, so the Games connection lasts only while the
 * activity is started. A connection failure may launch a resolution screen and update the sign-in
 * flags; success and suspension are only logged.
 */
package com.valnezo.billiards3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.valnezo.troika.MainActivity;

public class GameActivity extends MainActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public static GameActivity mMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These assignments come before super.onCreate, so the helpers already hold this Activity
        // while the superclass's creation runs.
        IapHelper.mContext = this;
        AnalyticsHelper.mContext = this;

        // AdsHelper reads mMe on its first showBanner to find the container and Activity.
        // getActivity returns the same instance, or null before the first onCreate.
        mMe = this;

        mSignInClicked = true;
        // Registers this activity for both connection outcomes. The client is only built here;
        // onStart connects it.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        super.onCreate(savedInstanceState);



        nativeOnActivityCreated(this, savedInstanceState);

    }

    public static Object getActivity() { return mMe; }

    @Override
    protected void onStart() {
        super.onStart();
        // connect returns at once, and the outcome arrives later through onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
        nativeOnActivityStarted(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        nativeOnActivityDestroyed(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
        nativeOnActivityStopped(this);
    }

    /**
     Google Play Game services
     */
    private GoogleApiClient mGoogleApiClient;

    private static int RC_SIGN_IN = 9001;

    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Set to true to automatically start the sign in flow when the Activity starts.
    private boolean mAutoStartSignInFlow = true;

    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w("RRR", "GPGS: onConnectionFailed +" + connectionResult.getErrorCode());

        // A resolvable failure, such as one needing sign-in, is started with its error code as the
        // request code. Its result then comes back through onActivityResult and on to
        // nativeOnActivityResult.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, connectionResult.getErrorCode());
            } catch (Exception e) {
                // There was an error with the resolution intent; ignored.
            }
        }

        // On the first failure both triggers are true, so this block clears them and sets
        // mResolvingConnectionFailure. These fields are private and nothing in this class resets
        // them, so later failures skip the block, although the resolution above is still attempted
        // each time.
        if (!mResolvingConnectionFailure && (mSignInClicked || mAutoStartSignInFlow)) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.w("RRR", "GPGS: CONNECTED");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.w("RRR", "GPGS: SUSPENDED");
    }

    @Override
    public void onClick(View view) {
    }

    /**
     Google Play Game services - END
     */


    private static native void nativeOnActivityCreated(Activity activity, Bundle savedInstanceState);
    private static native void nativeOnActivityStarted(Activity activity);
    private static native void nativeOnActivityStopped(Activity activity);
    private static native void nativeOnActivitySaveInstanceState(Activity activity, Bundle outState);
    private static native void nativeOnActivityDestroyed(Activity activity);
    private static native void nativeOnActivityPaused(Activity activity);
    private static native void nativeOnActivityResumed(Activity activity);
    private static native void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    @Override
    protected void onPause() {

        super.onPause();
        nativeOnActivityPaused(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        nativeOnActivityResumed(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The superclass saves the framework state into outState before the bundle is handed to
        // native code.
        nativeOnActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This also receives the result of any Games resolution started in onConnectionFailed.
        nativeOnActivityResult(this, requestCode, resultCode, data);
    }

}
