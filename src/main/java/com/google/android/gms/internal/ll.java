package com.google.android.gms.internal;

import java.io.IOException;

public final class ll extends abs<ll> {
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
    this.S = -1;
  }

  /**
   * Only non-null fields are counted. This must list exactly the fields written below, with the
   * same numbers and kinds, or the computed size and the written bytes disagree.
   */
  @Override
  protected final int a() {
    int size = super.a();
    if (this.a != null) {
      size += abq.b(1, this.a);
    }

    if (this.b != null) {
      size += abq.c(2, this.b.longValue());
    }

    if (this.c != null) {
      size += abq.b(3, this.c);
    }

    if (this.d != null) {
      size += abq.b(4, this.d);
    }

    if (this.e != null) {
      size += abq.b(5, this.e);
    }

    if (this.f != null) {
      size += abq.c(6, this.f.longValue());
    }

    if (this.g != null) {
      size += abq.c(7, this.g.longValue());
    }

    if (this.h != null) {
      size += abq.b(8, this.h);
    }

    if (this.i != null) {
      size += abq.c(9, this.i.longValue());
    }

    if (this.j != null) {
      size += abq.b(10, this.j);
    }

    return size;
  }

  @Override
  public final aby a(abp input) throws IOException {
    // Reads tags until the input ends. A field that appears twice keeps its last value.
    while (true) {
      int tag = input.a();
      // Each tag is the field number times 8 plus the wire type. For example 10 = 1*8+2 is string
      // field 1, 16 = 2*8+0 is varint field 2, and 82 = 10*8+2 is string field 10.
      switch (tag) {
        // Tag 0 means the input is exhausted, so the message is complete.
        case 0:
          return this;
        case 10:
          this.a = input.e();
          break;
        case 16:
          this.b = input.h();
          break;
        case 26:
          this.c = input.e();
          break;
        case 34:
          this.d = input.e();
          break;
        case 42:
          this.e = input.e();
          break;
        case 48:
          this.f = input.h();
          break;
        case 56:
          this.g = input.h();
          break;
        case 66:
          this.h = input.e();
          break;
        case 72:
          this.i = input.h();
          break;
        case 82:
          this.j = input.e();
          break;
        default:
          // Unrecognised tags are passed to the base class. If it declines one, parsing stops and
          // keeps what was read so far.
          if (!super.a(input, tag)) {
            return this;
          }
      }
    }
  }

  /**
   * Writes fields in ascending number and skips nulls, with base-class data last.
   */
  @Override
  public final void a(abq output) throws IOException {
    if (this.a != null) {
      output.a(1, this.a);
    }

    if (this.b != null) {
      output.b(2, this.b.longValue());
    }

    if (this.c != null) {
      output.a(3, this.c);
    }

    if (this.d != null) {
      output.a(4, this.d);
    }

    if (this.e != null) {
      output.a(5, this.e);
    }

    if (this.f != null) {
      output.b(6, this.f.longValue());
    }

    if (this.g != null) {
      output.b(7, this.g.longValue());
    }

    if (this.h != null) {
      output.a(8, this.h);
    }

    if (this.i != null) {
      output.b(9, this.i.longValue());
    }

    if (this.j != null) {
      output.a(10, this.j);
    }

    super.a(output);
  }
}
