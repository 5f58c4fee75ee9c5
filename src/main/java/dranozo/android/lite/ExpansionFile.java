package dranozo.android.lite;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Finds and checks the main expansion (OBB) file that holds the game data.
 */
public final class ExpansionFile {
  private ExpansionFile() {}

  /**
   * Gets the main expansion file of the installed version, main.<versionCode>.<package>.obb in the
   * context's OBB folder, or null when there is none, or no OBB folder (shared storage missing).
   */
  public static File find(Context context) {
    File folder = context.getObbDir();
    if (folder == null) {
      return null;
    }
    try {
      int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      File file = new File(folder, "main." + versionCode + "." + context.getPackageName() + ".obb");
      return file.exists() ? file : null;
    } catch (PackageManager.NameNotFoundException exception) {
      return null;
    }
  }

  /** Checks whether the file can be opened for reading. */
  public static boolean canOpen(File file) {
    try (FileInputStream stream = new FileInputStream(file)) {
      return true;
    } catch (IOException exception) {
      return false;
    }
  }
}
