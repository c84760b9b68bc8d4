// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): the paper-cut modes.
package com.topwise.cloudpos.aidl.printer;

public final class PrintCuttingMode {
    public static final int CUTTING_MODE_FULL = 0;
    public static final int CUTTING_MODE_HALT = 1;

    private PrintCuttingMode() {
    }
}
