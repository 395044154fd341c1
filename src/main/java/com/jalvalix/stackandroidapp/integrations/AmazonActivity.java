/*
 * Shows a paged introduction with a dot indicator, a support sentence in which one phrase is a
 * bold, un-underlined link, and a connect button. The site and hub list come from the launching
 * intent. The connect button needs a non-null site and a non-empty hub list. Otherwise it shows
 * the setup-required dialog, and when both are present it opens the Play Store for a fixed
 * package.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.Hub2;
import com.jalvalix.model.Site2;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.AppUtils;
import com.jalvalix.stackandroidapp.util.DialogHelper;

import java.util.List;

import junit.framework.Assert;

import me.relex.circleindicator.CircleIndicator;

public class AmazonActivity extends CustomToolbarActivity {

    @BindView(R.id.integrations_amazon_pager)
    ViewPager pager;
    @BindView(R.id.integrations_alexa_support)
    TextView support;
    @BindView(R.id.indicator)
    CircleIndicator indicator;

    private Site2 site;
    private List<Hub2> hubs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integrations_amazon_activity);
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter takes the pager itself, and the indicator is bound only after the adapter is
        // set so that it sees the pages.
        ChildViewPagerAdapter adapter = new ChildViewPagerAdapter(pager);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // A missing key throws AssertionFailedError during creation. A key that is present may
        // still map to null, which onConnectWithAlexa guards against.
        Assert.assertTrue(getIntent().hasExtra("extra_site"));
        site = getIntent().getParcelableExtra("extra_site");

        Assert.assertTrue(getIntent().hasExtra("extra_hubs"));
        hubs = getIntent().getParcelableArrayListExtra("extra_hubs");

        setupSupportLink();
    }

    private void setupSupportLink() {
        final String fullMessage = getString(R.string.integrations_amazon_support);
        final String span = getString(R.string.integrations_amazon_support_page);
        final SpannableString spannable = new SpannableString(fullMessage);
        // Taps on the phrase open the support page through openSupportPage.
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                openSupportPage();
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                // Runs after the superclass has applied its link styling, so only the underline is
                // removed and the link colour stays.
                ds.setUnderlineText(false);
            }
        };
        // The phrase must occur inside the full message, or the start is -1 and setSpan rejects
        // the range. Example: a 40-character message with a 12-character phrase starting at 28
        // gives the span 28 to 40.
        final int spanStartIndex = fullMessage.indexOf(span);
        final int spanEndIndex = spanStartIndex + span.length();
        // The clickable span and the bold span cover the same range, so the linked text is exactly
        // the bold text.
        spannable.setSpan(clickableSpan, spanStartIndex, spanEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), spanStartIndex, spanEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        support.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        support.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openSupportPage() {
        AppUtils.openUrlWithColor(this, getString(R.string.url_support_alexa),
                getResources().getColor(R.color.sign_up_pp));
    }

    @OnClick(R.id.integrations_amazon_connect)
    public void onConnectWithAlexa() {
        // A null site, a null hub list and an empty hub list all count as unfinished setup.
        if (site == null || hubs == null || hubs.isEmpty()) {
            DialogHelper.showSetupRequiredDialog(this);
            return;
        }

        AppUtils.openPlayStore(this, "com.amazon.dee.app");
    }
}
