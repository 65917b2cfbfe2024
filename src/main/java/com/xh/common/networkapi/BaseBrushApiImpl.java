package com.xh.common.networkapi;

import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.ResponseBean;

import java.util.Map;

/**
 * Base of the REST API classes. url is a path on the backend (already filled with the user id);
 * eventCode is the analytics code every caller passes ("SA101018") and does not change the request.
 * The listener is called on the main thread with data parsed into its type argument.
 */
public class BaseBrushApiImpl {

    /** GET with params (a Map, or a bean whose non-null fields are taken) as the query. */
    public <T> void getRequest(String eventCode, String url, Object params, AbstractOnApiListener<T> listener) {
        ApiClient.enqueue("GET", url, params, null, listener);
    }

    /** As the 4-argument form; the flag does not change the request. */
    public <T> void getRequest(String eventCode, String url, Object params, boolean flag, AbstractOnApiListener<T> listener) {
        getRequest(eventCode, url, params, listener);
    }

    /** POST with body as JSON. */
    public <T> void postRequest(String eventCode, String url, Object body, AbstractOnApiListener<T> listener) {
        ApiClient.enqueue("POST", url, null, body, listener);
    }

    /** DELETE with params as the query. */
    public <T> void deleteRequest(String eventCode, String url, Map<String, String> params, AbstractOnApiListener<T> listener) {
        ApiClient.enqueue("DELETE", url, params, null, listener);
    }

    /** PATCH with body as JSON. */
    public <T> void patchRequest(String eventCode, String url, Object body, AbstractOnApiListener<T> listener) {
        ApiClient.enqueue("PATCH", url, null, body, listener);
    }

    /** Sends on the calling thread and returns the whole reply; a failure has a code other than 200. */
    public <T> ResponseBean<T> requestSync(String method, String eventCode, String url, Object params, Object body, Class<T> clazz) {
        return ApiClient.execute(method, url, params, body, clazz);
    }

    public boolean checkUserNotEmpty() {
        return UserManager.getInstance().isNotEmpty();
    }
}
