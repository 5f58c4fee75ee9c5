/*
 * Hosts the game: builds a full-screen stack of views (the game view, a hidden video surface above
 * it and a loading indicator on top), forwards lifecycle, focus and orientation events to the
 * GameWrapper, and offers helpers for dialogs, text input, accelerometer, URLs, network state and
 * package version. Startup either calls GameWrapper.onCreate directly or, when the build enables
 * an expansion file, first locates and opens that file, possibly after a storage permission
 * request. Most helpers post their work to a main-looper Handler, so the UI change runs on the
 * main thread whichever thread calls them.
 */
package dranozo.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dranozo.android.lite.ExpansionFile;
import dranozo.android.lite.Logger;
import dranozo.android.lite.ViewUtils;

import java.io.File;

/**
 * The main activity of the application.
 *
 * This class is in charge of creating the GameView for the game, as well as handling the activity
 * lifecycle.
 */
public class GameActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {
  private static final Logger LOG = new Logger("GameActivity");

  /** Request code used when asking for permission to read the expansion file. */
  private static final int REQUEST_EXTERNAL_STORAGE = 1;

  /**
   * Codes returned by getNetworkStatus as a plain int, so changing a number changes what every
   * caller of that method receives.
   */
  private static final int NETWORK_UNKNOWN = 0;
  private static final int NETWORK_NONE = 1;
  private static final int NETWORK_MOBILE = 2;
  private static final int NETWORK_WIFI = 3;

  private ConnectivityManager mConnectivityManager;
  private DialogWrapper mDialogs;
  private Handler mHandler;
  private RelativeLayout mRootView;
  private GameWrapper mGameWrapper;
  private GameView mGameView;
  private OrientationEventListener mOrientationListener;
  /**
   * Set by createWithOBB; stays null when the build has no expansion file or it was not found, and
   * getObbPath then returns null.
   */
  private File mOBB;
  private IndicatorView mIndicatorView;
  private VideoView mVideoView;

