/*
 * Runs a camera capture screen that previews through PreManager onto a ZoomableView and saves
 * photos stamped with task details taken from the launching Intent. The preview starts from the
 * SurfaceTexture listener the first time, then is stopped in onPause and restarted in onResume
 * once the surface exists. While the activity is resumed, the rotation-vector sensor keeps
 * mNeedRotate current. A capture decodes the saved file, rotates it by that code, draws the text
 * and logo, and writes it back to the same path. Picking photos opens ImageGridActivity, and an OK
 * result from it is passed back to this activity's caller.
 */
package com.hc.realtimevedio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dorreren.vehicle.R;
import com.hc.realtimevedio.utils.ImageUtil;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.velmedex.camera2sdk.PreManager;
import com.velmedex.camera2sdk.PreviewCallback;
import com.velmedex.camera2sdk.TakePhotoCallback;
import com.velmedex.camera2sdk.ZoomableView;

import java.io.File;
import java.io.FileInputStream;

public class WithPreActivity extends AppCompatActivity implements View.OnClickListener, TextureView.SurfaceTextureListener, PreviewCallback, SensorEventListener {
    ZoomableView pre_textureview;
    ImageButton btn_takephoto;
    ImageButton btn_switch_camera;
    ImageButton btn_switch_flash;
    ImageButton btn_pickphoto;
    TextView txt_log;
    PreManager mManager;
    /**
     * Set only by onSurfaceTextureAvailable; onResume checks it so it does not start a preview
     * before the texture exists, since on first launch onResume runs before the surface is ready.
     */
    boolean mSurfaceAvailable = false;
    String[] mCameraList;
    /**
     * Index into mCameraList of the camera used for preview and capture; the switch button
     * advances it and wraps it to 0.
     */
    int mCurCameraIndex;
    QMUIFullScreenPopup mPopup;
    String mTaskNo = "default";
    String mFilePath = "";
    String mUsername = "unknown";
    String mLicense = "unknown";
    String mRepair = "unknown";
    String mRepairAddress = "unknown";
    Context mContext;

    boolean mFlashEnalbed = false;

    SensorManager sensorManager;
    Sensor rotationSensor;
    WindowManager windowManager;

