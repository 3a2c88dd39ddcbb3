package com.velmedex.camera2sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PreManager {
    /**
     * Used to get the camera service, the display metrics and the camera permission check.
     */
    private Context mContext;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPhotoSession;
    private ImageReader mImageReader;
    private Size mPhotoSize;
    private Semaphore mCameraOpenCloseLock;
    /**
     * Read only when a photo shares the preview session, where it picks FLASH_MODE_TORCH or
     * FLASH_MODE_OFF.
     */
    private boolean mFlashEnabled;
    private TakePhotoCallback mTakePhotoCallback;
    private RecordVideoCallback mRecordVideoCallback;
    private PreviewCallback mPreviewCallback;
    /**
     * Boxed value set by initCameraInfo, with a null characteristic turned into false; the capture
     * paths unbox it, so initCameraInfo must have run first.
     */
    private Boolean mFlashSupported;

    /**
     * Set true by the preview and video session callbacks once their repeating request is running;
     * stopPreview and the end of a recording clear it.
     */
    private boolean mPreviewing = false;
    /**
     * Set true only after the video session is configured and MediaRecorder has started; takePhoto
     * uses it to capture on mVideoSession.
     */
    private boolean mRecording = false;

    /**
     * Rebuilt from mTexture each time a preview or video session starts, and added as an output of
     * both kinds of session.
     */
    private Surface mPreviewSurface;
    private File mVideoFile;
    private Size mVideoSize;
    private MediaRecorder mMediaRecorder;
    private CameraManager mSysManager;
    private String mPhotoPath;
    private String mVideoPath;
    private CameraCaptureSession mVideoSession;
    private CameraCaptureSession mPreviewSession;
    /**
     * Kept after stopPreview, so a recording started from preview can keep drawing frames to the
     * same view.
     */
    private SurfaceTexture mTexture;
    /**
     * Gives the current pinch scale used for the photo crop region, and receives the sensor's
     * maximum digital zoom from initCameraInfo.
     */
    private ZoomableView mOriginView;

    private int mToDo = 0;//0无动作、1拍照（可能会预览后关闭）、2录像（关闭录像会回到预览模式）、3结束录像、4开启预览
    /**
     * Values compared against mToDo by the public entry points, onOpened and the session failure
     * callbacks.
     */
    private final int TODO_NONE = 0;
    private final int TODO_PHOTO = 1;
    private final int TODO_STARTVIDEO = 2;
    private final int TODO_ENDVEDIO = 3;
    private final int TODO_STARTPREVIEW = 4;
    private final int TODO_ENDPREVIEW = 4;

    /**
     * The background HandlerThread starts here and runs until stopBackgroundThread is called.
     */
    public PreManager(Context context) {
        mContext = context;
        mSysManager = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);
        // Single permit. openCamera takes it, and gives it back itself when the open can't start;
        // otherwise the device StateCallback (onOpened, onError or onDisconnected) gives it back.
        // closeCamera blocks on it, so a close waits for any open still in flight.
        mCameraOpenCloseLock = new Semaphore(1);
        startBackgroundThread();
    }

    public void enableFlash(boolean enable) {
        mFlashEnabled = enable;
    }

    /**
     * Returns null instead of an empty array, both when the device reports no cameras and when the
     * camera service throws CameraAccessException.
     */
    public String[] getCameraList()
    {
        try {
            if(mSysManager.getCameraIdList().length==0)
                return null;
            return mSysManager.getCameraIdList();
        } catch (CameraAccessException e) {
        }
        return null;
    }

    public void setPhotoPath(String path)
    {
        mPhotoPath = path;
    }

    public void setVideoPath(String path)
    {
        mVideoPath = path;
    }

    /**
     * Takes the first JPEG size in the map's order that fits within 1920x1080: for a list of
     * 4032x3024, 1920x1080, 1280x720 it keeps 1920x1080. The first MediaRecorder size within
     * 640x480 becomes mVideoSize in the same way. When no size fits, the field keeps its earlier
     * value. Any exception, including a missing characteristic being unboxed, makes it return
     * false.
     */
    private boolean initCameraInfo(String cameraId)
    {
        try {
            CameraCharacteristics cameraInfo = mSysManager.getCameraCharacteristics(cameraId);

            StreamConfigurationMap map = cameraInfo.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if(map == null)
                return false;

            // The screen size is only written to the log; it does not affect which sizes are
            // chosen.
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            int w = displayMetrics.widthPixels;
            int h = displayMetrics.heightPixels;
            PostLog(String.format("目标比例为%d / %d = %f", h, w, ((double)h/w)));
            for (Size s: map.getOutputSizes(ImageFormat.JPEG)) {
                PostLog(String.format("分辨率候选为%d * %d", s.getWidth(), s.getHeight()));
                if (s.getHeight() <= 1080 && s.getWidth() <= 1920) {
                    mPhotoSize = s;
                    break;
                }
            }
            map.getOutputSizes(SurfaceTexture.class);
            for (Size s: map.getOutputSizes(MediaRecorder.class)) {
                if (s.getHeight() <= 480 && s.getWidth() <= 640) {
                    mVideoSize = s;
                    break;
                }
            }
            mFlashSupported = cameraInfo.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            mFlashSupported = mFlashSupported == null ? false : mFlashSupported;
            int sensorOrientation = cameraInfo.get(CameraCharacteristics.SENSOR_ORIENTATION);
            PostLog("sensorOrientation:" + sensorOrientation);

            // Passing the sensor's maximum digital zoom lets the view limit pinch scaling to what
            // the crop region can show.
            float srcMaxScaleValue = cameraInfo.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // mOriginView is set by startPreview. A photo taken without a preview has no view to
            // scale.
            if (mOriginView != null)
                mOriginView.setMaxScale(srcMaxScaleValue);
            // The active pixel array is the frame the photo crop rectangle in takePhoto is
            // computed against.
            sensorRect = cameraInfo.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        } catch (Exception e) {
            return false;
        }
        PostLog("初始化摄像头["+cameraId+"]成功");
        return true;
    }

    /**
     * The view and texture are stored before the busy checks, so a rejected call still replaces
     * mOriginView. A call while busy or recording fails with code 2, and a call while already
     * previewing returns silently. On success this only requests the open; OnPreviewStarted comes
     * later from mPreviewSessionCallback.
     */
    public void startPreview(String cameraId, ZoomableView view, PreviewCallback callback)
    {
        mPreviewCallback = callback;
        mOriginView = view;
        mTexture = view.getSurfaceTexture();
        // Preview buffers are fixed at 1600x900, whatever photo size initCameraInfo chose.
        mTexture.setDefaultBufferSize(1600,900);
        if (mToDo != TODO_NONE || mRecording){
            mPreviewCallback.OnPreviewFail(2);
            return ;
        }

        if (mPreviewing){
            return;
        }
        mToDo = TODO_STARTPREVIEW;
        if (!initCameraInfo(cameraId)) {
            mPreviewCallback.OnPreviewFail(2);
            mToDo = TODO_NONE;
            return;
        }
        if (!openCamera(cameraId)) {
            mPreviewCallback.OnPreviewFail(3);
            mToDo = TODO_NONE;
            return;
        }
    }

    /**
     * Closes the session first, then reports the end, then releases the camera. If no preview
     * session exists the null access is caught and printed, and the flags are still cleared below.
     */
    public void stopPreview()
    {
        mToDo = TODO_ENDPREVIEW;
        try{

            mPreviewSession.close();
            mPreviewSession = null;
            PostLog("结束预览");
            mPreviewCallback.OnPreviewEnded();
            closeCamera();
        }catch (Exception e){
            e.printStackTrace();
        }
        mToDo = TODO_NONE;
        mPreviewing = false;
    }

    public void takePhoto(String cameraId, TakePhotoCallback callback)
    {
        mTakePhotoCallback = callback;
        if (mToDo != TODO_NONE){
            mTakePhotoCallback.OnTakePhotoFail(2);
            return ;
        }
        // With a session already running, one still capture is added to it, and the camera stays
        // open afterwards. Otherwise a photo-only session is opened and closed once the photo is
        // saved.
        if(mRecording || mPreviewing)
        {
            if(mRecording){
                PostLog("正在录像中，共用session");
                try {
                    // The still request goes to mImageReader, which startVideoSession added as a
                    // session output; a target that is not a session output would be rejected.
                    CaptureRequest.Builder photoRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                    photoRequestBuilder.addTarget(mImageReader.getSurface());
                    photoRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    if (mFlashSupported) {
                        photoRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    }
                    mVideoSession.capture(photoRequestBuilder.build(), mPhotoCaptureCallback, mBackgroundHandler);
                } catch (Exception ex) {
                    mTakePhotoCallback.OnTakePhotoFail(5);
                }
            }else if(mPreviewing){
                PostLog("正在预览中，共用session");
                try {
                    CaptureRequest.Builder photoRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                    photoRequestBuilder.addTarget(mImageReader.getSurface());
                    photoRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    photoRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, 90);
                    PostLog("set(CaptureRequest.JPEG_ORIENTATION , 90);");
                    if (mFlashSupported) {
                        if(mFlashEnabled){
                            photoRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        }else {
                            photoRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                        }
                    }
                    // The crop is centred on the sensor and shrinks with the view's scale: for a
                    // 4000x3000 array at scale 2.0, cropW 2000 and cropH 1500 give start 1000,750
                    // and Rect(1000, 750, 3000, 2250); at scale 1.0 it covers the whole array.
                    int cropW = (int) (sensorRect.width() / mOriginView.getCurScale());
                    int cropH = (int) (sensorRect.height() / mOriginView.getCurScale());
                    int cropStartX = (sensorRect.width() - cropW) / 2;
                    int cropStartY = (sensorRect.height() - cropH) / 2;
                    zoomRect = new Rect(cropStartX, cropStartY, cropStartX + cropW, cropStartY + cropH);
                    photoRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                    mPreviewSession.capture(photoRequestBuilder.build(), mPhotoCaptureCallback, mBackgroundHandler);
                }catch (Exception ex){
                    mTakePhotoCallback.OnTakePhotoFail(5);
                }
            }
        }else{
            mToDo = TODO_PHOTO;
            if (!initCameraInfo(cameraId)) {
                mTakePhotoCallback.OnTakePhotoFail(2);
                mToDo = TODO_NONE;
                return;
            }
            if (!openCamera(cameraId)) {
                mTakePhotoCallback.OnTakePhotoFail(3);
                mToDo = TODO_NONE;
            }
        }
    }

    /**
     * Acts as a toggle: while recording it stops and saves, otherwise it starts. Starting does not
     * call initCameraInfo, so mVideoSize, mPhotoSize and mTexture must come from an earlier
     * startPreview.
     */
    public void recordVideo(String cameraId, RecordVideoCallback callback)
    {
        mRecordVideoCallback = callback;
        if (mToDo !=TODO_NONE){
            mRecordVideoCallback.OnRecordVideoFail(2);
            return;
        }
        if(mRecording){
            mToDo = TODO_ENDVEDIO;
            try{
                // The recorder is stopped before the session closes, and the ended callback gets
                // the file path set when recording began.
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
                mVideoSession.close();
                mVideoSession = null;
                PostLog("结束录像");
                mRecordVideoCallback.OnRecordVideoEnded(mVideoFile.getAbsolutePath());
                closeCamera();
            }catch (Exception e){
                e.printStackTrace();
                // stop() throws when the recording holds no data. The session and camera still close.
                if (mVideoSession != null) {
                    mVideoSession.close();
                    mVideoSession = null;
                }
                closeCamera();
                mRecordVideoCallback.OnRecordVideoFail(5);
            }
            mRecording = false;
            mPreviewing = false;
            mToDo = TODO_NONE;
            startPreview(cameraId, mOriginView, mPreviewCallback);
        }else {
            File videoDir = new File(mVideoPath);
            if (!videoDir.exists() && !videoDir.mkdirs()) {
                mRecordVideoCallback.OnRecordVideoFail(6);
                return;
            }
            // Files are named by the current time to the second, so a name looks like
            // yyyyMMddHHmmss.mp4.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            mVideoFile = new File(videoDir, simpleDateFormat.format(new Date()) + ".mp4");
            // Preview is stopped and the camera closed because recording opens the camera again
            // with a session that holds the recorder, the ImageReader and the preview surface
            // together.
            if(mPreviewing){
                stopPreview();
            }
            mToDo = TODO_STARTVIDEO;
            if (!openCamera(cameraId)) {
                mRecordVideoCallback.OnRecordVideoFail(3);
                mToDo = TODO_NONE;
            }
        }
    }

    /**
     * Returns true once the open is requested, not when it completes. The permit is waited for up
     * to 2500 ms. Without CAMERA permission the permit is given back and false returned, and the
     * caller reports code 3. On InterruptedException no permit was taken, so none is released.
     */
    private boolean openCamera(String cameraId) {
        try {
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                mTakePhotoCallback.OnTakePhotoFail(1);
                return false;
            }
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mCameraOpenCloseLock.release();
                return false;
            }
            mSysManager.openCamera(cameraId, mCameraStateCallback, mBackgroundHandler);
        } catch (InterruptedException e) {
            return false;
        } catch (Exception e) {
            mCameraOpenCloseLock.release();
            return false;
        }
        PostLog("打开摄像头操作完成，等待CameraStateCallback");
        return true;
    }

    /**
     * The ImageReader is made once and reused by later sessions until closeCamera closes it; it
     * holds at most 2 images. A null handler for the session callback uses the calling thread's
     * looper, which here is the background thread running onOpened.
     */
    private void startPhotoSession()
    {
        if (mImageReader == null){
            mImageReader = ImageReader.newInstance(mPhotoSize.getWidth(), mPhotoSize.getHeight(), ImageFormat.JPEG, 2);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
        }
        try {
            mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface()), mPhotoSessionCallback, null);
        }catch (Exception e){
            mTakePhotoCallback.OnTakePhotoFail(4);
            mToDo = TODO_NONE;
            closeCamera();
        }
    }

    /**
     * The ImageReader surface is included even though the repeating request does not target it, so
     * takePhoto can capture on this session without building a new one.
     */
    private void startPreviewSession()
    {
        try {
            mPreviewSurface = new Surface(mTexture);
            if (mImageReader == null){
                mImageReader = ImageReader.newInstance(mPhotoSize.getWidth(), mPhotoSize.getHeight(), ImageFormat.JPEG, 2);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
                PostLog("ImageReader初始化成功");
            }
            mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface(), mPreviewSurface), mPreviewSessionCallback, mBackgroundHandler);
        }catch (Exception e){
            mPreviewCallback.OnPreviewFail(4);
            mToDo = TODO_NONE;
            closeCamera();
        }
    }

    /**
     * MediaRecorder's state order is kept: sources, then output format, then size, encoders and
     * file, then prepare. Its input surface only exists after prepare, so the session is created
     * after it. Video is 10 Mbit/s at 30 fps, with AAC audio from the microphone.
     */
    private void startVideoSession() {
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncodingBitRate(10000000);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setVideoSize(mVideoSize.getWidth(),mVideoSize.getHeight());
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            mMediaRecorder.prepare();
            PostLog("MediaRecorder配置完成");

            if (mImageReader == null) {
                mImageReader = ImageReader.newInstance(mPhotoSize.getWidth(), mPhotoSize.getHeight(), ImageFormat.JPEG, 2);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
                PostLog("ImageReader初始化成功");
            }
            mPreviewSurface = new Surface(mTexture);
            if(mPreviewSurface != null){
                mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface(),mMediaRecorder.getSurface(),mPreviewSurface), mVideoSessionCallback, mBackgroundHandler);
            }else {
                mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface(),mMediaRecorder.getSurface()), mVideoSessionCallback, mBackgroundHandler);
            }
        }catch (Exception e){
            mRecordVideoCallback.OnRecordVideoFail(4);
            mToDo = TODO_NONE;
            closeCamera();
        }
    }

    private final CameraDevice.StateCallback mCameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            // The open is done, so the permit goes back before a session starts: a session that
            // fails to set up calls closeCamera, which takes it.
            mCameraOpenCloseLock.release();
            if(mToDo == TODO_PHOTO && !mRecording){
                PostLog("打开摄像头成功，准备建立session");
                startPhotoSession();
            }else if (mToDo == TODO_STARTVIDEO){
                PostLog("打开摄像头成功，准备建立session");
                startVideoSession();
            }else if (mToDo == TODO_STARTPREVIEW){
                PostLog("打开摄像头成功，准备建立session");
                startPreviewSession();
            }else {
                // The open was cancelled while pending, e.g. stopPreview before the device opened.
                closeCamera();
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // The permit is still held only while the open is pending, before onOpened.
            if (mCameraDevice != cameraDevice)
                mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            // Each branch stores the failed device so closeCamera closes it, then reports code 3
            // through the callback of the pending action. With no action pending, nothing is done.
            if (mToDo == TODO_PHOTO && !mRecording){
                mCameraOpenCloseLock.release();
                mCameraDevice = cameraDevice;
                mToDo = TODO_NONE;
                closeCamera();
                mTakePhotoCallback.OnTakePhotoFail(3);
            }else if (mToDo == TODO_STARTVIDEO){
                mCameraOpenCloseLock.release();
                mCameraDevice = cameraDevice;
                mToDo = TODO_NONE;
                closeCamera();
                mRecordVideoCallback.OnRecordVideoFail(3);
            }else if (mToDo == TODO_STARTPREVIEW){
                mCameraOpenCloseLock.release();
                mCameraDevice = cameraDevice;
                mToDo = TODO_NONE;
                closeCamera();
                mPreviewCallback.OnPreviewFail(3);
            }
        }
    };

    private CameraCaptureSession.StateCallback mPhotoSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
            // Runs once the photo-only session is ready and fires one still capture at once; with
            // flash supported, auto-flash exposure is used.
            mPhotoSession = cameraCaptureSession;
            PostLog("配置session成功，准备拍照");
            try {
                CaptureRequest.Builder photoRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                photoRequestBuilder.addTarget(mImageReader.getSurface());
                photoRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                if (mFlashSupported) {
                    photoRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                }
                mPhotoSession.capture(photoRequestBuilder.build(), mPhotoCaptureCallback, mBackgroundHandler);
            } catch (Exception ex) {
                mToDo = TODO_NONE;
                mTakePhotoCallback.OnTakePhotoFail(5);
                closeCamera();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            // Acts only while a photo-only capture is pending and not recording, reporting code 4
            // and releasing the camera.
            if (mToDo == TODO_PHOTO && !mRecording){
                mToDo = TODO_NONE;
                mTakePhotoCallback.OnTakePhotoFail(4);
                closeCamera();
            }
        }

        @Override
        public void onClosed(CameraCaptureSession session) {

        }
    };

    /**
     * Reached by every still capture. A photo-only session is closed later, once its image is
     * saved.
     */
    private CameraCaptureSession.CaptureCallback mPhotoCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            PostLog("拍照完成，清理状态，准备关闭摄像头");
            mToDo = TODO_NONE;
        }
    };

    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            File photoDir = new File(mPhotoPath);
            if (!photoDir.exists() && !photoDir.mkdirs()) {
                mTakePhotoCallback.OnTakePhotoFail(6);
                return;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            File file = new File(photoDir, simpleDateFormat.format(new Date()) + ".jpg");
            PostLog("照片路径准备完毕，保存文件");
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // JPEG images have a single plane, so plane 0 holds the whole compressed file
                    // and its bytes are written unchanged.
                    Image image = reader.acquireNextImage();
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(file);
                        outputStream.write(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mTakePhotoCallback.OnTakePhotoFail(6);
                        return;
                    } finally {
                        // Closing the Image frees one of the reader's two slots; without this,
                        // later captures would stall once both were held.
                        image.close();
                        if (null != outputStream)
                        {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // A photo-only session closes once its image is saved, as the reader goes with it.
                        if(!mRecording && !mPreviewing){
                            closeCamera();
                        }
                    }
                    // Reached only when the write succeeded, since the IOException branch returns
                    // after the finally block runs.
                    mTakePhotoCallback.OnTakePhotoSuccess(file.getAbsolutePath());
                }});
        }
    };

    /**
     * The repeating request targets only the preview surface, so no JPEGs reach the reader until
     * takePhoto adds a still capture.
     */
    private CameraCaptureSession.StateCallback mPreviewSessionCallback = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            try {
                mPreviewSession = session;
                //建立request
                CaptureRequest.Builder previewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewRequestBuilder.addTarget(mPreviewSurface);
                previewRequestBuilder.set(CaptureRequest.CONTROL_MODE,CameraCharacteristics.CONTROL_MODE_AUTO);
                //开始显示
                mPreviewSession.setRepeatingRequest(previewRequestBuilder.build(), null, mBackgroundHandler);
                PostLog("开始预览成功");
                // The started callback runs before mPreviewing becomes true and mToDo is cleared,
                // so a start call made inside it would still see the manager as busy.
                mPreviewCallback.OnPreviewStarted();
                mPreviewing = true;
                mToDo = TODO_NONE;

            }catch (Exception e){
                PostLog(e.getLocalizedMessage());
                mToDo = TODO_NONE;
                mPreviewCallback.OnPreviewFail(5);
                closeCamera();
            }
        }
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            // Acts only while a preview start is pending, reporting code 4 and releasing the
            // camera.
            if(mToDo == TODO_STARTPREVIEW){
                PostLog("预览失败");
                mToDo = TODO_NONE;
                mPreviewCallback.OnPreviewFail(4);
                closeCamera();
            }
        }
    };


    private CameraCaptureSession.StateCallback mVideoSessionCallback = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
            try {
                mVideoSession = cameraCaptureSession;
                // The repeating request feeds both the recorder and the preview view; the reader
                // stays idle until takePhoto adds a still capture.
                CaptureRequest.Builder videoRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                videoRequestBuilder.addTarget(mMediaRecorder.getSurface());
                videoRequestBuilder.addTarget(mPreviewSurface);
                videoRequestBuilder.set(CaptureRequest.CONTROL_MODE,CameraCharacteristics.CONTROL_MODE_AUTO);
                mVideoSession.setRepeatingRequest(videoRequestBuilder.build(), null, mBackgroundHandler);
                // The recorder starts after frames are requested, and mRecording is set only after
                // the started callback has run.
                mMediaRecorder.start();
                PostLog("开始录像成功");
                mRecordVideoCallback.OnRecordVideoStarted();
                mRecording = true;
                if(mPreviewSurface != null){
                    mPreviewing = true;
                }else {
                    mPreviewing = false;
                }
                mToDo = TODO_NONE;

            }catch (Exception e){
                PostLog(e.getLocalizedMessage());
                mToDo = TODO_NONE;
                mRecordVideoCallback.OnRecordVideoFail(5);
                closeCamera();
            }
        }
        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            // Acts only while a recording start is pending, reporting code 4 and releasing the
            // camera.
            if(mToDo == TODO_STARTVIDEO){
                PostLog("录像失败");
                mToDo = TODO_NONE;
                mRecordVideoCallback.OnRecordVideoFail(4);
                closeCamera();
            }
        }

        @Override
        public void onClosed(CameraCaptureSession session) {

        }
    };

    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    /**
     * All camera, session and image callbacks given mBackgroundHandler, and every photo save, run
     * on this one thread.
     */
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets already queued work, such as a posted photo save, finish before join
     * returns; afterwards mBackgroundHandler is null.
     */
    public void stopBackgroundThread() {
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks on the permit, so it waits while an open is pending, and the finally block gives the
     * permit back. It closes the device, the ImageReader and any MediaRecorder but leaves session
     * fields untouched. An exception from any of these is rethrown wrapped in RuntimeException.
     */
    private void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            if(mMediaRecorder != null){
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (Exception e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            PostLog("摄像头已关闭");
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * When set by enableLog, every PostLog line is also sent to this handler as a Message whose
     * obj is the text.
     */
    private Handler mLogHandler = null;
    public void enableLog(Handler handler){
        mLogHandler = handler;
    }
    /**
     * Read by the photo crop computation in takePhoto; zoomRect holds the last crop rectangle
     * sent.
     */
    Rect sensorRect;
    Rect zoomRect;
    private void PostLog(String Txt)
    {
        // A null text is replaced with a fixed placeholder so Log.d and the message never carry
        // null.
        if(Txt == null){Txt="空白日志";}
        Log.d(getClass().getName(),Txt);
        if(mLogHandler == null) return;

        Message message = Message.obtain();
        message.obj = Txt;
        mLogHandler.sendMessage(message);
    }


}
