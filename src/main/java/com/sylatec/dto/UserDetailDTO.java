/*
 * Holds one user's id, county and city names, salary, hours worked and hourly rate, each with a
 * getter and setter that read or replace the field with no checks.
 */
package com.sylatec.dto;

public class UserDetailDTO {
    /**
     * Every value, numeric ones included, is a String, so callers must parse salary, hours and
     * rate before doing arithmetic.
     */
    String UserId;
    String County_Name;
    String City_Name;
    String Salary;
    String Hours_Worked;
    String Hourly_Rate;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getCounty_Name() {
        return County_Name;
    }

    public void setCounty_Name(String county_Name) {
        County_Name = county_Name;
    }

    public String getCity_Name() {
        return City_Name;
    }

    public void setCity_Name(String city_Name) {
        City_Name = city_Name;
    }

    public String getSalary() {
        return Salary;
    }

    public void setSalary(String salary) {
        Salary = salary;
    }

    public String getHours_Worked() {
        return Hours_Worked;
    }

    public void setHours_Worked(String hours_Worked) {
        Hours_Worked = hours_Worked;
    }

    public String getHourly_Rate() {
        return Hourly_Rate;
    }

    public void setHourly_Rate(String hourly_Rate) {
        Hourly_Rate = hourly_Rate;
    }
}
