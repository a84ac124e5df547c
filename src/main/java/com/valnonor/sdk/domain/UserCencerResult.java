/*
 * Parsed profile answer for the user center. Every balance and flag in it is a String, so amounts
 * such as djq or wallet must be parsed before any sum, and flags are compared as text. UinfoBean
 * and CouponBean are declared beside CBean rather than inside it, but the only way to reach them
 * is through getC().
 */
package com.valnonor.sdk.domain;

/**
 * The user center's profile answer: c.uinfo (the account and its balances) and c.coupon (the
 * vouchers' sum and count).
 */
public class UserCencerResult {
    /**
     * Null until the answer fills it, so check getC() and then each part before reading.
     */
    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {
        /**
         * Either part can be null on its own, so a missing coupon block does not stop the profile
         * from showing.
         */
        private UinfoBean uinfo;
        private CouponBean coupon;

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public CouponBean getCoupon() {
            return coupon;
        }
    }

    public static class UinfoBean {
        private String avatar;
        private String nicename;
        private String user_login;
        private String vippic;
        private String paypic;
        /**
         * These balances come as strings. Parse them, for example Double.parseDouble("12.50")
         * gives 12.5, before storing them into the session's double fields.
         */
        private String djq;
        private String wallet;
        private String money1;
        private String starcoin;
        private String id_card;
        /**
         * A text flag, so compare it as a string rather than as a number.
         */
        private String ismobile;
        private String mobile;
        private String weidu;

        public String getAvatar() {
            return avatar;
        }

        public String getNicename() {
            return nicename;
        }

        public String getUser_login() {
            return user_login;
        }

        public String getVippic() {
            return vippic;
        }

        public String getPaypic() {
            return paypic;
        }

        public String getDjq() {
            return djq;
        }

        public String getWallet() {
            return wallet;
        }

        public String getMoney1() {
            return money1;
        }

        public String getStarcoin() {
            return starcoin;
        }

        public String getId_card() {
            return id_card;
        }

        public String getIsmobile() {
            return ismobile;
        }

        public String getMobile() {
            return mobile;
        }

        public String getWeidu() {
            return weidu;
        }
    }

    /**
     * The sum and the count are both strings, for example "30" and "3", and each must be parsed on
     * its own.
     */
    public static class CouponBean {
        private String money;
        private String count;

        public String getMoney() {
            return money;
        }

        public String getCount() {
            return count;
        }
    }
}
