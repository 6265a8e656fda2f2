/*
 * Stand-in for the board's IO control manager, a device service that can't be had here: the chosen
 * HDMI output resolution is recorded in the system property hdmi.output.resolution, where a run can
 * read it back.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.SystemProperties;

public class SMARTIOControlManager {

    public SMARTIOControlManager(Context context) {
    }

    public void setHdmiOutResolution(HdmiOutResolution resolution) {
        SystemProperties.set("hdmi.output.resolution", resolution.name());
    }
}
