// Stand-in for the ANT+ plugin library's channel states (com.dsi.ant.plugins.antplus.pcc.defines.DeviceState).
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Only two of the library's device states exist in this stub.
 */
public enum DeviceState
{
    DEAD, TRACKING;

    public int getIntValue()
    {
        return ordinal();
    }
}
