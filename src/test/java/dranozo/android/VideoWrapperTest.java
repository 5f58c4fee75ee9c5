/*
 * Checks VideoWrapper on the activity's VideoView with Robolectric's ShadowMediaPlayer. start
 * shows the view and plays at the given gain, and setGain changes it. A tap stops only a skippable
 * video, reaching the end stops any video, and a missing asset fails. Once stopped, a video leaves
 * the view invisible and its player in the END state.
 */
package dranozo.android;

import static dranozo.android.GameActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.FileNotFoundException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class VideoWrapperTest {
  private final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
  private final VideoView view = activity.getVideoView();
  /**
   * The shadow of the most recently created player, set by the create listener in play.
   */
  private ShadowMediaPlayer player;

  /** Starts the packaged test video, 1000 ms long, and gives the view its surface. */
  private VideoWrapper play(boolean skippable) {
    // Every source reports a 1000 ms duration with no preparation delay, so playback ends after
    // 1000 ms of looper time.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    ShadowMediaPlayer.setCreateListener((created, shadow) -> player = shadow);
    VideoWrapper video = new VideoWrapper(activity, "intro.mp4", skippable);
    video.start(0.5f);
    // isPlaying is already true before the looper runs any posted work.
    assertTrue(video.isPlaying());
    idle();
    assertEquals(View.VISIBLE, view.getVisibility());
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      // The surface is created by hand because Robolectric never creates one for the view.
      callback.surfaceCreated(holder);
    }
    idle();
    return video;
  }

  private void assertStopped(VideoWrapper video) {
    assertFalse(video.isPlaying());
    assertEquals(View.INVISIBLE, view.getVisibility());
    // END is the state of a released player.
    assertEquals(ShadowMediaPlayer.State.END, player.getState());
  }

  private void tap() {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    idle();
  }

  @Test
  public void startShowsTheViewAndPlaysAtTheGainThatSetGainChanges() {
    VideoWrapper video = play(false);
    assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    // The gain of 0.5 is the volume on both channels; the left one is checked here, and the right
    // one after setGain.
    assertEquals(0.5f, player.getLeftVolume(), 0);
    video.setGain(0.25f);
    idle();
    assertEquals(0.25f, player.getRightVolume(), 0);
  }

  @Test
  public void tapSkipsOnlyASkippableVideo() {
    VideoWrapper fixed = play(false);
    tap();
    assertTrue(fixed.isPlaying());
    assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    fixed.stop();
    idle();
    assertStopped(fixed);

    VideoWrapper skippable = play(true);
    tap();
    assertStopped(skippable);
  }

  @Test
  public void endOfTheVideoStopsIt() {
    VideoWrapper video = play(false);
    // Moving the clock by the full 1000 ms reaches the end of the video, which stops it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertStopped(video);
  }

  @Test
  public void missingAssetFailsWithThePreparationsError() {
    new VideoWrapper(activity, "missing.mp4", true).start(1f);
    // The preparation failure surfaces from the looper as a RuntimeException wrapping the
    // FileNotFoundException for the absent asset.
    RuntimeException error = assertThrows(RuntimeException.class, () -> idle());
    assertTrue(error.getCause() instanceof FileNotFoundException);
    assertEquals(View.INVISIBLE, view.getVisibility());
  }
}
