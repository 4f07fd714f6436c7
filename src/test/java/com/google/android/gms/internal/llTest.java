/*
 * Builds wire bytes with CodedOutputByteBufferNano in wire, parses them with mergeFrom in read,
 * and serializes them again with MessageNano.toByteArray in write. The tests compare the bytes and
 * check a few fields.
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * The message ll, written and read back through protobuf-javanano.
 */
public class llTest {

    private static byte[] write(ll message) {
        return MessageNano.toByteArray(message);
    }

    private static ll read(byte[] bytes) throws IOException {
        return new ll().mergeFrom(CodedInputByteBufferNano.newInstance(bytes));
    }

    /** Bytes of the given fields, written by protobuf-javanano itself: field n is a string "vn" or, for 2, 6, 7 and 9, the int64 n * 1000. */
    private static byte[] wire(int... fields) throws IOException {
        // The bytes are trimmed to the written length, buffer.length minus spaceLeft. For example,
        // wire(1, 2) writes 4 bytes for "v1" and 3 bytes for 2000, which needs a tag and a
        // two-byte varint, so 7 bytes in all.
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
        // Equal bytes show that all ten fields are read and then written back in the same order.
        assertArrayEquals(all, write(message));

        byte[] some = wire(2, 5, 9);
        ll partial = read(some);
        assertNull(partial.a);
        assertArrayEquals(some, write(partial));
        // Unset fields produce no bytes, so an empty message writes nothing.
        assertArrayEquals(new byte[0], write(new ll()));
    }

    @Test
    public void unknownFieldsAreKeptOrEndTheRead() throws IOException {
        byte[] skipped = wire(1, 15, 2);
        ll message = read(skipped);
        assertEquals("v1", message.a);
        assertEquals(Long.valueOf(2000), message.b);
        // The unknown field 15 survives the round trip but is written after the known fields.
        assertArrayEquals(wire(1, 2, 15), write(message));

        byte[] buffer = new byte[64];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buffer);
        out.writeString(1, "v1");
        out.writeTag(20, 4); // END_GROUP, which can't be kept
        out.writeInt64(2, 2000L);
        // Reading stops at that tag, so field 2 after it is never reached.
        ll stopped = read(Arrays.copyOf(buffer, buffer.length - out.spaceLeft()));
        assertEquals("v1", stopped.a);
        assertNull(stopped.b);
    }
}
