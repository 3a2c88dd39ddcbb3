/*
 * Receives preview start, end and failure with an int code.
 */
package com.velmedex.camera2sdk;

public interface PreviewCallback {
    void OnPreviewStarted();

    void OnPreviewEnded();

    void OnPreviewFail(int rtcode);
}
