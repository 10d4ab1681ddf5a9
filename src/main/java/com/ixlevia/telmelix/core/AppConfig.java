package com.ixlevia.telmelix.core;

/**
 * Build-wide switches handed to AppCore.Builder when the application starts. Read through
 * AppCore.getAppConfig(); nothing changes them afterwards.
 */
public class AppConfig {
    /** "editor" for the photo editor; other app types switch some native paths (e.g. "cards"). */
    public String appType = "editor";
    public boolean liteBuild;
    public boolean billingDisabled;
    public boolean releaseBuild;
    public boolean debug;
    public boolean isDebug;
    public boolean debugMode;
    public boolean disableLogs;
    public boolean disableFaceOverlay;
    public boolean hideFaceOverlay;
    public boolean hidePresetNames;
    public boolean premiumFeature;
    public boolean isAmazon;
    public boolean isFS2XProApp;
    /** The frames view fits its current bitmap, centred (PSApplication.useCenterFitScale). */
    public boolean centerFitScale;
    /**
     * Three more build switches, under the names the main menu provider reads them by; any of them
     * set leaves the t5 entry out of the menu.
     */
    public boolean b;
    public boolean m;
    public boolean c;
}
