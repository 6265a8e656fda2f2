/*
 * Stand-in for the board framework's HDMI output resolutions, which can't be had here: the codes
 * the display provider stores, mapped to resolutions (an unknown code gives AUTO).
 */
package com.norletor.commonframework;

public enum HdmiOutResolution {
    AUTO(0), RES_720P(1), RES_1080P(2), RES_2160P(3);

    private final int code;

    HdmiOutResolution(int code) {
        this.code = code;
    }

    public static HdmiOutResolution valueOf(int code) {
        for (HdmiOutResolution resolution : values()) {
            if (resolution.code == code) {
                return resolution;
            }
        }
        return AUTO;
    }
}
