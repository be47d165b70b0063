/*
 * Parameter settings screen with five rows, each showing a rate such as 50HZ. Clicking a row
 * enables only that row's image, records its number in clickPosition and opens a settings panel
 * whose seek bar starts at the row's parsed rate. The add and minus buttons move the seek bar by
 * 5, and every change is echoed into tvRate. Saving hides the panel and copies tvRate's text into
 * the chosen row; tapping the background hides the panel without saving.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.base.BaseFragment;

/**
 * 参数设定界面
 */
public class ParamSettingFragment extends BaseFragment {
    Unbinder unbinder;
    @BindView(R.id.tv_rate1)
    TextView tvRate1;
    @BindView(R.id.iv_photo1)
    ImageView ivPhoto1;
    @BindView(R.id.tv_rate2)
    TextView tvRate2;
    @BindView(R.id.iv_photo2)
    ImageView ivPhoto2;
    @BindView(R.id.tv_rate3)
    TextView tvRate3;
    @BindView(R.id.iv_photo3)
    ImageView ivPhoto3;
    @BindView(R.id.tv_rate4)
    TextView tvRate4;
    @BindView(R.id.iv_photo4)
    ImageView ivPhoto4;
    @BindView(R.id.tv_rate5)
    TextView tvRate5;
    @BindView(R.id.iv_photo5)
    ImageView ivPhoto5;
    @BindView(R.id.tv_rate)
    TextView tvRate;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.ll_setting)
    LinearLayout llSetting;
    /**
     * Row chosen last, 1 to 5; 0 means none yet, and save then only hides the panel.
     */
    int clickPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_param_setting, null);
        unbinder = ButterKnife.bind(this, view);
        setView();
        return view;
    }

    private void setView() {
        // The enabled state marks the chosen row; at start no row is marked and the panel is
        // hidden.
        ivPhoto1.setEnabled(false);
        ivPhoto2.setEnabled(false);
        ivPhoto3.setEnabled(false);
        ivPhoto4.setEnabled(false);
        ivPhoto5.setEnabled(false);

        llSetting.setVisibility(View.GONE);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps tvRate in step with the seek bar, including changes from the add and minus
                // buttons.
                tvRate.setText(progress + "HZ");
            }
        });
    }

    /**
     * tvRate is also set directly because the seek bar reports no change when the new progress
     * equals the current one.
     */
    private void setting(int rate) {
        llSetting.setVisibility(View.VISIBLE);
        seekbar.setProgress(rate);
        tvRate.setText(rate + "HZ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3, R.id.iv_photo4, R.id.iv_photo5, R.id.iv_add, R.id.iv_minus, R.id.view_bg, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.tv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_1:
                clickPosition = 1;
                ivPhoto1.setEnabled(true);
                ivPhoto2.setEnabled(false);
                ivPhoto3.setEnabled(false);
                ivPhoto4.setEnabled(false);
                ivPhoto5.setEnabled(false);
                // The row's text is cut at the first H and parsed: 50HZ gives 50; text whose part
                // before that H is not a number makes parseInt throw.
                setting(Integer.parseInt(tvRate1.getText().toString().split("H")[0]));
                break;
            case R.id.ll_2:
                clickPosition = 2;
                ivPhoto1.setEnabled(false);
                ivPhoto2.setEnabled(true);
                ivPhoto3.setEnabled(false);
                ivPhoto4.setEnabled(false);
                ivPhoto5.setEnabled(false);
                setting(Integer.parseInt(tvRate2.getText().toString().split("H")[0]));
                break;
            case R.id.ll_3:
                clickPosition = 3;
                ivPhoto1.setEnabled(false);
                ivPhoto2.setEnabled(false);
                ivPhoto3.setEnabled(true);
                ivPhoto4.setEnabled(false);
                ivPhoto5.setEnabled(false);
                setting(Integer.parseInt(tvRate3.getText().toString().split("H")[0]));
                break;
            case R.id.ll_4:
                clickPosition = 4;
                ivPhoto1.setEnabled(false);
                ivPhoto2.setEnabled(false);
                ivPhoto3.setEnabled(false);
                ivPhoto4.setEnabled(true);
                ivPhoto5.setEnabled(false);
                setting(Integer.parseInt(tvRate4.getText().toString().split("H")[0]));
                break;
            case R.id.ll_5:
                clickPosition = 5;
                ivPhoto1.setEnabled(false);
                ivPhoto2.setEnabled(false);
                ivPhoto3.setEnabled(false);
                ivPhoto4.setEnabled(false);
                ivPhoto5.setEnabled(true);
                setting(Integer.parseInt(tvRate5.getText().toString().split("H")[0]));
                break;


            case R.id.iv_add:
                // SeekBar keeps progress inside its range, so pressing minus at 0 leaves it at 0.
                seekbar.setProgress(seekbar.getProgress() + 5);
                break;
            case R.id.iv_minus:
                seekbar.setProgress(seekbar.getProgress() - 5);
                break;
            // Tapping the background closes the panel without saving, and the row keeps its old
            // rate.
            case R.id.view_bg:
                llSetting.setVisibility(View.GONE);
                break;


            case R.id.tv_save:
                save();
                break;

        }
    }

    private void save() {
        llSetting.setVisibility(View.GONE);
        // The rate is copied as the displayed text, suffix included, so the next click on that row
        // parses it back the same way.
        switch (clickPosition) {
            case 1:
                tvRate1.setText(tvRate.getText().toString());
                break;
            case 2:
                tvRate2.setText(tvRate.getText().toString());
                break;
            case 3:
                tvRate3.setText(tvRate.getText().toString());
                break;
            case 4:
                tvRate4.setText(tvRate.getText().toString());
                break;
            case 5:
                tvRate5.setText(tvRate.getText().toString());
                break;


        }
    }
}
