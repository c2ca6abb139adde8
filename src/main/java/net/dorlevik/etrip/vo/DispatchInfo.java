package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * The search for a car: cars found so far and the search radius in metres.
 */
public class DispatchInfo implements Serializable {
    private int carsFound;
    private int searchRadius;

    public int getCarsFound() {
        return carsFound;
    }

    public int getSearchRadius() {
        return searchRadius;
    }
}
