package com.xh.gqstu.offline.ui

import com.tencent.matrix.trace.core.AppMethodBeat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the fragment's takePhoto(); arity 0 matches Function0, so it fits any
 * no-argument Unit callback.
 */
internal class TakePhotoReference(fragment: OffLineQuestionListFragment) :
    FunctionReferenceImpl(0, fragment, OffLineQuestionListFragment::class.java, "takePhoto", "takePhoto()V", 0),
    Function0<Unit> {

    fun invokeTakePhoto() {
        AppMethodBeat.i(1127);
        (receiver as OffLineQuestionListFragment).takePhoto()
        AppMethodBeat.o(1127);
    }

    /**
     * Enter and exit markers must stay paired around the delegated call for tracing.
     */
    override fun invoke() {
        AppMethodBeat.i(1129);
        invokeTakePhoto()
        AppMethodBeat.o(1129);
    }

}
