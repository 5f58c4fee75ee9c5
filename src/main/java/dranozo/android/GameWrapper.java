package dranozo.android;

import android.view.Surface;

/**
 * Wraps the native game on the Android platform.
 *
 * This class loads the engine's native library and hands it the activity's lifecycle, the game
 * view's surface and input, and the answers of dialogs. Each call reaches the engine on the calling
 * thread (BuildConfig.USE_GAME_THREAD is false).
 */
public final class GameWrapper {
  static {
    System.loadLibrary("dranozo");
  }

  private final GameActivity mActivity;

  public GameWrapper(GameActivity activity) {
    mActivity = activity;
  }

  /** Creates the game, which can call the activity's public methods from then on. */
  void onCreate() {
    nativeOnCreate(mActivity);
  }

  private native void nativeOnCreate(GameActivity activity);

  //---- Activity lifecycle --------------------------------------------------//

  native void onStart();
  native void onStop();
  native void onDestroy();
  /** Gets degrees from the orientation sensor, or a Configuration orientation constant. */
  native void onOrientationChanged(int orientation);
  native void onFocusChanged(boolean hasFocus);

  //---- Game view -----------------------------------------------------------//

  native void onSurfaceCreated(Surface surface);
  native void onSurfaceChanged(int width, int height);
  native void onSurfaceDestroyed();
  /** Gets the masked action of a MotionEvent and one pointer's id and position. */
  native void onTouch(int action, int pointerId, float x, float y);
  /** Gets a key's code and its Unicode character, 0 for keys without one. */
  native void onKey(int keyCode, int character);
  native void onAccelerometer(float x, float y, float z);

  //---- Dialogs -------------------------------------------------------------//

  /** Hands the input dialog's text to the game, or null when the dialog was cancelled. */
  static native void onInputDialogResult(String text);
}
