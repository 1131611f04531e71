package com.app.tbmukt.webservice;

public interface IHttpTask {
    void onResponse(Integer url, String response, boolean status);

    void onFailure(Integer url, Throwable throwable, String response);
}
