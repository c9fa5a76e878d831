// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding), which the
// package registry does not serve: the one member that the binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}
