/*
 * Receives recording start, end with the local file path, or failure code.
 */
package com.velmedex.camera2sdk;

public interface RecordVideoCallback {
    void OnRecordVideoStarted();

    void OnRecordVideoEnded(String LocalPath);

    void OnRecordVideoFail(int rtcode);
}
