package net.dorlevik.etrip.dao.bean;

import net.dorlevik.etrip.vo.Origin;

/**
 * A place the passenger chose (table history_address). type is TerminalActivity's request code:
 * 1 start, 2 destination, 3 home, 4 company.
 */
public class HistoryAddress extends Origin {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