  @Override
  protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);

    // Bound to the main looper, so every post in this class runs on the UI thread.
    mHandler = new Handler(getMainLooper());
    mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

    // Registers for the system bars reappearing so onSystemUiVisibilityChange can hide them again;
    // the layout may also extend beyond the screen edges.
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    hideSystemUI();

    mDialogs = new DialogWrapper(this);
    mRootView = new RelativeLayout(this);
    setContentView(mRootView);

    mGameWrapper = new GameWrapper(this);
    mGameView = new GameView(this, mGameWrapper);
    // Inflated with mRootView only to get its layout params (attach is false), then added
    // explicitly below; it starts with type 0.
    mIndicatorView = (IndicatorView)getLayoutInflater().inflate(R.layout.boilerplate_indicator, mRootView, false);
    mIndicatorView.setType(0);
    mVideoView = new VideoView(this);
    mVideoView.setVisibility(View.INVISIBLE);
    // The order of addView sets the stacking: later children draw over earlier ones, so the
    // indicator sits above the video, which sits above the game.
    mRootView.addView(mGameView);
    mRootView.addView(mVideoView);
    mRootView.addView(mIndicatorView);

    // Raw sensor angles go to the same GameWrapper method that onConfigurationChanged feeds with a
    // Configuration orientation value.
    mOrientationListener = new OrientationEventListener(getApplicationContext()) {
      @Override
      public void onOrientationChanged(int orientation) {
        mGameWrapper.onOrientationChanged(orientation);
      }
    };
    // Enabled only when the device can report orientation.
    if (mOrientationListener.canDetectOrientation()) {
      mOrientationListener.enable();
    }

    // OBB_ENABLED is a compile-time constant, so only one branch is live in a given build.
    if (BuildConfig.OBB_ENABLED) {
      createWithOBB();
    } else {
      LOG.info("Starting with embedded assets");
      doCreate();
    }
  }

  private void createWithOBB() {
    mOBB = ExpansionFile.find(getApplicationContext());
    // Each failure path shows an error dialog and returns without calling doCreate, so the game
    // wrapper is not created in that case.
    if (mOBB == null) {
      showErrorDialog("Could not find the expansion file with game data.");
      return;
    }

    if (ExpansionFile.canOpen(mOBB)) {
      doCreate();
      return;
    } else {
      LOG.warn("Could not open the OBB file: trying to request READ_EXTERNAL_STORAGE");

      // If the permission is already held, the open failure is not a permission problem, so asking
      // again would not help.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        showErrorDialog("Failed to open the expansion file with game data.");
        return;
      }
      // The answer arrives in onRequestPermissionsResult, which decides whether doCreate runs.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    LOG.info("onRequestPermissionsResult: %d", requestCode);

    switch (requestCode) {
      case REQUEST_EXTERNAL_STORAGE: {
        // An empty grantResults, as for an interrupted request, counts as not granted.
        boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        LOG.info("REQUEST_EXTERNAL_STORAGE: granted = %s", granted ? "yes" : "no");

        // The file is retried whether or not permission was granted, since it may be readable
        // anyway; only when it still fails does the grant choose which message is shown.
        if (ExpansionFile.canOpen(mOBB)) {
          doCreate();
          return;
        }

        if (!granted) {
          showErrorDialog("Failed to open the expansion file with game data: the application doesn't have the permission to read the file.");
        } else {
          showErrorDialog("Failed to open the expansion file with game data: permission was granted but the file cannot be opened.");
        }
        break;
      }
      default:
        break;
    }
  }

  private void doCreate() {
    mGameWrapper.onCreate();
  }

  @Override
  protected void onStart() {
    super.onStart();
    mGameWrapper.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
    mGameWrapper.onStop();
  }

  @Override
  protected void onDestroy() {
    // The listener is stopped before the wrapper is destroyed, so no orientation callback reaches
    // it afterwards.
    mOrientationListener.disable();
    mGameWrapper.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mGameWrapper.onOrientationChanged(newConfig.orientation);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mGameWrapper.onFocusChanged(hasFocus);
  }

  private void hideSystemUI() {
    ViewUtils.hideSystemUI(getWindow());
  }

  public void setTextInputEnabled(final boolean enable) {
    mHandler.post(() -> { mGameView.setTextInputEnabled(enable); });
  }

  public void setAccelerometerEnabled(final boolean enable) {
    mHandler.post(() -> { mGameView.setAccelerometerEnabled(enable); });
  }

  /**
   * Example: no ConnectivityManager gives 0; no active network or an unconnected one gives 1; a
   * connected metered network gives 2 even when it is a metered Wi-Fi hotspot; any other connected
   * network gives 3.
   */
  public int getNetworkStatus() {
    if (mConnectivityManager == null) {
      return NETWORK_UNKNOWN;
    }

    NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
    if (networkInfo == null || !networkInfo.isConnected()) {
      return NETWORK_NONE;
    }

    if (mConnectivityManager.isActiveNetworkMetered()) {
      return NETWORK_MOBILE;
    }
    return NETWORK_WIFI;
  }

  public void openURL(final String url) {
    // The Intent is built on the calling thread; only startActivity is posted to the main thread.
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    mHandler.post(() -> { startActivity(intent); });
  }

  public RelativeLayout getRootView() {
    return mRootView;
  }

  public VideoView getVideoView() {
    return mVideoView;
  }

  public String getObbPath() {
    // Null when no expansion file is in use, which VideoWrapper takes as the sign to read videos
    // from the embedded assets instead.
    return mOBB != null ? mOBB.getAbsolutePath() : null;
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    // When the fullscreen flag is cleared, for example after a swipe shows the bars, they are
    // hidden again 3000 ms later; each such change posts its own delayed hide.
    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
      mHandler.postDelayed(this::hideSystemUI, 3000);
    }
  }

  public String getPackageVersionName() {
    try {
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (Exception exception) {
      // Return the empty string on failure.
    }
    return "";
  }

  public String getPackageVersionCode() {
    try {
      PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
      // getLongVersionCode exists from API 28; older releases only have the int versionCode field.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return String.valueOf(info.getLongVersionCode());
      }
      return String.valueOf(info.versionCode);
    } catch (Exception exception) {
      // Return the empty string on failure.
    }
    return "";
  }

  /** Gets whether other sounds (like music) are playing. */
  public boolean isOtherAudioPlaying() {
    // TODO Not implemented on Android.
    return false;
  }

  /**
   * Sets the type of the loading indicator.
   */
  public void setLoadingIndicator(int type) {
    // The type is captured by the lambda and applied on the main thread.
    mHandler.post(() -> { mIndicatorView.setType(type); });
  }

  //---- Dialogs -------------------------------------------------------------//

  public void showErrorDialog(final String message) {
    // Posting defers the dialog to a later main-thread turn, even when called on the main thread
    // as createWithOBB does.
    mHandler.post(() -> { mDialogs.showError(message); });
  }

  public void showInputDialog(final String title, final String placeholder, final long maxLength) {
    mHandler.post(() -> { mDialogs.showInput(title, placeholder, maxLength); });
  }
}
