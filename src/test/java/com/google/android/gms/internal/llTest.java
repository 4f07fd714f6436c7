package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * The first commit's message ll, written through abq and read back through abp.
 */
public class llTest {

    private static byte[] write(ll message) throws IOException {
        byte[] bytes = new byte[message.b()];
        message.a(abq.a(bytes));
        return bytes;
    }

    private static ll read(byte[] bytes) throws IOException {
        return (ll) new ll().a(abp.a(bytes));
    }

    /** Bytes of the given fields, written by protobuf-javanano itself: field n is a string "vn" or, for 2, 6, 7 and 9, the int64 n * 1000. */
    private static byte[] wire(int... fields) throws IOException {
        byte[] buffer = new byte[512];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buffer);
        for (int field : fields) {
            if (field == 2 || field == 6 || field == 7 || field == 9) {
                out.writeInt64(field, field * 1000L);
            } else {
                out.writeString(field, "v" + field);
            }
        }
        return Arrays.copyOf(buffer, buffer.length - out.spaceLeft());
    }

    @Test
    public void roundTripKeepsSetFieldsOnly() throws IOException {
        byte[] all = wire(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        ll message = read(all);
        assertEquals("v1", message.a);
        assertEquals(Long.valueOf(2000), message.b);
        assertArrayEquals(all, write(message));

        byte[] some = wire(2, 5, 9);
        ll partial = read(some);
        assertNull(partial.a);
        assertArrayEquals(some, write(partial));
        assertArrayEquals(new byte[0], write(new ll()));
    }

    @Test
    public void unknownFieldsAreSkippedOrEndTheRead() throws IOException {
        byte[] skipped = wire(1, 15, 2);
        ll message = read(skipped);
        assertEquals("v1", message.a);
        assertEquals(Long.valueOf(2000), message.b);
        assertArrayEquals(wire(1, 2), write(message));

        byte[] buffer = new byte[64];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buffer);
        out.writeString(1, "v1");
        out.writeTag(20, 4); // END_GROUP, which the base declines
        out.writeInt64(2, 2000L);
        ll stopped = read(Arrays.copyOf(buffer, buffer.length - out.spaceLeft()));
        assertEquals("v1", stopped.a);
        assertNull(stopped.b);
    }
}
