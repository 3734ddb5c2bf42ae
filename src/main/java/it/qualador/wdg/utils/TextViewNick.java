/*
 * Paints the view's text itself in place of TextView's own drawing: it trims the text, falls back
 * to a string resource when that leaves it empty, and draws it right-aligned and vertically
 * centred in the nick font and colour. The font size starts at 60 and drops one step at a time
 * until the text fits the width, then the height.
 */
package it.qualador.wdg.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;

public class TextViewNick extends TextView {

    private String passata = "";
    int posizioneY = 0;
    int PADDING = 40;


    public TextViewNick(Context context) {
        super(context);
    }

    public TextViewNick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewNick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode())
            return;

        // The trimmed text is what gets measured and drawn, so leading or trailing spaces never
        // affect fitting or alignment.
        passata = getText().toString();
        passata = passata.trim();
        if (passata.length() == 0) {
            passata = getResources().getString(R.string.login_login);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setTextSize(60);
        paint.setTypeface(WdgApplication.NICK_FONT);
        paint.setColor(getResources().getColor(R.color.colore_nick));
        // 5 dp converted to pixels for the screen density, e.g. 10 px at density 2.0.
        float margine = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5,
                getResources()
                        .getDisplayMetrics()
        );

        Rect r = new Rect();
        paint.getTextBounds(passata, 0, passata.length(), r);

        // shrink the text until it fits the view, right-aligned with a small margin; a view no
        // wider than the margin stops at size 0
        while (r.width() > getWidth() - margine && paint.getTextSize() > 0) {
            paint.setTextSize(paint.getTextSize() - 1);
            r = new Rect();
            paint.getTextBounds(passata, 0, passata.length(), r);
        }

        // Runs after the width fitting, so it can only shrink the text further.
        while (r.height() > getHeight()) {
            paint.setTextSize(paint.getTextSize() - 1);
            r = new Rect();
            paint.getTextBounds(passata, 0, passata.length(), r);
        }

        // Places the right edge of the text margine pixels from the view's right edge.
        int x = (int) (getWidth() - margine - r.width());
        // Baseline sits below the centre by a quarter of the text height, e.g. view height 100 and
        // text height 40 give 50 + 10 = 60.
        posizioneY = getHeight() / 2 + r.height() / 4;

        canvas.drawText(passata, x, posizioneY, paint);
    }
}
