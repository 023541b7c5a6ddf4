/*
 * A custom EditText that paints its rules first and then draws the text over them.
 */
package kk.securenote.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText that draws a rule under each line of text, like ruled paper. */
public class LinedEditText extends AppCompatEditText {
    private final Paint paint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF90A4AE);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // Rules fill the view, not just the text: a view 600 px high with 50 px lines gets 12
        // rules even for three lines of text. The max with 1 avoids dividing by zero.
        int lines = Math.max(getLineCount(), getHeight() / Math.max(lineHeight, 1));
        int y = getLineBounds(0, null);
        for (int i = 0; i < lines; i++) {
            canvas.drawLine(getPaddingLeft(), y + 4, getWidth() - getPaddingRight(), y + 4, paint);
            y += lineHeight;
        }
        super.onDraw(canvas);
    }
}
