/*
 * Answer of the login-init call. Its data holds one flag, read through isLgFlag.
 */
package com.fenteria.fenteria.entity;

public class LoginInitBean extends HttpBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        //保存的登录是否仍然有效
        private boolean lgFlag;

        public boolean isLgFlag() {
            return lgFlag;
        }
    }
}
