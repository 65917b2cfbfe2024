package com.xh.wronganswermodule;

/** Data-binding mapper of this module, which has no bound layouts: like PhotoPlus's, it maps nothing. */
public class DataBinderMapperImpl extends com.xh.photoplus.DataBinderMapperImpl {
}
