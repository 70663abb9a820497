/*
 * Stand-in for Xsolla Store SDK's UiProjectSetting (com.xsolla.android:store): the look of the pay
 * station (size, theme, version; the other parts as the caller gives them).
 */
package com.xsolla.android.store.entity.request.payment;

public class UiProjectSetting {
    public final String size;
    public final String theme;
    public final String version;
    public final Object desktop;
    public final Object header;
    public final Object mobile;
    public final Object mode;
    public final Object components;

    public UiProjectSetting(String size, String theme, String version, Object desktop, Object header, Object mobile, Object mode, Object components) {
        this.size = size;
        this.theme = theme;
        this.version = version;
        this.desktop = desktop;
        this.header = header;
        this.mobile = mobile;
        this.mode = mode;
        this.components = components;
    }
}
