/*
 * Runs the main screen, a paged set of tab fragments switched by a radio-button menu, and a
 * one-time check for a newer app version. onCreate binds the views and builds the page list,
 * adding the address tab only when the local user's hospitals value is not 1. The first window
 * focus calls checkUpdate, which gets storage permission on Android 6.0 and later before calling
 * updateVersion. A newer version code from the server opens HomeUpdatePop, and its install
 * callback starts the package installer. Back presses are swallowed while a popup is showing;
 * otherwise it takes two presses within two seconds to quit.
 */
package com.telvetec.wisleapp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.adapter.CommonFragmentPagerAdapter;
import com.telvetec.wisleapp.base.BaseActivity;
import com.telvetec.wisleapp.bean.UpdateBean;
import com.telvetec.wisleapp.ui.fragment.AddressFragment;
import com.telvetec.wisleapp.ui.fragment.DeviceTypeFragment;
import com.telvetec.wisleapp.ui.fragment.MineFragment;
import com.telvetec.wisleapp.ui.fragment.MsgListFragment;
import com.telvetec.wisleapp.ui.view.HomeUpdatePop;
import com.telvetec.wisleapp.ui.view.NoScrollViewPager;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.ToastUtils;
import com.google.gson.Gson;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also receives the storage permission results that EasyPermissions dispatches from
 * onRequestPermissionsResult.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    @BindView(R.id.vp_contain)
    public NoScrollViewPager vpContain;
    @BindView(R.id.rg_menu)
    RadioGroup rgMenu;
    @BindView(R.id.rb_address)
    RadioButton rbAddress;
    @BindView(R.id.tv_delete)
    public TextView tvDelete;

    /**
     * Pages in the same order as the menu buttons, three or four of them depending on the address
     * tab; onActivityResult forwards results to every entry.
     */
    public List<Fragment> list = new ArrayList<>();

    //应用退出动作：退出程序两次后退出
    private long exitTime = 0;
    /**
     * Set on the first focus change, so the update check runs once per activity instance, after
     * the window has focus rather than in onCreate.
     */
    private boolean hasInit = false;
    private DeviceTypeFragment devFragment;
    private MsgListFragment msgFragment;
    private MineFragment mineFragment;

    /**
     * Both stay null until startUpdate runs; onKeyDown reads them to block back while the update
     * popup is visible.
     */
    private PopupWindow popHomeUpdate;
    private HomeUpdatePop homeUpdatePop;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * toInstall dismiss the popup and start the installer on that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasInit){
            hasInit = true;
            checkUpdate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is consumed and ignored while the mine fragment's popup or the update popup is
        // open, so the popup is not left behind when the screen closes.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if(mineFragment != null){
                if(mineFragment.isShowPop()){
                    return true;
                }
            }
            if(homeUpdatePop != null && popHomeUpdate != null){
                if(popHomeUpdate.isShowing()){
                    return true;
                }
            }

            // exit() either shows the toast or finishes; returning false reports the key as not
            // handled.
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        devFragment = new DeviceTypeFragment();
        msgFragment = new MsgListFragment();
        list.clear();
        list.add(devFragment);
        list.add(msgFragment);
        // Any hospitals value other than 1 adds the address page before the mine page and makes
        // its menu button visible.
        if (CommonUtil.getLocalUserBean(this).getHospitals() != 1){
            AddressFragment addressFragment = new AddressFragment();
            list.add(addressFragment);
            rbAddress.setVisibility(View.VISIBLE);
        }
        mineFragment = new MineFragment();
        list.add(mineFragment);
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), list);
        vpContain.setAdapter(adapter);

        rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the position of the checked button among the group's children and shows
                // the page at that position.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId){
                        group.check(checkedId);
                        vpContain.setCurrentItem(i);
                        // Returning to the first tab refreshes the device fragment's header with
                        // the user's default hospital name.
                        if (i == 0){
                            devFragment.tvName.setText(
                                    getString(R.string.local_hospital) + CommonUtil.getLocalUserBean(MainActivity.this).getDefault_hospital().getName());
                        } 
                    }
                }
            }
        });

        vpContain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // a hidden tab button shifts the page index by one
                rgMenu.check(
                        rgMenu.getChildAt(position).getVisibility() == View.VISIBLE
                                ? rgMenu.getChildAt(position).getId()
                                : rgMenu.getChildAt(position + 1).getId()
                );

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only success or the 2001 result code reach the fragments; results with any other code
        // are dropped here.
        if (resultCode == RESULT_OK || resultCode == 2001){
            for (Fragment fragment : list) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @OnClick(R.id.tv_delete)
    public void onViewClicked() {
        msgFragment.deleteMsg();
    }

    public void exit(){
        // Two presses count as one exit only if they are at most 2000 ms apart: a press at 10000
        // ms with exitTime 0 gives 10000 > 2000, so it shows the toast and stores 10000; a press
        // at 11500 gives 1500 and finishes.
        if ((System.currentTimeMillis()-exitTime) > 2000){
            ToastUtils.showShort(getContext(), R.string.once_again_to_exit_program);
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finish(), System.exit(0) ends the whole process, not just this screen.
            System.exit(0);
        }
    }

    private static final int RC_STORAGE_PERM = 125;
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    /**
     * Runtime permission is only needed from Android 6.0; below that the permission is granted at
     * install, so the request is skipped.
     */
    public void checkUpdate(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasStoragePermission()){
                updateVersion();
            } else {
                // The answer arrives later through onRequestPermissionsResult, which leads to
                // onPermissionsGranted or onPermissionsDenied.
                EasyPermissions.requestPermissions(this,
                        getString(R.string.for_update), RC_STORAGE_PERM, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            updateVersion();
        }
    }

    /**
     * Parses time after trimming it and returns epoch milliseconds, or -1 when the text does not
     * match format; a null time throws NullPointerException.
     */
    public static long getTimeStamp(String time, String format){
        long ts = -1;
        time = time.trim();
        // The pattern is read with the device's default locale and time zone, so "yyyy-MM-dd"
        // yields midnight local time.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date;
        try
        {
            date = sdf.parse(time);
            return date.getTime();
        }
        catch (ParseException e) { e.printStackTrace(); }
        return ts;
    }
    private void updateVersion(){
        Date date = new Date();
        long expirationDate = getTimeStamp("2022-08-05","yyyy-MM-dd");
        // the update check only runs after this date
        if (date.getTime() <= expirationDate){
            return;
        }
        // The request body is a JSON object holding only this app's package name.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("packageName", getPackageName());
        String bodyJson = new Gson().toJson(bodyMap);
        OkGo.<String>post("https://acs.update-host.example/api/app/update")
                .connTimeOut(10 * 1000)
                .upJson(bodyJson)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        Log.e("91360_update: ", data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            UpdateBean b = new Gson().fromJson(jsonObject.toString(), UpdateBean.class);
                            String isForced = b.aForced;
                            int currentCode = CommonUtil.getVersionCode(MainActivity.this);
                            Log.e("测试: ", "currentCode=" + currentCode);
                            Log.e("测试: ", "b.vCode=" + b.vCode);
                            // An update is offered only for a strictly higher version code: a
                            // current code of 12 against a server value of 13 opens the popup,
                            // while 13 against 13 does nothing.
                            if (currentCode < b.vCode){
                                startUpdate(b, isForced);
                            }
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {

                    }
                });
    }

    private void startUpdate(UpdateBean b, String isForced){
        // isForced is handed to the popup, which decides from it how the update can be dismissed.
        homeUpdatePop = new HomeUpdatePop(this, isForced);
        popHomeUpdate = homeUpdatePop.showPop(b, new HomeUpdatePop.ClickCallback() {
            @Override
            public void toInstall(final String filePath) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        homeUpdatePop.dismissPop();
                        final File file = new File(filePath);
                        // Paths that do not end in .apk dismiss the popup without starting an
                        // installer.
                        if (!file.getPath().endsWith(".apk")){
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // From Android 7.0, file URIs cannot be shared with other apps, so the
                        // file goes through a FileProvider content URI with temporary read
                        // permission for the installer.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.telvetec.wisleapp.fileprovider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        startActivity(intent);
                    }
                });

            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Continues the update check that checkUpdate paused to ask for permission.
        if (requestCode == RC_STORAGE_PERM){
            updateVersion();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which turns it into onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == RC_STORAGE_PERM){
            // Tells the user that updating needs storage permission and points them to the Mine
            // page to check for updates.
            Toast.makeText(this, "更新软件需要存储权限，您已拒绝授权此权限。如需更新，请到我的页面去检测更新", Toast.LENGTH_LONG).show();
        }
    }


}
