package com.jalrito.videocutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>
 * Measures the view as usual, then uses the measured width as both width and height to provide a square frame.
 * </p>
 */
public class SquareImageView extends ImageView {

  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int length = getMeasuredWidth();
    // Height constraints from the parent are ignored, so a view measured 120 px wide always ends
    // up 120x120.
    setMeasuredDimension(length, length);
  }

}
