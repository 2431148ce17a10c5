// Stand-in for the Baidu location SDK's request options. The stand-in reports one fix from what
// Android's LocationManager already knows, so these settings are accepted and have no effect.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Battery_Saving }

    public void setLocationMode(LocationMode mode) {}

    public void setCoorType(String coorType) {}

    public void setScanSpan(int millis) {}

    public void setIsNeedAddress(boolean need) {}

    public void setOpenGps(boolean open) {}

    public void setLocationNotify(boolean notify) {}

    public void setIsNeedLocationDescribe(boolean need) {}

    public void setIsNeedLocationPoiList(boolean need) {}

    public void setIgnoreKillProcess(boolean ignore) {}

    public void SetIgnoreCacheException(boolean ignore) {}

    public void setEnableSimulateGps(boolean enable) {}
}
