package com.renreria.smartpad.FwImpl.callbacks;

import com.renreria.smartpad.enums.SmartPadError;

import java.util.TreeMap;

/**
 * Result of a supported-parameters request: parameter ids and their values.
 */
public interface GetSupportedParamsCallback {
    void onSuccess(TreeMap<Short, Integer> params);

    void onError(SmartPadError error);
}
