/*
 * Immutable snapshot pairing a battery level with whether the device is charging; both values are
 * fixed when it is constructed.
 */
package com.drametia.clgsgdr.chargingState;

public class BatteryStateData {

    private final int level;
    private final boolean isCharging;

    public BatteryStateData(int level, boolean isCharging) {
        this.level = level;
        this.isCharging = isCharging;
    }

    /**
     * @return battery level in percent
     */
    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return isCharging;
    }
}
