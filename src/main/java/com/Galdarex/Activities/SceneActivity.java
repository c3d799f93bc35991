/*
 * Lists saved lighting scenes and lets the user apply, add, rename or delete them. Every change
 * rebuilds the list through getSceneAdapter, which re-reads SceneInfo.getAll() and toggles the
 * empty placeholder. A new scene stores the white and warm levels from the launching intent.
 * Tapping a row sends that scene's two levels as an ADJUST_LIGHT_CMD task through ConnectManager.
 */
package com.Galdarex.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.SceneInfo;
import com.Galdarex.Task.ConnectManager;
import com.Galdarex.Task.TaskBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class SceneActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private ListView list;
	SceneInfo sceneInfo;
	/**
	 * Holds the last name typed in the add or rename dialog; both positive handlers overwrite it
	 * before use.
	 */
	private String n_name;
	/**
	 * Read once in onCreate and saved into every scene added while this activity lives.
	 */
	private int white;
	private int warm;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene);
		sceneInfo = new SceneInfo();
		Intent intent = this.getIntent();
		// Narrowed to a byte and widened back, so an extra of 200 becomes -56; a missing extra
		// yields 0.
		white = (byte) intent.getIntExtra("white", 0);
		warm = (byte) intent.getIntExtra("warm", 0);
		list = (ListView) findViewById(R.id.scene_list);
		list.setAdapter(getSceneAdapter());
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		// 添加
		Button add = (Button) findViewById(R.id.btn_add);
		add.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				String name = getString(R.string.scene);
				final EditText editText = new EditText(SceneActivity.this);
				editText.setLines(1);
				editText.setSingleLine(true);
				editText.setText(name);
				AlertDialog.Builder builder = new AlertDialog.Builder(SceneActivity.this)
						.setMessage(getString(R.string.scene_content))
						.setView(editText)
						.setNegativeButton(R.string.negative,
								new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.cancel();
				                }
							})
							.setPositiveButton(R.string.positive,
								new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,int whichButton) 
									{
										n_name = editText.getText().toString();
										// An invalid name only produces checkName's toast, and
										// nothing is saved.
										if (checkName(n_name) == true) 
										{
											SceneInfo.newSceneInfo(n_name,white,warm);

											list.setAdapter(getSceneAdapter());
											dialog.cancel();
										}
									}
								});
				builder.show();
				// builder.show() returns at once, so this refresh runs before the user answers; a
				// new scene appears through the refresh in the positive handler.
				list.setAdapter(getSceneAdapter());

				}
			});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyApp.Log("onPause  ~~~~~~~~~~~~~~~~~~~");
	}
	
	@Override
	protected void onDestroy() {
		MyApp.Log("onDestroy  ~~~~~~~~~~~~~~~~~~~");
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		HashMap<String, Object> data = (HashMap<String, Object>) parent
				.getAdapter().getItem(position);
		// String.valueOf then Integer.valueOf parses whatever type the map holds; an absent value
		// becomes "null" and throws NumberFormatException.
		final int white_info = Integer.valueOf(String.valueOf(data

				.get("white")));
		final int warm_info = Integer.valueOf(String.valueOf(data

				.get("warm")));
		System.out.println("点击了 第："+ position + "行 " +
				
				"白光亮度：" + white_info + " 暖光亮度：" + warm_info);//DEBUG
		// Each level is cast to a byte, so -56 goes out as 0xC8, the same bits as 200.
		ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.ADJUST_LIGHT_CMD,
				new byte[] { (byte) white_info, (byte) warm_info }));
	}

	@SuppressWarnings("unchecked")
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, Object> data = (HashMap<String, Object>) parent
				.getAdapter().getItem(position);
		// delete and rename use this id to look the scene up again with SceneInfo.get.
		final int id1 = Integer.valueOf(data.get("id").toString());
		final String name = (String)data.get("name");
		LayoutInflater inflater = LayoutInflater.from(this);
		View alter_view = inflater.inflate(R.layout.alertdialog, null);
		final Dialog dialog = new Dialog(this, R.style.loading_dialog);
		dialog.setContentView(alter_view);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.NO_GRAVITY);
		dialog.show();
		Button btn_delete = (Button) alter_view.findViewById(R.id.bt_delete);
		Button btn_change = (Button) alter_view.findViewById(R.id.bt_change);
		Button btn_cancel = (Button) alter_view.findViewById(R.id.bt_negative);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("delete");
				SceneInfo info = SceneInfo.get(id1);
				info.delete();
				info.save();
				// Rebuilding the adapter re-reads storage, so the list and the empty placeholder
				// reflect the removal.
				list.setAdapter(getSceneAdapter());
				dialog.dismiss();
			}
		});
		btn_change.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("change");
				final EditText editText = new EditText(SceneActivity.this);
				editText.setLines(1);
				editText.setText(name);
				AlertDialog.Builder builder = new AlertDialog.Builder(SceneActivity.this)
						.setMessage(getString(R.string.alter_name_content))
						.setView(editText)
						.setNegativeButton(R.string.negative,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.cancel();
									}
								})
								.setPositiveButton(R.string.positive,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {
												n_name = editText.getText().toString();
												if (checkName(n_name) == true) {
													// Reloads the scene by id and changes only its name;
													// white and warm stay as stored.
													SceneInfo info = SceneInfo.get(id1);
													info.setName(n_name);
													info.save();
													list.setAdapter(getSceneAdapter());
													dialog.cancel();
												}
											}
										});
				builder.show();
				// The action dialog closes as soon as the rename prompt opens; the prompt's
				// handlers still work through the captured id1 and editText.
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("取消");
				dialog.dismiss();
			}
		});
		dialog.show();
		System.out.println("长按了");
		// Returning true consumes the long press, so onItemClick is not also fired for this row.
		return true;
	}
	
	/**
	 * Builds a fresh SimpleAdapter from all stored scenes, binding "view_scene" to the row icon
	 * and "name" to the row text, and shows empty_content1 only when no scenes exist.
	 */
	private ListAdapter getSceneAdapter() {
		ArrayList<HashMap<String, Object>> listData = SceneInfo.getAll();
		if (listData.isEmpty()) {
			findViewById(R.id.empty_content1).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.empty_content1).setVisibility(View.GONE);
		}
		ListAdapter adapter = new SimpleAdapter(this, listData,
				R.layout.device_item,
				new String[] { "view_scene", "name" }, new int[] {
						R.id.device_icon, R.id.device_text });
		return adapter;
	}

	/**
	 * Accepts names of 1 to 9 characters: "Kitchen" (7) passes, "LivingRoom1" (11) gets the
	 * too-long toast and false, and "" gets the empty-name toast; null returns false with no
	 * toast.
	 */
	private boolean checkName(String name) {
		if (name != null) {
			if (name.equals("")) {
				// 空名不能取
				Toast.makeText(SceneActivity.this, getString(R.string.empty_name),
						Toast.LENGTH_LONG).show();
			} else if (name.length() > 9) {
				// 名字过长
				Toast.makeText(SceneActivity.this, getString(R.string.tolong_name),
						Toast.LENGTH_LONG).show();
			} else {
				return true;
			}
		}
		return false;
	}

}
