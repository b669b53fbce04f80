package com.fenteria.fenteria.entity;

/**
 * The CDN's init.json: data is the API base URL.
 */
public class GetCdnban extends HttpBaseBean {

    private String data;

    public String getData() {
        return data;
    }
}
