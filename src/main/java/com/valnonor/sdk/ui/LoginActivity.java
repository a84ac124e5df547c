/*
 * Hosts the login views in one frame that shows one view at a time. The account view is made once
 * in onCreate and reused, while each tab or the register link builds a fresh phone, saved-account,
 * box or quick-register view; the saved-account and quick-register views submit through
 * sumbitLogin into the account view's login. Back first returns from any other view to the account
 * view, then lets the account view handle back while its quick-login part shows, and only then
 * closes the screen.
 */
package com.valnonor.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.LoginAuthorized;
import com.valnonor.sdk.view.LoginOrdinary;
import com.valnonor.sdk.view.LoginPhone;
import com.valnonor.sdk.view.LoginQuickRegister;
import com.valnonor.sdk.view.LoginView;

/**
 * The login screen: the account login (LoginView) and, through the tabs above it and its register
 * link, phone login, the saved-account form, box login and quick registration.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * onCreate reads this once to build the account view, so it has to be set before the screen
     * starts.
     */
    public static OnLoginListener loginlistener;

    public interface LoginLinener {
        void SumbitLogin(String username, String password);
    }

    private LoginView loginView;
    private FrameLayout content;

    /**
     * Lets the saved-account and quick-register forms log in through the one account view, so
     * their logins take the same path as the account form.
     */
    private final LoginLinener sumbitLogin = new LoginLinener() {
        @Override
        public void SumbitLogin(String username, String password) {
            loginView.login(username, password, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_login_activity"));
        content = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "login_content"));
        loginView = new LoginView(this, loginlistener);
        loginView.setRegisterOnClick(this);
        for (String tab : new String[]{"tab_account", "tab_phone", "tab_ordinary", "tab_box"}) {
            findViewById(MResource.getIdByName(this, "id", tab)).setOnClickListener(this);
        }
        show(loginView.getContentView());
    }

    private void show(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    private boolean is(View v, String id) {
        return v.getId() == MResource.getIdByName(this, "id", id);
    }

    @Override
    public void onClick(View v) {
        if (is(v, "tab_account")) {
            show(loginView.getContentView());
        } else if (is(v, "tab_phone")) {
            show(new LoginPhone(this).getView());
        } else if (is(v, "tab_ordinary")) {
            show(new LoginOrdinary(this, sumbitLogin).getView());
        } else if (is(v, "tab_box")) {
            show(new LoginAuthorized(this).getView());
        } else if (is(v, "tv_register")) {
            show(new LoginQuickRegister(this, sumbitLogin).getView());
        }
    }

    @Override
    public void onBackPressed() {
        View account = loginView.getContentView();
        // A reference check is enough: the account view is the only one kept, and every other
        // child was built fresh by onClick.
        if (content.getChildAt(0) != account) {
            show(account);
        } else if (account.findViewById(MResource.getIdByName(this, "id", "ll_quick_login")).isShown()) {
            loginView.doBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
