/*
 * Binds the views of the activity_login_hmn layout; compared with the activity_login binding it
 * has no cbkPublic or txtPublic field. inflate produces the tree, and bind looks up eight children
 * by id in a fixed order, returning a binding only when all are present and otherwise throwing a
 * NullPointerException that names the first missing id. The root RelativeLayout is held privately
 * for getRoot and also publicly as container.
 */
package com.dorreren.vehicle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;

import com.dorreren.vehicle.R;

public final class ActivityLoginHmnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbkPrivate;

  @NonNull
  public final Button config;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final Button login;

  @NonNull
  public final EditText phonecode;

  @NonNull
  public final Button sendphonecode;

  @NonNull
  public final TextView tvVer;

  @NonNull
  public final TextView txtPrivate;

  @NonNull
  public final EditText username;

  private ActivityLoginHmnBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatCheckBox cbkPrivate, @NonNull Button config,
      @NonNull RelativeLayout container, @NonNull Button login, @NonNull EditText phonecode,
      @NonNull Button sendphonecode, @NonNull TextView tvVer, @NonNull TextView txtPrivate,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.cbkPrivate = cbkPrivate;
    this.config = config;
    this.container = container;
    this.login = login;
    this.phonecode = phonecode;
    this.sendphonecode = sendphonecode;
    this.tvVer = tvVer;
    this.txtPrivate = txtPrivate;
    this.username = username;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginHmnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginHmnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater give the root layout params for that
    // parent while leaving attachment to this method; attachToParent true with a null parent
    // throws on addView.
    View root = inflater.inflate(R.layout.activity_login_hmn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginHmnBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first records its id, so the break exits with id naming the view that failed,
    // for example phonecode when login was found but phonecode was not; later ids are not checked.
    missingId: {
      id = R.id.cbk_private;
      AppCompatCheckBox cbkPrivate = rootView.findViewById(id);
      if (cbkPrivate == null) {
        break missingId;
      }

      id = R.id.config;
      Button config = rootView.findViewById(id);
      if (config == null) {
        break missingId;
      }

      // The container is the root cast to RelativeLayout rather than a child, so it cannot be
      // missing; a root of another type throws ClassCastException here.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.login;
      Button login = rootView.findViewById(id);
      if (login == null) {
        break missingId;
      }

      id = R.id.phonecode;
      EditText phonecode = rootView.findViewById(id);
      if (phonecode == null) {
        break missingId;
      }

      id = R.id.sendphonecode;
      Button sendphonecode = rootView.findViewById(id);
      if (sendphonecode == null) {
        break missingId;
      }

      id = R.id.tv_ver;
      TextView tvVer = rootView.findViewById(id);
      if (tvVer == null) {
        break missingId;
      }

      id = R.id.txt_private;
      TextView txtPrivate = rootView.findViewById(id);
      if (txtPrivate == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      return new ActivityLoginHmnBinding((RelativeLayout) rootView, cbkPrivate, config, container,
          login, phonecode, sendphonecode, tvVer, txtPrivate, username);
    }
    // The message is built from the resource name of the id recorded before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
