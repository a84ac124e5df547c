package com.valnonor.sdk.domain;

import java.util.List;

/**
 * One page of the open-server list; auto 1 means servers open on their own (no list).
 */
public class ServerResult {
    private List<ListsBean> lists;
    private int now_page;
    private int total_page;
    /**
     * Check this before lists: 1 means there is no list to show.
     */
    private int auto;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getAuto() {
        return auto;
    }

    public static class ListsBean {
        /** Set on the row ServerFragment adds after the last page. */
        public boolean isOver;
        private String status;
        private String day;
        private String hour;
        private String servername;

        public String getStatus() {
            return status;
        }

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServername() {
            return servername;
        }
    }
}
