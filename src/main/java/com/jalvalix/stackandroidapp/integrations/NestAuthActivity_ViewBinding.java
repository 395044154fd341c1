/*
 * Binds the web view and progress bar of a NestAuthActivity on top of the toolbar bindings from
 * CustomToolbarActivity_ViewBinding, and clears both fields on unbind.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.internal.Finder;

import com.jalvalix.stackandroidapp.CustomToolbarActivity_ViewBinding;
import com.jalvalix.stackandroidapp.R;

public class NestAuthActivity_ViewBinding<T extends NestAuthActivity> extends CustomToolbarActivity_ViewBinding<T> {
	public NestAuthActivity_ViewBinding(T target, Finder finder, Object source) {
		super(target, finder, source);
		target.webView = finder.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
		target.progressBar = finder.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		// The target is held in a local before super.unbind(), so these fields can still be
		// cleared if the superclass drops its own reference.
		T target = this.target;
		super.unbind();
		target.webView = null;
		target.progressBar = null;
	}
}
