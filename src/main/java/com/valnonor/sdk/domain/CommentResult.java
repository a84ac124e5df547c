/*
 * One page of comments, wrapped under c with its rows and page counters. A row and its paypic are
 * Serializable so the row can go into an Intent extra. Java serialization writes the whole object
 * graph, so any field added to a row must be Serializable too, or putting the row fails. CBean
 * stays non-serializable because only single rows travel.
 */
package com.valnonor.sdk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One page of comments; a row travels to CommentActivity as a Serializable extra.
 */
public class CommentResult {
    private CBean c;

    /**
     * Null until the answer fills it, so check it before reading the rows.
     */
    public CBean getC() {
        return c;
    }

    public static class CBean {
        private List<ListsBean> lists;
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

        public static class ListsBean implements Serializable {
            private String id;
            private String avatar;
            private String full_name;
            private String createtime;
            private String content;
            /**
             * isgood and good are the only fields with setters, so a liked row can be updated in
             * place without fetching the page again.
             */
            private int isgood;
            private int good;
            private int level;
            private String goldcoin;
            private String vippic;
            private PaypicBean paypic;

            public String getId() {
                return id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getFull_name() {
                return full_name;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getContent() {
                return content;
            }

            public int getIsgood() {
                return isgood;
            }

            /**
             * Change good together with this flag, for example isgood 0 to 1 with good 4 to 5, so
             * the row stays consistent.
             */
            public void setIsgood(int isgood) {
                this.isgood = isgood;
            }

            public int getGood() {
                return good;
            }

            public void setGood(int good) {
                this.good = good;
            }

            public int getLevel() {
                return level;
            }

            public String getGoldcoin() {
                return goldcoin;
            }

            public String getVippic() {
                return vippic;
            }

            public PaypicBean getPaypic() {
                return paypic;
            }

            /**
             * Must stay Serializable because it is a field of a Serializable row.
             */
            public static class PaypicBean implements Serializable {
                private String pic;

                public String getPic() {
                    return pic;
                }
            }
        }
    }
}
