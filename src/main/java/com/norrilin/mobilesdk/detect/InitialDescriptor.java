/*
 * Holds one Integer index readable through getIndex; the class itself defines no way to assign it.
 */
package com.norrilin.mobilesdk.detect;

public class InitialDescriptor {
    public Integer getIndex() {
        return index;
    }

    private Integer index;
}
