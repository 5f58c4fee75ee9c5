/*
 * Surface that a VideoWrapper draws its video on: it tracks whether Android currently provides a
 * surface and relays surface creation, destruction and taps to whichever wrapper is attached.
 * setWrapper hands the live surface from the old wrapper to the new one and shows the view only
 * while a wrapper is set.
 */
package dranozo.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import dranozo.android.lite.Logger;

/**
 * Replacement for the VideoView widget.
 *
 * This class is a SurfaceView on which the video will be painted by the VideoWrapper.
 * The view is only visible while a VideoWrapper is attached to it.
 */
final class VideoView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
  private static final Logger LOG = new Logger("VideoView");

  private VideoWrapper mWrapper;
  /**
   * True between surfaceCreated and surfaceDestroyed.
   */
  private boolean mHasSurface;

  public VideoView(Context context) {
    super(context);
    getHolder().addCallback(this);
    setOnTouchListener(this);
  }

  public void setWrapper(VideoWrapper wrapper) {
    // Setting the same wrapper again is ignored, so it never receives a second create or destroy
    // for the same surface.
    if (wrapper == mWrapper) {
      return;
    }

    // The old wrapper is told the surface is gone, so it pauses before being detached.
    if (mWrapper != null && mHasSurface) {
      LOG.info("setWrapper: onSurfaceDestroyed on previous wrapper");
      mWrapper.onSurfaceDestroyed();
    }

    LOG.info("setWrapper: updating visibility");
    mWrapper = wrapper;
    setVisibility(mWrapper != null ? VISIBLE : INVISIBLE);

    // Without a surface yet, the new wrapper gets its create call later from surfaceCreated.
    if (mWrapper != null && mHasSurface) {
      LOG.info("setWrapper: onSurfaceCreated on new wrapper");
      mWrapper.onSurfaceCreated(getHolder());
    }
  }

  public void surfaceCreated(SurfaceHolder holder) {
    LOG.debug("Video surface created");
    mHasSurface = true;

    if (mWrapper != null) {
      mWrapper.onSurfaceCreated(holder);
    }
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

  public void surfaceDestroyed(SurfaceHolder holder) {
    LOG.debug("Video surface destroyed");
    mHasSurface = false;

    if (mWrapper != null) {
      mWrapper.onSurfaceDestroyed();
    }
  }

  public boolean onTouch(View view, MotionEvent event) {
    LOG.debug("Video surface tapped");
    if (mWrapper != null) {
      mWrapper.onSurfaceTapped();
      // The touch is consumed only when a wrapper is attached.
      return true;
    }
    return false;
  }
}
