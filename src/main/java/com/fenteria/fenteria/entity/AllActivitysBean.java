/*
 * Answer holding a list of activities, each with a title, content text and link URL.
 * FacebookIntegratedActivity shows the title and content, and shares the content and link.
 */
package com.fenteria.fenteria.entity;

import java.util.List;

public class AllActivitysBean extends HttpBaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private String content;
        private String linkUrl;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
