/*
 * Holds one mutable text value, which starts as an empty string rather than null and changes only
 * through its setter.
 */
package com.fenmero.model;

public final class Label {

    private String text;

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public Label() {
        this.text = "";
    }
}
