/*
 * Adapts AudioEffectPreset items to a spinner, using one layout for both the closed view and the
 * drop-down. getRow shows the remove button only for drop-down rows. A tap on that button passes
 * its row position to the listener from setRemoveButtonListener, which is read at click time and
 * so needs to be set before any button is tapped.
 */
package com.Zenletor.Game.Extra.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Zenletor.Game.Extra.AudioPreset.AudioEffectPreset;
import com.ObvaTro.OnlineMusicPlayer.R;

import java.util.List;

/**
 * Rows of the preset spinner: the preset's name, and in the drop-down list a remove button that
 * hands its row to the RemoveButtonListener.
 */
public class SpinnerCustomAdapter extends ArrayAdapter<AudioEffectPreset> {

	public interface RemoveButtonListener {
		void onClick(int index);
	}

	/**
	 * Both kinds of row inflate this layout, so it has to contain preset_name and
	 * btn_remove_preset.
	 */
	private final int resource;
	private RemoveButtonListener removeButtonListener;

	public SpinnerCustomAdapter(Context context, int resource, List<AudioEffectPreset> presets) {
		super(context, resource, presets);
		this.resource = resource;
	}

	public void setRemoveButtonListener(RemoveButtonListener listener) {
		removeButtonListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent, false);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent, true);
	}

	private View getRow(final int position, View view, ViewGroup parent, boolean removable) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		((TextView) view.findViewById(R.id.preset_name)).setText(getItem(position).name);

		// The closed spinner shows only the name.
		View remove = view.findViewById(R.id.btn_remove_preset);
		remove.setVisibility(removable ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so a recycled row's button reports the position it
		// shows now, not the one it was first inflated for.
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeButtonListener.onClick(position);
			}
		});
		return view;
	}
}
