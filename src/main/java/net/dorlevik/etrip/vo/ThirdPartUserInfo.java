/*
 * Collects a third-party login profile through setters alone; since it has no getters, its fields
 * can be read from outside only by reflection.
 */
package net.dorlevik.etrip.vo;

/**
 * A third-party account (platform 1 QQ, 2 WeChat; gender 1 male, 0 other).
 */
public class ThirdPartUserInfo {
    private int platform;
    private String uid;
    private String name;
    private int gender;
    private String avatar;

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
