/*
 * Stacks a centered progress bar and a centered text view in one frame. Each show method makes
 * exactly one child visible, along with the frame itself, so a view that was hidden reappears.
 * hide() collapses the whole frame and leaves the children as they were.
 */
package bratania.android.fad7.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a progress bar while something loads, then either a text (e.g. "nothing found") or nothing.
 * Put it in a layout over the content it stands for.
 */
public class LoadingView extends FrameLayout {

  private final ProgressBar mProgressBar;
  private final TextView mTextView;

  public LoadingView(final Context context) {
    this(context, null);
  }

  public LoadingView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                                             Gravity.CENTER);
    mProgressBar = new ProgressBar(context);
    addView(mProgressBar, lp);
    mTextView = new TextView(context);
    mTextView.setGravity(Gravity.CENTER);
    // The text starts hidden, so a new view shows only the progress bar.
    mTextView.setVisibility(GONE);
    // This copies lp so each child holds its own layout params object.
    addView(mTextView, new LayoutParams(lp));
  }

  public void showProgressBar() {
    mTextView.setVisibility(GONE);
    mProgressBar.setVisibility(VISIBLE);
    setVisibility(VISIBLE);
  }

  /**
   * resText is a string resource id, passed to TextView.setText(int).
   */
  public void showTextView(final int resText) {
    mProgressBar.setVisibility(GONE);
    mTextView.setText(resText);
    mTextView.setVisibility(VISIBLE);
    setVisibility(VISIBLE);
  }

  public void hide() {
    setVisibility(View.GONE);
  }

}
