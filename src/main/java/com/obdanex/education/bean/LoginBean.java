/*
 * Read-only view of the sign-in answer: callers take the data block and read the mobile, the token
 * and the is_wanshan flag from it; nothing here sets them.
 */
package com.obdanex.education.bean;

/**
 * The page's sign-in answer: {"code":..,"data":{"mobile":..,"tk":..,"is_wanshan":..}}.
 */
public class LoginBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String mobile;
        private String tk;
        private boolean is_wanshan;

        public String getMobile() {
            return mobile;
        }

        public String getTk() {
            return tk;
        }

        public boolean isIs_wanshan() {
            return is_wanshan;
        }
    }
}
