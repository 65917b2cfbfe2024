/*
 * Holds the HTTP response headers of a service reply as strings, one property per header, with
 * hyphens written as underscores in the property names.
 */
package com.xh.gqstu.offline.bean

/**
 * All eight properties are non-null, so any missing header needs some string before construction.
 */
data class Headers(val Access_Control_Allow_Origin: String,
                   val Connection: String,
                   val Content_Length: String,
                   val Content_Type: String,
                   val Date: String,
                   val Vary: String,
                   val x_acs_request_id: String,
                   val x_acs_trace_id: String) {

    // Text form uses the HTTP header spellings of the fields
    override fun toString(): String {
        return "Headers(Access-Control-Allow-Origin=" + Access_Control_Allow_Origin + ", Connection=" + Connection +
                ", Content-Length=" + Content_Length + ", Content-Type=" + Content_Type + ", Date=" + Date +
                ", Vary=" + Vary + ", x-acs-request-id=" + x_acs_request_id + ", x-acs-trace-id=" + x_acs_trace_id + ")"
    }
}
