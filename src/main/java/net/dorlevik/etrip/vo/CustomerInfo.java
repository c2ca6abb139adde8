/*
 * Holds the passenger's profile: nickname, gender, age, trade, company, occupation, member level
 * and guardian phone, plus named home and company places with coordinates. Each field has a getter
 * and a setter. Being Serializable, the whole profile can be passed as one object.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * The passenger's profile. The server sends home/company coordinates in WGS-84; after login the app
 * keeps them in BD-09.
 */
public class CustomerInfo implements Serializable {
    private String nickName;
    private int gender;
    /**
     * Text, unlike the int gender, so it is shown as given and not computed with.
     */
    private String age;
    private String trade;
    private String compName;
    private String occupation;
    /**
     * The display name of the home place; homeLat and homeLon hold its point.
     */
    private String homeAddrName;
    private String compAddrName;
    /**
     * Check which coordinate system these hold before plotting them or sending them. Mixing them
     * with WGS-84 points without converting places them wrong.
     */
    private double homeLat;
    private double homeLon;
    /**
     * The company point follows the same coordinate rule as the home point.
     */
    private double compLat;
    private double compLon;
    private String level;
    /**
     * One string; a comma-separated value suits MonitoringDialog.setShowPhonelist, which makes one
     * choice per phone.
     */
    private String guarderPhone;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getHomeAddrName() {
        return homeAddrName;
    }

    public void setHomeAddrName(String homeAddrName) {
        this.homeAddrName = homeAddrName;
    }

    public String getCompAddrName() {
        return compAddrName;
    }

    public void setCompAddrName(String compAddrName) {
        this.compAddrName = compAddrName;
    }

    public double getHomeLat() {
        return homeLat;
    }

    public void setHomeLat(double homeLat) {
        this.homeLat = homeLat;
    }

    public double getHomeLon() {
        return homeLon;
    }

    public void setHomeLon(double homeLon) {
        this.homeLon = homeLon;
    }

    public double getCompLat() {
        return compLat;
    }

    public void setCompLat(double compLat) {
        this.compLat = compLat;
    }

    public double getCompLon() {
        return compLon;
    }

    public void setCompLon(double compLon) {
        this.compLon = compLon;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGuarderPhone() {
        return guarderPhone;
    }

    public void setGuarderPhone(String guarderPhone) {
        this.guarderPhone = guarderPhone;
    }
}
