/*
 * Formats each message with String.format and logs it under the tag fixed at construction.
 */
package dranozo.android.lite;

import android.util.Log;

/**
 * Writes formatted messages to android.util.Log under one tag.
 */
public final class Logger {
  private final String mTag;

  public Logger(String tag) {
    mTag = tag;
  }

  /**
   * Every message goes through String.format, so a literal percent sign in format has to be
   * written as %%.
   */
  public void debug(String format, Object... args) {
    Log.d(mTag, String.format(format, args));
  }

  public void info(String format, Object... args) {
    Log.i(mTag, String.format(format, args));
  }

  public void warn(String format, Object... args) {
    Log.w(mTag, String.format(format, args));
  }
}
