// Stand-in for the ANT+ plugin library's access results (com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult).
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum RequestAccessResult
{
    SUCCESS, USER_CANCELLED, CHANNEL_NOT_AVAILABLE, OTHER_FAILURE, DEPENDENCY_NOT_INSTALLED,
    BAD_PARAMS, ADAPTER_NOT_DETECTED, SEARCH_TIMEOUT, UNRECOGNIZED;

    public int getIntValue()
    {
        return ordinal();
    }
}
