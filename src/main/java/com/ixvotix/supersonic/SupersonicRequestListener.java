/*
 * Gets one answer per request: success when an ad is ready, or failure with an SDK or timeout
 * error.
 */
package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface SupersonicRequestListener
{
    public void onInterstitialRequestSucceeded();
    public void onInterstitialRequestFailed(IronSourceError error);
}
