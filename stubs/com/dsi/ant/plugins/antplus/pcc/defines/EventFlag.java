// Stand-in for the ANT+ plugin library's event flags (com.dsi.ant.plugins.antplus.pcc.defines.EventFlag).
// The stand-in's sensors send every reading with no flag set.
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum EventFlag
{
}
