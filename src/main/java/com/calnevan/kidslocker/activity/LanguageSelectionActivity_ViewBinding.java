/*
 * Binds LanguageSelectionActivity's recyclerViewLanguages field to the recyclerview_languages view
 * and clears it again on unbind. The one-argument constructor searches the window's decor view, so
 * it must run after setContentView.
 */
package com.calnevan.kidslocker.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnevan.kidslocker.R;

public class LanguageSelectionActivity_ViewBinding implements Unbinder {
  private LanguageSelectionActivity target;

  @UiThread
  public LanguageSelectionActivity_ViewBinding(LanguageSelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LanguageSelectionActivity_ViewBinding(LanguageSelectionActivity target, View source) {
    this.target = target;

    // The lookup fails at once if the id is missing or the view is not a RecyclerView, rather than
    // leaving the field null.
    target.recyclerViewLanguages = Utils.findRequiredViewAsType(source, R.id.recyclerview_languages, "field 'recyclerViewLanguages'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguageSelectionActivity target = this.target;
    // unbind works only once, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewLanguages = null;
  }
}
