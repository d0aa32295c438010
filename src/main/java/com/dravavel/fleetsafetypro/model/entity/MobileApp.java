package com.dravavel.fleetsafetypro.model.entity;

/**
 * Body of the version check: the app id and the installed version code.
 */
public class MobileApp {
    private int appId;
    private String version;

    public MobileApp(int appId, String version) {
        this.appId = appId;
        this.version = version;
    }
}
