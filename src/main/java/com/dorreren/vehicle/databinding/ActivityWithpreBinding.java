/*
 * Binds the activity_withpre layout: four image buttons, a ZoomableView held as preTextureview, a
 * ScrollView and a text view. inflate creates the tree and hands the root to bind, which looks up
 * seven children by id in a fixed order and constructs the binding only after all of them are
 * found. A missing child stops the lookups and produces a NullPointerException naming that child's
 * resource.
 */
package com.dorreren.vehicle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorreren.vehicle.R;
import com.velmedex.camera2sdk.ZoomableView;

public final class ActivityWithpreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnPickphoto;

  @NonNull
  public final ImageButton btnSwitchCamera;

  @NonNull
  public final ImageButton btnSwitchFlash;

  @NonNull
  public final ImageButton btnTakephoto;

  @NonNull
  public final ZoomableView preTextureview;

  @NonNull
  public final ScrollView scrollLog;

  @NonNull
  public final TextView txtLog;

  private ActivityWithpreBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnPickphoto, @NonNull ImageButton btnSwitchCamera,
      @NonNull ImageButton btnSwitchFlash, @NonNull ImageButton btnTakephoto,
      @NonNull ZoomableView preTextureview, @NonNull ScrollView scrollLog,
      @NonNull TextView txtLog) {
    this.rootView = rootView;
    this.btnPickphoto = btnPickphoto;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnSwitchFlash = btnSwitchFlash;
    this.btnTakephoto = btnTakephoto;
    this.preTextureview = preTextureview;
    this.scrollLog = scrollLog;
    this.txtLog = txtLog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWithpreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWithpreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root layout params for that
    // parent; attachToParent true then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_withpre, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWithpreBinding bind(@NonNull View rootView) {
    int id;
    // The shared id variable is set before each lookup, so breaking out leaves it on the view that
    // was not found; for example, a layout lacking btn_switch_flash reports that id even though
    // the two image buttons before it were found.
    missingId: {
      id = R.id.btn_pickphoto;
      ImageButton btnPickphoto = rootView.findViewById(id);
      if (btnPickphoto == null) {
        break missingId;
      }

      id = R.id.btn_switch_camera;
      ImageButton btnSwitchCamera = rootView.findViewById(id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.btn_switch_flash;
      ImageButton btnSwitchFlash = rootView.findViewById(id);
      if (btnSwitchFlash == null) {
        break missingId;
      }

      id = R.id.btn_takephoto;
      ImageButton btnTakephoto = rootView.findViewById(id);
      if (btnTakephoto == null) {
        break missingId;
      }

      id = R.id.pre_textureview;
      // findViewById takes its type from the assignment, so a view with this id of an incompatible
      // type throws ClassCastException rather than taking the missing-id path.
      ZoomableView preTextureview = rootView.findViewById(id);
      if (preTextureview == null) {
        break missingId;
      }

      id = R.id.scroll_log;
      ScrollView scrollLog = rootView.findViewById(id);
      if (scrollLog == null) {
        break missingId;
      }

      id = R.id.txt_log;
      TextView txtLog = rootView.findViewById(id);
      if (txtLog == null) {
        break missingId;
      }

      // The root cast happens only after every child is found, so a wrong root type surfaces as a
      // ClassCastException at this point.
      return new ActivityWithpreBinding((RelativeLayout) rootView, btnPickphoto, btnSwitchCamera,
          btnSwitchFlash, btnTakephoto, preTextureview, scrollLog, txtLog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
