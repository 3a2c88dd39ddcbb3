/*
 * Binds the activity_webview layout. inflate builds the tree, and bind finds the single WebView
 * child by id, returning a binding that also exposes the RelativeLayout root as root, or throwing
 * with the id's resource name if the WebView is absent.
 */
package com.dorreren.vehicle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorreren.vehicle.R;

public final class ActivityWebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final WebView webview;

  private ActivityWebviewBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout root,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.root = root;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, which requires a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The public root field is the root view itself, cast rather than looked up, so it never
      // triggers the missing-id path; a root of another type throws ClassCastException.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.webview;
      WebView webview = rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      return new ActivityWebviewBinding((RelativeLayout) rootView, root, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
