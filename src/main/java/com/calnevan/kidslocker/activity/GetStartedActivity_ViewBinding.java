/*
 * Binds GetStartedActivity to its layout: the constructor finds the btn_get_started view, stores
 * it in the activity's btnStart field and forwards its debounced clicks to the activity's onClick,
 * and unbind releases all of it. The one-argument constructor searches the window's decor view, so
 * the activity's content view must already be set.
 */
package com.calnevan.kidslocker.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnevan.kidslocker.R;

public class GetStartedActivity_ViewBinding implements Unbinder {
  private GetStartedActivity target;

  private View btnGetStartedView;

  @UiThread
  public GetStartedActivity_ViewBinding(GetStartedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetStartedActivity_ViewBinding(final GetStartedActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_get_started, "field 'btnStart' and method 'onClick'");
    target.btnStart = Utils.castView(view, R.id.btn_get_started, "field 'btnStart'", Button.class);
    // Held here as well so that unbind can still detach the listener after it has cleared the
    // activity's field.
    btnGetStartedView = view;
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
    GetStartedActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of failing later
    // on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnStart = null;

    btnGetStartedView.setOnClickListener(null);
    btnGetStartedView = null;
  }
}
