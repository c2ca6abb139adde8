/*
 * Maps each service to the string resource of its label, kept in a final field set by the
 * constructor and read back through getStringId().
 */
package net.dorlevik.etrip.enums;

import android.support.annotation.StringRes;

import net.dorlevik.etrip.R;

/**
 * The services on the home screen, in tab order.
 */
public enum ServiceType {
    /**
     * Declaration order fixes values() and each ordinal, so inserting or moving a constant shifts
     * the ones after it.
     */
    TAXI(R.string.service_taxi),
    CHAUFFEURED_CAR(R.string.service_chauffeured_car),
    BUS(R.string.service_bus),
    TRUCK(R.string.service_truck),
    INTERCITY(R.string.service_intercity),
    INSTEAD(R.string.service_instead),
    RENTAL(R.string.service_rental),
    CHARTER_BUS(R.string.service_charter_bus);

    private final int stringId;

    ServiceType(@StringRes int stringId) {
        this.stringId = stringId;
    }

    @StringRes
    public int getStringId() {
        return stringId;
    }
}
