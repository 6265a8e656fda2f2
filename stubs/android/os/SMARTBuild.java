/*
 * Stand-in for the board's build description, which can't be had here: the board model, read once
 * from the system property ro.smart.model (iQV811 when unset).
 */
package android.os;

import com.norletor.commonframework.ModelType;

public class SMARTBuild {

    public static ModelType MODEL = ModelType.valueOf(SystemProperties.get("ro.smart.model", ModelType.iQV811.name()));
}
