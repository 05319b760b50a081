// Stand-in for the ANT+ plugin library's request outcomes (com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus).
package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * This stub has fewer outcomes than the library's.
 */
public enum RequestStatus
{
    SUCCESS, FAIL_PLUGINS_SERVICE_VERSION
}
