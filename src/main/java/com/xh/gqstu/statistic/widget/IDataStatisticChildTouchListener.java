package com.xh.gqstu.statistic.widget;

/** Told when a finger goes down on the chart (false) and up again (true), so a scrolling parent can give way. */
public interface IDataStatisticChildTouchListener {
    void onTouchChart(boolean isUp);
}
