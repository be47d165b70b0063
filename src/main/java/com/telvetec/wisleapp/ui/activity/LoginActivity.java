/*
 * Entry screen that either goes straight to MainActivity or shows a login form. If a user is
 * stored and the intent has no true "formError" extra, onCreate calls toMain before any layout is
 * set. Otherwise the form is built, and on the first window focus the consent pop is shown unless
 * agreement was already saved; refusing it closes the screen. login posts the account and
 * password, saves the parsed UserBean through CommonUtil, and then calls toMain.
 */
package com.telvetec.wisleapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.base.BaseActivity;
import com.telvetec.wisleapp.bean.UserBean;
import com.telvetec.wisleapp.ui.view.HomeXyPop;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.ExceptionUtil;
import com.telvetec.wisleapp.util.KProgressHUDLGUtil;
import com.telvetec.wisleapp.util.ToastUtils;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Launcher. A stored user goes straight to MainActivity, unless "formError" (the 401 path) asks
 * for the form. Until the user agrees once, the consent pop covers the form.
 */
public class LoginActivity extends BaseActivity {

    EditText etAccount;
    EditText etPassword;
    /**
     * Makes sure the consent pop is offered at most once per instance, since the window regains
     * focus after dialogs and on return.
     */
    private boolean popChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after toMain skips setContentView, so the form fields stay null on this
        // path.
        if (CommonUtil.getLocalUserBean(this) != null && !getIntent().getBooleanExtra("formError", false)) {
            toMain();
            return;
        }
        setContentView(R.layout.activity_login);
        onImmersiveStatus(findViewById(R.id.rl_title));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.screen_login);
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * A PopupWindow needs an attached window, so the pop is shown on the first focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isFinishing is already true after toMain's finish, so the skip path never shows the pop.
        if (hasFocus && !popChecked && !isFinishing()) {
            // Set before the agreement check, so an agreed user is not checked again on later
            // focus changes.
            popChecked = true;
            if (!CommonUtil.isAgree(this)) {
                new HomeXyPop(this).showPop(new HomeXyPop.ClickCallback() {
                    @Override
                    public void clickTrue() {
                        // Agreement is stored, so later launches skip the pop.
                        CommonUtil.setAgree(LoginActivity.this);
                    }

                    @Override
                    public void clickFalse() {
                        // Refusing stores nothing, so the pop appears again on the next launch.
                        finish();
                    }
                });
            }
        }
    }

    private void login() {
        // The account is trimmed, but the password is taken as typed, spaces included.
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, R.string.screen_login_empty);
            return;
        }
        KProgressHUDLGUtil.openDlg(this, false);
        OkGo.post("https://api.example/api/auth/login")
                .tag(this)
                .headers("Accept", "application/json")
                .params("account", account)
                .params("password", password)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The whole reply body is the UserBean, not a data wrapper as in the
                            // other replies here.
                            UserBean user = new Gson().fromJson(s, UserBean.class);
                            // Saved before toMain, so MainActivity and later launches find the
                            // user.
                            CommonUtil.saveUserBean(LoginActivity.this, user);
                            toMain();
                        } catch (Exception e) {
                            // If Gson cannot parse the reply, nothing is saved and the form stays
                            // open.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String s, Response response) {
                        KProgressHUDLGUtil.closeDlg();
                        if (response.code() == 422) {
                            ExceptionUtil.handleCustomResponse(LoginActivity.this, s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ExceptionUtil.handleException(LoginActivity.this, e);
                    }
                });
    }

    /**
     * A new task, so a re-login after a 401 leaves no old MainActivity below.
     */
    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; together they remove every activity
        // already in the task before MainActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // This also ends the launch path, where no layout was ever set.
        finish();
    }
}
