/*
 * Describes one charter bus line by its id and two end addresses, all read-only, with id reading 0
 * when never set.
 */
package net.dorlevik.etrip.vo;

import java.io.Serializable;

/**
 * A charter bus line.
 */
public class LineInfo implements Serializable {
    private int id;
    private String originAddress;
    private String terminalAddress;

    public int getId() {
        return id;
    }

    public String getOriginAddress() {
        return originAddress;
    }

    public String getTerminalAddress() {
        return terminalAddress;
    }
}
