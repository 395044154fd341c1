/*
 * Hosts a single text-field screen that returns the entered text to the caller under
 * "extra_text_submitted" with RESULT_OK. The caller supplies a title and a hint, and optionally
 * the starting text, whether an email address is required, and whether Back should offer to save.
 * Saving from the menu goes through EdittextHostFragment to submit, which validates email input
 * before finishing. Back may open a save-changes dialog that also ends in submit.
 */
package com.jalvalix.stackandroidapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.jalvalix.stackandroidapp.util.DialogHelper;

import junit.framework.Assert;

public class EdittextActivity extends CustomToolbarActivity {
    private String startingText;
    private boolean requireEmail;
    private boolean promptSaveOnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext);
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Assert.assertTrue(intent.hasExtra("extra_title"));
        String title = intent.getStringExtra("extra_title");
        customToolbar.setTitle(title);

        promptSaveOnBack = intent.getBooleanExtra("extra_prompt_save_on_back_if_change", true);
        startingText = intent.getStringExtra("extra_starting_text");
        requireEmail = intent.getBooleanExtra("extra_require_email", false);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {

            Assert.assertTrue(intent.hasExtra("extra_text_hint"));
            String hint = intent.getStringExtra("extra_text_hint");
            android.support.v4.app.Fragment frag = EdittextHostFragment.newInstance(startingText, hint);
            showFragment(frag, null, false);
        }
    }

    @Override
    public void onBackPressed() {
        if (promptSaveOnBack) {
            // Relies on the fragment that onCreate placed in R.id.fragment.
            EdittextFragment frag = (EdittextFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            String newText = frag.getText();
            // Empty text never counts as a change, and a null starting text makes any non-empty
            // text a change; for example, with starting text "a", new text "ab" prompts, while "a"
            // or "" goes straight back.
            boolean hasChanged = !TextUtils.isEmpty(newText) && !newText.equals(startingText);
            // When an email is required, an invalid address skips the prompt and Back simply
            // discards it.
            if (hasChanged && (!requireEmail || net.hockeyapp.android.utils.Util.isValidEmail(newText))) {
                confirmSubmit(newText);
                return;
            }
        }
        super.onBackPressed();
    }

    private void confirmSubmit(final String text) {
        DialogHelper.showSaveChangesDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(text);
            }
        });
    }

    private void submit(String text) {
        // An invalid address shows the email dialog and keeps the activity open so the user can
        // correct it.
        if (requireEmail && !net.hockeyapp.android.utils.Util.isValidEmail(text)) {
            DialogHelper.showEmailDialog(this);
        } else {
            Intent data = new Intent();
            data.putExtra("extra_text_submitted", text);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * The fragment this activity shows; the cast in onTextSubmitted means it works only inside
     * EdittextActivity.
     */
    public static class EdittextHostFragment extends EdittextFragment {
        public static EdittextHostFragment newInstance(String text, String hint) {
            EdittextHostFragment frag = new EdittextHostFragment();
            putArguments(frag, text, hint);
            return frag;
        }

        @Override
        protected void onTextSubmitted(String text) {
            ((EdittextActivity) getActivity()).submit(text);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_save, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean consumed = false;
            // The save action calls submitText from EdittextFragment.
            if (item.getItemId() == R.id.action_save) {
                submitText();
                consumed = true;
            } else {
                consumed = super.onOptionsItemSelected(item);
            }

            return consumed;
        }
    }
}
