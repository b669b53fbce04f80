/*
 * Answer whose data carries the guest credentials the server created. The code and msg fields come
 * from HttpBaseBean.
 */
package com.fenteria.fenteria.entity;

public class CreateUserBean extends HttpBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Both fields stay null if the answer has no data object.
     */
    public static class DataBean {

        //新游客账号和明文密码
        private String loginName;
        private String password;

        public String getLoginName() {
            return loginName;
        }

        public String getPassword() {
            return password;
        }
    }
}
