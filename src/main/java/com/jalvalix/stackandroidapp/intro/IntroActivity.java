/*
 * Runs the intro: a six-page pager of five section pages followed by the login page, with a skip
 * button and a page indicator. onCreate wipes legacy storage but keeps the skip_intro flag, then
 * wires the pager. If that flag is set it jumps straight to the login page; otherwise, under the
 * development and enabled checks, it offers the canary endpoints. Any signed-in account is logged
 * out. The login page navigates through the LoginHost methods, which open the password, sign-up or
 * home screens and lock touch while a login is loading.
 */
package com.jalvalix.stackandroidapp.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvalix.model.AccountApi;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.stackandroidapp.BaseActivity;
import com.jalvalix.stackandroidapp.ConfirmDialogBuilder;
import com.jalvalix.stackandroidapp.Endpoints;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.JalvaLixApplication;
import com.jalvalix.stackandroidapp.home.HomeActivity;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends BaseActivity implements IntroFragmentLogin.LoginHost {
    @BindView(R.id.indicator)
    CircleIndicator indicator;
    private IntroPagerAdapter pagerAdapter;
    @BindView(R.id.intro_skip)
    View skip;
    @BindView(R.id.container)
    ViewPager viewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        ButterKnife.bind(this);
        clearLegacyData();
        this.pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.indicator.setViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // getCount() returns 6, so position 5 is the last page, the login page. There the skip
            // button gets visibility 4, and so does the indicator below API 19; every other page
            // gets 0.
            public void onPageSelected(int position) {
                int visibility = position == 5 ? 4 : 0;
                skip.setVisibility(visibility);
                if (Build.VERSION.SDK_INT < 19) {
                    indicator.setVisibility(visibility);
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // clearLegacyData() has already run but keeps skip_intro, so a user who once reached the
        // login page starts there again.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("skip_intro", false)) {
            viewPager.setCurrentItem(5);
        } else if (JalvaLixApplication.isDevelopment() && JalvaLixApplication.isEnabled()) {
            showCanaryDialog();
        }
        markTime();
        // in case the user is logged in
        if (AccountApi.getCurrentAccount() != null) {
            AccountApi.logout(new Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    onLogout(result);
                }

                void onLogout(Void result) {
                }

                @Override
                public void onFailure(ApiError error) {
                }
            });
        }
    }

    private void showCanaryDialog() {
        // Only the positive answer changes anything: it points both the API and database base URLs
        // at the canary endpoints.
        new ConfirmDialogBuilder(this)
                .withMessage(R.string.canary_user_message)
                .withPositiveText(R.string.dialog_yes)
                .withNegativeText(R.string.dialog_no)
                .withPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JalvaLixApplication.configureBaseUrls(Endpoints.CANARY_API_URL,
                                Endpoints.CANARY_DATABASE_URL);
                    }
                })
                .withCancelable(false)
                .build()
                .show();
    }

    /**
     * Deletes three old databases and clears the default preferences. skip_intro is read before
     * the clear and written back, so it survives, and pref_set_endpoint is set to true.
     */
    private void clearLegacyData() {
        deleteDatabase("ZonePreferences.db");
        deleteDatabase("HomeAwareness.db");
        deleteDatabase("StackWidget.db");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean skipIntro = preferences.getBoolean("skip_intro", false);
        preferences.edit().clear().apply();
        preferences.edit().putBoolean("skip_intro", skipIntro).putBoolean("pref_set_endpoint", true).apply();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isSleeping();
        }
    }

    /**
     * Applies system UI visibility 5894 on API 19 and later. It runs whenever the window gains
     * focus, and before each login attempt through IntroFragmentLogin.
     */
    public void isSleeping() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @OnClick(R.id.intro_skip)
    public void skipIntro(View view) {
        // Jumps to the last page, index getCount() - 1 = 5, without a scroll animation.
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1, false);
    }

    /**
     * Every activity started through here, including the password and sign-up screens, is followed
     * by setLayoutUi(), which sets system UI visibility to 1792.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        setLayoutUi();
    }

    public void setLayoutUi() {
        getWindow().getDecorView().setSystemUiVisibility(1792);
    }

    @Override
    public void openPasswordScreen(String email) {
        Intent intent = new Intent(this, PasswordActivity.class);
        intent.putExtra("extra_email", email);
        startActivity(intent);
    }

    @Override
    public void openSignUpScreen(String email) {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("extra_email", email);
        startActivity(intent);
    }

    @Override
    public void openHomeScreen() {
        // Home opens with request code 1000. finish() then closes the intro, so Back from home
        // does not return here.
        startActivityForResult(new Intent(this, HomeActivity.class), 1000);
        finish();
    }

    @Override
    public void setPagingEnabled(boolean loading) {
        // The argument is the loading state, so it is inverted: touch is disabled while a login is
        // loading and re-enabled when it ends.
        setTouchEnabled(!loading);
    }

    private class IntroPagerAdapter extends FragmentPagerAdapter {
        IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            // Building the login page stores skip_intro as true, so later launches jump straight
            // to it.
            if (position == 5) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("skip_intro", true).apply();
                return new IntroFragmentLogin();
            }

            return SectionFragment.newInstance(position);
        }

        public int getCount() {
            return 6;
        }
    }
}
