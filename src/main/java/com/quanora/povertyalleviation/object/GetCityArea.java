/*
 * Holds one area entry as an id, a city name and pi_pater_id, three fields that also appear in
 * AnalysisData.DataBean. The two ints default to 0 and the name defaults to null until set.
 */
package com.quanora.povertyalleviation.object;

public class GetCityArea {

    private int pi_id = 0;
    private String pi_city = null;
    private int pi_pater_id = 0;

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
}
