package com.zf.youtube;

import android.app.Activity;
import android.content.Intent;

import com.zaldelix.zframework.ZOnActivityResultListener;
import com.zaldelix.zframework.ZView;

/**
 * The engine's YouTube service under "youtubeService". It starts no screen of its own, so it
 * takes no activity result.
 */
public class ZYoutube implements ZOnActivityResultListener
{
    private final Activity activity;
    private final ZView view;

    public ZYoutube(Activity activity, ZView view)
    {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }
}
