/*
 * Holds one news item as plain getter/setter fields: a numeric peta_rn, plus id, title, content,
 * update time and description, all kept as Strings. No parsing or checks are done, so for example
 * bi_upd_time keeps whatever text was set.
 */
package com.quanora.povertyalleviation.object;

//新闻
public class GetNews {

    /**
     * peta_rn starts at 0 and the Strings start null, so an unset item cannot be told apart from
     * one explicitly given 0 or null.
     */
    private int peta_rn = 0;
    private String bi_id = null;
    private String bi_title = null;
    private String bi_content = null;
    private String bi_upd_time = null;
    private String description = null;

    public int getPeta_rn() {
        return peta_rn;
    }

    public void setPeta_rn(int peta_rn) {
        this.peta_rn = peta_rn;
    }

    public String getBi_id() {
        return bi_id;
    }

    public void setBi_id(String bi_id) {
        this.bi_id = bi_id;
    }

    public String getBi_title() {
        return bi_title;
    }

    public void setBi_title(String bi_title) {
        this.bi_title = bi_title;
    }

    public String getBi_content() {
        return bi_content;
    }

    public void setBi_content(String bi_content) {
        this.bi_content = bi_content;
    }

    public String getBi_upd_time() {
        return bi_upd_time;
    }

    public void setBi_upd_time(String bi_upd_time) {
        this.bi_upd_time = bi_upd_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
