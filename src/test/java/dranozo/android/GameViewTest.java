/*
 * Checks that GameView passes surface callbacks, touches, keys and accelerometer readings to the
 * engine, reading the engine's log through GameActivityTest.engineCalls(2) to skip the launch
 * calls. The view under test is the first child of the root layout of an activity built with
 * setup. Touch events are dispatched straight to the view, while keys go through the activity so
 * that they reach whichever view has focus.
 */
package dranozo.android;

import static dranozo.android.GameActivityTest.engineCalls;
import static dranozo.android.GameActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
  private final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
  private final GameView view = (GameView)activity.getRootView().getChildAt(0);

  @Test
  public void surfaceCreatedChangedAndDestroyedReachTheEngine() {
    // A Surface backed by a texture gives a real object whose toString can be matched in the log.
    Surface surface = new Surface(new SurfaceTexture(0));
    // A holder that gives the surface, as Android's does.
    SurfaceHolder holder = (SurfaceHolder)Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> surface);
    // The fake holder's callbacks include the view, which adds itself in its constructor, so each
    // call reaches GameView.
    for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(holder);
      callback.surfaceChanged(holder, 0, 640, 480);
      callback.surfaceDestroyed(holder);
    }
    assertEquals(List.of("onSurfaceCreated " + surface, "onSurfaceChanged 640 480", "onSurfaceDestroyed"), engineCalls(2));
  }

  /** An event of the given pointer ids; each pointer lies at (10 * id, 20 * id). */
  private static MotionEvent touch(int action, int... ids) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
    for (int index = 0; index < ids.length; index++) {
      properties[index] = new MotionEvent.PointerProperties();
      properties[index].id = ids[index];
      coords[index] = new MotionEvent.PointerCoords();
      // Coordinates follow from the id: id 5 lies at (50, 100) and id 7 at (70, 140).
      coords[index].x = 10 * ids[index];
      coords[index].y = 20 * ids[index];
    }
    // The action is passed unchanged, index bits included, and the pointer count equals the number
    // of ids.
    return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void eachPointersDownMoveAndUpReachTheEngine() {
    // Index 1 shifted into the pointer index bits makes the following pointer down concern the
    // second pointer, id 7, and the engine gets the masked action 5.
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 5, 7));
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 7));
    // With no index bits the pointer up concerns index 0, id 5, which gives "onTouch 6 5 50.0
    // 100.0".
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 5, 7));
    view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 7));
    // Down is 0 and up is 1; the move, action 2, sends one call for each of the two pointers, one
    // for id 5 and one for id 7.
    assertEquals(List.of("onTouch 0 5 50.0 100.0", "onTouch 5 7 70.0 140.0", "onTouch 2 5 50.0 100.0",
        "onTouch 2 7 70.0 140.0", "onTouch 6 5 50.0 100.0", "onTouch 1 7 70.0 140.0"), engineCalls(2));
  }

  private void type(int keyCode) {
    // Only the down event reaches the engine, since onKey refuses any other action.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
  }

  @Test
  public void textInputShowsTheKeyboardAndHandsTypedKeysToTheEngineUntilDisabled() {
    InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
    activity.setTextInputEnabled(true);
    idle();
    // Enabling text input makes the view focusable and requests focus, so the keys the activity
    // dispatches land on it.
    assertTrue(view.isFocusable() && view.hasFocus());
    assertTrue(shadowOf(keyboard).isSoftInputVisible());
    type(KeyEvent.KEYCODE_A);
    type(KeyEvent.KEYCODE_DEL);
    type(KeyEvent.KEYCODE_ENTER);
    activity.setTextInputEnabled(false);
    idle();
    assertFalse(shadowOf(keyboard).isSoftInputVisible());
    type(KeyEvent.KEYCODE_B);
    // KEYCODE_A is 29 with the character 97, 'a'; DEL has no character and sends 0; ENTER sends
    // 10, a newline. B is typed after disabling and is not sent.
    assertEquals(List.of("onKey 29 97", "onKey 67 0", "onKey 66 10"), engineCalls(2));
  }

  @Test
  public void accelerometerReadingsReachTheEngineWhileEnabled() {
    ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
    // Without an accelerometer nothing is registered.
    activity.setAccelerometerEnabled(true);
    idle();
    // With no accelerometer added, getDefaultSensor gives null, and the view only logs a warning
    // and registers nothing.
    assertTrue(sensors.getListeners().isEmpty());

    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    sensors.addSensor(accelerometer);
    activity.setAccelerometerEnabled(true);
    idle();
    assertTrue(sensors.hasListener(view, accelerometer));
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, -1f, 9.81f}).build());
    activity.setAccelerometerEnabled(false);
    idle();
    // Disabling unregisters the view from every sensor.
    assertFalse(sensors.hasListener(view));
    // The engine logs each axis with two decimals, so 0.5f reads as 0.50.
    assertEquals(List.of("onAccelerometer 0.50 -1.00 9.81"), engineCalls(2));
  }
}