    /**
     * Orientation code written by onSensorChanged and read by rotateImage at capture time: 0 means
     * no turn, 1 means 90°, 2 means 180° and 3 means 270°.
     */
    int mNeedRotate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withpre);

        btn_takephoto = findViewById(R.id.btn_takephoto);
        btn_switch_camera = findViewById(R.id.btn_switch_camera);
        btn_switch_flash = findViewById(R.id.btn_switch_flash);
        btn_pickphoto = findViewById(R.id.btn_pickphoto);
        btn_pickphoto.setOnClickListener(this);

        pre_textureview = findViewById(R.id.pre_textureview);
        pre_textureview.setSurfaceTextureListener(this);

        txt_log = findViewById(R.id.txt_log);

        mContext = this;

        mManager = new PreManager(this);
        mManager.enableFlash(mFlashEnalbed);

        // These extras replace the field defaults; an absent extra makes getStringExtra return
        // null, so the field becomes null rather than keeping "default" or "unknown".
        mTaskNo = getIntent().getStringExtra("taskno");
        mUsername = getIntent().getStringExtra("username");
        mLicense = getIntent().getStringExtra("license");
        mRepair = getIntent().getStringExtra("repair");
        mRepairAddress = getIntent().getStringExtra("repairaddress");

        // Photos and videos share one directory derived from the task number; the pick-photo
        // intent recomputes the same path so the picker shows these files.
        mFilePath = ImageUtil.getPath(mTaskNo, false);
        mManager.setPhotoPath(mFilePath);
        mManager.setVideoPath(mFilePath);

        mCameraList = mManager.getCameraList();
        // With no cameras the capture, switch and flash buttons get no listener and stay inert,
        // which keeps onClick from indexing an empty camera list; only the picker stays usable.
        if (mCameraList == null || mCameraList.length == 0) {
            ShowToast(getResources().getString(R.string.no_camera_permission));
        } else {
            btn_takephoto.setOnClickListener(this);
            mCurCameraIndex = 0;
            // The switch button is wired only when there is a second camera to switch to.
            if (mCameraList.length > 1)
                btn_switch_camera.setOnClickListener(this);
            btn_switch_flash.setOnClickListener(this);
        }

        setTitle("拍照");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        sensorManager = (SensorManager) mContext.getSystemService(SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // The full-screen popup is built once here, shown when capture starts and dismissed by
        // whichever capture callback fires.
        QMUIFrameLayout layout = new QMUIFrameLayout(mContext);
        layout.setBackground(QMUIResHelper.getAttrDrawable(mContext, R.attr.qmui_skin_support_popup_bg));
        mPopup = QMUIPopups.fullScreenPopup(mContext);
        mPopup.addView(layout);
        mPopup.closeBtn(false);
        mPopup.skinManager(QMUISkinManager.defaultInstance(mContext));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the unregister in onPause, so orientation updates only
        // arrive while the screen is visible.
        sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (mSurfaceAvailable)
            mManager.startPreview(mCameraList[mCurCameraIndex], pre_textureview, WithPreActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview is released on pause so the camera is free while away, and onResume restarts
        // it on the same camera index.
        mManager.stopPreview();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager's background thread lives across pause and resume and is stopped only when
        // the activity is destroyed.
        mManager.stopBackgroundThread();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_takephoto) {
            // The popup stays over the preview until OnTakePhotoSuccess or OnTakePhotoFail
            // dismisses it.
            mPopup.show(v);
            mManager.takePhoto(mCameraList[mCurCameraIndex], new TakePhotoCallback() {
                @Override
                public void OnTakePhotoSuccess(String LocalPath) {
                    try {
                        File outputFile = new File(LocalPath);
                        FileInputStream inputStream = new FileInputStream(outputFile);
                        Bitmap bm = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // BitmapFactory returns an immutable bitmap by default, so a mutable
                        // ARGB_8888 copy is made before the image is rotated and passed to
                        // ImageUtil.addText.
                        bm = bm.copy(Bitmap.Config.ARGB_8888, true);
                        // Uses the last orientation code the sensor produced, so the turn matches
                        // how the device was held when the capture finished.
                        Bitmap rotatedBitmap = rotateImage(bm, mNeedRotate);

                        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.picc);
                        // The stamped name is the file name without directory or extension, for
                        // example "/a/b/IMG_7.jpg" gives "IMG_7".
                        ImageUtil.addText(rotatedBitmap, bd.getBitmap(), mTaskNo, mUsername, LocalPath.substring(
                                LocalPath.lastIndexOf(File.separator) + 1,
                                LocalPath.lastIndexOf(".")
                        ), mRepair, mRepairAddress, mLicense);
                        // Overwrites the file the camera wrote with the rotated, stamped bitmap.
                        ImageUtil.saveImage(mContext, LocalPath, rotatedBitmap);
                        Toast.makeText(mContext, "文件保存成功", Toast.LENGTH_LONG).show();

                        // The dismiss is posted with runOnUiThread because the popup must be
                        // touched on the UI thread and the callback thread is not fixed here.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mPopup.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        runOnUiThread(() -> mPopup.dismiss());
                    }
                }

                @Override
                public void OnTakePhotoFail(int rtcode) {
                    ShowToast("OnTakePhotoFail:" + rtcode);
                    runOnUiThread(() -> mPopup.dismiss());
                }
            });
        } else if (v == btn_switch_camera) {
            mManager.stopPreview();
            // Wraps around: with two cameras, index 1 becomes 2, which is reset to 0.
            mCurCameraIndex = mCurCameraIndex + 1;
            if (mCurCameraIndex >= mCameraList.length)
                mCurCameraIndex = 0;
            // Clears the view's current content before the next camera's preview starts.
            pre_textureview.clear();
            mManager.startPreview(mCameraList[mCurCameraIndex], pre_textureview, WithPreActivity.this);
        } else if (v == btn_pickphoto) {
            Intent lIntent = new Intent();
            lIntent.setClass(mContext, ImageGridActivity.class);
            lIntent.putExtra("taskno", mTaskNo);
            lIntent.putExtra("PATH", ImageUtil.getPath(mTaskNo, false));
            // Request code 1 is the only one that onActivityResult acts on.
            startActivityForResult(lIntent, 1);
        } else if (v == btn_switch_flash) {
            // One tap flips the flag, the icon and the manager's flash setting together, so the
            // three stay in agreement.
            mFlashEnalbed = !mFlashEnalbed;
            if (mFlashEnalbed) {
                btn_switch_flash.setForeground(getDrawable(R.drawable.ic_baseline_flash_on_24));
            } else {
                btn_switch_flash.setForeground(getDrawable(R.drawable.ic_baseline_flash_off_24));
            }
            mManager.enableFlash(mFlashEnalbed);
        }
    }

    void ShowToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("SurfaceTexture", "onSurfaceTextureAvailable");
        // Without a camera list there is nothing to preview, and mSurfaceAvailable stays false, so
        // onResume will not try either.
        if (mCameraList == null)
            return;
        mSurfaceAvailable = true;
        mManager.startPreview(mCameraList[mCurCameraIndex], pre_textureview, WithPreActivity.this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("SurfaceTexture", "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void OnPreviewFail(int rtcode) {
        ShowToast("OnPreviewFail:" + rtcode);
    }

    @Override
    public void OnPreviewStarted() {

    }

    @Override
    public void OnPreviewEnded() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data or no extras is ignored, even if it reports RESULT_OK.
        if (data == null || data.getExtras() == null) {
            return;
        }
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker's selection is forwarded unchanged to whoever started this activity,
                // which then closes.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // 获取旋转矩阵
            float[] rotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);

            // 获取屏幕方向
            int rotation = windowManager.getDefaultDisplay().getRotation();
            float[] adjustedRotationMatrix = new float[9];
            // Remaps the axes to match the current display rotation, so pitch and roll are
            // measured relative to the screen as shown.
            switch (rotation) {
                case Surface.ROTATION_0:
                    System.arraycopy(rotationMatrix, 0, adjustedRotationMatrix, 0, 9);
                    break;
                case Surface.ROTATION_90:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, adjustedRotationMatrix);
                    break;
                case Surface.ROTATION_180:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, adjustedRotationMatrix);
                    break;
                case Surface.ROTATION_270:
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, adjustedRotationMatrix);
                    break;
            }

            // 获取设备在调整后的坐标系中的方向角（俯仰角）
            float[] orientationAngles = new float[3];
            SensorManager.getOrientation(adjustedRotationMatrix, orientationAngles);

            // 将俯仰角从弧度转换为度
            float pitch = orientationAngles[1] * 57.295776f; // 俯仰角
            float roll = orientationAngles[2] * 57.295776f; // 翻滚角

            // 判断是否横屏
            if (Math.abs(pitch) < 45f) {
                // 可能处于横屏或水平状态
                if (roll > 45f) {
                    mNeedRotate = 2;//横屏
                } else if (roll < -45f) {
                    mNeedRotate = 0;//横屏
                } else {
                    mNeedRotate = 1;//竖屏
                }
            } else {
                // 可能处于竖屏
                if(pitch>0){
                    mNeedRotate=3;//向后倾
                }else {
                    mNeedRotate=1;//竖屏
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Code 0 returns the same bitmap object; codes 1 to 3 return a new, filtered rotated bitmap;
     * any other code returns an unrotated copy.
     */
    public Bitmap rotateImage(Bitmap bitmap, int orientation) {
        // 创建一个矩阵对象，用于执行旋转操作
        Matrix matrix = new Matrix();

        // 根据orientation参数旋转图片
        switch (orientation) {
            case 0:
                //不需要旋转
                return bitmap;
            case 1:
                // 沿顺时针方向旋转90度
                matrix.postRotate(90);
                break;
            case 2:
                // 旋转180度
                matrix.postRotate(180);
                break;
            case 3:
                // 沿逆时针方向旋转90度（即270度或-90度）
                matrix.postRotate(270);
                break;
            default:
                // 其他情况，只用未旋转的矩阵复制图片
                break;
        }

        // 使用矩阵对象创建一个新的旋转后的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
