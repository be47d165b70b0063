/*
 * Gson model of a notification page. Each DataBeanX holds an id, created_at and read_at text, plus
 * a DataBean with a title and a meta device naming the device it concerns. The select and
 * show_checkbox flags never come from JSON, so they are false after parsing until the list sets
 * them. read_at has a setter, so an item can be marked read locally. Every nested class is
 * Serializable as well, because Java serialization needs every object reachable from a DataBeanX
 * to be.
 */
package com.telvetec.wisleapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of notifications. Serializable because a DataBeanX travels as an intent extra.
 */
public class MsgBean implements Serializable {
    private List<DataBeanX> data;

    public List<DataBeanX> getData() {
        return data;
    }

    public static class DataBeanX implements Serializable {
        /**
         * Kept as text, unlike the int ids in the other beans.
         */
        private String id;
        private String created_at;
        private String read_at;
        private DataBean data;
        /** List state, not from the server: checked, and checkbox shown (edit mode). */
        private boolean select;
        private boolean show_checkbox;

        public String getId() {
            return id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getRead_at() {
            return read_at;
        }

        public void setRead_at(String read_at) {
            this.read_at = read_at;
        }

        public DataBean getData() {
            return data;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isShow_checkbox() {
            return show_checkbox;
        }

        public void setShow_checkbox(boolean show_checkbox) {
            this.show_checkbox = show_checkbox;
        }

        public static class DataBean implements Serializable {
            private String title;
            private MetaBean meta;

            public String getTitle() {
                return title;
            }

            public MetaBean getMeta() {
                return meta;
            }

            public static class MetaBean implements Serializable {
                private DeviceBean device;

                public DeviceBean getDevice() {
                    return device;
                }

                /**
                 * A separate, smaller class from the bean package's DeviceBean: it has only an id
                 * and a name, and it is Serializable so it can travel inside an intent extra.
                 */
                public static class DeviceBean implements Serializable {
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
        }
    }
}
