package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The welfare page's answer: the rebate text, the box welfare text and the VIP levels.
 */
public class FuLiResult {
    /**
     * The content sits under c; null when absent.
     */
    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {
        /**
         * Rebate text, kept as the server sends it.
         */
        private String fanli;
        private String box_content;
        /**
         * Null, not empty, when no levels are given.
         */
        private List<VipListBean> vipList;

        public String getFanli() {
            return fanli;
        }

        public String getBox_content() {
            return box_content;
        }

        public List<VipListBean> getVipList() {
            return vipList;
        }

        /** One VIP level: its name and what it gives. */
        public static class VipListBean {
            private String level;
            private String content;

            public String getLevel() {
                return level;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
