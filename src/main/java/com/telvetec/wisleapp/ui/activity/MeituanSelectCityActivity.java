/*
 * Shows a list of cities from the screen_cities array resource, with the city passed in by the
 * caller as the current one. Tapping a row sends that name back with RESULT_OK and closes the
 * screen. The back arrow closes the screen without sending anything back.
 */
package com.telvetec.wisleapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.base.BaseActivity;

/**
 * City picker: shows the current city ("city" extra) and returns the tapped one as "city".
 */
public class MeituanSelectCityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        onImmersiveStatus(findViewById(R.id.rl_title));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.screen_select_city);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult runs on this path, so the caller gets Android's default
                // RESULT_CANCELED and no "city" extra.
                finish();
            }
        });
        // When the extra is absent, only the label is shown, instead of the label followed by the
        // text "null".
        String city = getIntent().getStringExtra("city");
        ((TextView) findViewById(R.id.tv_current)).setText(
                getString(R.string.screen_current_city) + (city == null ? "" : city));
        final String[] cities = getResources().getStringArray(R.array.screen_cities);
        ListView lvCity = findViewById(R.id.lv_city);
        lvCity.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position can index cities directly because the ArrayAdapter shows the array in
                // its own order, one row per entry.
                setResult(RESULT_OK, new Intent().putExtra("city", cities[position]));
                finish();
            }
        });
    }
}
