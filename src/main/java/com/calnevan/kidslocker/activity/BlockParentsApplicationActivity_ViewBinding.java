/*
 * Connects BlockParentsApplicationActivity's title and link fields to their layout views and sends
 * submit clicks to its onClick. unbind clears those fields and removes the listener. The
 * one-argument constructor searches the activity's decor view.
 */
package com.calnevan.kidslocker.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calnevan.kidslocker.R;

public class BlockParentsApplicationActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value marks bindings that have already been released.
   */
  private BlockParentsApplicationActivity target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View btnSubmitView;

  @UiThread
  public BlockParentsApplicationActivity_ViewBinding(BlockParentsApplicationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BlockParentsApplicationActivity_ViewBinding(final BlockParentsApplicationActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the view is missing or has the wrong
    // type.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.textViewOpenAsParent = Utils.findRequiredViewAsType(source, R.id.txt_open_as_parent, "field 'textViewOpenAsParent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
    btnSubmitView = view;
    // The debouncing listener ignores a click arriving right after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BlockParentsApplicationActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.textViewOpenAsParent = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
