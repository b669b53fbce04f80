package com.fenteria.fenteria.entity;

/**
 * Answer of every login: the session's token, userId and loginName, and firstFlag 1 on the
 * account's first login.
 */
public class LoginBean extends HttpBaseBean {

    private String token;
    private String userId;
    private String loginName;
    private int firstFlag;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getFirstFlag() {
        return firstFlag;
    }
}
