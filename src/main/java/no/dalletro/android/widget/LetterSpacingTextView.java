/*
 * Fakes letter spacing by rebuilding the shown text with a space between each pair of characters
 * and shrinking every inserted space sideways by a factor taken from the stored spacing. setText
 * and setLetterSpacing each store their value and then call applySpacing, which works from both
 * stored values, so getText returns the text as given while the view displays the spaced copy.
 */
package no.dalletro.android.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class LetterSpacingTextView extends TextView {
  // No initializers: they would run after the super constructor and wipe what its setText and
  // setLetterSpacing calls stored.
  private float letterSpacing;
  private CharSequence text;

  public LetterSpacingTextView(Context context) {
    super(context);
  }

  public LetterSpacingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public float getLetterSpacing() {
    return letterSpacing;
  }

  @Override
  public void setLetterSpacing(float letterSpacing) {
    this.letterSpacing = letterSpacing;
    applySpacing();
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    this.text = text;
    applySpacing();
  }

  @Override
  public CharSequence getText() {
    return text;
  }

  /**
   * Null text builds an empty string, so the view shows nothing and no spans are set.
   */
  private void applySpacing() {
    StringBuilder builder = new StringBuilder();
    if (text != null) {
      for (int i = 0; i < text.length(); i++) {
        builder.append(text.charAt(i));
        if (i + 1 < text.length()) {
          builder.append(" ");
        }
      }
    }
    SpannableString finalText = new SpannableString(builder.toString());
    if (builder.toString().length() > 1) {
      // The inserted spaces sit at every odd index: "abc" becomes "a b c" with spans at 1 and 3.
      // Each space is scaled by (spacing + 1) / 10, so spacing 0 gives 0.1 and spacing 9 gives
      // 1.0, normal width.
      for (int i = 1; i < builder.toString().length(); i += 2) {
        finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    // Calls super.setText directly so the override does not store the spaced copy as the text.
    super.setText(finalText, BufferType.SPANNABLE);
  }
}
