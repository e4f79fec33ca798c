package com.ixvotix.dfp.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Maps ironSource status codes to DFP error codes.
 */
public class DfpSupersonicUtils {
    // Maps ironSource error codes to DFP error codes; anything unknown becomes 0.
    public static int convertErrorCode(IronSourceError ironSourceError) {
        // For example, 509 maps to 3 and 520 maps to 2; a null status throws here.
        switch(ironSourceError.getErrorCode()) {
        case 509:
            return 3;

        case 520:
            return 2;
        }
        return 0;
    }
    
}
