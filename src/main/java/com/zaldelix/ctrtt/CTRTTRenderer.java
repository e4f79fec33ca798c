/*
 * Adds nothing to ZRenderer; CTRTTView builds and registers one instance.
 */
package com.zaldelix.ctrtt;

import com.zaldelix.zframework.ZRenderer;

public class CTRTTRenderer extends ZRenderer {
}
