package com.google.android.gms.ads.mediation;

import java.util.List;

/**
 * Plain value holder: each setter stores its argument as given, with no null check or copy, and
 * each getter returns it unchanged. Fields never set read as null, and the double reads as 0.0.
 */
public class g extends f {
  private String e;
  private List<com.google.android.gms.ads.formats.a_2.b_2> f;
  private String g;
  private com.google.android.gms.ads.formats.a_2.b_2 h;
  private String i;
  private double j;
  private String k;
  private String l;
  private com.google.android.gms.ads.g m;

  public final void a(double value) {
    this.j = value;
  }

  public final void a(com.google.android.gms.ads.formats.a_2.b_2 value) {
    this.h = value;
  }

  public final void a(com.google.android.gms.ads.g value) {
    this.m = value;
  }

  public final void a(String value) {
    this.e = value;
  }

  /**
   * The caller's list is kept by reference, so later changes to it show through g().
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
    this.k = value;
  }

  public final void e(String value) {
    this.l = value;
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

  public final double k() {
    return this.j;
  }

  public final String l() {
    return this.k;
  }

  public final String m() {
    return this.l;
  }

  public final com.google.android.gms.ads.g n() {
    return this.m;
  }
}
