/*
 * Forwards each impression record that the ad SDK reports to native code, from construction until
 * cleanup.
 */
package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

public class SupersonicImpressionDataListener
{
    /**
     * Kept in a field so that cleanup removes the same listener object the constructor added.
     */
    private final ImpressionDataListener m_impressionDataListener = impressionData -> onImpressionData(impressionData);

    public SupersonicImpressionDataListener()
    {
        IronSource.addImpressionDataListener(m_impressionDataListener);
    }

    public void cleanup()
    {
        IronSource.removeImpressionDataListener(m_impressionDataListener);
    }

    public native void onImpressionData(ImpressionData impressionData);
}
