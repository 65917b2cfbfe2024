/*
 * Holds an export id and a mail address, both required and non-null.
 */
package com.xh.common.networkapi.request

class SendMailRequest(var exportId: String, var mail: String)
