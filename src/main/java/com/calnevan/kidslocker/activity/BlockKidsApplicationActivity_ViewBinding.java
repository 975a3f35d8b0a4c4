/*
 * Connects BlockKidsApplicationActivity's annotated fields to the views in its layout and sends
 * clicks on the code area and the submit button to its onClick. unbind undoes all of this. The
 * one-argument constructor searches the activity's decor view, and the two-argument one searches
 * any given root view.
 */
package com.calnevan.kidslocker.activity;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oakkub.android.PinEditText;
import com.calnevan.kidslocker.R;

public class BlockKidsApplicationActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value marks bindings that have already been released.
   */
  private BlockKidsApplicationActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View layoutInputCodeView;

  private View btnSubmitView;

  @UiThread
  public BlockKidsApplicationActivity_ViewBinding(BlockKidsApplicationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BlockKidsApplicationActivity_ViewBinding(final BlockKidsApplicationActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the view is missing or has the wrong
    // type.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.edtEditText = Utils.findRequiredViewAsType(source, R.id.edt_input_code, "field 'edtEditText'", PinEditText.class);
    target.toggleOnoffCode = Utils.findRequiredViewAsType(source, R.id.toggle_onoff_get_code, "field 'toggleOnoffCode'", Switch.class);
    target.textViewOpenAsParent = Utils.findRequiredViewAsType(source, R.id.txt_open_as_parent, "field 'textViewOpenAsParent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_input_code, "method 'onClick'");
    layoutInputCodeView = view;
    // Both click areas call the same onClick, which tells them apart by view id. The debouncing
    // listener ignores a click that arrives right after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
    btnSubmitView = view;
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
    BlockKidsApplicationActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.edtEditText = null;
    target.toggleOnoffCode = null;
    target.textViewOpenAsParent = null;

    // Removing the listeners drops their references to the activity along with the views.
    layoutInputCodeView.setOnClickListener(null);
    layoutInputCodeView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
