package com.zf3.network;

import com.zf.ServiceLocator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.List;

/**
 * Reports the current connection type as an integer code and opens URLs, either in this app's
 * WebViewActivity or in whatever activity handles VIEW. networkType maps ConnectivityManager's
 * active network to 1 for Wi-Fi, 2 for Ethernet, 3 for mobile and WiMAX, 4 for other types, and -1
 * when nothing is connected. Both openers first check that some activity resolves the intent. They
 * start it from the current activity and return false when nothing resolves.
 */
public class AndroidNetworkManager
{
  public int networkType()
  {
    Context context = ServiceLocator.getInstance().getContext();
    ConnectivityManager cmanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

      if (cmanager != null)
      {
          NetworkInfo info = cmanager.getActiveNetworkInfo();
          if (info != null)
          {
              switch (info.getType())
              {
                  case ConnectivityManager.TYPE_WIFI:
                      return 1;
                  case ConnectivityManager.TYPE_ETHERNET:
                      return 2;
                  case ConnectivityManager.TYPE_MOBILE:
                  case ConnectivityManager.TYPE_MOBILE_DUN:
                  case ConnectivityManager.TYPE_MOBILE_HIPRI:
                  case ConnectivityManager.TYPE_MOBILE_MMS:
                  case ConnectivityManager.TYPE_MOBILE_SUPL:
                  // WiMAX is grouped with the mobile types and also yields 3.
                  case ConnectivityManager.TYPE_WIMAX:
                      return 3;
                  default:
                      return 4;
              }
          }
          else
          {
              // When there is no active network, a connected VPN is still reported, as 4, the same
              // code as an unrecognised type.
              info = cmanager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
              if (info != null)
              {
                  if (info.isConnected())
                  {
                      return 4;
                  }
              }
          }
     }
    // -1 covers a missing ConnectivityManager, and also no active network combined with no
    // connected VPN.
    return -1;
  }

  private boolean isIntentResolvable(Intent intent)
  {
    Context context = ServiceLocator.getInstance().getActivity();
    PackageManager pmanager = context.getPackageManager();
    // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which startActivity
    // requires for implicit intents, so true means the launch can resolve.
    List<ResolveInfo> activities = pmanager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return activities.size() > 0;
  }

  public boolean openInWebView(String url, String embedJs)
  {
    Context context = ServiceLocator.getInstance().getContext();
    // Explicit intent; WebViewActivity.onCreate reads the "url" and "embedJs" extras.
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("embedJs", embedJs);
    if (!isIntentResolvable(intent)) {
      return false;
    }
    // Started from the activity rather than the Context, so no FLAG_ACTIVITY_NEW_TASK is needed.
    ServiceLocator.getInstance().getActivity().startActivity(intent);
    return true;
  }

  public boolean openUrl(String url)
  {
    Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
    if (!isIntentResolvable(intent)) {
      return false;
    }
    ServiceLocator.getInstance().getActivity().startActivity(intent);
    return true;
  }
}
