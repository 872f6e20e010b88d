// Stand-in for Baidu location: the request options the app sets; the stand-in client needs none.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {}
	public void setCoorType(String type) {}
	public void setIsNeedAddress(boolean need) {}
	public void setNeedDeviceDirect(boolean need) {}
	public void setProdName(String name) {}
}
