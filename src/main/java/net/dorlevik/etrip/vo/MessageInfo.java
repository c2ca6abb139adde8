/*
 * Holds one passenger message as a read-only value; time is kept as text, so any ordering or
 * parsing of it is left to the caller.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * A message to the passenger.
 */
public class MessageInfo implements Serializable {
    private int id;
    private String title;
    private String content;
    private String time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
