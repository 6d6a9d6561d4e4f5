/*
 * Holds a response with a boolean result flag, a message and a list of DataBean records, each
 * record carrying one area's counts, period, status and update details. Callers fill it through
 * the setters and read it back through the getters. Nothing here validates the values or checks
 * that the flag, message and list agree. toString renders the whole structure, including every
 * record, as one string.
 */
package com.quanora.povertyalleviation.object;

import java.util.List;

//数据信息的模板

public class AnalysisData {

    /**
     * Result starts false, and Message and Data start null until their setters are called, so a
     * freshly built object reads as a failed result with no data.
     */
    private boolean Result;
    private String Message;
    private List<DataBean> Data;

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    /**
     * The stored list reference is returned directly, so changes the caller makes to it also
     * change this object's Data. It is null if setData was never called.
     */
    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * Data is printed through List.toString, which calls DataBean.toString for each element, so
     * the output grows with the list. A null list prints as "null".
     */
    @Override
    public String toString() {
        return "Bean_c{" +
                "Result=" + Result +
                ", Message='" + Message + '\'' +
                ", Data=" + Data +
                '}';
    }

    /**
     * Because the class is static, records can be created without an AnalysisData instance and
     * then collected into a list for setData.
     */
    public static class DataBean {

        private int pi_id;
        private String pi_city;
        /**
         * Unlike the int of the same name in PoverAlleviation, this field is an Object, so it can
         * hold null or any type the caller sets, and the getter returns it uncast.
         */
        private Object pi_poor_or_no;
        private int pi_pater_id;
        private int pi_no_poor_vi;
        private int pi_no_po_vi_pv_num;
        private int pi_poor_vil;
        private int pi_poor_vil_pv_num;
        private int pi_out_poor_sum;
        private int pi_out_pp_sum;
        /**
         * Year and month are plain ints with no range check, so an unset pair reads 0/0 and a
         * value such as month 13 is stored as given.
         */
        private int pi_year;
        private int pi_month;
        private String pi_status;
        private int pi_crete_usr;
        private int pi_upd_usr;
        /**
         * The update time is kept as an unparsed String, so its format is whatever the caller
         * supplied.
         */
        private String pi_upd_time;
        private Object pi_beizhu;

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

        public Object getPi_poor_or_no() {
            return pi_poor_or_no;
        }

        public void setPi_poor_or_no(Object pi_poor_or_no) {
            this.pi_poor_or_no = pi_poor_or_no;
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

        public int getPi_year() {
            return pi_year;
        }

        public void setPi_year(int pi_year) {
            this.pi_year = pi_year;
        }

        public int getPi_month() {
            return pi_month;
        }

        public void setPi_month(int pi_month) {
            this.pi_month = pi_month;
        }

        public String getPi_status() {
            return pi_status;
        }

        public void setPi_status(String pi_status) {
            this.pi_status = pi_status;
        }

        public int getPi_crete_usr() {
            return pi_crete_usr;
        }

        public void setPi_crete_usr(int pi_crete_usr) {
            this.pi_crete_usr = pi_crete_usr;
        }

        public int getPi_upd_usr() {
            return pi_upd_usr;
        }

        public void setPi_upd_usr(int pi_upd_usr) {
            this.pi_upd_usr = pi_upd_usr;
        }

        public String getPi_upd_time() {
            return pi_upd_time;
        }

        public void setPi_upd_time(String pi_upd_time) {
            this.pi_upd_time = pi_upd_time;
        }

        public Object getPi_beizhu() {
            return pi_beizhu;
        }

        public void setPi_beizhu(Object pi_beizhu) {
            this.pi_beizhu = pi_beizhu;
        }

        /**
         * All 17 fields are printed. String fields are wrapped in single quotes, so a null string
         * shows as 'null', and the two Object fields use their own toString or "null".
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "pi_id=" + pi_id +
                    ", pi_city='" + pi_city + '\'' +
                    ", pi_poor_or_no=" + pi_poor_or_no +
                    ", pi_pater_id=" + pi_pater_id +
                    ", pi_no_poor_vi=" + pi_no_poor_vi +
                    ", pi_no_po_vi_pv_num=" + pi_no_po_vi_pv_num +
                    ", pi_poor_vil=" + pi_poor_vil +
                    ", pi_poor_vil_pv_num=" + pi_poor_vil_pv_num +
                    ", pi_out_poor_sum=" + pi_out_poor_sum +
                    ", pi_out_pp_sum=" + pi_out_pp_sum +
                    ", pi_year=" + pi_year +
                    ", pi_month=" + pi_month +
                    ", pi_status='" + pi_status + '\'' +
                    ", pi_crete_usr=" + pi_crete_usr +
                    ", pi_upd_usr=" + pi_upd_usr +
                    ", pi_upd_time='" + pi_upd_time + '\'' +
                    ", pi_beizhu=" + pi_beizhu +
                    '}';
        }
    }
}
