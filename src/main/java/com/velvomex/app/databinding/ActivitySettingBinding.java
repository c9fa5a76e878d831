/*
 * Binds the activity_setting layout to seventeen typed fields: six seek bars with six text views,
 * three switches and a back button. Both inflate overloads end in bind, which resolves each view
 * by id in a fixed order and throws on the first one that is absent. One field, rootLayout, is not
 * looked up at all but is the root view itself, so it and rootView refer to the same object.
 */
package com.velvomex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvomex.app.R;

public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Same object as rootLayout; kept private and exposed through getRoot.
   */
  private final LinearLayout rootView;

  public final Button btnBackSetting;

  /**
   * Public handle on the root view itself; bind assigns it from rootView instead of by an id
   * lookup.
   */
  public final LinearLayout rootLayout;

  public final SeekBar seekFadeInA;

  public final SeekBar seekFadeInB;

  public final SeekBar seekFadeOutA;

  public final SeekBar seekFadeOutB;

  public final SeekBar seekVolumeA;

  public final SeekBar seekVolumeB;

  /**
   * These are platform android.widget.Switch fields, so the views with these ids must be that
   * class or a subclass for the casts in bind to succeed.
   */
  public final Switch switchLoopA;

  public final Switch switchLoopB;

  public final Switch switchVibrate;

  public final TextView tvFadeInA;

  public final TextView tvFadeInB;

  public final TextView tvFadeOutA;

  public final TextView tvFadeOutB;

  public final TextView tvVolumeA;

  public final TextView tvVolumeB;

  /**
   * Private so the only way to build an instance is through bind, after every view has been found.
   */
  private ActivitySettingBinding(LinearLayout rootView, Button btnBackSetting,
      LinearLayout rootLayout, SeekBar seekFadeInA, SeekBar seekFadeInB, SeekBar seekFadeOutA,
      SeekBar seekFadeOutB, SeekBar seekVolumeA, SeekBar seekVolumeB, Switch switchLoopA,
      Switch switchLoopB, Switch switchVibrate, TextView tvFadeInA, TextView tvFadeInB,
      TextView tvFadeOutA, TextView tvFadeOutB, TextView tvVolumeA, TextView tvVolumeB) {
    this.rootView = rootView;
    this.btnBackSetting = btnBackSetting;
    this.rootLayout = rootLayout;
    this.seekFadeInA = seekFadeInA;
    this.seekFadeInB = seekFadeInB;
    this.seekFadeOutA = seekFadeOutA;
    this.seekFadeOutB = seekFadeOutB;
    this.seekVolumeA = seekVolumeA;
    this.seekVolumeB = seekVolumeB;
    this.switchLoopA = switchLoopA;
    this.switchLoopB = switchLoopB;
    this.switchVibrate = switchVibrate;
    this.tvFadeInA = tvFadeInA;
    this.tvFadeInB = tvFadeInB;
    this.tvFadeOutA = tvFadeOutA;
    this.tvFadeOutB = tvFadeOutB;
    this.tvVolumeA = tvVolumeA;
    this.tvVolumeB = tvVolumeB;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets it supply layout params while still returning
    // the layout's own root; attaching happens by hand below.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Set before each lookup so the code after the labelled block knows which id failed.
    int id;
    missingId: {
      id = R.id.btn_back_setting;
      Button btnBackSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnBackSetting == null) {
        break missingId;
      }

      // The root is cast before the remaining lookups, so a root that is not a LinearLayout fails
      // here with a ClassCastException once btn_back_setting has been found; the same reference is
      // later passed twice to the constructor.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.seek_fade_in_a;
      // Lookups search rootView's descendants, and their order decides which missing view is
      // reported: if both seek_fade_in_a and tv_volume_b are absent, the error names
      // seek_fade_in_a.
      SeekBar seekFadeInA = ViewBindings.findChildViewById(rootView, id);
      if (seekFadeInA == null) {
        break missingId;
      }

      id = R.id.seek_fade_in_b;
      SeekBar seekFadeInB = ViewBindings.findChildViewById(rootView, id);
      if (seekFadeInB == null) {
        break missingId;
      }

      id = R.id.seek_fade_out_a;
      SeekBar seekFadeOutA = ViewBindings.findChildViewById(rootView, id);
      if (seekFadeOutA == null) {
        break missingId;
      }

      id = R.id.seek_fade_out_b;
      SeekBar seekFadeOutB = ViewBindings.findChildViewById(rootView, id);
      if (seekFadeOutB == null) {
        break missingId;
      }

      id = R.id.seek_volume_a;
      SeekBar seekVolumeA = ViewBindings.findChildViewById(rootView, id);
      if (seekVolumeA == null) {
        break missingId;
      }

      id = R.id.seek_volume_b;
      SeekBar seekVolumeB = ViewBindings.findChildViewById(rootView, id);
      if (seekVolumeB == null) {
        break missingId;
      }

      id = R.id.switch_loop_a;
      Switch switchLoopA = ViewBindings.findChildViewById(rootView, id);
      if (switchLoopA == null) {
        break missingId;
      }

      id = R.id.switch_loop_b;
      Switch switchLoopB = ViewBindings.findChildViewById(rootView, id);
      if (switchLoopB == null) {
        break missingId;
      }

      id = R.id.switch_vibrate;
      Switch switchVibrate = ViewBindings.findChildViewById(rootView, id);
      if (switchVibrate == null) {
        break missingId;
      }

      id = R.id.tv_fade_in_a;
      TextView tvFadeInA = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeInA == null) {
        break missingId;
      }

      id = R.id.tv_fade_in_b;
      TextView tvFadeInB = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeInB == null) {
        break missingId;
      }

      id = R.id.tv_fade_out_a;
      TextView tvFadeOutA = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeOutA == null) {
        break missingId;
      }

      id = R.id.tv_fade_out_b;
      TextView tvFadeOutB = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeOutB == null) {
        break missingId;
      }

      id = R.id.tv_volume_a;
      TextView tvVolumeA = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeA == null) {
        break missingId;
      }

      id = R.id.tv_volume_b;
      TextView tvVolumeB = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeB == null) {
        break missingId;
      }

      // All sixteen looked-up views were found; rootView and rootLayout are the same LinearLayout.
      return new ActivitySettingBinding((LinearLayout) rootView, btnBackSetting, rootLayout,
          seekFadeInA, seekFadeInB, seekFadeOutA, seekFadeOutB, seekVolumeA, seekVolumeB,
          switchLoopA, switchLoopB, switchVibrate, tvFadeInA, tvFadeInB, tvFadeOutA, tvFadeOutB,
          tvVolumeA, tvVolumeB);
    }
    // The message names the missing view by resource name, for example
    // "com.velvomex.app:id/tv_volume_b".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time so a layout missing a view fails immediately rather than when a field is
    // first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
