/*
 * ButterKnife binding for the logger screen. The constructor looks up both text views in the
 * source view, stores them on the activity and routes header clicks to refreshIpDetails; unbind
 * undoes all of this.
 */
package com.peltario;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bt.mnie.wispr.R;

public class LoggerActivity_ViewBinding implements Unbinder {
  private LoggerActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's field is cleared.
   */
  private View loggerHeaderView;

  @UiThread
  public LoggerActivity_ViewBinding(LoggerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoggerActivity_ViewBinding(final LoggerActivity target, View source) {
    this.target = target;

    target.loggerTextView = Utils.findRequiredViewAsType(source, R.id.logger_text_view, "field 'loggerTextView'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.logger_header_text_view, "field 'loggerHeaderTextView' and method 'refreshIpDetails'");
    target.loggerHeaderTextView = Utils.castView(view, R.id.logger_header_text_view, "field 'loggerHeaderTextView'", TextView.class);
    loggerHeaderView = view;
    // The debouncing listener drops clicks that come too close together, so rapid taps do not
    // repeat the refresh.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.refreshIpDetails();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoggerActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loggerTextView = null;
    target.loggerHeaderTextView = null;

    loggerHeaderView.setOnClickListener(null);
    loggerHeaderView = null;
  }
}
