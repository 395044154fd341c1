/*
 * Builds a confirmation dialog with an optional header view, a title, an HTML message and up to
 * two buttons. The set* overrides and the with* methods only store values. create(), also reached
 * through build(), inflates one of two layouts and passes it to the superclass. It then dims the
 * window, fills in or hides each view, and wires the buttons. Each button runs its listener first
 * and then closes the dialog, unless withDismissable(false) was called.
 */
package com.jalvalix.stackandroidapp;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvalix.stackandroidapp.view.HtmlTextView;

/**
 * Builds the dialog from its own layout rather than the stock one. Title, message, button texts
 * and listeners are kept in fields and applied in create(), which build() calls.
 */
public class ConfirmDialogBuilder extends android.support.v7.app.AlertDialog.Builder {

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private View headerView;
    private boolean dismissable = true;

    /**
     * The stock setters are routed into the with* methods, so the values land in fields that
     * create() reads. The superclass never receives the title or message.
     */
    @Override
    public android.support.v7.app.AlertDialog.Builder setTitle(int titleRes) {
        return withTitle(titleRes);
    }

    @Override
    public android.support.v7.app.AlertDialog.Builder setTitle(CharSequence title) {
        return withTitle(title);
    }

    @Override
    public android.support.v7.app.AlertDialog.Builder setCancelable(boolean cancelable) {
        return withCancelable(cancelable);
    }

    @Override
    public android.support.v7.app.AlertDialog.Builder setMessage(CharSequence message) {
        return withMessage(message);
    }

    public ConfirmDialogBuilder(Context context) {
        super(context);
    }

    public ConfirmDialogBuilder withTitle(int titleRes) {
        this.title = resolveString(titleRes);
        return this;
    };

    /**
     * Resolves against the builder's context. An unknown resource id makes getString throw
     * Resources.NotFoundException.
     */
    private String resolveString(int stringRes) {
        return getContext().getString(stringRes);
    }

    public ConfirmDialogBuilder withMessage(int messageRes) {
        this.message = resolveString(messageRes);
        return this;
    };

    /**
     * Calls toString() on the argument, so a null title throws NullPointerException here rather
     * than hiding the title. To hide it, leave it unset.
     */
    public ConfirmDialogBuilder withTitle(CharSequence title) {
        this.title = title.toString();
        return this;
    };

    public ConfirmDialogBuilder withMessage(CharSequence message) {
        this.message = message.toString();
        return this;
    };

    public ConfirmDialogBuilder withPositiveText(int positiveTextRes) {
        this.positiveText = resolveString(positiveTextRes);
        return this;
    }

    public ConfirmDialogBuilder withNegativeText(int negativeTextRes) {
        this.negativeText = resolveString(negativeTextRes);
        return this;
    }

    public ConfirmDialogBuilder withPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public ConfirmDialogBuilder withNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public ConfirmDialogBuilder withCancelable(boolean cancelable) {
        // Calls the superclass directly. Calling setCancelable here would loop back into
        // withCancelable forever.
        super.setCancelable(cancelable);
        return this;
    }

    public ConfirmDialogBuilder withHeader(View view){
        this.headerView = view;
        return this;
    }

    /**
     * The listener is handed to the created dialog, so it runs however the dialog goes away.
     */
    public ConfirmDialogBuilder withDismissListener(DialogInterface.OnDismissListener dismissListener) {
        setOnDismissListener(dismissListener);
        return this;
    }

    /**
     * A dialog that is not dismissable stays up after a button click and cannot be cancelled.
     */
    public ConfirmDialogBuilder withDismissable(boolean dismissable) {
        // Cancellation and button dismissal are both driven by this one flag. A later
        // withCancelable call changes only cancellation, so the buttons still keep the dialog
        // open.
        this.dismissable = dismissable;
        super.setCancelable(dismissable);
        return this;
    }

    public android.support.v7.app.AlertDialog build() {
        return create();
    }

    @Override
    public android.support.v7.app.AlertDialog create() {
        // The header layout is chosen only when withHeader supplied a view. Only that layout is
        // then searched for the dialog_header frame.
        int viewId = headerView == null ? R.layout.dialog : R.layout.dialog_header;

        // The view is inflated without a parent because the dialog supplies its container. setView
        // must run before super.create(), or the created dialog would not contain this view.
        View root = LayoutInflater.from(getContext()).inflate(viewId, null, false);
        setView(root);
        final android.support.v7.app.AlertDialog dialog = super.create();

        // With base and parent base both 1, the fraction comes back unscaled. For example, a
        // resource of 60% yields 0.6.
        float dimValue = getContext().getResources().getFraction(R.fraction.dialog_dim, 1, 1);
        dialog.getWindow().setDimAmount(dimValue);

        if(headerView!=null){
            FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.dialog_header);
            frameLayout.setVisibility(View.VISIBLE);
            // The same headerView is added on every create(). If it still has a parent from an
            // earlier dialog, addView throws IllegalStateException.
            frameLayout.addView(headerView);
        }

        if (title == null) {
            root.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView) root.findViewById(R.id.title)).setText(title);
        }

        if (message == null) {
            root.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            ((HtmlTextView) root.findViewById(R.id.message)).setHtml(message);
        }

        TextView yesTextView = (TextView) root.findViewById(R.id.dialog_yes);
        if (positiveText != null) {
            yesTextView.setText(positiveText);
        }
        // The anonymous listener reads positiveListener and dismissable from the builder when the
        // click happens, not when the dialog is built. The caller's listener runs before
        // dismiss().
        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                if (dismissable) {
                    dialog.dismiss();
                }
            }
        });

        TextView noTextView = (TextView) root.findViewById(R.id.dialog_no);
        // When a negative text is set, both buttons show and the positive button gets the
        // quarter-rounded background. Otherwise the negative button is GONE and the positive
        // button keeps its layout background.
        if (negativeText != null) {
            noTextView.setText(negativeText);
            yesTextView.setBackgroundResource(R.drawable.bottom_quarter_rounded_bg_selector);
        } else {
            noTextView.setVisibility(View.GONE);
        }
        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                if (dismissable) {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

}
