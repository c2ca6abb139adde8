package net.dorlevik.etrip.dao.bean;

/**
 * The stored login (table passenger_info): replayed by the splash screen's auto-login.
 */
public class PassengerInfo {
    public String mobile;
    public String verifyCode;
}
