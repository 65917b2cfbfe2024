package com.xh.gqstu.offline.ui

import com.tencent.matrix.trace.core.AppMethodBeat

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the fragment's takePhoto(); arity 0 matches Function0 (of Any?, as the
 * reference base class fixes its result type), so it serves as a no-argument callback.
 */
internal class TakePhotoReference(fragment: OffLineQuestionListFragment) :
    FunctionReferenceImpl(0, fragment, OffLineQuestionListFragment::class.java, "takePhoto", "takePhoto()V", 0),
    Function0<Any?> {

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
