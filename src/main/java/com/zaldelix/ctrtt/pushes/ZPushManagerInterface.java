/*
 * Declares the push operations callers use: setup, setting tags one at a time or as JSON, and
 * turning notifications on or off.
 */
package com.zaldelix.ctrtt.pushes;

import android.content.Context;

public interface ZPushManagerInterface {

	public void initialize(Context context);
	public void setTagValue(String name, String value);
	public void setTags(String tagsJSON);
    public void enableNotifications(boolean enabled);
	
}
