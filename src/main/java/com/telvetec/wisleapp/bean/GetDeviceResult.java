/*
 * Gson model of a hospital's category list, each entry with an id, a name and a thumb.
 * AddDeviceActivity shows the names in its spinner and posts the chosen entry's id.
 */
package com.telvetec.wisleapp.bean;

import java.util.List;

/**
 * The device categories of a hospital.
 */
public class GetDeviceResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String thumb;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }
    }
}
