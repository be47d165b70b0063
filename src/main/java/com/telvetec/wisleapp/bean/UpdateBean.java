package com.telvetec.wisleapp.bean;

/**
 * The update check reply: aForced "1" means the update may not be skipped.
 */
public class UpdateBean {
    public String aForced;
    public int vCode;
    public String vName;
    public String content;
    public String url;
}
