/*
 * Gson model of the login reply. It holds the bearer token that the app's requests send in their
 * Authorization header, the default hospital whose id picks which hospital's data is loaded, and
 * the hospital count.
 */
package com.telvetec.wisleapp.bean;

/**
 * The login reply, stored by CommonUtil: token, default hospital and how many hospitals the user has.
 */
public class UserBean {
    private String access_token;
    private DefaultHospitalBean default_hospital;
    private int hospitals;

    public String getAccess_token() {
        return access_token;
    }

    public DefaultHospitalBean getDefault_hospital() {
        return default_hospital;
    }

    public void setDefault_hospital(DefaultHospitalBean default_hospital) {
        this.default_hospital = default_hospital;
    }

    public int getHospitals() {
        return hospitals;
    }

    /**
     * Only this part of the user is changed after login: a hospital tap sets its id and name and
     * saves the whole user back.
     */
    public static class DefaultHospitalBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
