/*
 * Binds the views of the activity_login layout. inflate builds the tree, and bind collects two
 * check boxes, three buttons, two edit texts and three text views by id, plus the root layout
 * exposed as container. bind works through the ids in a fixed order, stopping at the first one the
 * tree lacks and throwing with that view's resource name; only when all ten are found does it
 * construct the binding. getRoot and container return the same RelativeLayout instance.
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

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbkPrivate;

  @NonNull
  public final AppCompatCheckBox cbkPublic;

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
  public final TextView txtPublic;

  @NonNull
  public final EditText username;

  private ActivityLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatCheckBox cbkPrivate, @NonNull AppCompatCheckBox cbkPublic,
      @NonNull Button config, @NonNull RelativeLayout container, @NonNull Button login,
      @NonNull EditText phonecode, @NonNull Button sendphonecode, @NonNull TextView tvVer,
      @NonNull TextView txtPrivate, @NonNull TextView txtPublic, @NonNull EditText username) {
    this.rootView = rootView;
    this.cbkPrivate = cbkPrivate;
    this.cbkPublic = cbkPublic;
    this.config = config;
    this.container = container;
    this.login = login;
    this.phonecode = phonecode;
    this.sendphonecode = sendphonecode;
    this.tvVer = tvVer;
    this.txtPrivate = txtPrivate;
    this.txtPublic = txtPublic;
    this.username = username;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false in the inflater call so that attaching happens only
    // through the explicit addView, which needs a non-null parent; with a null parent the inflater
    // cannot give the root any parent layout params.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single exit for failed lookups: each break leaves id at the view
    // being sought, so if config were missing the message would name config even though both check
    // boxes had already been found.
    missingId: {
      id = R.id.cbk_private;
      AppCompatCheckBox cbkPrivate = rootView.findViewById(id);
      if (cbkPrivate == null) {
        break missingId;
      }

      id = R.id.cbk_public;
      AppCompatCheckBox cbkPublic = rootView.findViewById(id);
      if (cbkPublic == null) {
        break missingId;
      }

      id = R.id.config;
      Button config = rootView.findViewById(id);
      if (config == null) {
        break missingId;
      }

      // container needs no lookup because it is the root itself, so it can never trigger the
      // missing-id path; the cast fails with ClassCastException if the root is not a
      // RelativeLayout.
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

      id = R.id.txt_public;
      TextView txtPublic = rootView.findViewById(id);
      if (txtPublic == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      return new ActivityLoginBinding((RelativeLayout) rootView, cbkPrivate, cbkPublic, config,
          container, login, phonecode, sendphonecode, tvVer, txtPrivate, txtPublic, username);
    }
    // The exception carries the full resource name of the missing view; getResourceName itself
    // throws if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
