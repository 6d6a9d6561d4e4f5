/*
 * Gson model for the news-list reply. Field names, including the capitalised ones, must match the
 * JSON keys exactly, because Gson fills the private fields by reflection; renaming a field breaks
 * the mapping. There are no setters, so the object is built only from JSON and then read through
 * the getters.
 */
package com.quanora.povertyalleviation.object;

import java.util.List;

//新闻列表（GetNews 返回的 Gson 模板）
public class Brow_info {

    /**
     * Field names match the JSON keys of the GetNews reply:
     * {"Result":true,"Message":"","Data":{"Total":n,"Items":[{"peta_rn":1,"bi_id":5,...}]}}
     */
    private boolean Result;
    /**
     * Left null if the reply has no Message key.
     */
    private String Message;
    private DataBean Data;

    public boolean isResult() {
        return Result;
    }

    public String getMessage() {
        return Message;
    }

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private int Total;
        /**
         * Left null when the Items key is absent, so callers should check it before iterating.
         */
        private List<ItemsBean> Items;

        public int getTotal() {
            return Total;
        }

        public List<ItemsBean> getItems() {
            return Items;
        }

        public static class ItemsBean {
            private int peta_rn;
            private int bi_id;
            private String bi_title;
            private String bi_content;
            /**
             * Kept as the raw string from the reply; no date parsing is done here.
             */
            private String bi_upd_time;
            /**
             * Lower-case, unlike the bi_ fields, matching its JSON key.
             */
            private String description;

            public int getPeta_rn() {
                return peta_rn;
            }

            public int getBi_id() {
                return bi_id;
            }

            public String getBi_title() {
                return bi_title;
            }

            public String getBi_content() {
                return bi_content;
            }

            public String getBi_upd_time() {
                return bi_upd_time;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
