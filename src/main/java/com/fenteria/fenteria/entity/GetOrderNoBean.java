/*
 * Answer carrying the order number at the top level, not under data.
 */
package com.fenteria.fenteria.entity;

public class GetOrderNoBean extends HttpBaseBean {

    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
