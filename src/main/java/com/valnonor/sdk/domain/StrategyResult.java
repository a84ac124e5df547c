/*
 * One page of strategy articles. It has the same paging shape as ActivityResult, without that
 * class's flag fields.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of the strategy articles.
 */
public class StrategyResult {
    private List<ListsBean> lists;
    /**
     * Page counters read as given. When now_page equals total_page, no later page is left.
     */
    private int now_page;
    private int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    /**
     * One article row. Its link, title, date and picture are read-only strings.
     */
    public static class ListsBean {
        private String openurl;
        private String post_title;
        private String post_date;
        private String pic1;

        public String getOpenurl() {
            return openurl;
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
