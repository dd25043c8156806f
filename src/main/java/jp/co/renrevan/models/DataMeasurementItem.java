/*
 * Wraps one TextView of the measurement table so that each state change sets its text and its
 * background together.
 */
package jp.co.renrevan.models;

import android.widget.TextView;

import jp.co.renrevan.kineticforumapp.R;

/**
 * One measured part on the measurement screen: its value box and the state it shows.
 */
public class DataMeasurementItem {

	public enum DataItemState {
		WAITING, QUEUED, MEASURING, CALCULATING, NON_FLAGGED, WAITINGZERO
	}

	private final TextView textView;

	public DataMeasurementItem(TextView textView) {
		this.textView = textView;
	}

	public void setText(String text) {
		textView.setText(text);
	}

	@SuppressWarnings("deprecation")
	public void setState(DataItemState state) {
		// The non-flagged background covers WAITING, QUEUED, WAITINGZERO and NON_FLAGGED. Only
		// MEASURING and CALCULATING switch to a flagged background.
		int background = R.drawable.bg_table_item_recieved_nonflagged;
		switch (state) {
			case WAITING:
				textView.setText(R.string.lblValueWaiting);
				break;
			case QUEUED:
				textView.setText(R.string.lblValueQueued);
				break;
			case MEASURING:
				textView.setText(R.string.onProgressMeasure);
				background = R.drawable.bg_table_item_measuring_blueflagged;
				break;
			case CALCULATING:
				textView.setText(R.string.onCalculating);
				background = R.drawable.bg_table_item_measuring_pinkflagged;
				break;
			// WAITINGZERO shows the literal text 0.00 rather than a string resource.
			case WAITINGZERO:
				textView.setText("0.00");
				break;
			// NON_FLAGGED keeps the current text, such as a value set through setText, and only
			// resets the background.
			case NON_FLAGGED:
				break;
		}
		// This is applied after the switch, so every state replaces any flagged background left
		// from an earlier state.
		textView.setBackgroundDrawable(textView.getContext().getResources().getDrawable(background));
	}
}
