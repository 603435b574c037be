/*
 * Wraps one Baidu SDK LocationClient behind a lazily created singleton. The constructor takes its
 * context from ApplicationActivity.mActivity, configures the client and starts it at once, so the
 * first getInstance call begins location updates. enable and disenable restart or stop that same
 * client. getLastKnownLocation turns the client's cached fix into a platform Location, and returns
 * null for error types or for coordinates near zero.
 */
package com.misarel.happyfish.shake;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.misarel.happyfish.ApplicationActivity;

public class BaiduLocationAPI
{
	private static BaiduLocationAPI m_instance = null;

	private final static String TAG = "BaiDuLocationAPI";

	private Context m_context = null;
	private LocationClient m_locationClient = null;

	private BaiduLocationAPI()
	{
		// Read only at construction, so the activity must already be set when getInstance is first
		// called, and later changes to mActivity do not reach this client.
		m_context = ApplicationActivity.mActivity;

		initLocation();
	}

	public static BaiduLocationAPI getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new BaiduLocationAPI();
		}
		return m_instance;
 	}

	private void initLocation()
	{
		m_locationClient = new LocationClient(m_context);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);

		// Coordinates come back in the gcj02 system, and getLastKnownLocation copies them
		// unchanged into the Location it returns.
		option.setCoorType("gcj02");
		option.setPriority(2);
		option.setProdName("LocationHappyFish");
		option.setScanSpan(2000);

		m_locationClient.setLocOption(option);

		m_locationClient.registerLocationListener(new BDLocationListener(){
         public void onReceiveLocation(BDLocation location){
             if (location == null)
	             return ;

             location.getTime();
             location.getLocType();
             location.getLatitude();
             location.getLongitude();
             location.getRadius();
             if (location.getLocType() == BDLocation.TypeGpsLocation){
                 location.getSpeed();
                 location.getSatelliteNumber();
             } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                 location.getAddrStr();
             }
	        }
	        public void onReceivePoi(BDLocation poiLocation){
	       
	        }
		});

		m_locationClient.start();
       	// The value logged as the start type is the return value of requestLocation.
       	Log.e(TAG, "Shake Baidu start type:" + m_locationClient.requestLocation());
	}
	
	public void enable()
	{
		if (m_locationClient != null){
			m_locationClient.start();
			m_locationClient.requestLocation();
			Log.i(TAG, "Shake Buidu enable");
		}
	}
	
	public void disenable()
	{
		if (m_locationClient != null)
		{
			// stop halts updates but keeps the client, so enable can start it again.
			m_locationClient.stop();
			Log.i(TAG, "Shake Buidu disenable");
		}
	}

	public Location getLastKnownLocation()
	{
		Location loc = null;
		
		if (m_locationClient == null){
			return null;
		}
	
		BDLocation bdLocation = m_locationClient.getLastKnownLocation();
		if (bdLocation != null)
		{
			// loc types 162..167 are error codes
			if (bdLocation.getLocType() >= 162 && bdLocation.getLocType() <= 167)
			{
				Log.e(TAG, "Shake Buidu errType:" + bdLocation.getLocType());
				return null;
			}

			// A fix whose latitude and longitude both lie within one degree of zero is treated as
			// no position: 0.4, -0.7 returns null, while 0.4, 1.2 passes.
			if (Math.abs(bdLocation.getLatitude()) < 1.0 && Math.abs(bdLocation.getLongitude()) < 1.0)
			{
				Log.e(TAG, "Shake Buidu Gps:(0, 0)");
				return null;
			}
	
			loc = new Location(LocationManager.PASSIVE_PROVIDER);
			loc.setLatitude(bdLocation.getLatitude());
			loc.setLongitude(bdLocation.getLongitude());
			// The timestamp is the moment of conversion, not the time of the fix, and the provider
			// given to the constructor is replaced with "baidu".
			loc.setTime(System.currentTimeMillis());
			loc.setProvider("baidu");
		}
		
		return loc;
	}
}
