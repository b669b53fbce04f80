package com.fenteria.fenteria.entity;

/**
 * Every answer carries code (0 is success) and msg.
 */
public class HttpBaseBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
