package com.xh.xhcore.common.base;

/** Marker of a presenter contract. */
public interface IBasePresenter {
}
