/*
 * A protobuf nano message with ten optional fields, strings and 64-bit integers, mapped to field
 * numbers 1 through 10. A null field is absent: computeSerializedSize leaves it out of the size
 * and writeTo does not write it. mergeFrom fills fields from a byte stream by tag and stores tags
 * it does not know as unknown fields. writeTo writes those unknown fields back last, so they
 * survive a read and write.
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

import java.io.IOException;

public final class ll extends ExtendableMessageNano<ll> {
  /**
   * Fields a to j map in order to field numbers 1 to 10. Only a and b are public, so the others
   * are set only by mergeFrom.
   */
  public String a = null;
  public Long b = null;
  private String c = null;
  private String d = null;
  private String e = null;
  private Long f = null;
  private Long g = null;
  private String h = null;
  private Long i = null;
  private String j = null;

  public ll() {
    // A value of -1 marks the cached serialized size as not yet computed.
    this.cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    // Starts from the size of the stored unknown fields, then adds tag plus payload for each
    // non-null field. The total must match what writeTo emits, or the output buffer is sized
    // wrong.
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
    }

    if (this.b != null) {
      // int64 values are encoded as varints, so a negative long always takes ten bytes.
      size += CodedOutputByteBufferNano.computeInt64Size(2, this.b.longValue());
    }

    if (this.c != null) {
      size += CodedOutputByteBufferNano.computeStringSize(3, this.c);
    }

    if (this.d != null) {
      size += CodedOutputByteBufferNano.computeStringSize(4, this.d);
    }

    if (this.e != null) {
      size += CodedOutputByteBufferNano.computeStringSize(5, this.e);
    }

    if (this.f != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(6, this.f.longValue());
    }

    if (this.g != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(7, this.g.longValue());
    }

    if (this.h != null) {
      size += CodedOutputByteBufferNano.computeStringSize(8, this.h);
    }

    if (this.i != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(9, this.i.longValue());
    }

    if (this.j != null) {
      size += CodedOutputByteBufferNano.computeStringSize(10, this.j);
    }

    return size;
  }

  @Override
  public final ll mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      // Each tag is (field number << 3) | wire type. For example, 10 = 1 << 3 | 2 is field 1 as a
      // length-delimited string, 16 = 2 << 3 | 0 is field 2 as a varint, and so on up to 82 for
      // field 10.
      int tag = input.readTag();
      switch (tag) {
        // readTag returns 0 at the end of input, which ends the merge.
        case 0:
          return this;
        case 10:
          // When a field appears more than once, the later value overwrites the earlier one.
          this.a = input.readString();
          break;
        case 16:
          this.b = input.readInt64();
          break;
        case 26:
          this.c = input.readString();
          break;
        case 34:
          this.d = input.readString();
          break;
        case 42:
          this.e = input.readString();
          break;
        case 48:
          this.f = input.readInt64();
          break;
        case 56:
          this.g = input.readInt64();
          break;
        case 66:
          this.h = input.readString();
          break;
        case 72:
          this.i = input.readInt64();
          break;
        case 82:
          this.j = input.readString();
          break;
        default:
          // Unrecognised tags are kept as unknown fields. An END_GROUP tag can't be kept, so
          // parsing stops there and keeps what was read so far.
          if (!storeUnknownField(input, tag)) {
            return this;
          }
      }
    }
  }

  /**
   * Writes fields in ascending number and skips nulls, with the unknown fields last.
   */
  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (this.a != null) {
      output.writeString(1, this.a);
    }

    if (this.b != null) {
      output.writeInt64(2, this.b.longValue());
    }

    if (this.c != null) {
      output.writeString(3, this.c);
    }

    if (this.d != null) {
      output.writeString(4, this.d);
    }

    if (this.e != null) {
      output.writeString(5, this.e);
    }

    if (this.f != null) {
      output.writeInt64(6, this.f.longValue());
    }

    if (this.g != null) {
      output.writeInt64(7, this.g.longValue());
    }

    if (this.h != null) {
      output.writeString(8, this.h);
    }

    if (this.i != null) {
      output.writeInt64(9, this.i.longValue());
    }

    if (this.j != null) {
      output.writeString(10, this.j);
    }

    // Writes the unknown fields stored by mergeFrom, after all known fields.
    super.writeTo(output);
  }
}
