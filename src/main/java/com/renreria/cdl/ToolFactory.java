/*
 * Builds the Tool for a ToolType and passes it the minimum and maximum normalization bounds of the
 * pad's DeviceType. Only BALL_PEN and GEL_PEN can be built; any other type throws
 * UnsupportedOperationException.
 */
package com.renreria.cdl;

import com.renreria.cdlcore.ToolType;
import com.renreria.smartpad.enums.DeviceType;

class ToolFactory
{
    /**
     * The two Columbia device types share the bounds 334 to 2047.
     */
    private static final float NORMALIZATION_MIN_COLUMBIA_CONSUMER       = 334.0f;
    private static final float NORMALIZATION_MAX_COLUMBIA_CONSUMER       = 2047.0f;
    private static final float NORMALIZATION_MIN_DISCOVERY               = 0.0f;
    private static final float NORMALIZATION_MAX_DISCOVERY               = 1024.0f;
    private static final float NORMALIZATION_MIN_VIPER                   = 150.0f;
    private static final float NORMALIZATION_MAX_VIPER                   = 8192.0f;
    private static final float NORMALIZATION_MIN_COLUMBIA_CREATIVE       = 334.0f;
    private static final float NORMALIZATION_MAX_COLUMBIA_CREATIVE       = 2047.0f;

    static Tool createTool(ToolType type, DeviceType deviceType)
    {
        // Starts from the DISCOVERY bounds, so a device type with no case below gets 0 to 1024.
        float minNormalization = NORMALIZATION_MIN_DISCOVERY;
        float maxNormalization = NORMALIZATION_MAX_DISCOVERY;
        switch (deviceType)
        {
            case DISCOVERY:
                minNormalization = NORMALIZATION_MIN_DISCOVERY;
                maxNormalization = NORMALIZATION_MAX_DISCOVERY;
                break;
            case COLUMBIA_CONSUMER:
                minNormalization = NORMALIZATION_MIN_COLUMBIA_CONSUMER;
                maxNormalization = NORMALIZATION_MAX_COLUMBIA_CONSUMER;
                break;
            case VIPER:
                minNormalization = NORMALIZATION_MIN_VIPER;
                maxNormalization = NORMALIZATION_MAX_VIPER;
                break;
            case COLUMBIA_CREATIVE:
                minNormalization = NORMALIZATION_MIN_COLUMBIA_CREATIVE;
                maxNormalization = NORMALIZATION_MAX_COLUMBIA_CREATIVE;
                break;
            default:
                break;
        }

        Tool tool;

        // SmartPadDataProcessor.setToolType calls this only for a type it has not cached yet, so
        // each type's exception or tool appears once per processor.
        switch (type)
        {
            case BALL_PEN:
                tool = new BallPenTool(minNormalization, maxNormalization);
                break;
            case GEL_PEN:
                tool = new GelPenTool(minNormalization, maxNormalization);
                break;
            // Every other tool type, UNKNOWN included, throws here.
            default:
                throw new UnsupportedOperationException("Not implemented");
        }

        return tool;
    }


}
