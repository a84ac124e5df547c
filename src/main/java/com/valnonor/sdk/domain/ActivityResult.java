/*
 * One page of the activities list: its rows and the page counters. The fields have getters only,
 * so a page is read and not changed once built.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of the activities list.
 */
public class ActivityResult {
    private List<ListsBean> lists;
    /**
     * Page counters as the answer gives them. Reaching total_page with now_page means there is no
     * further page to ask for.
     */
    private int total_page;
    private int now_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getNow_page() {
        return now_page;
    }

    /**
     * One activity row. It is plain text only, and the picture and link are kept as strings.
     */
    public static class ListsBean {
        private String openurl;
        private String flag;
        private String flag_color;
        private String post_title;
        private String post_date;
        private String pic1;

        public String getOpenurl() {
            return openurl;
        }

        public String getFlag() {
            return flag;
        }

        public String getFlag_color() {
            return flag_color;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getPost_date() {
            return post_date;
        }

        public String getPic1() {
            return pic1;
        }
    }
}
