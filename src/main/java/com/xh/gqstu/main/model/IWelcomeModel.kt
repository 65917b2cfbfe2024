package com.xh.gqstu.main.model

import com.xh.common.networkapi.listener.AbstractOnApiListener

/** Start-up data of the app. */
interface IWelcomeModel {
    /** Loads and stores config, dictionaries, profile and question book; success once all are in. */
    fun requestAppConfigs(onApiListener: AbstractOnApiListener<String>?)
}
