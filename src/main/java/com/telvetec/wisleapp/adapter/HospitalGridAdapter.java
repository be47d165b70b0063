/*
 * Shows the user's hospitals in a grid and marks as selected the cell whose id matches the stored
 * user's default hospital. Built with changeDefault true, a tap writes the tapped id and name into
 * the stored default hospital. It then has the first pager fragment of MainActivity reload and
 * relabel, moves the pager to that page, and rebinds every cell so the selection moves. For that
 * path the activity passed in must be a MainActivity, and its list must hold a DeviceTypeFragment
 * at index 0, or the casts throw.
 */
package com.telvetec.wisleapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.bean.GetHospitalResult;
import com.telvetec.wisleapp.bean.UserBean;
import com.telvetec.wisleapp.ui.activity.MainActivity;
import com.telvetec.wisleapp.ui.fragment.DeviceTypeFragment;
import com.telvetec.wisleapp.util.CommonUtil;

import java.util.List;

/**
 * Grid of hospitals; the stored default one is drawn selected. With changeDefault, a tap stores the
 * tapped hospital as the default, reloads the devices tab and switches to it.
 */
public class HospitalGridAdapter extends RecyclerView.Adapter<HospitalGridAdapter.MyViewHolder> {

    private Activity activity;
    private List<GetHospitalResult.DataBean> hList;
    /**
     * When false, the grid is display-only: the click listener is still set but returns at once.
     */
    private boolean changeDefault;

    public HospitalGridAdapter(Activity activity, List<GetHospitalResult.DataBean> list, boolean changeDefault) {
        this.activity = activity;
        this.hList = list;
        this.changeDefault = changeDefault;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_hospital_grid, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final GetHospitalResult.DataBean bean = hList.get(position);
        holder.tvName.setText(bean.getName());
        // The stored user is read again on every bind, so a default saved by a tap shows as soon
        // as the cells are rebound.
        UserBean user = CommonUtil.getLocalUserBean(activity);
        // Selected reaches the child text too, so both selectors switch.
        holder.llRoot.setSelected(user != null && user.getDefault_hospital() != null
                && user.getDefault_hospital().getId() == bean.getId());
        holder.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!changeDefault) {
                    return;
                }
                UserBean u = CommonUtil.getLocalUserBean(activity);
                // The existing default hospital object is edited in place and the whole user is
                // saved back, so the token and hospital count are kept.
                u.getDefault_hospital().setId(bean.getId());
                u.getDefault_hospital().setName(bean.getName());
                CommonUtil.saveUserBean(activity, u);
                // Index 0 of MainActivity's list is the page the pager is switched to below, so
                // the user lands on the freshly reloaded devices.
                DeviceTypeFragment f = (DeviceTypeFragment) ((MainActivity) activity).list.get(0);
                f.getData();
                f.tvName.setText(activity.getString(R.string.local_hospital) + bean.getName());
                ((MainActivity) activity).vpContain.setCurrentItem(0);
                // Rebinding every cell re-reads the saved default, which moves the selected state
                // from the old hospital to the tapped one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return hList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llRoot;
        TextView tvName;

        MyViewHolder(View itemView) {
            super(itemView);
            llRoot = itemView.findViewById(R.id.ll_root);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
