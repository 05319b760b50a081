// Stand-in for the ANT+ plugin library's battery status (com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus).
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum BatteryStatus
{
}
