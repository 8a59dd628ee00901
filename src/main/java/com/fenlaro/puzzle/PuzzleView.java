/*
 * An image view that can paint a black border and the 1-based number of its index over its
 * picture; the show and hide methods set a flag and invalidate, and onDraw reads the flags.
 * currentId starts equal to the index the view was built with.
 */
package com.fenlaro.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

// one tile of the board: it stays at its board position and shows the piece it is given
public class PuzzleView extends ImageView {
    public int currentId;
    public int clickable;
    private int size;
    private int index;
    private boolean isBound;
    private boolean isShowIndex;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PuzzleView(Context context, int size, int index) {
        super(context);
        this.size = size;
        this.index = index;
        currentId = index;
    }

    public int getSize() {
        return size;
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void drawBound() {
        isBound = true;
        invalidate();
    }

    public void deleteBound() {
        isBound = false;
        invalidate();
    }

    public void drawIndex() {
        isShowIndex = true;
        invalidate();
    }

    public void deleteIndex() {
        isShowIndex = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLACK);
        if (isBound) {
            paint.setStyle(Paint.Style.STROKE);
            // Inset by one pixel so the right and bottom edges fall inside the view.
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
        }
        if (isShowIndex) {
            paint.setStyle(Paint.Style.FILL);
            // Text scales with size: at 90 the text size is 30, drawn from x 9 with its baseline
            // at y 30, and index 4 shows as 5.
            paint.setTextSize(size / 3);
            canvas.drawText(String.valueOf(index + 1), size / 10, size / 3, paint);
        }
    }
}
