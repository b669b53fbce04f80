/*
 * Answer whose data holds a single flag, read through isBgFlag, next to HttpBaseBean's code and
 * msg.
 */
package com.fenteria.fenteria.entity;

public class BindAccountBean extends HttpBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        //账号是否可以绑定
        private boolean bgFlag;

        public boolean isBgFlag() {
            return bgFlag;
        }
    }
}
