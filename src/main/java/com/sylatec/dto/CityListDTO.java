package com.sylatec.dto;

import java.io.Serializable;

/**
 * A town and its county, as the town list gives them.
 */
public class CityListDTO implements Serializable {
    /**
     * Set from the "Town" and "County" keys in Utils.parseCitysList.
     */
    String town;
    String county;

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
