/*
 * Answer whose data gives the content text and link URL of one share. The code and msg fields come
 * from HttpBaseBean.
 */
package com.fenteria.fenteria.entity;

public class GetShareBean extends HttpBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String content;
        private String linkUrl;

        public String getContent() {
            return content;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
