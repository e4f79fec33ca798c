package com.zf.modules.device;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device and the app for the engine and the analytics.
 */
public class ZSystemInfo
{
    private final Context context;

    public ZSystemInfo(Context context)
    {
        this.context = context;
    }

    /**
     * The language of the device as the game names it: Portuguese is "br" and Hebrew "he", also
     * where Android still gives the old code "iw".
     */
    public static String getLocaleStatic()
    {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("pt"))
        {
            return "br";
        }
        if (language.equals("iw"))
        {
            return "he";
        }
        return language;
    }

    public String getPackageName()
    {
        return context.getPackageName();
    }

    public String getCountryISOCode()
    {
        return Locale.getDefault().getCountry();
    }

    public String getModel()
    {
        return Build.MODEL;
    }
}
