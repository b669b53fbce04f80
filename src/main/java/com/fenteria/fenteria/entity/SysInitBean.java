/*
 * Answer of the system-init call, carrying a protocol URL at the top level.
 */
package com.fenteria.fenteria.entity;

public class SysInitBean extends HttpBaseBean {

    private String protocolUrl;

    public String getProtocolUrl() {
        return protocolUrl;
    }
}
