/*
 * Holds the activity and the ZView it was built with; both fields are final, so they stay fixed.
 */
package com.zf.yt_player;

import android.app.Activity;

import com.zaldelix.zframework.ZView;

/**
 * The engine's web player under "webPlayer".
 */
public class ZWebPlayer
{
    private final Activity activity;
    private final ZView view;

    public ZWebPlayer(Activity activity, ZView view)
    {
        this.activity = activity;
        this.view = view;
    }
}
