/*
 * Gson models for device data. A category's reply parses into DataBean groups, each a department
 * with its devices. A single device's detail parses straight into DevicesBean, as
 * DeviceParameterList does. Gson fills the fields by name, so each field name must match its JSON
 * key exactly, underscores included. setState is the one setter, letting a device's on/off text be
 * changed without parsing again.
 */
package com.telvetec.wisleapp.bean;

import java.util.List;

/**
 * Devices of one category grouped by department; a DevicesBean alone is also a device detail,
 * which adds its parameters.
 */
public class DeviceBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Only the department's name has a getter; the id is parsed but cannot be read from
         * outside.
         */
        private DepartmentBean department;
        private List<DevicesBean> devices;

        public DepartmentBean getDepartment() {
            return department;
        }

        public List<DevicesBean> getDevices() {
            return devices;
        }

        public static class DepartmentBean {
            private int id;
            private String name;

            public String getName() {
                return name;
            }
        }

        public static class DevicesBean {
            private int id;
            private String name;
            private String thumb;
            /** "on" or "off". */
            private String state;
            /** "normal", "warning" or null. */
            private String performance;
            /**
             * A JSON boolean here, whereas has_reset below is a number tested against 1.
             */
            private boolean has_switch;
            /** 1 when the device can be reset. */
            private int has_reset;
            /** The device's newest log entry. */
            private DeviceLogbean.DataBean last_log;
            private List<ParameterBean> parameters;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getThumb() {
                return thumb;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getPerformance() {
                return performance;
            }

            public boolean isHas_switch() {
                return has_switch;
            }

            public int getHas_reset() {
                return has_reset;
            }

            /**
             * The same type as DeviceLogbean's entries, so it carries value, created_at and the
             * parameter with its unit.
             */
            public DeviceLogbean.DataBean getLast_log() {
                return last_log;
            }

            public List<ParameterBean> getParameters() {
                return parameters;
            }

            /** A measured parameter; value is set in a device detail's parameters only. */
            public static class ParameterBean {
                /**
                 * DeviceParameterList passes this id on, as text, in the "pId" extra when a
                 * parameter row is tapped.
                 */
                private int id;
                private String name;
                private String unit;
                /**
                 * Kept as a String, so a reading shows exactly as the server sent it, without
                 * number formatting.
                 */
                private String value;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getUnit() {
                    return unit;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
