/*
 * Parsed list of the gifts of one type, under jarray. All the fields are strings with getters
 * only. A status is compared as text, as in "1".equals(getStatus()), so a null status never
 * matches.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * The gifts of one type; status "1" marks a gift this account has claimed, with its code.
 */
public class GiftResult {
    /**
     * Null unless the answer filled it, so check it before iterating.
     */
    private List<JarrayBean> jarray;

    public List<JarrayBean> getJarray() {
        return jarray;
    }

    public static class JarrayBean {
        private String id;
        private String name;
        private String excerpt;
        private String end_time;
        private String status;
        /**
         * Read it only for a claimed gift, and expect null or empty otherwise.
         */
        private String code;
        private String card_image;
        private String card_context;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getStatus() {
            return status;
        }

        public String getCode() {
            return code;
        }

        public String getCard_image() {
            return card_image;
        }

        public String getCard_context() {
            return card_context;
        }
    }
}
