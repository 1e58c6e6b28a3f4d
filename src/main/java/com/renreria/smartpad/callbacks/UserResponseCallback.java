package com.renreria.smartpad.callbacks;

/**
 * The application's answers that a sync chain waits for after each file.
 */
public interface UserResponseCallback {
    /**
     * @param fileConsumed true when the file was taken, so the pad may delete it
     */
    void onFileConsumed(boolean fileConsumed);

    /**
     * @param retry true to download the file again
     */
    void onCRCFailResponse(boolean retry);
}
