/*
 * Gives Productos typed access to the views of fragment_productos: the magnifier and scanner
 * buttons, progressBar3, the results list and the SearchView. inflate creates the layout and
 * passes it to bind. bind finds each required view by id and stores it in a final field; if any
 * view is absent, no binding is built. The SearchView is the AppCompat one, the same type that
 * buscarTexto receives.
 */
package com.example.versatilapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.versatilapp.R;

/**
 * Holds typed references to the views of fragment_productos, in the manner of
 * BottomSheetLayout25Binding.
 */
public final class FragmentProductosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLupa;

  @NonNull
  public final Button btnScanner;

  @NonNull
  public final ProgressBar progressBar3;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchView searchView;

  private FragmentProductosBinding(@NonNull LinearLayout rootView, @NonNull Button btnLupa,
      @NonNull Button btnScanner, @NonNull ProgressBar progressBar3,
      @NonNull RecyclerView recyclerView, @NonNull SearchView searchView) {
    this.rootView = rootView;
    this.btnLupa = btnLupa;
    this.btnScanner = btnScanner;
    this.progressBar3 = progressBar3;
    this.recyclerView = recyclerView;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here so that bind sees the new root. A true attachToParent then adds it to
    // parent, which must not be null.
    View root = inflater.inflate(R.layout.fragment_productos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that the hierarchy lacks.
   */
  @NonNull
  public static FragmentProductosBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still names the view that was missing.
    int id;
    missingId: {
      id = R.id.btnLupa;
      Button btnLupa = ViewBindings.findChildViewById(rootView, id);
      if (btnLupa == null) {
        break missingId;
      }

      id = R.id.btnScanner;
      Button btnScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnScanner == null) {
        break missingId;
      }

      // Lookups follow the field order, so when several views are absent the message names only
      // the first, btnLupa before searchView.
      id = R.id.progressBar3;
      ProgressBar progressBar3 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar3 == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // The cast requires fragment_productos to have a LinearLayout root; any other root type
      // throws ClassCastException.
      return new FragmentProductosBinding((LinearLayout) rootView, btnLupa, btnScanner,
          progressBar3, recyclerView, searchView);
    }
    // Turns the int id into its package:id/name resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
