/*
 * Holds typed references to the views of the activity_main layout so callers can reach them
 * without repeated lookups. Both inflate methods end in bind, and a caller can also hand an
 * existing view tree straight to bind. bind looks up sixteen child views by id in a fixed order
 * and throws on the first one that is absent, so every field of a returned instance is non-null.
 * The root view is kept separately and returned by getRoot.
 */
package com.velvomex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.velvomex.app.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout's top view, which bind casts to LinearLayout instead of looking it up by id like
   * the other fields.
   */
  private final LinearLayout rootView;

  public final Button btnJump;

  /**
   * Views ending in A and B come in matching pairs, and bind resolves each pair back to back with
   * the A view first.
   */
  public final Button btnPlayPauseA;

  public final Button btnPlayPauseB;

  public final Button btnSetting;

  public final LinearLayout layoutChannelA;

  public final LinearLayout layoutChannelB;

  public final SeekBar seekBarA;

  public final SeekBar seekBarB;

  public final TextView tvAudioNameA;

  public final TextView tvAudioNameB;

  /**
   * These fields are typed AppCompatTextView, so the view with that id must be that class or a
   * subclass, or the assignment in bind throws a ClassCastException.
   */
  public final AppCompatTextView tvPlayTimeA;

  public final AppCompatTextView tvPlayTimeB;

  public final AppCompatTextView tvRemainTimeA;

  public final AppCompatTextView tvRemainTimeB;

  public final TextView tvScreenInfo;

  public final ViewPager2 viewPager;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private ActivityMainBinding(LinearLayout rootView, Button btnJump, Button btnPlayPauseA,
      Button btnPlayPauseB, Button btnSetting, LinearLayout layoutChannelA,
      LinearLayout layoutChannelB, SeekBar seekBarA, SeekBar seekBarB, TextView tvAudioNameA,
      TextView tvAudioNameB, AppCompatTextView tvPlayTimeA, AppCompatTextView tvPlayTimeB,
      AppCompatTextView tvRemainTimeA, AppCompatTextView tvRemainTimeB, TextView tvScreenInfo,
      ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnJump = btnJump;
    this.btnPlayPauseA = btnPlayPauseA;
    this.btnPlayPauseB = btnPlayPauseB;
    this.btnSetting = btnSetting;
    this.layoutChannelA = layoutChannelA;
    this.layoutChannelB = layoutChannelB;
    this.seekBarA = seekBarA;
    this.seekBarB = seekBarB;
    this.tvAudioNameA = tvAudioNameA;
    this.tvAudioNameB = tvAudioNameB;
    this.tvPlayTimeA = tvPlayTimeA;
    this.tvPlayTimeB = tvPlayTimeB;
    this.tvRemainTimeA = tvRemainTimeA;
    this.tvRemainTimeB = tvRemainTimeB;
    this.tvScreenInfo = tvScreenInfo;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no parent layout params are applied and nothing is attached; the
   * caller must place getRoot() itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, but parent is still passed so it can supply layout params
    // for the root; attaching, if asked for, is done by hand below so the returned root is the
    // layout's own view and not the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent this call throws a NullPointerException, so a
      // parent is required whenever attaching.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when a lookup fails and control breaks out of the labelled
    // block it still holds the id of the missing view.
    int id;
    // A break skips the return and falls through to the exception below; lookups run in
    // declaration order, so if both btn_jump and view_pager are absent, btn_jump is the one
    // reported.
    missingId: {
      id = R.id.btn_jump;
      // findChildViewById searches below rootView, not rootView itself, and its generic result is
      // cast to the declared type on assignment.
      Button btnJump = ViewBindings.findChildViewById(rootView, id);
      if (btnJump == null) {
        break missingId;
      }

      id = R.id.btn_play_pause_a;
      Button btnPlayPauseA = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPauseA == null) {
        break missingId;
      }

      id = R.id.btn_play_pause_b;
      Button btnPlayPauseB = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPauseB == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      Button btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.layout_channel_a;
      LinearLayout layoutChannelA = ViewBindings.findChildViewById(rootView, id);
      if (layoutChannelA == null) {
        break missingId;
      }

      id = R.id.layout_channel_b;
      LinearLayout layoutChannelB = ViewBindings.findChildViewById(rootView, id);
      if (layoutChannelB == null) {
        break missingId;
      }

      id = R.id.seek_bar_a;
      SeekBar seekBarA = ViewBindings.findChildViewById(rootView, id);
      if (seekBarA == null) {
        break missingId;
      }

      id = R.id.seek_bar_b;
      SeekBar seekBarB = ViewBindings.findChildViewById(rootView, id);
      if (seekBarB == null) {
        break missingId;
      }

      id = R.id.tv_audio_name_a;
      TextView tvAudioNameA = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioNameA == null) {
        break missingId;
      }

      id = R.id.tv_audio_name_b;
      TextView tvAudioNameB = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioNameB == null) {
        break missingId;
      }

      id = R.id.tv_play_time_a;
      AppCompatTextView tvPlayTimeA = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayTimeA == null) {
        break missingId;
      }

      id = R.id.tv_play_time_b;
      AppCompatTextView tvPlayTimeB = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayTimeB == null) {
        break missingId;
      }

      id = R.id.tv_remain_time_a;
      AppCompatTextView tvRemainTimeA = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainTimeA == null) {
        break missingId;
      }

      id = R.id.tv_remain_time_b;
      AppCompatTextView tvRemainTimeB = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainTimeB == null) {
        break missingId;
      }

      id = R.id.tv_screen_info;
      TextView tvScreenInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvScreenInfo == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast requires the layout's root to be
      // a LinearLayout and throws a ClassCastException otherwise.
      return new ActivityMainBinding((LinearLayout) rootView, btnJump, btnPlayPauseA, btnPlayPauseB,
          btnSetting, layoutChannelA, layoutChannelB, seekBarA, seekBarB, tvAudioNameA, tvAudioNameB,
          tvPlayTimeA, tvPlayTimeB, tvRemainTimeA, tvRemainTimeB, tvScreenInfo, viewPager);
    }
    // Converts the numeric id into its resource name for the message, for example
    // "com.velvomex.app:id/btn_jump" when btn_jump is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised at bind time and names the view, so a wrong layout fails at once and
    // not later when an absent field is dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
