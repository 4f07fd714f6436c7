// Stand-in for Google Play services internals (nano protobuf messages), not the real SDK.
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

/**
 * Wire-format writer. All encoding is done by CodedOutputByteBufferNano.
 */
public final class abq {
    private final CodedOutputByteBufferNano buffer;

    private abq(CodedOutputByteBufferNano buffer) {
        this.buffer = buffer;
    }

    /** Writes into the whole of array, from its start. */
    public static abq a(byte[] array) {
        return new abq(CodedOutputByteBufferNano.newInstance(array));
    }

    /** Size of a string field, tag included. */
    public static int b(int field, String value) {
        return CodedOutputByteBufferNano.computeStringSize(field, value);
    }

    /** Size of an int64 field, tag included. */
    public static int c(int field, long value) {
        return CodedOutputByteBufferNano.computeInt64Size(field, value);
    }

    /** Writes a string field. */
    public void a(int field, String value) throws IOException {
        buffer.writeString(field, value);
    }

    /** Writes an int64 field. */
    public void b(int field, long value) throws IOException {
        buffer.writeInt64(field, value);
    }
}
