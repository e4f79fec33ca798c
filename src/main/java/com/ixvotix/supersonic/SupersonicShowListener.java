/*
 * Follows one show: started and clicked while on screen, then ended on close, or error when
 * showing fails or is refused.
 */
package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface SupersonicShowListener
{
    public void onInterstitialStarted();
    public void onInterstitialEnded();
    public void onInterstitialError(IronSourceError error);
    public void onInterstitialClicked();
}
