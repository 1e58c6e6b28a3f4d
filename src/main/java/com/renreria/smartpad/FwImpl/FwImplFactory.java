package com.renreria.smartpad.FwImpl;

import com.renreria.smartpad.SmartPadClient;

/**
 * Picks the command set for a firmware compliance level (SmartPadClient.FIRMWARE_*).
 */
public class FwImplFactory {

    /**
     * FIRMWARE_0_0_1 gets the fw000100 commands; 1.2.2 and every later level (2.1.2, 2.1.3,
     * 2.2.0) get the fw010202 set with its fw020102 twins.
     *
     * @throws IllegalArgumentException for a level that is none of SmartPadClient.FIRMWARE_*
     */
    public static FwImpl createImpl(int level) {
        switch (level) {
            case SmartPadClient.FIRMWARE_0_0_1:
                return new Fw001Impl();
            case SmartPadClient.FIRMWARE_1_2_2:
            case SmartPadClient.FIRMWARE_2_1_2:
            case SmartPadClient.FIRMWARE_2_1_3:
            case SmartPadClient.FIRMWARE_2_2_0:
                return new Fw122Impl();
            default:
                throw new IllegalArgumentException("Unknown firmware compliance level: " + level);
        }
    }
}
