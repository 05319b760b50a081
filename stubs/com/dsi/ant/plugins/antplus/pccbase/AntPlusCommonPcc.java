// Stand-in for the ANT+ plugin library's common handle (com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc).
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;

public abstract class AntPlusCommonPcc extends AntPluginPcc
{
    public interface IRequestFinishedReceiver
    {
        void onNewRequestFinished(RequestStatus requestStatus);
    }
}
