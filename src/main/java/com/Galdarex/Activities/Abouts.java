/*
 * Shows a static screen: on creation it logs a message, inflates the about layout and sets the
 * title from the about string.
 */
package com.Galdarex.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.Galdarex.App.MyApp;

public class Abouts extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		MyApp.Log("SelectActivity.onCreate(Bundle savedInstanceState)  ~~~~~~~~~~~");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle(R.string.about);
	}
}
