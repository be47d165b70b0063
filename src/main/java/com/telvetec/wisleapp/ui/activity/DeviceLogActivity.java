/*
 * Shows the logged values of one parameter for a chosen day, picked from thirteen days running
 * from nine days before today to three days after. getDate fills the parallel lists dates and
 * days, with today at index 9, and seeds logMap with a null entry per date; setView then selects
 * index 9 and onCreate loads today's logs. Choosing a day fetches that date's logs unless logMap
 * already holds them, in which case they are shown from the map. The first successful reply also
 * fills the large value text from its last entry.
 */
package com.telvetec.wisleapp.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.adapter.DeviceLogsAdapter;
import com.telvetec.wisleapp.base.BaseActivity;
import com.telvetec.wisleapp.bean.DeviceLogbean;
import com.telvetec.wisleapp.ui.view.ScrollPickerView;
import com.telvetec.wisleapp.ui.view.StringScrollPicker;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.ExceptionUtil;
import com.telvetec.wisleapp.util.KProgressHUDLGUtil;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceLogActivity extends BaseActivity {
    RelativeLayout rlTitle;
    TextView tvValue;
    TextView tvName;
    TextView tvDate;
    RecyclerView rvLog;
    StringScrollPicker ssp;
    /**
     * Picker labels: day-of-month numbers, index-aligned with dates.
     */
    private List<String> days = new ArrayList<>();
    /**
     * Midnight dates for each picker entry, in the same order as days.
     */
    private List<Date> dates = new ArrayList<>();
    private DeviceLogsAdapter adapter;
    private String parameterId;
    private String valueName;
    /**
     * Keyed by yyyy-MM-dd; a null value means the day has not been loaded yet, and handleSuccess
     * stores the fetched list.
     */
    private Map<String, List<DeviceLogbean.DataBean>> logMap = new HashMap<>();
    /**
     * The list the adapter reads; it is cleared and refilled, never replaced.
     */
    private List<DeviceLogbean.DataBean> adapterList = new ArrayList<>();
    /**
     * Only the first successful reply writes tvValue.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_log);
        ButterKnife.bind(this);
        onImmersiveStatus(rlTitle);
        // Must run before setView and the first fetch, since dates.get(9) needs at least ten
        // entries; it also writes tvDate, so the binding must come first.
        getDate();
        setView();
        getLogList(new SimpleDateFormat("yyyy-MM-dd").format(dates.get(9)));
    }

    private void getDate() {
        parameterId = getIntent().getStringExtra("pId");
        valueName = getIntent().getStringExtra("name");
        // Thirteen offsets, so an entry's index equals its offset plus 9.
        int[] offsets = {-9, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3};
        for (int offset : offsets) {

            getDistanceDate(offset);
        }
        ssp.setData(days);
    }

    private void setView() {
        tvName.setText(String.format("当前%1$s含量", valueName));
        ssp.setColor(Color.WHITE, Color.parseColor("#333333"), Color.parseColor("#cccccc"));
        ssp.setSelectedPosition(9);

        ssp.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                // Shows the picked date's year and month, the month made 1-based by adding 1 and
                // not zero-padded.
                Calendar cal = Calendar.getInstance();
                cal.setTime(dates.get(position));
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                tvDate.setText(year + "." + month);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // A day fetched with an empty list is non-null and so is served from the map.
                if (logMap.get(simpleDateFormat.format(dates.get(position))) == null) {

                    getLogList(simpleDateFormat.format(dates.get(position)));
                } else {
                    adapterList.clear();
                    adapterList.addAll(logMap.get(simpleDateFormat.format(dates.get(position))));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter = new DeviceLogsAdapter(this, adapterList);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvLog.setLayoutManager(llm);
        rvLog.setAdapter(adapter);

    }

    /**
     * created_at is a yyyy-MM-dd date, sent as the date parameter and used as the logMap key.
     */
    private void getLogList(final String created_at) {
        KProgressHUDLGUtil.openDlg(this, true);
        OkGo.<String>get("https://acs.example/api/acs/parameters/" + parameterId + "/logs")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(this).getAccess_token())
                .params("date", created_at)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {

                            DeviceLogbean bean = new Gson().fromJson(s, DeviceLogbean.class);

                            handleSuccess(bean, created_at);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }


                    @Override
                    public void onResponse(String s, Response response) {

                        KProgressHUDLGUtil.closeDlg();
                        if (response.code() == 422) {


                            ExceptionUtil.handleCustomResponse(DeviceLogActivity.this, s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {


                        ExceptionUtil.handleException(getContext(), e);
                        super.onError(call, response, e);

                    }

                });
    }

    private void handleSuccess(DeviceLogbean bean, String created_at) {
        // Takes the last log entry as the current value. An empty data list throws here; the catch
        // in onSuccess then leaves isFirst set and the list unchanged.
        if (isFirst) {
            String value = bean.getData().get(bean.getData().size() - 1).getValue();
            String unit = bean.getData().get(bean.getData().size() - 1).getParameter().getUnit();

            SpannableString ss = new SpannableString(value + unit);
            // Shrinks only the unit to 30% size. For value "12.5" and unit "%", the span covers
            // index 4 to 5.
            ss.setSpan(new RelativeSizeSpan(0.3f), value.length(), value.length() + unit.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvValue.setText(ss);

            isFirst = false;
        }
        adapterList.clear();
        adapterList.addAll(bean.getData());
        adapter.notifyDataSetChanged();
        // Caches this day's list, so the next selection of the same date skips the request.
        logMap.put(created_at, bean.getData());

    }

    public void onViewClicked() {
        finish();
    }

    /**
     * 记录今天前/后N天的日期
     */
    public void getDistanceDate(int day) {

        // Computes today plus day days; the lenient Calendar rolls an out-of-range day into the
        // next or previous month, so day 30 plus 3 in a 31-day month gives the 2nd of the next
        // month.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
        Date d = null;
        try {
            // Formatting and parsing back drops the time of day, leaving midnight local time.
            d = simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only today's entry sets the initial year.month header.
        if (day == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            tvDate.setText(year + "." + month);

        }
        dates.add(d);
        calendar.setTime(d);
        int dayOfMonth = calendar.get(Calendar.DATE);
        days.add(dayOfMonth + "");

        // Seeds the cache with a null entry that marks the date as not yet fetched.
        logMap.put(simpleDateFormat.format(d), null);

    }
}
