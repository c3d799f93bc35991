/*
 * Preference fragment used by SettingActivity on API 11 and above, offering the same device
 * rename, device delete and language choices. The host activity must be passed in through
 * setSettingActivity before the fragment runs, because every list entry, dialog and toast uses it
 * as context, and the language change finishes and restarts it. Both device lists are rebuilt from
 * DeviceInfo.getAll on every onResume, so renames or deletions made elsewhere show up when the
 * fragment returns.
 */
package com.Galdarex.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class SettingFragement extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	public static final String About_Activity = "Activity.intent.action.AboutActivity";
	private PreferenceScreen deviceList, blackList,  auto , deleteList;
	private ListPreference languageBox;//语言设置显示
	/**
	 * Context for the built preferences, dialogs and toasts, and the activity that is restarted on
	 * a language change. It is set only through setSettingActivity.
	 */
	private Activity settingActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(R.string.title);
		addPreferencesFromResource(R.xml.preference);
		
		deviceList = (PreferenceScreen) findPreference("device");
		// The fragment's own click handler returns false, so the default handling of these screens
		// still runs.
		deviceList.setOnPreferenceClickListener(this);
		deleteList = (PreferenceScreen) findPreference("delete");
		deleteList.setOnPreferenceClickListener(this);
		
		languageBox= (ListPreference) findPreference("language");
		auto= (PreferenceScreen) findPreference("auto");
		
		languageBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String lan=newValue.toString();
				if (lan.equals("zh-cn")) {
					// Unlike the pre-11 path, only changeLanguage is set here and
					// MyApp.languageType is left unchanged.
					switchLanguage(Locale.SIMPLIFIED_CHINESE);
				}else if (lan.equals("zh-tw")) {
					switchLanguage(Locale.TAIWAN);
				}else if (lan.equals("en")) {
					switchLanguage(Locale.ENGLISH);
				}
				MyApp.changeLanguage=true;
				//强制刷新界面
				Intent in=settingActivity.getIntent();
				settingActivity.finish();
				startActivity(in);
				// Returning true lets the ListPreference persist the chosen value.
				return true;
			}
		});
		
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on resume keeps both lists in step with the database after a rename or
		// delete.
		refresh();
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}
	
	public void setSettingActivity(Activity settingActivity){
		this.settingActivity=settingActivity;
	}
	
	public void switchLanguage(Locale locale) { 
        // Updates the host's Resources configuration in place. The restart in the change listener
        // is what makes existing screens show the new locale.
        Resources resources = getResources(); // 获得res资源对象 
        Configuration config = resources.getConfiguration(); // 获得设置对象 
        DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。 
        config.locale = locale; 
        resources.updateConfiguration(config, dm); 
    } 
	
	private void getDeviceList() {
		// Clearing first keeps repeated refreshes from duplicating entries. An empty database
		// yields a single entry titled empty_device.
		deviceList.removeAll();
		ArrayList<HashMap<String, Object>> ds = DeviceInfo.getAll();//获取所有设备
		if (ds.isEmpty()) {
			Preference p = new Preference(settingActivity);
			p.setTitle(R.string.empty_device);
			deviceList.addPreference(p);
		} else {
			for (HashMap<String, Object> d : ds) {
				final Preference p = new Preference(settingActivity);
				// The key holds the record id as text so the confirm handler can load the record
				// with Integer.valueOf; for example, id 3 is stored as "3".
				p.setKey(d.get("id").toString());
				p.setTitle((String) d.get("name"));
				p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						final EditText et = new EditText(settingActivity);
						et.setSingleLine();
						et.setText(p.getTitle());
						new AlertDialog.Builder(settingActivity)
								.setTitle(R.string.alter_name_title)
								.setMessage(R.string.alter_name_content)
								.setView(et)
								.setCancelable(false)
								.setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										String n_name = et.getText().toString();
										// An empty name or one over 9 characters shows a toast and
										// leaves both the record and the title unchanged.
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
						return false;
					}
				});
				deviceList.addPreference(p);
			}
		}
	}
	
	private void getDeleteList() {
		// Same structure as getDeviceList, but confirming an entry removes its record instead of
		// renaming it.
		deleteList.removeAll();
		ArrayList<HashMap<String, Object>> ds = DeviceInfo.getAll();
		if (ds.isEmpty()) {
			Preference p = new Preference(settingActivity);
			p.setTitle(R.string.empty_device);
			deleteList.addPreference(p);
		} else {
			for (HashMap<String, Object> d : ds) {
				final Preference p = new Preference(settingActivity);
				p.setKey(d.get("id").toString());
				p.setTitle((String) d.get("name"));
				p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						new AlertDialog.Builder(settingActivity)
								.setTitle(R.string.delete_device_title)
								.setMessage(R.string.delete_device_content)
								.setCancelable(false)
								.setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										int id = Integer.valueOf(p.getKey());
										DeviceInfo info = DeviceInfo.get(id);
										info.delete();
										info.save();
										// The dialog is dismissed before the list is rebuilt, and
										// only the delete list is rebuilt; the rename list waits
										// for the next onResume.
										dialog.cancel();
										getDeleteList();// 刷新界面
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
	
	private void refresh() {
		getDeviceList();
		getDeleteList();
	}

	/**
	 * Accepts 1 to 9 characters. For example, "Desk" passes, while an empty string or "Kitchen
	 * Lamp" (12 characters) gets a toast and false, and null returns false without a toast.
	 */
	private boolean checkName(String name) {
		boolean bool = false;
		if (name != null) {
			if (name.equals(""))
				Toast.makeText(settingActivity, getString(R.string.empty_name), Toast.LENGTH_LONG).show();
			else if (name.length() > 9)
				Toast.makeText(settingActivity, getString(R.string.tolong_name), Toast.LENGTH_LONG).show();
			else
				bool = true;
		}
		return bool;
	}
	
}
