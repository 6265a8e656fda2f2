/*
 * Stand-in for the board framework's persistent settings, which can't be had here: whether the
 * microphone array is configurable, from the system property audio.microphones.configurable (true
 * when unset).
 */
package com.norletor.commonframework;

import android.content.Context;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

public class SMARTPersistenceSettings {

    public SMARTPersistenceSettings(Context context) {
    }

    public boolean isMicArrayConfigurable() {
        return Hardware.boolValue("audio.microphones.configurable", Legacy.fallback(true));
    }
}
