// Stand-in for the ANT+ plugin library's access request handle (com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle).
package com.dsi.ant.plugins.antplus.pccbase;

public class PccReleaseHandle<T extends AntPluginPcc>
{
    boolean closed;
    T pcc;

    /** Cancels the request if it has not been answered yet, else releases the device it opened. */
    public void close()
    {
        closed = true;
        if (pcc != null) pcc.releaseAccess();
    }
}
