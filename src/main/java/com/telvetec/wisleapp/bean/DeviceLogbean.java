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
        private int id;
        private String value;
        private String created_at;
        private ParameterBean parameter;

        public String getValue() {
            return value;
        }

        public String getCreated_at() {
            return created_at;
        }

        public ParameterBean getParameter() {
            return parameter;
        }

        public static class ParameterBean {
            private int id;
            private String name;
            private String unit;

            public String getName() {
                return name;
            }

            public String getUnit() {
                return unit;
            }
        }
    }
}
