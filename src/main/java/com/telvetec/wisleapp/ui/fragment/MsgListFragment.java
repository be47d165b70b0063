/*
 * Shows the user's notification list with pull-to-refresh, paged load-more, and an edit mode for
 * selecting, deleting and marking messages read. Every server call goes through getMsgList,
 * httpDelete or httpRead with the stored access token. List responses pass through handleSuccess
 * into adapterList, which the adapter displays. Fields page and isRefresh are shared state:
 * refresh paths set page to 1 and isRefresh to true so the next response replaces the list, while
 * load-more increments page and appends. Edit mode is known only from tvExtra's text, which
 * setEditable switches and other methods compare against.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.adapter.MsgAdapter;
import com.telvetec.wisleapp.base.BaseFragment;
import com.telvetec.wisleapp.bean.MsgBean;
import com.telvetec.wisleapp.ui.activity.MainActivity;
import com.telvetec.wisleapp.ui.view.ConfirmDialogUtils;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.ExceptionUtil;
import com.telvetec.wisleapp.util.KProgressHUDLGUtil;
import com.telvetec.wisleapp.util.ToastUtils;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;
import com.telvetec.wisleapp.util.okgo.request.GetRequest;
import com.telvetec.wisleapp.util.okgo.request.PostRequest;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MsgListFragment extends BaseFragment implements OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    Unbinder unbinder;
    TextView tvTitle;
    RelativeLayout rlTitle;
    RecyclerView rvMain;
    SmartRefreshLayout refreshLayout;
    TextView tvExtra;
    TextView tvSetRead;
    private MsgAdapter adapter;
    private View rootView;
    /**
     * Handed to MsgAdapter in setView and changed in place afterwards with clear and addAll, each
     * followed by notifyDataSetChanged.
     */
    private List<MsgBean.DataBeanX> adapterList = new ArrayList<>(); //消息列表
    /**
     * One-based page number sent to the server; load-more increments it and a failed load-more
     * steps it back.
     */
    private int page = 1;
    /**
     * When true, the next successful list response replaces adapterList instead of appending and
     * scrolls to the top; handleSuccess then clears it.
     */
    private boolean isRefresh = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view re-creation, and a view can have only one parent, so if it
        // is still attached to a previous container it is detached before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First creation binds the views and starts the request before setView builds the
            // adapter; the callbacks use the adapter, so this order relies on the response
            // arriving after setView has run.
            rootView = inflater.inflate(R.layout.fragment_msg_list, null);
            unbinder = ButterKnife.bind(this, rootView);
            ((MainActivity) getActivity()).onImmersiveStatus(rlTitle);
            getMsgList();
            setView();
        }
        return rootView;
    }

    /**
     * 获取消息列表
     */
    private void getMsgList() {
        // The progress dialog opened here is closed in onResponse.
        KProgressHUDLGUtil.openDlg(getActivity(), true);

        // Requests the current page with a bearer token from the locally stored user; tag(this)
        // groups the request under this fragment.
        GetRequest request = OkGo.get("https://api.example/api/auth/notifications")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(getActivity()).getAccess_token())
                .params("page", page);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // A body that fails to parse is only printed, and the list stays as it was.
                    MsgBean msgBean = new Gson().fromJson(s, MsgBean.class);
                    handleSuccess(msgBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(String s, Response response) {
                KProgressHUDLGUtil.closeDlg();
                // A 422 body is handed to ExceptionUtil to show the server's message.
                if (response.code() == 422) {
                    ExceptionUtil.handleCustomResponse(getActivity(), s);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ExceptionUtil.handleException(getContext(), e);
                // A failed refresh keeps the list, so the next page is appended to it.
                isRefresh = false;
                // Only a failed load-more is undone: if loading page 3 fails, page goes back to 2,
                // so the next load-more asks for page 3 again; a failed first page leaves page at
                // 1.
                if (page != 1) {
                    page--;
                    adapter.loadMoreFail();
                }
                super.onError(call, response, e);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Runs after either outcome: stops the refresh spinner and re-enables
                // pull-to-refresh, which onLoadMoreRequested turned off while a page loads.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                refreshLayout.setEnableRefresh(true);
            }
        });
    }

    /**
     * 处理返回的列表
     *
     * @param msgBean
     */
    private void handleSuccess(MsgBean msgBean) {
        // Example: a refresh returning 10 items clears the list so it holds just those 10; a
        // load-more returning 0 items adds nothing and tells the adapter there are no more pages.
        if (isRefresh) {
            adapterList.clear();
        }
        if (msgBean.getData() != null && msgBean.getData().size() > 0) {
            //分页数据处理
            adapter.loadMoreComplete();
            adapterList.addAll(msgBean.getData());
        } else {
            //分页数据处理
            adapter.loadMoreEnd();
        }
        adapter.notifyDataSetChanged();
        // Only after a refresh is the view moved back to the first item, and isRefresh is reset so
        // later pages append.
        if (isRefresh) {
            //刷新之后定位到第一项
            RecyclerView.LayoutManager layoutManager = rvMain.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                linearLayoutManager.setStackFromEnd(true);
            }
            isRefresh = false;
        }
    }

    private void setView() {
        tvTitle.setText("消息");
        // The adapter shows adapterList directly, and this fragment is registered as its load-more
        // listener bound to rvMain.
        adapter = new MsgAdapter(
                getActivity(),
                R.layout.item_msg_list,
                adapterList);
        adapter.setOnLoadMoreListener(this, rvMain);
        initRecyclerViewListener();
        rvMain.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvMain.setAdapter(adapter);

        // Pull-to-refresh is also handled by this fragment, through onRefresh.
        refreshLayout.setOnRefreshListener(this);
        ClassicsHeader header = new ClassicsHeader(getActivity());
        header.setSpinnerStyle(SpinnerStyle.Translate);
        refreshLayout.setRefreshHeader(header);
    }

    private void initRecyclerViewListener() {
        ViewTreeObserver vto = rvMain.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On every layout pass, the list's total scroll range is compared with the screen
                // height: 1200 px of items on a 1920 px screen turns load-more off, while taller
                // content turns it back on only outside edit mode.
                int height = rvMain.computeVerticalScrollRange();
                int heightLimit = getResources().getDisplayMetrics().heightPixels;
                if (height < heightLimit) {
                    adapter.setEnableLoadMore(false);
                } else {
                    if (tvExtra.getText().equals(getString(R.string.edit))) {
                        adapter.setEnableLoadMore(true);
                    }
                }
            }
        });
    }

    /**
     * 处理返回键
     */
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events; the listener is set
        // anew on each resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back pressed in edit mode leaves edit mode and consumes the event; returning
                // false in all other cases lets normal back handling run.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!tvExtra.getText().toString().equals(getString(R.string.edit))) {
                            setEditable(false);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Click target for tvSetRead and tvExtra, wired by the view binding; tvExtra toggles edit mode
     * depending on its current text.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_set_read:
                setAllRead();
                break;
            case R.id.tv_extra:
                if (tvExtra.getText().toString().equals(getString(R.string.edit))) {
                    setEditable(true);
                } else {
                    setEditable(false);
                }
                break;
        }
    }

    /**
     * 标记全部已读
     */
    private void setAllRead() {
        // Every item is shown selected while the confirmation dialog is open.
        for (MsgBean.DataBeanX dataBeanX : adapterList) {
            dataBeanX.setSelect(true);
        }
        adapter.notifyDataSetChanged();

        Dialog dialog = ConfirmDialogUtils.create(getContext(), getString(R.string.confirm_to_set_read_all_message), null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener clears that temporary selection.
                for (MsgBean.DataBeanX dataBeanX : adapterList) {
                    dataBeanX.setSelect(false);
                }
                adapter.notifyDataSetChanged();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder idBuilder = new StringBuilder();
                // Collects only items with no read time: unread ids 3 and 7 give 3,7 once the
                // trailing comma is removed, and when every item is already read no request is
                // sent.
                for (MsgBean.DataBeanX dataBeanX : adapterList) {
                    if (dataBeanX.getRead_at() == null) {
                        idBuilder.append(dataBeanX.getId()).append(",");
                    }
                }
                if (idBuilder.length() > 0) {
                    String ids = idBuilder.deleteCharAt(idBuilder.length() - 1).toString();
                    httpRead(ids);
                }
            }
        });
        dialog.show();
        // Width is set after show(), at 80 percent of the display width, e.g. 864 px on a 1080 px
        // display.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);//设定宽度
        dialog.getWindow().setAttributes(params);

    }

    /**
     * 设置是否可编辑ui操作
     */
    private void setEditable(boolean editable) {
        ((MainActivity) getActivity()).vpContain.setScroll(!editable);
        // While editing, load-more and pull-to-refresh are off, so the list cannot change under
        // the current selection.
        adapter.setEnableLoadMore(!editable);
        refreshLayout.setEnableRefresh(!editable);
        if (editable) {
            tvExtra.setText(R.string.cancel);
            tvSetRead.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).tvDelete.setVisibility(View.VISIBLE);
        } else {
            tvExtra.setText(R.string.edit);
            tvSetRead.setVisibility(View.GONE);
            ((MainActivity) getActivity()).tvDelete.setVisibility(View.GONE);
        }
        // Each item shows or hides its checkbox and loses its selection, so entering or leaving
        // edit mode starts with nothing selected.
        for (MsgBean.DataBeanX dataBeanX : adapterList) {
            dataBeanX.setShow_checkbox(editable);
            dataBeanX.setSelect(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 确认删除消息
     */
    public void deleteMsg() {
        // Public entry point: joins the ids of selected items with commas, or only shows a toast
        // when nothing is selected.
        StringBuilder idBuilder = new StringBuilder();
        for (MsgBean.DataBeanX dataBeanX : adapterList) {
            if (dataBeanX.isSelect()) {
                idBuilder.append(dataBeanX.getId()).append(",");
            }
        }
        if (idBuilder.length() == 0) {
            ToastUtils.showShort(getActivity(), R.string.no_message_has_been_select);
        } else {
            final String ids = idBuilder.deleteCharAt(idBuilder.length() - 1).toString();
            Dialog dialog = ConfirmDialogUtils.create(getContext(), getString(R.string.confirm_to_delete_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmed click sends the ids captured when the dialog was built.
                    httpDelete(ids);
                }
            });
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);//设定宽度
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 请求删除消息
     */
    private void httpDelete(String ids) {
        KProgressHUDLGUtil.openDlg(getActivity(), true);

        PostRequest request = OkGo.post("https://api.example/api/auth/notifications/delete")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(getActivity()).getAccess_token())
                .params("ids", ids);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // On success, edit mode is left and page 1 is reloaded with isRefresh set, so
                    // the list is replaced rather than appended to.
                    setEditable(false);
                    isRefresh = true;
                    page = 1;
                    getMsgList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(String s, Response response) {
                KProgressHUDLGUtil.closeDlg();
                if (response.code() == 422) {
                    ExceptionUtil.handleCustomResponse(getActivity(), s);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ExceptionUtil.handleException(getContext(), e);
            }
        });
    }

    /**
     * 标记已读
     */
    private void httpRead(String ids) {
        KProgressHUDLGUtil.openDlg(getActivity(), false);

        PostRequest request = OkGo.post("https://api.example/api/auth/notifications/read")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(getActivity()).getAccess_token())
                .params("ids", ids);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // After marking read, edit mode is left and refresh() reloads the list from
                    // page 1.
                    setEditable(false);
                    refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(String s, Response response) {
                KProgressHUDLGUtil.closeDlg();
                if (response.code() == 422) {
                    ExceptionUtil.handleCustomResponse(getActivity(), s);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ExceptionUtil.handleException(getContext(), e);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh stays off while a page loads and is re-enabled in onAfter, so a refresh
        // cannot reset page mid-load.
        refreshLayout.setEnableRefresh(false);
        page++;
        getMsgList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        refresh();
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Load-more is paused during the reload; the layout listener can turn it back on once the
        // new content is taller than the screen.
        adapter.setEnableLoadMore(false);
        isRefresh = true;
        page = 1;
        getMsgList();
    }
}
