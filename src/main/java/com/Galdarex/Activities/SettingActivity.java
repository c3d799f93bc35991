/*
 * Settings screen for stored devices and the app language. On API 11 and above it only hosts
 * SettingFragement and hands it this activity; below that it inflates the same preference XML
 * itself and rebuilds the rename and delete lists from DeviceInfo on every onResume. A language
 * choice updates the resource configuration, flags MyApp and restarts the screen with its own
 * intent. Leaving the screen always finishes it, in onPause.
 */
package com.Galdarex.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingActivity extends PreferenceActivity{
	
	private PreferenceScreen  blackList, settings, deviceList, about,deleteList;
	private ListPreference  languageBox;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only one of the two paths sets up the preference fields here, so they stay null on API
		// 11 and above, which is why onResume checks the same version before using them.
		if (MyApp.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
			SettingFragement sf=new SettingFragement();
			sf.setSettingActivity(this);
			getFragmentManager().beginTransaction().replace(android.R.id.content, sf).commit();
		} else {
			addPreferencesFromResource(R.xml.preference);
			
			settings=(PreferenceScreen)findPreference("setting");
			deviceList = (PreferenceScreen) findPreference("device");
			deleteList = (PreferenceScreen) findPreference("delete");
			languageBox=(ListPreference) findPreference("language");
			 
			about = (PreferenceScreen) findPreference("about");
			
			languageBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String lan=newValue.toString();
					// A value other than these three leaves the locale as it is but still flags the
					// change and restarts.
					if (lan.equals("zh-cn")) {
						switchLanguage(Locale.SIMPLIFIED_CHINESE);
					}else if (lan.equals("zh-tw")) {
						switchLanguage(Locale.TAIWAN);
					}else if (lan.equals("en")) {
						switchLanguage(Locale.ENGLISH);
					}
					MyApp.changeLanguage=true;
					MyApp.languageType=lan;
					// Restarting with the same intent inflates the preference texts again under
					// the new configuration.
					Intent in=getIntent();
					finish();
					startActivity(in);
					// Returning true lets the ListPreference store the chosen value.
					return true;
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		MyApp.Log("SettingActivity.onResume()~~~~~~~~~");
		super.onResume();
		if(MyApp.SDK_VERSION < Build.VERSION_CODES.HONEYCOMB){
			getDeviceList();
			getDeleteList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause keeps this screen out of the back stack: opening another activity or
		// leaving the app closes it.
		finish();
	}
	
	//切换语言
	public void switchLanguage(Locale locale) { 
        // Changes the locale on this activity's Resources in place. Views already shown keep their
        // text until they are recreated, hence the restart after each call.
        Resources resources = getResources(); // 获得res资源对象 
        Configuration config = resources.getConfiguration(); // 获得设置对象 
        DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。 
        config.locale = locale; 
        resources.updateConfiguration(config, dm); 
    } 
	
	private void getDeviceList() {
		// Emptying the list first keeps repeated onResume calls from stacking duplicate entries.
		// With no devices, a single placeholder entry with the empty_device title is shown.
		deviceList.removeAll();
		ArrayList<HashMap<String, Object>> ds = DeviceInfo.getAll();//获取所有设备
		if (ds.isEmpty()) {
			Preference p = new Preference(SettingActivity.this);
			p.setTitle(R.string.empty_device);
			deviceList.addPreference(p);
		} else {
			for (HashMap<String, Object> d : ds) {
				final Preference p = new Preference(SettingActivity.this);
				// Each entry's key is the record id as text, which is parsed back with
				// Integer.valueOf when the dialog is confirmed; for example, id 7 becomes key "7".
				p.setKey(d.get("id").toString());
				p.setTitle((String) d.get("name"));
				p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						final EditText et = new EditText(SettingActivity.this);
						et.setSingleLine();
						et.setText(p.getTitle());
						// The dialog opens with the current title filled in and cannot be
						// dismissed by back or by touching outside it.
						new AlertDialog.Builder(SettingActivity.this)
								.setTitle(R.string.alter_name_title)
								.setMessage(R.string.alter_name_content)
								.setView(et)
								.setCancelable(false)
								.setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										String n_name = et.getText().toString();
										// A rejected name only shows checkName's toast; nothing is
										// stored and the title stays unchanged.
										if (checkName(n_name)) {
											int id = Integer.valueOf(p.getKey());
											DeviceInfo info = DeviceInfo.get(id);
											info.setName(n_name);
											info.save();
											p.setTitle(n_name);// 修改界面显示
											dialog.cancel();
										}
									}
								})
								.setNegativeButton(R.string.negative,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								}).show();
						// Returning false leaves the click unhandled, so the default preference
						// handling still runs.
						return false;
					}
				});
				deviceList.addPreference(p);
			}
		}
	}

	private void getDeleteList() {
		deleteList.removeAll();
		ArrayList<HashMap<String, Object>> ds = DeviceInfo.getAll();
		if (ds.isEmpty()) {
			Preference p = new Preference(SettingActivity.this);
			p.setTitle(R.string.empty_device);
			deleteList.addPreference(p);
		} else {
			for (HashMap<String, Object> d : ds) {
				final Preference p = new Preference(SettingActivity.this);
				p.setKey(d.get("id").toString());
				p.setTitle((String) d.get("name"));
				p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						new AlertDialog.Builder(SettingActivity.this)
								.setTitle(R.string.delete_device_title)
								.setMessage(R.string.delete_device_content)
								.setCancelable(false)
								.setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// Only the delete list is rebuilt here; the rename list
										// catches up on the next onResume.
										int id = Integer.valueOf(p.getKey());
										DeviceInfo info = DeviceInfo.get(id);
										info.delete();
										info.save();
										getDeleteList();// 刷新界面
										dialog.cancel();
									}
								})
								.setNegativeButton(R.string.negative,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								}).show();
						return false;
					}
				});
				deleteList.addPreference(p);
			}
		}
	}
	
	/**
	 * Rules: null is rejected without a message; empty or longer than 9 characters is rejected
	 * with a toast; 1..9 characters pass. For example, "Lamp" (4) passes and "LivingRoom" (10) is
	 * rejected.
	 */
	private boolean checkName(String name) {
		boolean bool = false;
		if (name != null) {
			if (name.equals(""))
				Toast.makeText(this, getString(R.string.empty_name), Toast.LENGTH_LONG).show();
			else if (name.length() > 9)
				Toast.makeText(this, getString(R.string.tolong_name), Toast.LENGTH_LONG).show();
			else
				bool = true;
		}
		return bool;
	}
	
}
