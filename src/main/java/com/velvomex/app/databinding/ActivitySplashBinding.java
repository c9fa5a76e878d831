/*
 * Binds the activity_splash layout, whose root is a RelativeLayout, to two typed views: a
 * FrameLayout and a TextView. Both inflate methods lead to bind, which finds each view by id and
 * throws naming the first one missing, so both fields are non-null on a returned instance.
 */
package com.velvomex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvomex.app.R;

public final class ActivitySplashBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final FrameLayout adContainer;

  public final TextView tvSkip;

  /**
   * Private so that instances come only from bind once both views are found.
   */
  private ActivitySplashBinding(RelativeLayout rootView, FrameLayout adContainer, TextView tvSkip) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.tvSkip = tvSkip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned root is the layout's own view; when
    // attachToParent is true it is then added to parent, which must not be null.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // ad_container is checked before tv_skip, so it is the one named if both are missing.
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.tv_skip;
      TextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      // Requires the layout's root to be a RelativeLayout; any other root type throws a
      // ClassCastException here.
      return new ActivitySplashBinding((RelativeLayout) rootView, adContainer, tvSkip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message gives the missing view's resource name, resolved from the id left by the failed
    // lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
