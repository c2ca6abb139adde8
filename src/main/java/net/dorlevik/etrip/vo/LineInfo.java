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

    public void setId(int id) {
        this.id = id;
    }

    public String getOriginAddress() {
        return originAddress;
    }

    public void setOriginAddress(String originAddress) {
        this.originAddress = originAddress;
    }

    public String getTerminalAddress() {
        return terminalAddress;
    }

    public void setTerminalAddress(String terminalAddress) {
        this.terminalAddress = terminalAddress;
    }
}
