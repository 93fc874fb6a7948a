/*
 * Abstract base with a read-only name and four public integer edge coordinates.
 */
package com.norrilin.mobilesdk;

abstract public class Card {
    private String name;

    public int left;
    public int top;
    public int right;
    public int bottom;

    public String getName() {
        return name;
    }
}
