package net.dorlevik.etrip.common;

/**
 * The screen in front, as set in each activity's onResume (UiManager.setCurActivityName).
 */
public enum ActName {
    SPLASH, LOGIN, HOMEPAGE, ORDER, CANCELREASON, HISTORYORDER, COUPON, ABOUT, FEEDBACK, MESSAGE,
    PERSONAL, TERMINAL, CHANGEPASSENGER, CHARGING_RULE, COMPLAIN, FLIGHT, MONITORING_DETAIL, RENTAL_CAR
}
