/*
 * Maps hardware type numbers to device kinds, with UNKNOWN as the fallback for any number not
 * listed.
 */
package com.privaro.pressure.types;

public enum DeviceType {

    // IDs for the devices
    PRESSURE(500),
    TEMPERATURE(501),
    LEVEL(502),
    UNKNOWN(-1);

    private int hardwareTypeValue;

    private DeviceType(int hardwareTypeValue) {
        this.hardwareTypeValue = hardwareTypeValue;
    }

    public int getHwType() {
        return hardwareTypeValue;
    }

    /**
     * Overloads the built-in valueOf(String) with a linear scan over values(); for example 501
     * gives TEMPERATURE, while 7 gives UNKNOWN, so the result is never null.
     */
    public static DeviceType valueOf(int hardwareType) {
        for(DeviceType type : DeviceType.values()) {
            if(type.getHwType() == hardwareType) {
                return type;
            }
        }
        return UNKNOWN;
    }

}
