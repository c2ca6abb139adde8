/*
 * Holds a tag's id, title and checked state. TagListView writes the checked state back as the user
 * toggles the tag's box.
 */
package net.dorlevik.etrip.view.evaluationtag;

/**
 * One evaluation tag of a TagListView.
 */
public class Tag {
    private int id;
    private boolean checked;
    private String title;

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
