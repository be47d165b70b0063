/*
 * Stand-in for BaseRecyclerViewAdapterHelper (2.x API), written for this project: a RecyclerView
 * adapter over a list, one layout per row filled by convert(), with a load-more footer row.
 * Adapter positions equal data positions; the footer (a TextView) follows the data while
 * load-more is on, a listener is set and the data is not empty. Binding the idle footer starts a
 * load (onLoadMoreRequested, posted); loadMoreComplete makes it idle again, loadMoreEnd stops it
 * until load-more is switched off and on, loadMoreFail shows a retry row that loads on a tap.
 * Rows are created as BaseViewHolder, so K must be BaseViewHolder itself.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int TYPE_FOOTER = 0x10000333;
    private static final int IDLE = 0, LOADING = 1, FAILED = 2, ENDED = 3;

    private final int layoutResId;
    private final List<T> data;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnabled = true;
    private int loadState = IDLE;
    /** Counts load starts and resets, so a posted request that was overtaken does nothing. */
    private int loadToken;
    /** The listener was asked and the app has not yet reported complete, end or fail. */
    private boolean waitingForReply;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    protected abstract void convert(K helper, T item);

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadToken++;
        waitingForReply = false;
        loadState = IDLE;
        notifyDataSetChanged();
    }

    /**
     * Off removes the footer; a change either way starts again from idle, unless the listener is
     * still working on a load (then the app's next report decides).
     */
    public void setEnableLoadMore(boolean enable) {
        if (enable == loadMoreEnabled) {
            return;
        }
        boolean hadFooter = hasFooter();
        loadMoreEnabled = enable;
        loadToken++;
        if (!waitingForReply) {
            loadState = IDLE;
        }
        if (hadFooter && !hasFooter()) {
            notifyItemRemoved(data.size());
        } else if (!hadFooter && hasFooter()) {
            notifyItemInserted(data.size());
        }
    }

    public void loadMoreComplete() {
        setLoadState(IDLE);
    }

    public void loadMoreEnd() {
        setLoadState(ENDED);
    }

    public void loadMoreFail() {
        setLoadState(FAILED);
    }

    private void setLoadState(int state) {
        waitingForReply = false;
        loadState = state;
        if (hasFooter()) {
            notifyItemChanged(data.size());
        }
    }

    private boolean hasFooter() {
        return loadMoreEnabled && loadMoreListener != null && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == data.size() ? TYPE_FOOTER : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            View row = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return (K) new BaseViewHolder(row);
        }
        TextView footer = new TextView(parent.getContext());
        int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loadState == FAILED) {
                    startLoading();
                    ((TextView) view).setText(footerText());
                }
            }
        });
        return (K) new BaseViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            convert(holder, data.get(position));
            return;
        }
        if (loadState == IDLE) {
            startLoading();
        }
        ((TextView) holder.itemView).setText(footerText());
    }

    private CharSequence footerText() {
        switch (loadState) {
            case FAILED:
                return "加载失败，点击重试";
            case ENDED:
                return "没有更多数据了";
            default:
                return "正在加载...";
        }
    }

    /** Goes to loading and asks the listener after the current layout pass. */
    private void startLoading() {
        loadState = LOADING;
        final int token = ++loadToken;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (token == loadToken && loadState == LOADING && hasFooter()) {
                    waitingForReply = true;
                    loadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }
}
