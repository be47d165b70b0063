/*
 * Turns failures from network requests and server replies into short toast messages, and sends the
 * user back to the login screen for certain server error codes. handleException picks a message by
 * exception type, and for DateException by its errno. Exception types that match no branch show
 * nothing. handleCustomResponse parses a raw response body and posts its toast to the UI thread,
 * so it can be called from a background thread. clearData runs only for the three errcode_type
 * codes and clears stored user data before starting LoginActivity in a fresh task.
 */
package com.telvetec.wisleapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.ui.activity.LoginActivity;
import com.telvetec.wisleapp.util.okgo.exception.OkGoException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionUtil {
    /**
     * 根据异常类型及errno，做出统一的异常处理
     */
    public static void handleException(Context context, Exception e) {
        // Each branch shows at most one toast, and only the first matching branch runs.
        if (e instanceof JSONException) {
            ToastUtils.showShort(context, R.string.sys_error);
        } else if (e instanceof DateException) {
            DateException dateException = (DateException) e;
            String errno = dateException.getErrno();
            // For the three errcode_type resources, the server's own message is shown before
            // clearData runs.
            if (errno.equals(context.getResources().getString(R.string.errcode_type_9003)) ||
                    errno.equals(context.getResources().getString(R.string.errcode_type_9002)) ||
                    errno.equals(context.getResources().getString(R.string.errcode_type_9001))) {
                ToastUtils.showShort(context, dateException.getMessage());
                clearData(context);
            } else if (errno.equals("401")) {
                ToastUtils.showShort(context, R.string.pls_re_login);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("formError", true);
                context.startActivity(intent);
            } else {
                ToastUtils.showShort(context, dateException.getMessage());
            }
        } else if (e instanceof SocketTimeoutException) {// 服务器连接超时
            ToastUtils.showShort(context, R.string.contact_overtime);
        } else if (e instanceof ConnectException) {// 网络错误
            ToastUtils.showShort(context, R.string.pls_check_net);
        } else if (e instanceof UnknownHostException) {// 网络错误
            // UnknownHostException shows the same network message as ConnectException.
            ToastUtils.showShort(context, R.string.pls_check_net);
        } else if (e instanceof OkGoException) {
            // 提示稍后重试
            ToastUtils.showShort(context, R.string.pls_wait_retry);
        }
    }

    //解析响应中的错误信息并在UI线程提示
    public static void handleCustomResponse(final Activity context, String response) {
        // If the body cannot be parsed, only a stack trace is printed and no toast appears.
        try {
            final JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("errors")) {
                final JSONObject errors = jsonObject.getJSONObject("errors");
                // Only the first entry of the array is shown, so
                // {"errors":{"content.contact":["x","y"]}} shows "x". If errors lacks this key,
                // nothing is shown.
                if (errors.has("content.contact")) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ToastUtils.showShort(context, errors.getJSONArray("content.contact").getString(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                // When there is no errors object, the top-level message field is shown instead.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToastUtils.showShort(context, jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void clearData(Context context) {
        // User data is cleared before the login screen starts.
        CommonUtil.clearUserBean(context);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK, and the pair removes
        // the existing activities, so Back cannot return to a signed-in screen.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
