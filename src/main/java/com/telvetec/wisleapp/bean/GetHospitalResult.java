/*
 * Gson model of the hospital list. Each entry's id is compared with the stored default hospital,
 * and on a tap its id and name are copied into it.
 */
package com.telvetec.wisleapp.bean;

import java.util.List;

/**
 * The user's hospitals.
 */
public class GetHospitalResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
