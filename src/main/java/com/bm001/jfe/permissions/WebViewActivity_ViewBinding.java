/*
 * Binds the four annotated views of WebViewActivity by id and clears them on unbind. The
 * one-argument constructor searches the activity's decor view. Every lookup is required, so a
 * missing id or wrong view type fails at bind time.
 */
package com.bm001.jfe.permissions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bm001.jfe.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    target.container_web = Utils.findRequiredViewAsType(source, R.id.container_web, "field 'container_web'", RelativeLayout.class);
    target.navigationTitleView = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'navigationTitleView'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.button_backward, "field 'backButton'", TextView.class);
    target.buttonExit = Utils.findRequiredViewAsType(source, R.id.button_exit, "field 'buttonExit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container_web = null;
    target.navigationTitleView = null;
    target.backButton = null;
    target.buttonExit = null;
  }
}
