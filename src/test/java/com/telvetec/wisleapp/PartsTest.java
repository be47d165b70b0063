/*
 * Robolectric tests that drive several fragments, views, an adapter and a dialog inside a bare
 * FragmentActivity. setUp makes a fresh activity for each test. host attaches a fragment, and
 * click taps a view and drains the main looper. ring, drawn and redPixels render an 800 by 800
 * RingEstimateView into a bitmap, and redPixels counts exactly red pixels in its central 200 by
 * 200 square.
 */
package com.telvetec.wisleapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvetec.wisleapp.adapter.PurgeSysAdapter;
import com.telvetec.wisleapp.bean.DeviceBean;
import com.telvetec.wisleapp.ui.fragment.AirQualityFragment;
import com.telvetec.wisleapp.ui.fragment.ParamSettingFragment;
import com.telvetec.wisleapp.ui.view.DialView;
import com.telvetec.wisleapp.ui.view.OptionDialogUtils;
import com.telvetec.wisleapp.ui.view.RingEstimateView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 19: the parts nothing in the app starts yet, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so fragments can be added
        // to it at once.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View host(Fragment fragment) {
        // commitNow runs the transaction right away, so the fragment's view exists when getView is
        // read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Idling after each tap lets posted work finish before the next tap. The result is the text of
     * tv_rate after the last tap.
     */
    private String click(View root, int id, int times) {
        for (int i = 0; i < times; i++) {
            root.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text(root, R.id.tv_rate);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void airQualityShowsItsFourDials() {
        View view = host(new AirQualityFragment());
        int[] ids = {R.id.dialview1, R.id.dialview2, R.id.dialview3, R.id.dialview4};
        // Expected scores pair with ids by index: dialview1 is 650, and so on.
        int[] scores = {650, 400, 450, 400};
        for (int i = 0; i < 4; i++) {
            assertEquals(scores[i], ((DialView) view.findViewById(ids[i])).mCreditScore);
        }
    }

    @Test
    public void paramSettingPanelStepsClampsSavesAndClosesWithoutSaving() {
        View view = host(new ParamSettingFragment());
        View panel = view.findViewById(R.id.ll_setting);
        assertEquals(View.GONE, panel.getVisibility());

        // Opening item 1 shows 20HZ. Five minus taps must end at 0HZ, so the value never goes
        // below zero.
        assertEquals("20HZ", click(view, R.id.ll_1, 1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(view.findViewById(R.id.iv_photo1).isEnabled());
        assertEquals("0HZ", click(view, R.id.iv_minus, 5));
        // Saving copies the panel's value into item 1's tv_rate1 and hides the panel.
        click(view, R.id.tv_save, 1);
        assertEquals("0HZ", text(view, R.id.tv_rate1));
        assertEquals(View.GONE, panel.getVisibility());

        // Item 5 opens at 60HZ with iv_photo1 disabled. Nine add taps must end at 100HZ and go no
        // higher.
        assertEquals("60HZ", click(view, R.id.ll_5, 1));
        assertFalse(view.findViewById(R.id.iv_photo1).isEnabled());
        assertEquals("100HZ", click(view, R.id.iv_add, 9));
        // Tapping the background closes the panel without saving, so tv_rate5 keeps 60HZ.
        click(view, R.id.view_bg, 1);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("60HZ", text(view, R.id.tv_rate5));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ringDrawsTheRemindTextInTheLevelsColour() {
        RingEstimateView ring = ring();
        // Before drawRemindContent, no pixel in the central square is exactly Color.RED.
        assertEquals(0, redPixels(ring));
        ring.drawRemindContent("88", 100);
        // Only exact Color.RED pixels count, so anti-aliased edges do not. More than 20 shows that
        // the text was drawn in red.
        assertTrue(redPixels(ring) > 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xxhdpi")
    public void ringKeepsItsInnerCircleAtDensityThree() {
        RingEstimateView ring = ring();
        // At density 3, the point (450, 400), 50 px right of the centre, must still be
        // colorAccent, so the inner circle covers it.
        assertEquals(activity.getResources().getColor(R.color.colorAccent), drawn(ring).getPixel(450, 400));
    }

    /** An 800 by 800 px ring, measured and laid out. */
    private RingEstimateView ring() {
        RingEstimateView ring = new RingEstimateView(activity, null);
        // EXACTLY specs force 800 by 800 whatever size the view asks for.
        ring.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 800, 800);
        return ring;
    }

    private static Bitmap drawn(View view) {
        // The bitmap matches the ring's fixed 800 px layout, so drawn only suits views of that
        // size.
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int redPixels(View view) {
        Bitmap bitmap = drawn(view);
        int red = 0;
        for (int x = 300; x < 500; x++) {
            for (int y = 300; y < 500; y++) {
                red += bitmap.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        return red;
    }

    @Test
    public void purgeSysAdapterMakesARowPerDepartment() {
        // Three empty JSON objects give a data list of three entries.
        DeviceBean bean = new Gson().fromJson("{\"data\":[{},{},{}]}", DeviceBean.class);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new PurgeSysAdapter(activity, bean.getData()));
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // RecyclerView only lays out rows that fit in its height, so all three rows must fit in
        // 1920 px.
        assertEquals(3, rv.getChildCount());
        assertNotNull(rv.getChildAt(2).findViewById(R.id.tv_dep_title));
    }

    @Test
    public void optionDialogsOptionsCallTheirListeners() {
        List<String> called = new ArrayList<>();
        // A new dialog is built for each option, because a click dismisses the dialog, as the
        // assertion below checks.
        for (int id : new int[] {R.id.tv_option1, R.id.tv_option2}) {
            Dialog dialog = OptionDialogUtils.create(activity, "标题", "拍照", "相册",
                    v -> called.add("1"), v -> called.add("2"));
            dialog.show();
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        // Option 1 must call only the first listener and option 2 only the second, in that order.
        assertEquals(List.of("1", "2"), called);
    }
}
