/*
 * Tells whether a RecyclerView is scrolled to its bottom: the visible extent plus the current
 * offset must reach the full vertical scroll range, and a null view gives false.
 */
package com.xh.gqstu.review.util;

import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewCheckUnits {


    /**
     * 监测RecycleView是否滑动到底部
     *
     * @param recyclerView 要检测的RecycleView
     * @return 是否滑动到底部（为空时返回false）
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }
}
