// Stand-in for Google Play services internals (nano protobuf messages), not the real SDK.
package com.google.android.gms.internal;

import java.io.IOException;

/**
 * Message base. S caches the serialized size, -1 until b() computes it.
 */
public abstract class aby {
    protected volatile int S = -1;

    /** Serialized size of this message's own fields. */
    protected int a() {
        return 0;
    }

    /** Reads fields from input until it ends, and returns this message. */
    public abstract aby a(abp input) throws IOException;

    /** Writes this message's fields to output. */
    public void a(abq output) throws IOException {
    }

    /** Computes, caches in S and returns the serialized size. */
    public int b() {
        int size = a();
        S = size;
        return size;
    }
}
