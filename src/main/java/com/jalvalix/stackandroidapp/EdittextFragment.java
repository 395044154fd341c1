/*
 * Hosts one text field whose hint and starting text come from the fragment arguments, and hands
 * the typed text to a subclass when the keyboard's Done action fires and the field is not empty.
 * putArguments has to be called on the fragment before its view is created, because onViewCreated
 * reads both keys back from getArguments(). The clear button only empties the field and does not
 * submit.
 */
package com.jalvalix.stackandroidapp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvalix.stackandroidapp.util.UiUtils;

import java.util.Collections;

public abstract class EdittextFragment extends ButterKnifeFragment
{
    @BindView(R.id.edit_name)
    EditText editName;

    /**
     * Replaces any arguments the fragment already has. It stores both strings under the two keys
     * that onViewCreated reads, so it must run before the fragment is shown.
     */
    protected static void putArguments(final android.support.v4.app.Fragment fragment, final String startingText, final String hint)
    {
        final Bundle args = new Bundle();
        args.putString("extra_starting_text", startingText);
        args.putString("extra_hint", hint);
        fragment.setArguments(args);
    }

    /**
     * Called only from submitText, with the field's current text; each subclass decides what
     * submitting means.
     */
    protected abstract void onTextSubmitted(final String text);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.edittext_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final String hint = getArguments().getString("extra_hint");
        editName.setHint(hint);

        final String startingText = getArguments().getString("extra_starting_text");
        editName.setText(startingText);
        // Moves the cursor to the end of the starting text, for example to offset 5 after a
        // five-letter name, so typing appends rather than inserts at the start.
        editName.setSelection(editName.getText().length());

        editName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    submitText();
                }
                // Returning false leaves the action unconsumed, so the editor's own handling of
                // Done still runs after submitText.
                return false;
            }
        });
    }

    protected void submitText()
    {
        // onTextSubmitted is called only when reportEmptyField returns false for the single edit
        // field.
        if (!UiUtils.reportEmptyField(getContext(), Collections.singletonList(editName)))
        {
            onTextSubmitted(editName.getText().toString());
        }
    }

    @OnClick(R.id.edit_clear)
    public void onClearEditText()
    {
        editName.setText("");
    }

    public String getText()
    {
        return editName.getText().toString();
    }
}
