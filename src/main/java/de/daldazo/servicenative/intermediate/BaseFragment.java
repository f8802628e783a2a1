/*
 * Base for fragments whose layouts hold a button and a description text. The helper inflates a
 * given layout, sends button clicks to the subclass's onClick, and applies the semibold and book
 * fonts. startActivity(Class) launches an activity by class from the host activity.
 */
package de.daldazo.servicenative.intermediate;

import android.app.Fragment;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.font.TypefaceUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected View onCreateView(LayoutInflater inflater, ViewGroup container, int layout) {
		View root = inflater.inflate(layout, container, false);
		
		// Both ids must exist in the layout; findViewById returns null otherwise, and both views
		// are dereferenced below.
		TextView button = (TextView) root.findViewById(R.id.button);
		button.setOnClickListener(this);
		TypefaceUtils.setSemibold(button);
		
		TextView description = (TextView) root.findViewById(R.id.description);
		TypefaceUtils.setBook(description);
		
		return root;
	}
	
	public void startActivity(Class<?> clazz) {
		startActivity(new Intent(getActivity(), clazz));
	}
}
