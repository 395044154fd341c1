/*
 * Wires an EdittextFragment to its layout. The constructor looks up the text field and the clear
 * button in source, and routes debounced clear-button clicks to onClearEditText. unbind undoes all
 * three steps and may run only once per binding.
 */
package com.jalvalix.stackandroidapp;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class EdittextFragment_ViewBinding<T extends EdittextFragment> implements Unbinder
{
    protected T target;

    private View clearButton;

    public EdittextFragment_ViewBinding(final T target, Finder finder, Object source)
    {
        this.target = target;

        target.editName = finder.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
        // The button is kept in a field so that unbind can detach its listener later.
        clearButton = finder.findRequiredView(source, R.id.edit_clear, "method 'onClearEditText'");
        clearButton.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onClearEditText();
            }
        });
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // target is nulled at the end of the first unbind, so a second call ends up here and
        // throws.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.editName = null;

        clearButton.setOnClickListener(null);
        clearButton = null;

        this.target = null;
    }
}
