/*
 * Binds the activity_privacy layout to five typed fields: two buttons and three text views. Both
 * inflate methods end in bind, which looks each view up by id and throws on the first one missing,
 * so every field of a returned instance is set.
 */
package com.velvomex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvomex.app.R;

public final class ActivityPrivacyBinding implements ViewBinding {
  /**
   * Root view of the layout, cast to LinearLayout in bind and returned by getRoot.
   */
  private final LinearLayout rootView;

  public final Button btnAgree;

  public final Button btnRefuse;

  public final TextView tvContent;

  public final TextView tvPrivacyLink;

  public final TextView tvUserLink;

  /**
   * Private so that only bind, after finding all five views, can build an instance.
   */
  private ActivityPrivacyBinding(LinearLayout rootView, Button btnAgree, Button btnRefuse,
      TextView tvContent, TextView tvPrivacyLink, TextView tvUserLink) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnRefuse = btnRefuse;
    this.tvContent = tvContent;
    this.tvPrivacyLink = tvPrivacyLink;
    this.tvUserLink = tvUserLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; when attachToParent is true the root is added to parent
    // afterwards, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break leaves it naming the view that failed;
    // btn_agree is checked first and tv_user_link last.
    missingId: {
      id = R.id.btn_agree;
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btn_refuse;
      Button btnRefuse = ViewBindings.findChildViewById(rootView, id);
      if (btnRefuse == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_privacy_link;
      TextView tvPrivacyLink = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyLink == null) {
        break missingId;
      }

      id = R.id.tv_user_link;
      TextView tvUserLink = ViewBindings.findChildViewById(rootView, id);
      if (tvUserLink == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise a ClassCastException
      // is thrown here.
      return new ActivityPrivacyBinding((LinearLayout) rootView, btnAgree, btnRefuse, tvContent,
          tvPrivacyLink, tvUserLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the missing view's resource name rather than its raw integer id, so
    // the message points straight at the layout entry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
