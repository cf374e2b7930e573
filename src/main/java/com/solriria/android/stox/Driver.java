/*
 * Holds one driver's record as plain fields that are set and read without any checks. The Integer
 * fields may stay null, and each screen that reads them handles that case itself.
 */
package com.solriria.android.stox;

public class Driver {
    private String name;
    private String from;
    private String years;
    private Integer year;
    private Integer number;
    private Integer id;
    /**
     * Text form of the number. The popup prints it after "No.", and the registered list falls back
     * to it when number is null or 9999 and above.
     */
    private String numberText;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public void setNumberText(String numberText) {
        this.numberText = numberText;
    }

    public String getNumberText() {
        return numberText;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNumber() {
        return number;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getName() {
        return name;
    }

    public void setYears(String years) {
        this.years = years;
    }

    public String getFrom() {
        return from;
    }

    public String getYears() {
        return years;
    }


    public Integer getYear() {
        return year;
    }
}
