/*
 * A CheckBox that reports only the user's own flips: a click reaches the overridden toggle, while
 * setChecked bypasses it and stays silent.
 */
package com.Galdarex.Gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch. setChecked only shows a state; a user's toggle also reports the new state to the
 * OnChangedListener.
 */
public class SwitchView extends CheckBox {
	private OnChangedListener listener;

	public interface OnChangedListener {
		void OnChanged(SwitchView switchView, boolean checkState);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void toggle() {
		super.toggle();
		// The state passed to the listener is the one after the flip.
		if (listener != null) {
			listener.OnChanged(this, isChecked());
		}
	}
}
