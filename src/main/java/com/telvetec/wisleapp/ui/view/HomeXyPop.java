/*
 * Shows a full-screen popup asking the user to accept a privacy policy and user agreement, and
 * reports the answer through ClickCallback. The two bracketed titles in the text are clickable
 * spans that open XyActivity with TAG_YS or TAG_USER. The context is held only through a
 * WeakReference, and each method that needs it does nothing once it has been collected; it is cast
 * to Activity, so it must be one. showPop builds the window, shows it and dims the host window to
 * alpha 0.9. Both closing paths (dismissPop, or the disagree button) dismiss the window, null
 * popWindow and restore alpha 1.
 */
package com.telvetec.wisleapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.ui.activity.XyActivity;
import com.telvetec.wisleapp.util.FastClickUtils;

import java.lang.ref.WeakReference;

public class HomeXyPop {
    private WeakReference<Context> weakReference;
    private PopupWindow popWindow;
    private View popView;
    private View shareView = null;
    private ClickCallback clickCallback;


    /**
     * The context is kept only weakly; every later use reads it back with get() and checks for
     * null.
     */
    public HomeXyPop(Context context) {
        if (weakReference != null) {
            weakReference.clear();
            weakReference = null;
        }
        weakReference = new WeakReference<>(context);
    }

    /**
     * If the context has been collected, nothing is built and the current popWindow field is
     * returned, which is null unless an earlier call created one.
     */
    public PopupWindow showPop(final ClickCallback callback) {
        this.clickCallback = callback;
        // This local is captured by the span and button listeners, so it stays reachable while the
        // popup exists even though the field is weak.
        final Context baseActivity = weakReference.get();
        if (baseActivity != null) {
            popView = LayoutInflater.from(baseActivity).inflate(R.layout.pop_xy_home, null, false);
            TextView tv_xy_content = popView.findViewById(R.id.tv_xy_content);
            SpannableString placeYS = new SpannableString("《示例健康隐私政策》");
            // The span covers the whole title, brackets included, and is exclusive at both ends,
            // so text appended after it does not become part of the link.
            placeYS.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A tap is ignored when FastClickUtils.isFastClick() reports true, so rapid
                    // double taps open at most one XyActivity.
                    if (FastClickUtils.isFastClick()) return;
                    XyActivity.toXyActivity((Activity) baseActivity, XyActivity.TAG_YS);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(baseActivity.getResources().getColor(R.color.textColor_alert_button_others));
                }
            }, 0, placeYS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString placeUser = new SpannableString("《示例健康用户协议》");
            placeUser.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (FastClickUtils.isFastClick()) return;
                    XyActivity.toXyActivity((Activity) baseActivity, XyActivity.TAG_USER);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(baseActivity.getResources().getColor(R.color.textColor_alert_button_others));
                }
            }, 0, placeUser.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Order matters: plain text first, then the first span, the joining character, the
            // second span and the closing text. The title written inside this plain string is not
            // clickable; only the appended spans are.
            tv_xy_content.setText("我们根据最新的监管要求对《示例健康隐私政策》进行了更新，且本次更新我作出了诸多有利于保护用户个人信息的调整，明确用户在使用示例健康APP过程中我们收集的信息，使用场景与规则，如何保护用户隐私信息安全，并告知用户如何查询、更正或删除授权信息的方式。\n" +
                                  "您可以通过阅读完整版");
            tv_xy_content.append(placeYS);
            tv_xy_content.append(new SpannableString("与"));
            tv_xy_content.append(placeUser);
            tv_xy_content.append(new SpannableString("了解详尽的个人信息处理规则和用户权利义务，请您在点击同意前仔细阅读并充分理解相关条约，尤其是加粗标识的重要条款。\n" +
                                                     "如您对以上协议有任何疑问，您可以通过以上协议中披露的联系方式与我们取得联系。如您同意以上协议内容，请点击“同意”并开始使用我们的产品和服务。"));
            // Without LinkMovementMethod the TextView does not route taps to
            // ClickableSpan.onClick, and the titles would not respond.
            tv_xy_content.setMovementMethod(LinkMovementMethod.getInstance());
            TextView tv_agree = popView.findViewById(R.id.tv_agree);
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtils.isFastClick()) return;
                    // With no callback set, the agree tap does nothing at all, not even closing
                    // the popup; clickTrue runs before the window closes.
                    if (clickCallback != null) {
                        clickCallback.clickTrue();
                        dismissPop();
                    }
                }
            });
            TextView tv_not_agree = popView.findViewById(R.id.tv_not_agree);
            tv_not_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtils.isFastClick()) return;
                    if (clickCallback != null) {
                        // This path dismisses directly instead of through dismissPop, and restores
                        // the window alpha set by showPopBlackBg as dismissPop does.
                        clickCallback.clickFalse();
                        if (popWindow.isShowing()) {
                            popWindow.dismiss();
                            popWindow = null;
                            backNormalPopBg();
                        }
                    }
                }
            });
            // The window fills the parent in both directions.
            popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popWindow.setAnimationStyle(R.style.popwin_anim_style);
            // Focusable is turned back off after construction, and setOutsideTouchable(false)
            // stops touches outside the window from closing it.
            popWindow.setFocusable(false);
            popWindow.setOutsideTouchable(false);
            popWindow.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Dimming runs only after the window is shown, and only on this successful path.
            showPopBlackBg(baseActivity);
        }
        return popWindow;
    }


    /**
     * 弹出popwindow时，改变背景的透明度
     *
     * @param context
     */
    public void showPopBlackBg(Context context) {
        // The argument is only null-checked; changePopBlackBg reads the Activity from the weak
        // reference, not from this parameter.
        if (context != null) changePopBlackBg(0.9f);
    }

    /**
     * 关闭popwindow时，背景恢复不透明
     */
    public void backNormalPopBg() {
        Context context = weakReference.get();
        if (context != null) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1f;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 改变popwindow背景的透明度
     *
     * @param alpha
     */
    public void changePopBlackBg(float alpha) {
        Context context = weakReference.get();
        if (context != null) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 手动关闭窗口
     */
    public void dismissPop() {
        // A popup must have been shown and not yet closed: popWindow is read without a null check,
        // and it is null before showPop and after any dismissal.
        if (popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
            backNormalPopBg();
        }
    }


    /**
     * clickTrue is called on agree and clickFalse on disagree, each before the popup is closed.
     */
    public interface ClickCallback {
        void clickTrue();

        void clickFalse();
    }
}
