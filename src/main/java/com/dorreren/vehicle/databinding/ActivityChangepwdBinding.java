/*
 * Holds typed references to the views of the activity_changepwd layout. inflate builds the view
 * tree and hands its root to bind, which finds each required child by id and either returns a
 * binding holding them all or throws, naming the first id it could not find. The container field
 * is not looked up: it is the root layout itself.
 */
package com.dorreren.vehicle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dorreren.vehicle.R;

public final class ActivityChangepwdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Button login;

  @NonNull
  public final EditText newpwd;

  @NonNull
  public final EditText newrep;

  @NonNull
  public final EditText oldpwd;

  private ActivityChangepwdBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull Button login, @NonNull EditText newpwd,
      @NonNull EditText newrep, @NonNull EditText oldpwd) {
    this.rootView = rootView;
    this.container = container;
    this.login = login;
    this.newpwd = newpwd;
    this.newrep = newrep;
    this.oldpwd = oldpwd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangepwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangepwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root layout params for it; attaching
    // stays false here and is done below, so attachToParent true requires a non-null parent or
    // addView throws.
    View root = inflater.inflate(R.layout.activity_changepwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangepwdBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before checking the result, so a break out of this labeled
    // block leaves id set to the view that was missing, for example newpwd when login was found
    // but newpwd was not.
    missingId: {
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.login;
      Button login = rootView.findViewById(id);
      if (login == null) {
        break missingId;
      }

      id = R.id.newpwd;
      EditText newpwd = rootView.findViewById(id);
      if (newpwd == null) {
        break missingId;
      }

      id = R.id.newrep;
      EditText newrep = rootView.findViewById(id);
      if (newrep == null) {
        break missingId;
      }

      id = R.id.oldpwd;
      EditText oldpwd = rootView.findViewById(id);
      if (oldpwd == null) {
        break missingId;
      }

      return new ActivityChangepwdBinding((ConstraintLayout) rootView, container, login, newpwd,
          newrep, oldpwd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
