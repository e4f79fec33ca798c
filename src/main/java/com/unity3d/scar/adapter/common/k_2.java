package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.List;
import java.util.Map;

/**
 * Base class for SCAR adapters.
 */
public abstract class k_2 implements f_2 {

  /**
   * Query helper used by a, b and c; it must be assigned by a subclass before those are called.
   */
  protected o5.c_2 a;
  protected n5.a_2 c;
  /**
   * Keyed by placement; concurrent because ads may be stored and looked up from different threads.
   */
  protected Map<String, n5.a_2> b = new ConcurrentHashMap<>();
  protected d_2 d;

  public k_2(d_2 callback) {
    this.d = callback;
  }

  @Override
  public void a(Context context, String id, n5.d_2 request, o5.b_2 listener) {
    a.a(context, id, request, listener);
  }

  @Override
  public void b(
      final Context context, final List ads, final o5.b_2 listener) {
    this.a.b(context, ads, listener);
  }

  @Override
  public void c(
      final Context context,
      final boolean isVerAgeGate,
      final o5.b_2 listener
  ) {
    this.a.c(context, isVerAgeGate, listener);
  }

  @Override
  public void d(final Activity activity, String id, String placement) {
    // Lookup is by placement only; the id is used only to build the error.
    final n5.a_2 ad = b.get(placement);
    if (ad == null) {
      // Reports the missing ad through the callback instead of throwing, so the caller's flow
      // continues.
      d.handleError(b_2.f(placement, id, "Could not find ad for placement '" + placement + "'."));
      return;
    }
    // The field records the latest ad; the runnable shows the ad looked up by this call, even if
    // d is called again before it runs.
    c = ad;

    l_2.a(new Runnable() {
      public void run() {
        ad.a(activity);
      }
    });
  }
}
