// Stand-in for Google Play services internals, not the real SDK.
package com.google.android.gms.internal;

/**
 * Video controller type handed out by mediation.l. It has no members.
 */
public interface aiv {
}
