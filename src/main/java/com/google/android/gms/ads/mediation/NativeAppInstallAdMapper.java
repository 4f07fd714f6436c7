/*
 * Carries the fields of an app-install native ad: each setter stores its argument unchecked and
 * unchanged, and the matching getter returns it. Reference fields never set read as null. The
 * video controller is set through a() and read back through getVideoController().
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class NativeAppInstallAdMapper extends NativeAdMapper {
  private String headline;
  private List<NativeAd.Image> images;
  private String body;
  private NativeAd.Image icon;
  private String callToAction;
  /**
   * Being a primitive, an unset rating reads as 0.0 rather than null, so a zero rating and a
   * missing one look the same to getStarRating().
   */
  private double starRating;
  private String store;
  private String price;
  private VideoController videoController;

  /**
   * No range check is made: negatives, NaN or values above any scale pass straight through to
   * getStarRating().
   */
  public final void setStarRating(double value) {
    this.starRating = value;
  }

  public final void setIcon(NativeAd.Image value) {
    this.icon = value;
  }

  /**
   * This is the only setter for the controller that getVideoController() returns.
   */
  public final void a(VideoController value) {
    this.videoController = value;
  }

  public final void setHeadline(String value) {
    this.headline = value;
  }

  /**
   * The caller's list is kept by reference, so later changes to it show through getImages().
   */
  public final void setImages(List<NativeAd.Image> value) {
    this.images = value;
  }

  public final void setBody(String value) {
    this.body = value;
  }

  public final void setCallToAction(String value) {
    this.callToAction = value;
  }

  public final void setStore(String value) {
    this.store = value;
  }

  public final void setPrice(String value) {
    this.price = value;
  }

  public final String getHeadline() {
    return this.headline;
  }

  public final List<NativeAd.Image> getImages() {
    return this.images;
  }

  public final String getBody() {
    return this.body;
  }

  public final NativeAd.Image getIcon() {
    return this.icon;
  }

  public final String getCallToAction() {
    return this.callToAction;
  }

  public final double getStarRating() {
    return this.starRating;
  }

  public final String getStore() {
    return this.store;
  }

  public final String getPrice() {
    return this.price;
  }

  public final VideoController getVideoController() {
    return this.videoController;
  }
}
