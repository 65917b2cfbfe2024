package com.jaeger.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Small stand-in replacement for RecyclerViewDivider of the RecyclerViewDivider library (Jaeger),
 * written from the app's calls: a coloured line of a given size under the items of a vertical list;
 * style 3 (between) leaves out the line under the last item.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private static final int STYLE_BETWEEN = 3;
    private final Paint paint = new Paint();
    private final int size;
    private final int style;

    private RecyclerViewDivider(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        style = builder.style;
    }

    private boolean hasLine(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return style != STYLE_BETWEEN || position < count - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLine(child, parent)) {
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(left, top, right, top + size, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int style;
        private int color = 0xFFD1D1D1;
        private int size = 1;

        public Builder(Context context) {
            this.context = context;
        }

        /** 3: lines only between items; otherwise also under the last one. */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setColorRes(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        /** Line size in dp. */
        public Builder setSize(float sizeDp) {
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, context.getResources().getDisplayMetrics());
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
