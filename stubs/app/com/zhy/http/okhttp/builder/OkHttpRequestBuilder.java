// Part of the okhttputils stand-in (see com.zhy.http.okhttp.OkHttpUtils).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

/**
 * Only url and params are kept, unlike the library's builders, which also take headers, a tag and
 * an id.
 */
public abstract class OkHttpRequestBuilder {

    protected String url;
    protected Map<String, String> params;

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public abstract RequestCall build();
}
