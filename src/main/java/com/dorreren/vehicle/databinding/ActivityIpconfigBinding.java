/*
 * Gives typed access to the views of the activity_ipconfig layout, whose root is a
 * QMUIRoundLinearLayout. inflate builds the tree and passes its root to bind, which fetches eight
 * children by id in a fixed order and either returns a binding with all of them or throws for the
 * first one absent. Every public field is final and set once in the private constructor, so a
 * binding keeps the views it found at bind time.
 */
package com.dorreren.vehicle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorreren.vehicle.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

public final class ActivityIpconfigBinding implements ViewBinding {
  @NonNull
  private final QMUIRoundLinearLayout rootView;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnSelect;

  @NonNull
  public final CheckBox chkIshttps;

  @NonNull
  public final TextView lblIp;

  @NonNull
  public final TextView lblPath;

  @NonNull
  public final TextView lblPort;

  @NonNull
  public final TextView lblTip;

  @NonNull
  public final ListView lvMain;

  private ActivityIpconfigBinding(@NonNull QMUIRoundLinearLayout rootView, @NonNull Button btnSave,
      @NonNull Button btnSelect, @NonNull CheckBox chkIshttps, @NonNull TextView lblIp,
      @NonNull TextView lblPath, @NonNull TextView lblPort, @NonNull TextView lblTip,
      @NonNull ListView lvMain) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.btnSelect = btnSelect;
    this.chkIshttps = chkIshttps;
    this.lblIp = lblIp;
    this.lblPath = lblPath;
    this.lblPort = lblPort;
    this.lblTip = lblTip;
    this.lvMain = lvMain;
  }

  @Override
  @NonNull
  public QMUIRoundLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIpconfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIpconfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root the parent's layout params;
    // the addView below does the attaching, and it needs parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_ipconfig, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIpconfigBinding bind(@NonNull View rootView) {
    int id;
    // If any findViewById returns null, the break skips the constructor call and id still holds
    // that view's id, so the error below names it; lookups after the missing one are never
    // attempted.
    missingId: {
      id = R.id.btn_save;
      Button btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_select;
      Button btnSelect = rootView.findViewById(id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.chk_ishttps;
      CheckBox chkIshttps = rootView.findViewById(id);
      if (chkIshttps == null) {
        break missingId;
      }

      id = R.id.lbl_ip;
      TextView lblIp = rootView.findViewById(id);
      if (lblIp == null) {
        break missingId;
      }

      id = R.id.lbl_path;
      TextView lblPath = rootView.findViewById(id);
      if (lblPath == null) {
        break missingId;
      }

      id = R.id.lbl_port;
      TextView lblPort = rootView.findViewById(id);
      if (lblPort == null) {
        break missingId;
      }

      id = R.id.lbl_tip;
      TextView lblTip = rootView.findViewById(id);
      if (lblTip == null) {
        break missingId;
      }

      id = R.id.lv_main;
      ListView lvMain = rootView.findViewById(id);
      if (lvMain == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a QMUIRoundLinearLayout, for
      // example when bind is called on a view from another layout that happens to contain all
      // eight ids.
      return new ActivityIpconfigBinding((QMUIRoundLinearLayout) rootView, btnSave, btnSelect,
          chkIshttps, lblIp, lblPath, lblPort, lblTip, lvMain);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
