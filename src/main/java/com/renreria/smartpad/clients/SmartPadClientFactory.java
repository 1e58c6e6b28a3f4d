package com.renreria.smartpad.clients;

import android.content.Context;
import android.content.Intent;

import com.renreria.smartpad.SmartPadClient;
import com.renreria.smartpad.enums.DeviceType;

/**
 * Creates the SmartPadClient for a pad model. The model decides the firmware compliance level,
 * and so the command set the client speaks.
 */
public class SmartPadClientFactory {

    /**
     * DISCOVERY speaks firmware 0.0.1, COLUMBIA_CONSUMER 1.2.2, COLUMBIA_CREATIVE 2.1.2, BARBERA
     * 2.1.3 and VIPER 2.2.0.
     *
     * @param appId the 6-byte id the client authorizes with
     */
    public static SmartPadClient createClient(Context context, DeviceType deviceType, byte[] appId) {
        switch (deviceType) {
            case DISCOVERY:
                return new Fw001Client(context, appId);
            case COLUMBIA_CONSUMER:
                return new Fw122Client(context, appId);
            case BARBERA:
                return new Fw213Client(context, appId);
            case VIPER:
                return new Fw220Client(context, appId);
            default:
                return new Fw212Client(context, appId);
        }
    }

    /**
     * The level is fixed per class: SmartPadClient reads it while its own constructor runs,
     * before any field of a subclass is set.
     */
    private abstract static class DeviceClient extends SmartPadClient {
        DeviceClient(Context context, byte[] appId) {
            super(context, appId);
        }

        @Override
        protected boolean onIntentReceived(Intent intent) {
            return false;
        }
    }

    private static class Fw001Client extends DeviceClient {
        Fw001Client(Context context, byte[] appId) {
            super(context, appId);
        }

        @Override
        public int getFirmwareComplianceLevel() {
            return FIRMWARE_0_0_1;
        }
    }

    private static class Fw122Client extends DeviceClient {
        Fw122Client(Context context, byte[] appId) {
            super(context, appId);
        }

        @Override
        public int getFirmwareComplianceLevel() {
            return FIRMWARE_1_2_2;
        }
    }

    private static class Fw212Client extends DeviceClient {
        Fw212Client(Context context, byte[] appId) {
            super(context, appId);
        }

        @Override
        public int getFirmwareComplianceLevel() {
            return FIRMWARE_2_1_2;
        }
    }

    private static class Fw213Client extends DeviceClient {
        Fw213Client(Context context, byte[] appId) {
            super(context, appId);
        }

        @Override
        public int getFirmwareComplianceLevel() {
            return FIRMWARE_2_1_3;
        }
    }

    private static class Fw220Client extends DeviceClient {
        Fw220Client(Context context, byte[] appId) {
            super(context, appId);
        }

        @Override
        public int getFirmwareComplianceLevel() {
            return FIRMWARE_2_2_0;
        }
    }
}
