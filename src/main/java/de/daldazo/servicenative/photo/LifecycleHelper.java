/*
 * Maps request codes to BlurPhotoView instances, so an activity can forward onActivityResult to
 * the view that started the request. registerView stores the view and gives it the code.
 * Registering again with the same code replaces the earlier view, and results for unknown codes
 * are dropped.
 */
package de.daldazo.servicenative.photo;

import android.content.Intent;
import android.util.SparseArray;

public class LifecycleHelper {
	SparseArray<BlurPhotoView> views = new SparseArray<BlurPhotoView>();
	

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final BlurPhotoView view = findViewByRequestCode(requestCode);
		if (view != null) {
			view.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private BlurPhotoView findViewByRequestCode(int requestCode) {
		return views.get(requestCode);
	}

	public void registerView(int requestCode, BlurPhotoView view) {
		views.put(requestCode, view);
		view.setRequestCode(requestCode);
	}
	

}
