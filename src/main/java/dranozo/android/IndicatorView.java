package dranozo.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading indicator, an indeterminate spinner. Type 0 hides it, any other type shows it.
 */
public final class IndicatorView extends ProgressBar {
  public IndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setType(int type) {
    setVisibility(type == 0 ? GONE : VISIBLE);
  }
}
