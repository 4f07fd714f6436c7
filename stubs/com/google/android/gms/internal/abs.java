// Stand-in for Google Play services internals (nano protobuf messages), not the real SDK.
package com.google.android.gms.internal;

import java.io.IOException;

/**
 * Base for extendable messages. It keeps no data of its own: unknown fields are skipped, not
 * stored, so the inherited a() and a(abq) add nothing to the size or the output.
 */
public abstract class abs<T extends abs<T>> extends aby {
    /**
     * Skips the field of an unrecognised tag. Returns false for an END_GROUP tag (wire type 4),
     * which cannot be skipped, so the caller stops reading.
     */
    protected boolean a(abp input, int tag) throws IOException {
        return input.b(tag);
    }
}
