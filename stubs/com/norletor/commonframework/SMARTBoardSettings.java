/*
 * Stand-in for the board framework's board settings, which can't be had here: whether the panel is
 * a BSQ type, from the system property panel.bsq (false when unset).
 */
package com.norletor.commonframework;

import android.content.Context;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

public final class SMARTBoardSettings {

    private SMARTBoardSettings() {
    }

    public static boolean isBsqPanelType(Context context) {
        return Hardware.boolValue("panel.bsq", Legacy.fallback(false));
    }
}
