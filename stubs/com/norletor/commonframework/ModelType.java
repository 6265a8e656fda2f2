/*
 * Stand-in for the board framework's model list, which can't be had here: a few board models with
 * the two traits the providers ask about.
 */
package com.norletor.commonframework;

public enum ModelType {
    iQV811(true, true),
    iQV860(true, false),
    iQV900(false, false);

    private final boolean scalerBoard;
    private final boolean platform811;

    ModelType(boolean scalerBoard, boolean platform811) {
        this.scalerBoard = scalerBoard;
        this.platform811 = platform811;
    }

    public boolean isScalerBoard() {
        return scalerBoard;
    }

    public boolean isPlatform811() {
        return platform811;
    }
}
