package com.xh.common.networkapi.response

/** A chip of the subject / textbook chooser. */
class SelectBean(var selectId: Int? = null, var selectName: String? = null) {
    var isChecked: Boolean = false
}
