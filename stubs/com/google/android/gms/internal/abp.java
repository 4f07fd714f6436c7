// Stand-in for Google Play services internals (nano protobuf messages), not the real SDK.
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

/**
 * Wire-format reader. All decoding is done by CodedInputByteBufferNano.
 */
public final class abp {
    private final CodedInputByteBufferNano buffer;

    private abp(CodedInputByteBufferNano buffer) {
        this.buffer = buffer;
    }

    /** Reads the whole of array. */
    public static abp a(byte[] array) {
        return new abp(CodedInputByteBufferNano.newInstance(array));
    }

    /** Reads the next tag, or returns 0 at the end of input. */
    public int a() throws IOException {
        return buffer.readTag();
    }

    /** Skips the field of tag. Returns false if it is an END_GROUP tag. */
    public boolean b(int tag) throws IOException {
        return buffer.skipField(tag);
    }

    /** Reads a string. */
    public String e() throws IOException {
        return buffer.readString();
    }

    /** Reads an int64. */
    public long h() throws IOException {
        return buffer.readInt64();
    }
}
