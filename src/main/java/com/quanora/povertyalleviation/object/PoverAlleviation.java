/*
 * Holds one area's poverty figures as plain fields with getters and setters: identifiers, village
 * and household counts, cumulative totals, a status and a date. Every int defaults to 0 and every
 * String to null, so a field the caller never set reads the same as an explicit zero or null.
 * Nothing checks the counts against each other. For example, pi_out_pp_sum can be set larger than
 * pi_poor_vil without error.
 */
package com.quanora.povertyalleviation.object;

public class PoverAlleviation {

    //主键ID
    private int pi_id = 0;
    //县区名称
    private String pi_city = null;
    //pi_pater_id	int	上级ID
    private int pi_pater_id = 0;
    //pi_no_poor_vi	int	未脱贫村
    private int pi_no_poor_vi = 0;
    //pi_no_po_vi_pv_num	int	未脱贫村贫困户数
    private int pi_no_po_vi_pv_num = 0;
    //pi_poor_vil	int	贫困村
    private int pi_poor_vil = 0;
    //pi_poor_vil_pv_num	int	贫困户数
    private int pi_poor_vil_pv_num = 0;
    //pi_out_poor_sum	int	出列贫困数（累计）
    private int pi_out_poor_sum = 0;
    //pi_out_pp_sum	int	出列贫困村（累计）
    private int pi_out_pp_sum = 0;
    //pi_poor_or_no	int	状态
    private int pi_poor_or_no = 0;
    //pi_tuopindate	String	脱贫日期
    private String pi_tuopindate = null;

    /**
     * The date is kept as a String with no parsing, so its format is whatever the caller sets. It
     * is null until set.
     */
    public String getPi_tuopindate() {
        return pi_tuopindate;
    }

    public void setPi_tuopindate(String pi_tuopindate) {
        this.pi_tuopindate = pi_tuopindate;
    }

    public int getPi_id() {
        return pi_id;
    }

    public void setPi_id(int pi_id) {
        this.pi_id = pi_id;
    }

    public String getPi_city() {
        return pi_city;
    }

    public void setPi_city(String pi_city) {
        this.pi_city = pi_city;
    }

    public int getPi_pater_id() {
        return pi_pater_id;
    }

    public void setPi_pater_id(int pi_pater_id) {
        this.pi_pater_id = pi_pater_id;
    }

    public int getPi_no_poor_vi() {
        return pi_no_poor_vi;
    }

    public void setPi_no_poor_vi(int pi_no_poor_vi) {
        this.pi_no_poor_vi = pi_no_poor_vi;
    }

    public int getPi_no_po_vi_pv_num() {
        return pi_no_po_vi_pv_num;
    }

    public void setPi_no_po_vi_pv_num(int pi_no_po_vi_pv_num) {
        this.pi_no_po_vi_pv_num = pi_no_po_vi_pv_num;
    }

    public int getPi_poor_vil() {
        return pi_poor_vil;
    }

    public void setPi_poor_vil(int pi_poor_vil) {
        this.pi_poor_vil = pi_poor_vil;
    }

    public int getPi_poor_vil_pv_num() {
        return pi_poor_vil_pv_num;
    }

    public void setPi_poor_vil_pv_num(int pi_poor_vil_pv_num) {
        this.pi_poor_vil_pv_num = pi_poor_vil_pv_num;
    }

    public int getPi_out_poor_sum() {
        return pi_out_poor_sum;
    }

    public void setPi_out_poor_sum(int pi_out_poor_sum) {
        this.pi_out_poor_sum = pi_out_poor_sum;
    }

    public int getPi_out_pp_sum() {
        return pi_out_pp_sum;
    }

    public void setPi_out_pp_sum(int pi_out_pp_sum) {
        this.pi_out_pp_sum = pi_out_pp_sum;
    }

    /**
     * Here the status is a primitive int, so it can never be null and reads 0 when unset, whereas
     * AnalysisData.DataBean holds the same-named field as an Object.
     */
    public int getPi_poor_or_no() {
        return pi_poor_or_no;
    }

    public void setPi_poor_or_no(int pi_poor_or_no) {
        this.pi_poor_or_no = pi_poor_or_no;
    }
}
