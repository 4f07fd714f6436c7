/*
 * Interface whose one method, getVideoController, hands an aiv instance back to the caller.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.aiv;

public interface l {
  aiv getVideoController();
}
