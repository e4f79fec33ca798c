/*
 * Starts the ad plugins: the shared ad context first, then the Supersonic initializer.
 */
package com.zf.zbuild;

import com.ixvotix.core.ZAdContext;
import com.ixvotix.supersonic.SupersonicInitializer;

public class ZF2Plugins {
    public static void init() {
        ZAdContext.initialize();
        SupersonicInitializer.initialize();
    }
}
