/*
 * Shows one switch that reflects the boolean "unlock" kept in the private "crazyit" preferences,
 * stored inverted so the switch is on when the value is false. onCreate reads the value and sets
 * the switch before it registers the listener. After that, each toggle writes the opposite boolean
 * and commits it.
 */
package com.Galdarex.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.Galdarex.App.MyApp;
import com.Galdarex.Gui.SwitchView;

public class FunctionActivity extends Activity implements SwitchView.OnChangedListener
{
	private SwitchView switches;
	private boolean  unlock;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		MyApp.Log("SelectActivity.onCreate(Bundle savedInstanceState)  ~~~~~~~~~~~");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function);
		preferences = getSharedPreferences("crazyit", Context.MODE_PRIVATE);
		editor = preferences.edit();
		switches=(SwitchView)findViewById(R.id.swi_unlock);
		// The key is absent on first run and defaults to false, so the switch starts checked.
		unlock=preferences.getBoolean("unlock",false);
		System.out.println("unlock当前值：");
		if(unlock==true)
		{
			switches.setChecked(false);			
		}
		else
			{
			switches.setChecked(true);
			}
		
		switches.setOnChangedListener(FunctionActivity.this);
	}
	@Override
	public void OnChanged(SwitchView v, boolean checkState) {
		// Stored inverted, as onCreate reads it.
		if(checkState){
			editor.putBoolean("unlock", false);
		}else{
			editor.putBoolean("unlock", true);
		}
		// commit writes synchronously; without it the put would stay in the editor and never reach
		// storage.
		editor.commit();
	}
}
