/*
 * Gives Carrito typed access to the views of fragment_carrito: three buttons and the list. inflate
 * builds the hierarchy and hands it to bind. bind looks up each required view by id and keeps it
 * in a final field, or fails at once if one is absent, so a caller never holds a binding with a
 * missing view.
 */
package com.example.versatilapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.versatilapp.R;

/**
 * Holds typed references to the views of fragment_carrito, in the manner of
 * BottomSheetLayout25Binding.
 */
public final class FragmentCarritoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEnviar;

  @NonNull
  public final Button btnSeleccionar;

  @NonNull
  public final Button btnVer;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentCarritoBinding(@NonNull LinearLayout rootView, @NonNull Button btnEnviar,
      @NonNull Button btnSeleccionar, @NonNull Button btnVer,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.btnEnviar = btnEnviar;
    this.btnSeleccionar = btnSeleccionar;
    this.btnVer = btnVer;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCarritoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind runs on the new root. A true attachToParent then
    // adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.fragment_carrito, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that the hierarchy lacks.
   */
  @NonNull
  public static FragmentCarritoBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was not found.
    int id;
    // A null lookup breaks out of this labeled block and skips the constructor.
    missingId: {
      id = R.id.btnEnviar;
      Button btnEnviar = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviar == null) {
        break missingId;
      }

      id = R.id.btnSeleccionar;
      Button btnSeleccionar = ViewBindings.findChildViewById(rootView, id);
      if (btnSeleccionar == null) {
        break missingId;
      }

      id = R.id.btnVer;
      Button btnVer = ViewBindings.findChildViewById(rootView, id);
      if (btnVer == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root type fails this cast with
      // ClassCastException.
      return new FragmentCarritoBinding((LinearLayout) rootView, btnEnviar, btnSeleccionar,
          btnVer, recyclerView);
    }
    // getResourceName turns the int id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
