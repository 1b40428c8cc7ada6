/*
 * Attaches SoftwareLicenseActivity's WebView and toolbar fields to the views with matching ids,
 * searching the decor view when no root is given, and clears both on unbind.
 */
package com.peltario.softwarelicense;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bt.mnie.wispr.R;

public class SoftwareLicenseActivity_ViewBinding implements Unbinder {
  private SoftwareLicenseActivity target;

  @UiThread
  public SoftwareLicenseActivity_ViewBinding(SoftwareLicenseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SoftwareLicenseActivity_ViewBinding(SoftwareLicenseActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws here, so the activity never sees a null
    // field after binding.
    target.softwareLicenseWebView = Utils.findRequiredViewAsType(source, R.id.webView_software_license, "field 'softwareLicenseWebView'", WebView.class);
    target.loginToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_software_license, "field 'loginToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoftwareLicenseActivity target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.softwareLicenseWebView = null;
    target.loginToolbar = null;
  }
}
