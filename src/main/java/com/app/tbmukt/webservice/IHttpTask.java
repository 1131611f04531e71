/*
 * Callback contract reporting a server response or failure by task id.
 */
package com.app.tbmukt.webservice;

public interface IHttpTask {
    void onResponse(Integer taskId, String response, boolean status);

    void onFailure(Integer taskId, Throwable throwable, String response);
}
