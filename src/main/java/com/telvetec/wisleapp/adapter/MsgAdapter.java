/*
 * Binds each message entry to a row that shows its title, creation time, device name and a read or
 * unread status, and that status also sets the enabled state of three views. Tapping a row does
 * one of two things: in selection mode it flips the entry's select flag, and otherwise it posts a
 * read request and opens the detail screen with the entry attached. Each entry object holds the
 * state for its row: the checkbox listener and the row click write its select flag, and a
 * successful read request writes its read time, so rows rebuilt later show the current state.
 */
package com.telvetec.wisleapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.bean.MsgBean;
import com.telvetec.wisleapp.ui.activity.MsgDetailActivity;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.ExceptionUtil;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MsgAdapter extends BaseQuickAdapter<MsgBean.DataBeanX,BaseViewHolder>{

    /**
     * Held as an Activity because it is used to start the detail screen and is also passed for the
     * stored user token and error handling.
     */
    private Activity context;

    public MsgAdapter(Activity context, int layoutResId, List<MsgBean.DataBeanX> data) {
        super(layoutResId, data);
        this.context=context;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final MsgBean.DataBeanX listBean) {

        // Each getter in the chains is dereferenced, so a null data, meta or device object throws
        // a NullPointerException here.
        String title = listBean.getData().getTitle();
        String created_at = listBean.getCreated_at();
        String name = listBean.getData().getMeta().getDevice().getName();
        final String read_at = listBean.getRead_at();
        baseViewHolder.setText(R.id.tv_hsp_name,title);
        baseViewHolder.setText(R.id.tv_time,created_at);
        baseViewHolder.setText(R.id.tv_dev_name,name);

        // An empty value and the literal text "null" both count as unread; both branches set all
        // three views so a recycled row never keeps the last item's look.
        if (TextUtils.isEmpty(read_at) || read_at.equals("null")){
            baseViewHolder.setText(R.id.tv_status,R.string.not_readed);
            baseViewHolder.getView(R.id.tv_status).setEnabled(true);
            baseViewHolder.getView(R.id.tv_dev_name).setEnabled(true);
            baseViewHolder.getView(R.id.tv_dev_status).setEnabled(true);
        }else {
            baseViewHolder.setText(R.id.tv_status,R.string.readed);
            baseViewHolder.getView(R.id.tv_status).setEnabled(false);
            baseViewHolder.getView(R.id.tv_dev_name).setEnabled(false);
            baseViewHolder.getView(R.id.tv_dev_status).setEnabled(false);
        }

        // Visibility follows the entry's own flag, so selection mode is switched by changing
        // entries and rebinding rather than in this method.
        baseViewHolder.getView(R.id.cb_read).setVisibility(listBean.isShow_checkbox()?View.VISIBLE:View.GONE);
        // The last bound item's listener is dropped first, so setChecked can't change its flag.
        ((CheckBox)baseViewHolder.getView(R.id.cb_read)).setOnCheckedChangeListener(null);
        ((CheckBox)baseViewHolder.getView(R.id.cb_read)).setChecked(listBean.isSelect());

        ((CheckBox)baseViewHolder.getView(R.id.cb_read)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writing back to the entry keeps the choice when the row is scrolled away and
                // reused for another entry.
                listBean.setSelect(isChecked);
            }
        });

        baseViewHolder.getView(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flip is stored on the entry and the notify makes convert run again, which is
                // how the checkbox picks up the new value.
                if (listBean.isShow_checkbox()){
                    listBean.setSelect(!listBean.isSelect());
                    notifyItemChanged(baseViewHolder.getAdapterPosition());
                }else {
                    // The request runs asynchronously and the detail screen opens without waiting
                    // for it, whether it succeeds or fails.
                    httpRead(listBean.getId(),baseViewHolder,listBean);
                    Intent intent=new Intent(context,MsgDetailActivity.class);
                    // putExtra only accepts the entry because the bean is Serializable or
                    // Parcelable.
                    intent.putExtra("msg",listBean);
                    context.startActivity(intent);

                }
            }
        });
    }


    /**
     * Posts the id as the ids parameter with a bearer token taken from the locally stored user,
     * then updates the entry and this holder's views from the callbacks.
     */
    private void httpRead(String id, final BaseViewHolder baseViewHolder, final MsgBean.DataBeanX listBean){
        OkGo.post("https://api.example/api/auth/notifications/read")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer "+ CommonUtil.getLocalUserBean(context).getAccess_token())
                .params("ids", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The stored time is the device's local clock in year-month-day
                        // hour:minute:second form, and it is non-empty, so the next bind takes the
                        // read branch.
                        listBean.setRead_at(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        baseViewHolder.setText(R.id.tv_status,R.string.readed);
                        baseViewHolder.getView(R.id.tv_status).setEnabled(false);
                        baseViewHolder.getView(R.id.tv_dev_name).setEnabled(false);
                        baseViewHolder.getView(R.id.tv_dev_status).setEnabled(false);
                    }

                    @Override
                    public void onResponse(String body, Response response) {
                        // Among the codes passed here, only 422 is handled, by giving the body to
                        // ExceptionUtil; every other code is ignored in this method.
                        switch (response.code()){
                            case 422:
                                ExceptionUtil.handleCustomResponse(context,body);
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The base class handling runs first, and then ExceptionUtil reports the
                        // exception against the Activity.
                        super.onError(call,response, e);
                        ExceptionUtil.handleException(context,e);
                    }
                });
    }
}
