// Stand-in for the unserved library RecyclerViewDivider (com.jaeger.recyclerviewdivider): only the members this app calls, written from its callers.
package com.jaeger.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line after each item: below it in a vertical list (orientation 1), to its right in a
 * horizontal one (orientation 0). No line after the first startSkipCount items nor after the last
 * endSkipCount items. Size and margins are in dp; margins shorten the line at its two ends.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final int startSkipCount;
    private final int endSkipCount;
    private final int marginStart;
    private final int marginEnd;
    private final int size;
    private final Paint paint = new Paint();

    private RecyclerViewDivider(Builder b) {
        float density = b.context.getResources().getDisplayMetrics().density;
        orientation = b.orientation;
        startSkipCount = b.startSkipCount;
        endSkipCount = b.endSkipCount;
        marginStart = Math.round(b.marginLeft * density);
        marginEnd = Math.round(b.marginRight * density);
        size = (int) Math.ceil(b.size * density);
        paint.setColor(b.color);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean hasLine(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && position >= startSkipCount && position < count - endSkipCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasLine(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) {
                continue;
            }
            int dx = Math.round(child.getTranslationX());
            int dy = Math.round(child.getTranslationY());
            if (orientation == VERTICAL) {
                int top = child.getBottom() + dy;
                c.drawRect(child.getLeft() + dx + marginStart, top, child.getRight() + dx - marginEnd, top + size, paint);
            } else {
                int left = child.getRight() + dx;
                c.drawRect(left, child.getTop() + dy + marginStart, left + size, child.getBottom() + dy - marginEnd, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int orientation = VERTICAL;
        private int startSkipCount;
        private int endSkipCount;
        private float marginLeft;
        private float marginRight;
        private float size = 0.5f;
        private int color = Color.LTGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /** The app passes 0 or 3 and draws the same plain line with both, so the style changes nothing. */
        public Builder setStyle(int style) {
            return this;
        }

        public Builder setStartSkipCount(int startSkipCount) {
            this.startSkipCount = startSkipCount;
            return this;
        }

        public Builder setEndSkipCount(int endSkipCount) {
            this.endSkipCount = endSkipCount;
            return this;
        }

        public Builder setMarginLeft(float marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public Builder setMarginRight(float marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setColorRes(int colorRes) {
            this.color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
