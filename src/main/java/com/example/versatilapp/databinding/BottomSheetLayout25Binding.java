/*
 * Binds the views of the bottom_sheet_layout25 layout to typed final fields so callers can reach
 * them without their own lookups. A caller gets an instance from one of the inflate overloads,
 * which inflate the layout and pass its root to bind, or calls bind directly on a root that is
 * already inflated. bind looks up each required child by resource ID, stops at the first one that
 * is absent, and throws a NullPointerException naming it. Otherwise it passes every view to the
 * private constructor, and the instance then only holds those references and the root returned by
 * getRoot.
 */
package com.example.versatilapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.versatilapp.R;

/**
 * Every field is final and set once in the constructor, so an instance keeps the same views for
 * its whole life.
 */
public final class BottomSheetLayout25Binding implements ViewBinding {
  /**
   * The root of the inflated layout, returned by getRoot; bind sets it to the same object as
   * bottomSheetLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView articuloCantidad;

  @NonNull
  public final TextView articuloScan;

  @NonNull
  public final LinearLayout bntRestar;

  /**
   * Not looked up by ID like the other fields: bind fills it with the root itself, cast to
   * CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout bottomSheetLayout;

  @NonNull
  public final LinearLayout btnSumar;

  @NonNull
  public final LinearLayout btnSustituir;

  @NonNull
  public final LinearLayout btns;

  @NonNull
  public final LinearLayout buttonClose;

  @NonNull
  public final EditText editTextCantidad;

  @NonNull
  public final LinearLayout headerWrapper;

  @NonNull
  public final ImageView mas;

  @NonNull
  public final ImageView menos;

  @NonNull
  public final LinearLayout padreCantidad;

  @NonNull
  public final LinearLayout padreDetalles;

  @NonNull
  public final LinearLayout padreInputCantidad;

  @NonNull
  public final ProgressBar progressBar33;

  @NonNull
  public final TextView textMas;

  @NonNull
  public final TextView textMenos;

  @NonNull
  public final TextView textsustituir;

  @NonNull
  public final TextView tvCantidad;

  @NonNull
  public final TextView tvUI;

  @NonNull
  public final TextView tvUltimoInv;

  private BottomSheetLayout25Binding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView articuloCantidad, @NonNull TextView articuloScan,
      @NonNull LinearLayout bntRestar, @NonNull CoordinatorLayout bottomSheetLayout,
      @NonNull LinearLayout btnSumar, @NonNull LinearLayout btnSustituir,
      @NonNull LinearLayout btns, @NonNull LinearLayout buttonClose,
      @NonNull EditText editTextCantidad, @NonNull LinearLayout headerWrapper,
      @NonNull ImageView mas, @NonNull ImageView menos, @NonNull LinearLayout padreCantidad,
      @NonNull LinearLayout padreDetalles, @NonNull LinearLayout padreInputCantidad,
      @NonNull ProgressBar progressBar33, @NonNull TextView textMas, @NonNull TextView textMenos,
      @NonNull TextView textsustituir, @NonNull TextView tvCantidad, @NonNull TextView tvUI,
      @NonNull TextView tvUltimoInv) {
    this.rootView = rootView;
    this.articuloCantidad = articuloCantidad;
    this.articuloScan = articuloScan;
    this.bntRestar = bntRestar;
    this.bottomSheetLayout = bottomSheetLayout;
    this.btnSumar = btnSumar;
    this.btnSustituir = btnSustituir;
    this.btns = btns;
    this.buttonClose = buttonClose;
    this.editTextCantidad = editTextCantidad;
    this.headerWrapper = headerWrapper;
    this.mas = mas;
    this.menos = menos;
    this.padreCantidad = padreCantidad;
    this.padreDetalles = padreDetalles;
    this.padreInputCantidad = padreInputCantidad;
    this.progressBar33 = progressBar33;
    this.textMas = textMas;
    this.textMenos = textMenos;
    this.textsustituir = textsustituir;
    this.tvCantidad = tvCantidad;
    this.tvUI = tvUI;
    this.tvUltimoInv = tvUltimoInv;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout that all the bound views sit under, which a caller adds to a
    // window or container to show the sheet.
    return rootView;
  }

  @NonNull
  public static BottomSheetLayout25Binding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no layout params from a parent, and the
    // caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLayout25Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here and attaches separately below, so inflate returns the layout's own
    // root rather than the parent. bind needs that root to cast it and search its children; parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.bottom_sheet_layout25, parent, false);
    // With attachToParent true, parent must not be null, or addView throws a NullPointerException;
    // with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookup failures surface from bind, so an inflated layout lacking a required view throws here
    // before any instance exists.
    return bind(root);
  }

  @NonNull
  public static BottomSheetLayout25Binding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are missing the message names the
      // earliest one. For example, if both articulo_scan and tvUI are absent, articulo_scan is
      // reported. findChildViewById searches the descendants of rootView.
      id = R.id.articulo_cantidad;
      TextView articuloCantidad = ViewBindings.findChildViewById(rootView, id);
      if (articuloCantidad == null) {
        break missingId;
      }

      id = R.id.articulo_scan;
      TextView articuloScan = ViewBindings.findChildViewById(rootView, id);
      if (articuloScan == null) {
        break missingId;
      }

      id = R.id.bntRestar;
      LinearLayout bntRestar = ViewBindings.findChildViewById(rootView, id);
      if (bntRestar == null) {
        break missingId;
      }

      // Unchecked cast: if the root is not a CoordinatorLayout this throws ClassCastException
      // rather than the missing-view exception, and no lookup after this point runs.
      CoordinatorLayout bottomSheetLayout = (CoordinatorLayout) rootView;

      id = R.id.btnSumar;
      LinearLayout btnSumar = ViewBindings.findChildViewById(rootView, id);
      if (btnSumar == null) {
        break missingId;
      }

      id = R.id.btnSustituir;
      LinearLayout btnSustituir = ViewBindings.findChildViewById(rootView, id);
      if (btnSustituir == null) {
        break missingId;
      }

      id = R.id.btns;
      LinearLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      LinearLayout buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.editTextCantidad;
      EditText editTextCantidad = ViewBindings.findChildViewById(rootView, id);
      if (editTextCantidad == null) {
        break missingId;
      }

      id = R.id.headerWrapper;
      LinearLayout headerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (headerWrapper == null) {
        break missingId;
      }

      id = R.id.mas;
      ImageView mas = ViewBindings.findChildViewById(rootView, id);
      if (mas == null) {
        break missingId;
      }

      id = R.id.menos;
      ImageView menos = ViewBindings.findChildViewById(rootView, id);
      if (menos == null) {
        break missingId;
      }

      id = R.id.padreCantidad;
      LinearLayout padreCantidad = ViewBindings.findChildViewById(rootView, id);
      if (padreCantidad == null) {
        break missingId;
      }

      id = R.id.padreDetalles;
      LinearLayout padreDetalles = ViewBindings.findChildViewById(rootView, id);
      if (padreDetalles == null) {
        break missingId;
      }

      id = R.id.padreInputCantidad;
      LinearLayout padreInputCantidad = ViewBindings.findChildViewById(rootView, id);
      if (padreInputCantidad == null) {
        break missingId;
      }

      id = R.id.progressBar33;
      ProgressBar progressBar33 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar33 == null) {
        break missingId;
      }

      id = R.id.textMas;
      TextView textMas = ViewBindings.findChildViewById(rootView, id);
      if (textMas == null) {
        break missingId;
      }

      id = R.id.textMenos;
      TextView textMenos = ViewBindings.findChildViewById(rootView, id);
      if (textMenos == null) {
        break missingId;
      }

      id = R.id.textsustituir;
      TextView textsustituir = ViewBindings.findChildViewById(rootView, id);
      if (textsustituir == null) {
        break missingId;
      }

      id = R.id.tvCantidad;
      TextView tvCantidad = ViewBindings.findChildViewById(rootView, id);
      if (tvCantidad == null) {
        break missingId;
      }

      id = R.id.tvUI;
      TextView tvUI = ViewBindings.findChildViewById(rootView, id);
      if (tvUI == null) {
        break missingId;
      }

      id = R.id.tvUltimoInv;
      TextView tvUltimoInv = ViewBindings.findChildViewById(rootView, id);
      if (tvUltimoInv == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the root is cast again for the
      // rootView field, giving the same object as bottomSheetLayout.
      return new BottomSheetLayout25Binding((CoordinatorLayout) rootView, articuloCantidad,
          articuloScan, bntRestar, bottomSheetLayout, btnSumar, btnSustituir, btns, buttonClose,
          editTextCantidad, headerWrapper, mas, menos, padreCantidad, padreDetalles,
          padreInputCantidad, progressBar33, textMas, textMenos, textsustituir, tvCantidad, tvUI,
          tvUltimoInv);
    }
    // Turns the numeric id of the first absent view into its resource name, of the form
    // package:id/entry, so the message shows which view the layout lacks instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException because a missing view is the null a later field access
    // would otherwise hit; concat appends the resource name to the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
