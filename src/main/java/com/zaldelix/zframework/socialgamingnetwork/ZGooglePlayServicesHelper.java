/*
 * Drives one GoogleApiClient for the Games API. setup builds the client with this object as both
 * callback and failure listener, so it must run before any method that uses the client. Two flags
 * carry state between calls: connectOnStart decides whether onStart connects, and userInitiated
 * marks the one attempt the player asked for, which alone may open a resolution screen. That
 * screen's outcome returns through onActivityResult under RC_RESOLVE, which either reconnects or
 * reports failure.
 */
package com.zaldelix.zframework.socialgamingnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.zaldelix.zframework.utils.ZLog;

/**
 * Keeps the Play Games connection: it connects on start unless the player declined or signed
 * out, and tells its listener whether sign-in succeeded. A failed user-initiated sign-in with a
 * resolution shows that resolution and connects again when it comes back OK.
 */
public class ZGooglePlayServicesHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    public interface GameHelperListener
    {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * onActivityResult ignores every other request code, so results of other screens pass through
     * with no effect here.
     */
    static final int RC_RESOLVE = 9001;

    private final Activity activity;
    private final int clients;
    private GoogleApiClient client;
    private GameHelperListener listener;
    private boolean debugLog = false;
    /**
     * Also used for the resolution error log, which is written even when debug logging is off.
     */
    private String tag = "ZGooglePlayServicesHelper";
    /**
     * True at first so the first start connects; signOut and a declined resolution clear it, and
     * only beginUserInitiatedSignIn sets it again.
     */
    private boolean connectOnStart = true;
    /**
     * Cleared by the next onConnected or onConnectionFailed, so a failed automatic connect reports
     * failure without showing any screen.
     */
    private boolean userInitiated = false;

    public ZGooglePlayServicesHelper(Activity activity, int clients)
    {
        this.activity = activity;
        this.clients = clients;
    }

    public void enableDebugLog(boolean enabled, String tag)
    {
        this.debugLog = enabled;
        this.tag = tag;
    }

    public void setup(GameHelperListener listener)
    {
        this.listener = listener;
        client = new GoogleApiClient.Builder(activity, this, this).addApi(Games.API).build();
    }

    public GoogleApiClient getApiClient()
    {
        return client;
    }

    public void onStart(Activity activity)
    {
        if (connectOnStart)
        {
            debug("connecting on start");
            client.connect();
        }
    }

    public void onStop()
    {
        killConnections();
    }

    public void beginUserInitiatedSignIn()
    {
        if (client.isConnected())
        {
            listener.onSignInSucceeded();
            return;
        }
        // Undoes an earlier signOut or decline, and marks this attempt so a failure with a
        // resolution shows it.
        connectOnStart = true;
        userInitiated = true;
        client.connect();
    }

    public void signOut()
    {
        // A player who signed out is not signed in again on the next start.
        connectOnStart = false;
        // When not connected, only the flag changes.
        if (client.isConnected())
        {
            Games.signOut(client);
        }
    }

    public void killConnections()
    {
        if (client.isConnected())
        {
            client.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        if (requestCode != RC_RESOLVE)
        {
            return;
        }
        if (responseCode == Activity.RESULT_OK)
        {
            // userInitiated is already false here, so if this reconnect fails too, failure is
            // reported instead of showing the screen again.
            client.connect();
        }
        else
        {
            // Later starts make no connection attempt until the player signs in on purpose.
            connectOnStart = false;
            listener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        debug("connected");
        userInitiated = false;
        listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Reconnects at once without telling the listener.
        client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        debug("connection failed: " + result.getErrorCode());
        if (userInitiated && result.hasResolution())
        {
            // Cleared before the screen opens, so the reconnect that follows cannot open another.
            userInitiated = false;
            try
            {
                result.startResolutionForResult(activity, RC_RESOLVE);
                // The listener hears nothing until onActivityResult.
                return;
            }
            catch (IntentSender.SendIntentException e)
            {
                ZLog.e(tag, "Could not show the sign-in resolution", e);
            }
        }
        // Reached when there was no resolution to show or it could not be sent.
        userInitiated = false;
        listener.onSignInFailed();
    }

    private void debug(String message)
    {
        if (debugLog)
        {
            ZLog.d(tag, message);
        }
    }
}
