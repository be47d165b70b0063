/*
 * Builds the "mine" tab view once and attaches that same view again on later onCreateView calls.
 * The default hospital line is refreshed from the locally stored user whenever the view is
 * returned and again in onResume. The update check is handed to the hosting MainActivity. Log out
 * opens a full-screen confirm pop: confirm clears the stored user, starts LoginActivity and
 * finishes the host, while cancel only closes the pop. The host can close that pop on Back through
 * isShowPop.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvetec.wisleapp.BuildConfig;
import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.base.BaseFragment;
import com.telvetec.wisleapp.bean.UserBean;
import com.telvetec.wisleapp.ui.activity.LoginActivity;
import com.telvetec.wisleapp.ui.activity.MainActivity;
import com.telvetec.wisleapp.util.CommonUtil;

/**
 * The "mine" tab: default hospital, version, update check and log out through a pop. The root
 * view is kept and reused across onCreateView calls.
 */
public class MineFragment extends BaseFragment {

    /**
     * Outlives the fragment's view, so the same view tree, listeners and tvHospital reference are
     * reused on every later onCreateView.
     */
    private View rootView;
    TextView tvHospital;
    /**
     * Holds the most recent logout pop; each showLogoutPop replaces it, and isShowPop reads it.
     */
    private PopupWindow popWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused root can still be attached to the previous container. A view can have only one
        // parent, so it must be detached first, otherwise attaching it to the new container throws
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_mine, null);
            ((MainActivity) getActivity()).onImmersiveStatus(rootView.findViewById(R.id.rl_title));
            tvHospital = rootView.findViewById(R.id.tv_hospital);
            ((TextView) rootView.findViewById(R.id.tv_version)).setText(
                    getString(R.string.screen_version) + BuildConfig.VERSION_NAME);
            rootView.findViewById(R.id.tv_check_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).checkUpdate();
                }
            });
            rootView.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogoutPop();
                }
            });
        }
        // Runs on both the fresh path and the reused path, so the returned view shows the user as
        // it is stored now.
        showHospital();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showHospital();
    }

    private void showHospital() {
        UserBean user = CommonUtil.getLocalUserBean(getActivity());
        // With no stored user or no default hospital, the text is left as it was, so a name shown
        // earlier stays on screen.
        if (user != null && user.getDefault_hospital() != null) {
            tvHospital.setText(getString(R.string.local_hospital) + user.getDefault_hospital().getName());
        }
    }

    /**
     * Not focusable, so Back reaches MainActivity, which closes the pop through isShowPop.
     */
    private void showLogoutPop() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_logout, null, false);
        ((TextView) popView.findViewById(R.id.tv_msg)).setText(R.string.screen_logout_msg);
        popView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        popView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // The stored user is cleared before LoginActivity starts. Finishing the host
                // removes the tabbed screen, so Back from the login screen does not return to it.
                CommonUtil.clearUserBean(getActivity());
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });
        // The last argument makes the pop non-focusable, which is what lets Back reach the
        // activity.
        popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popWindow.setAnimationStyle(R.style.popwin_anim_style);
        popWindow.setOutsideTouchable(false);
        // rootView only supplies the window to show in; the pop fills it, centred.
        popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Closes a showing pop and says so; MainActivity then keeps Back for itself.
     */
    public boolean isShowPop() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            return true;
        }
        return false;
    }
}
