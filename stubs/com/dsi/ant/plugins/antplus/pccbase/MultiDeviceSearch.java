// Stand-in for the ANT+ plugin library's search result holder (com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch).
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;

public class MultiDeviceSearch
{
    /** One sensor in range, as a search reports it. */
    public static class MultiDeviceSearchResult
    {
        public final int resultID;
        /** Stand-in: the signal strength a search reports for this sensor. */
        public final int rssi;
        private final DeviceType type;
        private final int deviceNumber;
        private final String name;
        private final boolean alreadyConnected;

        MultiDeviceSearchResult(int resultID, DeviceType type, int deviceNumber, String name, int rssi, boolean alreadyConnected)
        {
            this.resultID = resultID;
            this.type = type;
            this.deviceNumber = deviceNumber;
            this.name = name;
            this.rssi = rssi;
            this.alreadyConnected = alreadyConnected;
        }

        public DeviceType getAntDeviceType()
        {
            return type;
        }

        public int getAntDeviceNumber()
        {
            return deviceNumber;
        }

        /** The name the player gave the sensor, or null. */
        public String getDeviceDisplayName()
        {
            return name;
        }

        public boolean isAlreadyConnected()
        {
            return alreadyConnected;
        }
    }
}
