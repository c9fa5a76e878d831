package com.velvomex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvomex.app.R;

/**
 * Holds the colour grid of R.layout.dialog_color_selector, looked up once in bind().
 */
public final class DialogColorSelectorBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final GridView gridColor;

  private DialogColorSelectorBinding(LinearLayout rootView, GridView gridColor) {
    this.rootView = rootView;
    this.gridColor = gridColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogColorSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogColorSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_color_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogColorSelectorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.grid_color;
      GridView gridColor = ViewBindings.findChildViewById(rootView, id);
      if (gridColor == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new DialogColorSelectorBinding((LinearLayout) rootView, gridColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
