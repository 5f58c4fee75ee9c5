package dranozo.android;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import dranozo.android.lite.Logger;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the video playback on the Android platform.
 *
 * This class owns a MediaPlayer that plays a video from an asset (or from the
 * expansion file when one is in use) and paints it on the activity's VideoView.
 * The player can be stopped by calling `stop()` but also when users touch the
 * screen if the video is skippable.
 */
public final class VideoWrapper {
  private static final Logger LOG = new Logger("VideoWrapper");

  private final GameActivity mActivity;
  private final String mAssetPath;
  private final boolean mIsSkippable;
  private final Handler mHandler;
  private final MediaPlayer mPlayer;
  /**
   * Atomic because isPlaying() may be read on threads other than the main one that runs the
   * player.
   */
  private final AtomicBoolean mIsPlaying;
  /**
   * Touched only on the main thread, from doStart and doPrepare.
   */
  private boolean mIsPrepared;

  /*
   * Constructs a new VideoWrapper for the specified asset path.
   */
  public VideoWrapper(GameActivity activity, String assetPath, boolean skippable) {
    mActivity = activity;
    mAssetPath = assetPath;
    mIsSkippable = skippable;
    mHandler = new Handler(activity.getMainLooper());
    mPlayer = new MediaPlayer();
    mIsPlaying = new AtomicBoolean();
  }

  //---- Public API ----------------------------------------------------------//

  /** Checks whether the video is currently playing. */
  public boolean isPlaying() {
    return mIsPlaying.get();
  }

  /** Start decoding and playing the video, using the specified volume. */
  public void start(float gain) {
    // Callers checking isPlaying() right after start() see true before the posted work runs.
    mIsPlaying.set(true);  // NOTE: This has to be set before the asynchronous start below.
    mHandler.post(() -> { doStart(gain); });
  }

  /**
   * Stop decoding and playing the video.
   *
   * This will also detach this object from the VideoView, so the view will be hidden.
   */
  public void stop() {
    mIsPlaying.set(false);  // NOTE: This has to be set before the asynchronous stop below.
    mHandler.post(() -> { doStop(); });
  }

  /** Sets the gain of the video in [0,1]. */
  public void setGain(float gain) {
    mHandler.post(() -> { doSetGain(gain); });
  }

  /** Called when the Android surface becomes available, intended for VideoView. */
  void onSurfaceCreated(SurfaceHolder holder) {
    // Every MediaPlayer call is posted to the main thread, so the player is driven from a single
    // thread in call order.
    mHandler.post(() -> doSurfaceCreated(holder));
  }

  /**
   * Called when the Android surface was destroyed by Android.
   *
   * In order for the video to be resumed when the application comes back to the
   * foreground, the VideoView must be reattached to this VideoWrapper.
   */
  void onSurfaceDestroyed() {
    mHandler.post(() -> doSurfaceDestroyed());
  }

  /** Called when the underlying VideoView is tapped. */
  void onSurfaceTapped() {
    if (mIsSkippable) {
      LOG.info("Skipping the video");
      stop();
    }
  }

  //---- Internal methods ----------------------------------------------------//

  private void doStart(float gain) {
    // The player is prepared once. stop() releases it, so a stopped video can't be started again.
    if (!mIsPrepared) {
      doPrepare();
    }
    doSetGain(gain);

    // Attach to the activity's VideoView.
    // NOTE: We do not manually start the MediaPlayer here, but instead wait for the
    // underlying Surface to become available. At this point the view will attach
    // to this VideoWrapper and start playback when ready.
    mActivity.getVideoView().setWrapper(this);
  }

  private void doStop() {
    // Detach from the activity's VideoView when stopping.
    // NOTE: This will hide the view for the application so the next screen can be displayed.
    mActivity.getVideoView().setWrapper(null);
    // Posted, so it runs after the pause that detaching may have posted.
    mHandler.post(() -> { mPlayer.release(); });
  }

  private void doSurfaceCreated(SurfaceHolder holder) {
    LOG.info("Starting/resuming the video");
    // The display must be set before start() so frames have a target. The surface callbacks resume
    // and pause the player.
    mPlayer.setDisplay(holder);
    mPlayer.start();
  }

  private void doSurfaceDestroyed() {
    LOG.info("Pausing the video");
    mPlayer.setDisplay(null);
    mPlayer.pause();
  }

  private void doPrepare() {
    LOG.info("Preparing the video: %s", mAssetPath);
    try {
      String obbPath = mActivity.getObbPath();
      if (obbPath == null) {
        LOG.debug("Setting video source to asset: %s", mAssetPath);
        // The descriptor is closed on leaving this block, once setDataSource has been given it.
        try (AssetFileDescriptor descriptor = mActivity.getAssets().openFd(mAssetPath)) {
          // The offset and length select the asset's slice of the package file, which is shared
          // with other entries.
          mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        }
      } else {
        String target = obbPath + "/" + mAssetPath;
        LOG.debug("Setting video source to path: %s", target);
        mPlayer.setDataSource(target);
      }
      // prepare() blocks the main thread until the source is ready.
      mPlayer.prepare();
      // At the end of playback, stop() detaches the wrapper and hides the view, as a skip does.
      mPlayer.setOnCompletionListener((MediaPlayer mp) -> { stop(); });
      mIsPrepared = true;
    } catch (IOException exception) {
      // Rethrown unchecked on the main thread, and mIsPrepared stays false.
      throw new RuntimeException(exception);
    }
  }

  private void doSetGain(float gain) {
    mPlayer.setVolume(gain, gain);
  }
}
