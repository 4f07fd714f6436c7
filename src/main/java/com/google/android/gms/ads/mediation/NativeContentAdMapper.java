package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

/**
 * Same holder pattern as NativeAppInstallAdMapper, without the double. Setters store arguments unchecked and uncopied,
 * and anything never set reads as null.
 */
public class NativeContentAdMapper extends NativeAdMapper {
  private String headline;
  private List<NativeAd.Image> images;
  private String body;
  private NativeAd.Image logo;
  private String callToAction;
  private String advertiser;
  private VideoController videoController;

  public final void setLogo(NativeAd.Image value) {
    this.logo = value;
  }

  public final void a(VideoController value) {
    this.videoController = value;
  }

  public final void setHeadline(String value) {
    this.headline = value;
  }

  /**
   * The list is stored, not copied, so the caller's later edits are visible through getImages().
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

  public final void setAdvertiser(String value) {
    this.advertiser = value;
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

  public final NativeAd.Image getLogo() {
    return this.logo;
  }

  public final String getCallToAction() {
    return this.callToAction;
  }

  public final String getAdvertiser() {
    return this.advertiser;
  }

  public final VideoController getVideoController() {
    return this.videoController;
  }
}
