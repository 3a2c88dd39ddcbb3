/*
 * Receives a capture's saved local file path, or its failure code.
 */
package com.velmedex.camera2sdk;

public interface TakePhotoCallback {
    void OnTakePhotoSuccess(String LocalPath);

    void OnTakePhotoFail(int rtcode);
}
