package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * A price of a charter line for one kind of bus (carType is its label); amount in yuan.
 */
public class CharterLine implements Serializable {
    private int id;
    private int amount;
    private String carType;
    private LineInfo lineInfo;

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public String getCarType() {
        return carType;
    }

    public LineInfo getLineInfo() {
        return lineInfo;
    }
}
