/*
 * Gson model whose data is a single object rather than a list, holding a switch's id, name and
 * state text, exposed through getters only.
 */
package com.telvetec.wisleapp.bean;

/**
 * A hospital's main switch.
 */
public class MainSwitchBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String state;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getState() {
            return state;
        }
    }
}
