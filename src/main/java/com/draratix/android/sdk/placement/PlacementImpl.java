/*
 * Models one ad placement (id, type, name, listener and an availability flag) and forwards load
 * and show requests to a PlacementDelegator, identified by the placement's name. The Companion
 * builds a placement from a JSON string and writes one back as a JSONObject using the keys id,
 * type and name. loadAd and showAd call Utils.checkRunningOnMainThread before anything else. On
 * the INVALID type they answer through the listener instead of reaching the delegator. The
 * adAvailable flag is only changed through setAdAvailable.
 */
package com.draratix.android.sdk.placement;

import c.i.b.ah;
import c.i.b.u;

import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import org.b.a.d_2;
import org.b.a.e;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacementImpl implements Placement {

    @d_2
    public static final Companion Companion = new Companion(null);
    
    @d_2
    public static final String PARAM_PLACEMENT_ID = "placement_id";
    
    private final long id;
    @d_2
    private PlacementType type;
    @e
    private final String name;
    @e
    private PlacementListener placementListener;
    /**
     * Starts false; nothing in this class changes it except setAdAvailable.
     */
    private boolean adAvailable;
    @d_2
    private PlacementDelegator placementDelegate;

    /**
     * Implementations receive the placement name, not its numeric id.
     */
    public interface PlacementDelegator {
        void loadAd(@d_2 String placementName);

        void showAd(@d_2 String placementName);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(u marker) {
            this();
        }

        @d_2
        public final PlacementImpl fromJson(@d_2 PlacementDelegator placementDelegate, @d_2 String jsonString) throws JSONException {
            ah.f(placementDelegate, "placementDelegate");
            ah.f(jsonString, "jsonString");
            JSONObject jsonObject = new JSONObject(jsonString);
            long id = jsonObject.optLong("id");
            String type = jsonObject.optString("type");
            String name = jsonObject.optString("name");
            return new PlacementImpl(placementDelegate, id, PlacementType.Companion.fromString(type), name);
        }

        @d_2
        public final JSONObject toJson(@d_2 PlacementImpl placement) throws JSONException {
            ah.f(placement, "placement");
            JSONObject json = new JSONObject();
            json.put("id", placement.getId());
            json.put("type", placement.getType().name());
            json.put("name", placement.getName());
            return json;
        }
    }

    public PlacementImpl(@d_2 PlacementDelegator placementDelegate, long id, @d_2 PlacementType type, @e String name) {
        ah.f(placementDelegate, "placementDelegate");
        ah.f(type, "type");
        this.placementDelegate = placementDelegate;
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public final long getId() {
        return this.id;
    }

    @d_2
    public final PlacementType getType() {
        return this.type;
    }

    public final void setType(@d_2 PlacementType type) {
        ah.f(type, "<set-?>");
        this.type = type;
    }

    @e
    public final String getName() {
        return this.name;
    }

    @e
    public final PlacementListener getPlacementListener() {
        return this.placementListener;
    }

    @Override
    @d_2
    public final PlacementImpl setPlacementListener(@e PlacementListener placementListener) {
        this.placementListener = placementListener;
        return this;
    }

    // Plain property setter; the name differs because setPlacementListener returns this placement
    public final void replacePlacementListener(@e PlacementListener placementListener) {
        this.placementListener = placementListener;
    }

    @Override
    public final boolean isAdAvailable() {
        // Adds the main-thread check that getAdAvailable skips.
        Utils.checkRunningOnMainThread();
        return this.adAvailable;
    }

    public final boolean getAdAvailable() {
        return this.adAvailable;
    }

    public final void setAdAvailable(boolean adAvailable) {
        this.adAvailable = adAvailable;
    }

    @d_2
    public final PlacementDelegator getPlacementDelegate() {
        return this.placementDelegate;
    }

    public final void setPlacementDelegate(@d_2 PlacementDelegator placementDelegator) {
        ah.f(placementDelegator, "<set-?>");
        this.placementDelegate = placementDelegator;
    }

    @Override
    public final void loadAd() {
        Utils.checkRunningOnMainThread();
        // This branch, logged as an invalid placement, never calls the delegator. A listener, if
        // set, still gets onAdNotAvailable, so the caller receives an answer.
        if (ah.a(this.type, PlacementType.INVALID)) {
            DraraTixLog.e("loadAd was called on an invalid placement!");
            PlacementListener listener = this.placementListener;
            if (listener != null) {
                listener.onAdNotAvailable(this);
                return;
            }
            return;
        }
        PlacementDelegator delegator = this.placementDelegate;
        String name = this.name;
        if (name == null) {
            ah.a();
        }
        // The name is passed to the delegator, which is what selects the ad.
        delegator.loadAd(name);
    }

    @Override
    public final void showAd() {
        PlacementListener listener;
        Utils.checkRunningOnMainThread();
        // For this type, the listener receives started, then a display error with
        // PLACEMENT_DOES_NOT_EXIST, then closed with false, in that order. The field is read again
        // before each call, so a callback that replaces the listener redirects the later calls.
        if (ah.a(this.type, PlacementType.INVALID)) {
            DraraTixLog.e("showAd called on an invalid placement!");
            listener = this.placementListener;
            if (listener != null) {
                listener.onAdStarted(this);
            }
            listener = this.placementListener;
            if (listener != null) {
                listener.onAdDisplayError(this, DraraTixErrors.PLACEMENT_DOES_NOT_EXIST);
            }
            PlacementListener placementListener = this.placementListener;
            if (placementListener != null) {
                placementListener.onAdClosed(this, false);
            }
            return;
        }
        PlacementDelegator placementDelegator = this.placementDelegate;
        String name = this.name;
        if (name == null) {
            ah.a();
        }
        // Showing is left entirely to the delegator. Nothing here checks adAvailable first.
        placementDelegator.showAd(name);
    }

}
