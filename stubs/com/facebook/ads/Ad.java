// Stand-in for the Facebook Audience Network SDK, not the real SDK.
package com.facebook.ads;

/**
 * Any ad object; passed back to listeners. It has no members.
 */
public interface Ad {
}
