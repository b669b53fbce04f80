/*
 * Answer of the version check. Callers must check getData for null before they read must.
 */
package com.fenteria.fenteria.entity;

/**
 * No data means no update.
 */
public class GetVersionBean extends HttpBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        //2 为强制更新
        private int must;

        public int getMust() {
            return must;
        }
    }
}
