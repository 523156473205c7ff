/*
 * Custom view that fills its whole area white, draws a filled circle in the configured colour
 * centred in it, and writes the current text plus a percent sign in bold white over the circle.
 * The colour and initial text come from XML attributes. setShowText replaces the text and requests
 * both a redraw and a relayout.
 */
package com.elsazo.my_pet_albania;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    Context mContext;
    String mText;
    int mColor;


    /**
     * This constructor reads no attributes, so mColor and mText keep their field defaults until
     * setShowText is called.
     */
    public CircleView(Context context) {
        super(context);
        mContext = context;
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The circle colour is white if unset.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleView, 0, 0);
        mContext = context;
        try {
            mColor = ta.getColor(R.styleable.CircleView_circleColor, getResources().getColor(R.color.white));
            mText = ta.getString(R.styleable.CircleView_circleText);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            ta.recycle();
        }
    }

    public void setShowText(String text) {

        mText = text;
        this.invalidate();
        this.requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Paint paint = new Paint();
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        int centerX = canvasWidth / 2;
        int centerY = canvasHeight / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.white));

        canvas.drawPaint(paint);
        paint.setColor(mColor);
        // The radius is half the width, so the circle touches the left and right edges. If the
        // view is shorter than it is wide, the top and bottom are cut off.
        canvas.drawCircle(centerX, centerY, centerX, paint);

        int fontSize = Utils.convertDpToPx(20, mContext);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        textPaint.setTypeface(tf);

        int cx = canvas.getWidth() / 2;
        // Vertical centring uses the fill paint's font metrics, not textPaint's, subtracted at
        // half weight from the half height.
        int cy = (int) ((canvas.getHeight() / 2) - (paint.descent() + paint.ascent()) / 2);

        // Integer division runs first. Example: fontSize 55 px gives 55/10 = 5, then 5*4 = 20 px
        // of extra downward offset.
        canvas.drawText(mText + "%", cx, cy + (fontSize / 10 * 4), textPaint);
    }
}
