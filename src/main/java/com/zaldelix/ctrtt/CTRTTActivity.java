/*
 * Hosts the view on an activity: createView returns a CTRTTView attached to the given parent
 * layout.
 */
package com.zaldelix.ctrtt;

import android.widget.RelativeLayout;

import com.zaldelix.zframework.ZActivity;
import com.zaldelix.zframework.ZView;

public class CTRTTActivity extends ZActivity {
    @Override
    protected ZView createView(RelativeLayout parent) {
        return new CTRTTView(this, parent);
    }
}
