/*
 * Drives GameActivity under Robolectric and checks what reaches the engine, which logs each call
 * it receives under the tag Engine. Each test starts from an activity built with setup, so the
 * engine has already received onCreate and onStart, and most tests read engineCalls(2) to skip
 * those two. Work the activity posts to the main looper runs only after idle, which is why most
 * steps are followed by it. GameViewTest and VideoWrapperTest reuse engineCalls and idle.
 */
package dranozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import dranozo.android.lite.ExpansionFile;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
  /**
   * setup runs create, start and resume and makes the activity visible, so the game is created and
   * started before any test body runs.
   */
  private final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
  private final GameActivity activity = controller.get();

  /** The calls that reached the engine stand-in, as it logged them, from the given one on. */
  static List<String> engineCalls(int from) {
    // Keeps the Engine log lines in the order they were written and drops the first from of them;
    // with from 2, the launch's onCreate and onStart are dropped.
    return ShadowLog.getLogsForTag("Engine").stream().skip(from).map(item -> item.msg).collect(Collectors.toList());
  }

  static void idle() {
    // Runs only the tasks already due on the main looper and does not move the clock, so delayed
    // tasks need idleFor instead.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private boolean barsHidden() {
    // Only the FULLSCREEN flag is tested, as the sign that hideSystemUI's flags are set on the
    // decor view.
    return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
  }

  @Test
  public void launchStacksTheViewsHidesTheBarsAndCreatesThenStartsTheGame() {
    RelativeLayout root = activity.getRootView();
    // Three children in drawing order: the game view at the back, the video view, and the
    // indicator on top.
    assertEquals(3, root.getChildCount());
    assertTrue(root.getChildAt(0) instanceof GameView);
    assertSame(activity.getVideoView(), root.getChildAt(1));
    assertEquals(View.INVISIBLE, root.getChildAt(1).getVisibility());
    View indicator = root.getChildAt(2);
    assertTrue(indicator instanceof IndicatorView);
    assertEquals(View.GONE, indicator.getVisibility());
    assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams)indicator.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));
    assertTrue(barsHidden());
    // The onCreate line carries the activity's toString, which shows that the engine was handed
    // this very instance.
    assertEquals(List.of("onCreate " + activity, "onStart"), engineCalls(0));
    // Robolectric provides no OBB folder, so no expansion file is found and there is no path.
    assertNull(activity.getObbPath());
  }

  @Test
  public void lifecycleReachesTheEngineWithItsValues() {
    activity.onWindowFocusChanged(false);
    Configuration configuration = new Configuration(activity.getResources().getConfiguration());
    configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(configuration);
    // The configuration change keeps the same activity instance, and the engine gets the new
    // orientation, ORIENTATION_LANDSCAPE, which is 2.
    assertSame(activity, controller.get());
    controller.pause().stop().destroy();
    // Pausing adds no engine call, so only onStop and onDestroy follow the focus and orientation
    // changes.
    assertEquals(List.of("onFocusChanged false", "onOrientationChanged 2", "onStop", "onDestroy"), engineCalls(2));
  }

  @Test
  public void barsThatComeBackAreHiddenAgain3000MillisecondsLater() {
    activity.getWindow().getDecorView().setSystemUiVisibility(0);
    // Clearing the flags and reporting the change is what the activity sees when the bars come
    // back.
    activity.onSystemUiVisibilityChange(0);
    // At 2999 ms the bars are still shown; one more millisecond reaches the 3000 ms delay and
    // hides them.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
    assertFalse(barsHidden());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertTrue(barsHidden());
  }

  @Test
  public void networkStatusTellsNoneMeteredAndUnmetered() {
    ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
    connectivity.setActiveNetworkInfo(null);
    // The status codes are 1 with no active network, 2 for a mobile network and 3 for Wi-Fi.
    assertEquals(1, activity.getNetworkStatus());
    connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    assertEquals(2, activity.getNetworkStatus());
    connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertEquals(3, activity.getNetworkStatus());
  }

  @Test
  public void openUrlStartsAViewIntent() {
    activity.openURL("https://example.com/news");
    // The intent is checked only after idle, since the activity starts it from a posted task.
    idle();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Uri.parse("https://example.com/news"), started.getData());
  }

  @Test
  public void packageVersionIsReadFromTheInstalledPackage() {
    assertEquals("1.0", activity.getPackageVersionName());
    // Both values come back as strings, the code included.
    assertEquals("1", activity.getPackageVersionCode());
  }

  @Test
  public void loadingIndicatorShowsThenHides() {
    View indicator = activity.getRootView().getChildAt(2);
    // Type 1 shows the spinner and type 0 hides it again, each taking effect after idle.
    activity.setLoadingIndicator(1);
    idle();
    assertEquals(View.VISIBLE, indicator.getVisibility());
    activity.setLoadingIndicator(0);
    idle();
    assertEquals(View.GONE, indicator.getVisibility());
  }

  @Test
  public void expansionFileIsFoundAndOpensOnlyWhenPresentAndReadable() throws Exception {
    // Without shared storage, as here, there is no OBB folder.
    assertNull(ExpansionFile.find(activity));
    File folder = Files.createTempDirectory("obb").toFile();
    Context context = new ContextWrapper(activity) {
      @Override
      public File getObbDir() {
        return folder;
      }
    };
    // The folder exists but holds no file of the expected name yet, so find still returns null.
    assertNull(ExpansionFile.find(context));
    // With version code 1 and this package, find looks for exactly this name.
    File obb = new File(folder, "main.1.dranozo.android.obb");
    assertTrue(obb.createNewFile());
    assertEquals(obb, ExpansionFile.find(context));
    assertTrue(ExpansionFile.canOpen(obb));
    // A folder under the file's name cannot be opened for reading, even by root.
    assertTrue(obb.delete() && obb.mkdir());
    // Opening a directory with FileInputStream throws, so canOpen reports false.
    assertFalse(ExpansionFile.canOpen(obb));
  }

  //---- Dialogs -------------------------------------------------------------//

  private AlertDialog showInput() {
    // The field is limited to 5 characters.
    activity.showInputDialog("Your name", "Hero", 5);
    idle();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    idle();
  }

  @Test
  public void errorDialogShowsTheMessageAndOkClosesIt() {
    activity.showErrorDialog("No game data");
    idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("No game data", shadowOf(dialog).getMessage().toString());
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    assertFalse(dialog.isShowing());
  }

  @Test
  public void inputDialogHandsTheTypedTextToTheEngine() {
    AlertDialog dialog = showInput();
    assertEquals("Your name", shadowOf(dialog).getTitle().toString());
    EditText field = (EditText)shadowOf(dialog).getView();
    assertEquals("Hero", field.getHint().toString());
    // setSingleLine limits the field to one line.
    assertEquals(1, field.getMaxLines());
    // The length filter cuts "Dragonslayer" to its first five characters, "Drago", before OK reads
    // it.
    field.setText("Dragonslayer");
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    assertFalse(dialog.isShowing());
    showInput();
    // A new dialog has a new empty field, so OK sends the empty string rather than null.
    click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals(List.of("onInputDialogResult \"Drago\"", "onInputDialogResult \"\""), engineCalls(2));
  }

  @Test
  public void cancelOrClosingTheInputDialogHandsTheEngineNull() {
    click(showInput(), DialogInterface.BUTTON_NEGATIVE);
    // cancel fires the cancel listener, which sends the same null as the Cancel button.
    showInput().cancel();
    idle();
    assertEquals(List.of("onInputDialogResult null", "onInputDialogResult null"), engineCalls(2));
  }
}
