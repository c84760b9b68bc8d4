// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): horizontal alignment of a unit.
package com.topwise.cloudpos.aidl.printer;

public enum Align {
    LEFT, CENTER, RIGHT
}
