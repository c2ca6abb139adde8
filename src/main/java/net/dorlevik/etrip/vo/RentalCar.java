/*
 * Holds one rentable car model as an immutable value set once by the constructor, pairing its text
 * specs with a drawable resource id.
 */
package net.dorlevik.etrip.vo;

import android.support.annotation.DrawableRes;

/**
 * A car model offered for rent; rent is the daily price in yuan (an integer text).
 */
public class RentalCar {
    private String model;
    private String shift;
    private String seat;
    private String displacement;
    /**
     * rent stays a String even though it holds an integer, so a caller must parse it before any
     * arithmetic, e.g. "180" to 180.
     */
    private String rent;
    @DrawableRes
    private int drawableId;

    public RentalCar(String model, String shift, String seat, String displacement, String rent, @DrawableRes int drawableId) {
        this.model = model;
        this.shift = shift;
        this.seat = seat;
        this.displacement = displacement;
        this.rent = rent;
        this.drawableId = drawableId;
    }

    public String getModel() {
        return model;
    }

    public String getShift() {
        return shift;
    }

    public String getSeat() {
        return seat;
    }

    public String getDisplacement() {
        return displacement;
    }

    public String getRent() {
        return rent;
    }

    @DrawableRes
    public int getDrawableId() {
        return drawableId;
    }
}
