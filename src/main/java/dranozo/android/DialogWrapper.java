package dranozo.android;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Shows the game's dialogs on the activity. Its methods are called on the main thread.
 */
final class DialogWrapper {
  private final GameActivity mActivity;

  public DialogWrapper(GameActivity activity) {
    mActivity = activity;
  }

  /** Shows the message with an OK button that closes the dialog. */
  public void showError(String message) {
    new AlertDialog.Builder(mActivity)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }

  /**
   * Asks for one line of text. OK hands the text to the engine; Cancel, or closing the dialog
   * otherwise, hands it null, so that the game is never left waiting.
   */
  public void showInput(String title, String placeholder, long maxLength) {
    EditText field = new EditText(mActivity);
    field.setSingleLine();
    field.setHint(placeholder);
    field.setFilters(new InputFilter[] {new InputFilter.LengthFilter((int)maxLength)});
    new AlertDialog.Builder(mActivity)
        .setTitle(title)
        .setView(field)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> GameWrapper.onInputDialogResult(field.getText().toString()))
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> GameWrapper.onInputDialogResult(null))
        .setOnCancelListener((dialog) -> GameWrapper.onInputDialogResult(null))
        .show();
  }
}
