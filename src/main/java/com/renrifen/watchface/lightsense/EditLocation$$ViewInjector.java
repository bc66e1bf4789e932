/*
 * Copies three views from the inflated dialog layout into the matching EditLocation fields and
 * later clears them; EditLocation's ButterKnife.inject call reaches inject, which must run before
 * those fields are read.
 */
package com.renrifen.watchface.lightsense;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

public class EditLocation$$ViewInjector {
  /**
   * findRequiredView throws when an id is missing from source, using the quoted field name in its
   * error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.renrifen.watchface.lightsense.EditLocation target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit, "field 'mEdit'");
    target.mEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.okBtn, "field 'mOk'");
    target.mOk = (Button) view;
    view = finder.findRequiredView(source, R.id.cancelBtn, "field 'mCancel'");
    target.mCancel = (Button) view;
  }

  public static void reset(com.renrifen.watchface.lightsense.EditLocation target) {
    target.mEdit = null;
    target.mOk = null;
    target.mCancel = null;
  }
}
