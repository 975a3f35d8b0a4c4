/*
 * Binds MainActivity to its layout: the RecyclerView with id recyclerview_languages goes into
 * recyclerViewApplication, txt_change_settings into txtChange, and btn_done's debounced clicks go
 * to the activity's onClick. unbind clears the fields and the listener. The one-argument
 * constructor searches the window's decor view, so it must run after the content view is set.
 */
package com.calnevan.kidslocker.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnevan.kidslocker.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View btnDoneView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerViewApplication = Utils.findRequiredViewAsType(source, R.id.recyclerview_languages, "field 'recyclerViewApplication'", RecyclerView.class);
    target.txtChange = Utils.findRequiredViewAsType(source, R.id.txt_change_settings, "field 'txtChange'", TextView.class);
    // btn_done has no field in the activity. Only the listener is wired, so the view is kept here
    // so that unbind can detach it.
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onClick'");
    btnDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewApplication = null;
    target.txtChange = null;

    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
