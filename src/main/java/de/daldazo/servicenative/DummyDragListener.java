/*
 * Accepts every drag event and passes only the drag start on to an optional callback. The enter,
 * exit and end hooks are empty and protected, so a subclass can override them.
 */
package de.daldazo.servicenative;

import android.view.DragEvent;
import android.view.View;

public class DummyDragListener implements View.OnDragListener {

	public static interface OnDragListener {
		void onDragStart();
	}
	
	private final OnDragListener mListener;
	
	public DummyDragListener(OnDragListener listener) {
		mListener = listener;
	}
	
	/**
	 * Returning true for ACTION_DRAG_STARTED is what lets this view receive the later events of
	 * the same drag.
	 */
	@Override
	public boolean onDrag(View view, DragEvent dragEvent) {
		
		switch (dragEvent.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				handleDragStart();
				break;

			case DragEvent.ACTION_DRAG_ENTERED:
				handleDragEntered();
				break;

			case DragEvent.ACTION_DRAG_EXITED:
				handleDragExited();
				break;

			case DragEvent.ACTION_DROP:
				break;

			case DragEvent.ACTION_DRAG_ENDED:
				handleDragEnd();
				break;
		}

		// handled, no matter of what action it is
		return true;
	}
	
	protected void handleDragStart() {
		// A null listener is allowed; the start is then ignored.
		if (mListener != null)
			mListener.onDragStart();
	}
	
	protected void handleDragEntered() {
		
	}
	
	protected void handleDragExited() {
		
	}
	
	protected void handleDragEnd() {
		
	}
}
