// Stand-in for Vuforia's QCAR runtime: the game only shuts it down, and there is nothing to shut.
package com.qualcomm.QCAR;

public class QCAR {
    public static void deinit() {
    }
}
