/*
 * Gson model of one parameter's log. It is a data list of entries, each with value and created_at
 * text and the ParameterBean it belongs to; DeviceLogsAdapter appends that parameter's unit to the
 * value.
 */
package com.telvetec.wisleapp.bean;

import java.util.List;

/**
 * One parameter's log entries for a day, oldest first.
 */
public class DeviceLogbean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String value;
        private String created_at;
        private DeviceBean.DataBean.DevicesBean.ParameterBean parameter;

        public String getValue() {
            return value;
        }

        public String getCreated_at() {
            return created_at;
        }

        public DeviceBean.DataBean.DevicesBean.ParameterBean getParameter() {
            return parameter;
        }
    }
}
