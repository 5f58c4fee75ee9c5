package dranozo.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import dranozo.android.lite.Logger;

/**
 * The view that the game draws on and is played through.
 *
 * This class is a SurfaceView that hands its surface, touches, typed keys and accelerometer
 * readings to the GameWrapper, which hands them to the engine.
 */
final class GameView extends SurfaceView
    implements SurfaceHolder.Callback, View.OnTouchListener, View.OnKeyListener, SensorEventListener {
  private static final Logger LOG = new Logger("GameView");

  private final GameWrapper mWrapper;
  private final SensorManager mSensorManager;
  private final InputMethodManager mInputMethodManager;
  /** Keys reach the engine only while text input is enabled. */
  private boolean mTextInputEnabled;

  public GameView(Context context, GameWrapper wrapper) {
    super(context);
    mWrapper = wrapper;
    mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    getHolder().addCallback(this);
    setOnTouchListener(this);
    setOnKeyListener(this);
  }

  /** Shows the soft keyboard and hands the keys typed to the engine, or hides it. */
  public void setTextInputEnabled(boolean enable) {
    mTextInputEnabled = enable;
    setFocusable(enable);
    setFocusableInTouchMode(enable);
    if (enable) {
      requestFocus();
      mInputMethodManager.showSoftInput(this, 0);
    } else {
      mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }
  }

  /** Hands the accelerometer's readings to the engine at game rate, or stops them. */
  public void setAccelerometerEnabled(boolean enable) {
    if (!enable) {
      mSensorManager.unregisterListener(this);
      return;
    }
    Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    if (accelerometer == null) {
      LOG.warn("This device has no accelerometer");
      return;
    }
    mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
  }

  @Override
  public boolean onCheckIsTextEditor() {
    return mTextInputEnabled;
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // Not being a full editor, the connection sends what the soft keyboard types as key events.
    outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
    return new BaseInputConnection(this, false);
  }

  public void surfaceCreated(SurfaceHolder holder) {
    mWrapper.onSurfaceCreated(holder.getSurface());
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    mWrapper.onSurfaceChanged(width, height);
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    mWrapper.onSurfaceDestroyed();
  }

  public boolean onTouch(View view, MotionEvent event) {
    int action = event.getActionMasked();
    // A move carries every pointer. The other actions concern the pointer at the action index.
    if (action == MotionEvent.ACTION_MOVE) {
      for (int index = 0; index < event.getPointerCount(); index++) {
        sendTouch(action, event, index);
      }
    } else {
      sendTouch(action, event, event.getActionIndex());
    }
    return true;
  }

  private void sendTouch(int action, MotionEvent event, int index) {
    mWrapper.onTouch(action, event.getPointerId(index), event.getX(index), event.getY(index));
  }

  public boolean onKey(View view, int keyCode, KeyEvent event) {
    if (!mTextInputEnabled || event.getAction() != KeyEvent.ACTION_DOWN) {
      return false;
    }
    mWrapper.onKey(keyCode, event.getUnicodeChar());
    return true;
  }

  public void onSensorChanged(SensorEvent event) {
    mWrapper.onAccelerometer(event.values[0], event.values[1], event.values[2]);
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
