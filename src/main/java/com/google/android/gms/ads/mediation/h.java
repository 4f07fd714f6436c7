package com.google.android.gms.ads.mediation;

import java.util.List;

/**
 * Same holder pattern as g, without the double. Setters store arguments unchecked and uncopied,
 * and anything never set reads as null.
 */
public class h extends f {
  private String e;
  private List<com.google.android.gms.ads.formats.a_2.b_2> f;
  private String g;
  private com.google.android.gms.ads.formats.a_2.b_2 h;
  private String i;
  private String j;
  private com.google.android.gms.ads.g k;

  public final void a(com.google.android.gms.ads.formats.a_2.b_2 value) {
    this.h = value;
  }

  public final void a(com.google.android.gms.ads.g value) {
    this.k = value;
  }

  public final void a(String value) {
    this.e = value;
  }

  /**
   * The list is stored, not copied, so the caller's later edits are visible through g().
   */
  public final void a(List<com.google.android.gms.ads.formats.a_2.b_2> value) {
    this.f = value;
  }

  public final void b(String value) {
    this.g = value;
  }

  public final void c(String value) {
    this.i = value;
  }

  public final void d(String value) {
    this.j = value;
  }

  public final String f() {
    return this.e;
  }

  public final List<com.google.android.gms.ads.formats.a_2.b_2> g() {
    return this.f;
  }

  public final String h() {
    return this.g;
  }

  public final com.google.android.gms.ads.formats.a_2.b_2 i() {
    return this.h;
  }

  public final String j() {
    return this.i;
  }

  public final String k() {
    return this.j;
  }

  public final com.google.android.gms.ads.g l() {
    return this.k;
  }
}
