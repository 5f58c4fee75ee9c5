package dranozo.android.lite;

import android.view.View;
import android.view.Window;

/**
 * Helpers for the activity's window and views.
 */
public final class ViewUtils {
  private ViewUtils() {}

  /** Puts the window in immersive full screen: the status and navigation bars are hidden. */
  public static void hideSystemUI(Window window) {
    window.getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
  }
}
