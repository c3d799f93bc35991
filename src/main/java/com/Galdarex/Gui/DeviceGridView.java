/*
 * A GridView subclass whose constructors log which overload ran. Only the two-argument
 * constructor, the one layout inflation calls, stores the context and creates the empty device
 * list; the other two leave both fields null.
 */
package com.Galdarex.Gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;

import java.util.ArrayList;

public class DeviceGridView extends GridView{
	private Context context;
	private ArrayList<DeviceInfo> deviceInfo;		//存放设备对象   用于网格显示
	
	public DeviceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		MyApp.Log("DeviceGridView(Context context, AttributeSet attrs, int defStyle)");
	}
	public DeviceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyApp.Log("DeviceGridView(Context context, AttributeSet attrs)");
		this.context = context;
		deviceInfo = new ArrayList<DeviceInfo>();
		
	}
	public DeviceGridView(Context context) {
		super(context);
		MyApp.Log("DeviceGridView(Context context)");
	}

}
