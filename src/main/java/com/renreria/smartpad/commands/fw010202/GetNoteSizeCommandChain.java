/*
 * Reads the note width and then the note height as two GetParam requests that the chain runs in
 * sequence, and reports both values together. reset queues the width request. Its callback stores
 * the width in a field and queues the height request, whose callback delivers width and height and
 * finishes the chain. A reply for an unexpected parameter, or any error, finishes the chain and
 * reports the error, so the height is never requested after a failed width read.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.core.commands.CommandChain;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.enums.SmartPadParameter;

public class GetNoteSizeCommandChain extends CommandChain {

    private GetParam getNoteWidth;
    private GetParam getNoteHeight;
    private Callback callback;


    private int width;
    private int height;

    private GetParam.Callback getWidthCallback = new GetParam.Callback() {
        @Override
        public void onParamValueReceived(SmartPadParameter paramId, int paramValue) {

            if (paramId == SmartPadParameter.NOTE_WIDTH) {
                // The width is held in this field until the height arrives, because the final
                // callback needs both values at once.
                width = paramValue;
                setNextCommand(getNoteHeight);
            } else {
                // The reply names a different parameter than the one requested, so the chain stops
                // with ERROR_UNKNOWN.
                finish();
                callback.onError(SmartPadError.ERROR_UNKNOWN);
            }
        }

        @Override
        public void onError(SmartPadError smartPadError) {
            callback.onError(smartPadError);
            finish();
        }
    };

    private GetParam.Callback getHeightCallback = new GetParam.Callback() {
        @Override
        public void onParamValueReceived(SmartPadParameter paramId, int paramValue) {
            if (paramId == SmartPadParameter.NOTE_HEIGHT) {
                height = paramValue;
                callback.onNoteSizeReceived(width, height);
                finish();
            } else {
                finish();
                callback.onError(SmartPadError.ERROR_UNKNOWN);
            }
        }

        @Override
        public void onError(SmartPadError smartPadError) {
            finish();
            callback.onError(smartPadError);
        }
    };

    public GetNoteSizeCommandChain(Callback callback) {
        this.callback = callback;
        getNoteWidth = new GetParam(SmartPadParameter.NOTE_WIDTH, getWidthCallback);
        getNoteHeight = new GetParam(SmartPadParameter.NOTE_HEIGHT, getHeightCallback);
    }

    @Override
    protected void reset() {
        // Each run starts with the width request; the height request is queued only from the width
        // callback.
        setNextCommand(getNoteWidth);
    }

    public interface Callback {
        void onNoteSizeReceived(int x, int y);
        void onError(SmartPadError error);
    }

}
