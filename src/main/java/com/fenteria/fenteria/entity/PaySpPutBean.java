/*
 * Mutable holder pairing an order number with a string named upMapStr; the constructor sets both,
 * and each has its own getter and setter.
 */
package com.fenteria.fenteria.entity;

public class PaySpPutBean
{

    String orderNoSky;
    String upMapStr;

    public String getOrderNoSky()
    {
        return orderNoSky;
    }

    public void setOrderNoSky(String orderNoSky)
    {
        this.orderNoSky = orderNoSky;
    }

    public String getUpMapStr()
    {
        return upMapStr;
    }

    public void setUpMapStr(String upMapStr)
    {
        this.upMapStr = upMapStr;
    }

    public PaySpPutBean(String orderNoSky, String upMapStr)
    {
        this.orderNoSky = orderNoSky;
        this.upMapStr = upMapStr;
    }
}
