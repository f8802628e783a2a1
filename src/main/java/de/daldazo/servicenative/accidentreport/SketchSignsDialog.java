/*
 * Dialog that shows the signs listed in the sketch_signs resource array in a grid and reports the
 * tapped item's id to the SketchDialog listener, tagged as SIGNS.
 */
package de.daldazo.servicenative.accidentreport;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import de.daldazo.servicenative.R;

public class SketchSignsDialog extends SketchDialog implements AdapterView.OnItemClickListener {

	protected SketchSignsDialog(Activity context, View anchor) {
		super(context, anchor);

		View contentView = getLayoutInflater().inflate(R.layout.sketch_signs_dialog, null, false);
		// The typed array goes to the adapter, and the GridView takes the click id from that
		// adapter.
		TypedArray ta = context.getResources().obtainTypedArray(R.array.sketch_signs);
		SignsAdapter adapter = new SignsAdapter(context, ta);
		GridView grid = (GridView) contentView.findViewById(R.id.grid_view);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);

		setContentView(contentView);
	}

	@Override
	protected void positionDialog(Activity context, View anchor) {
		// Requests MATCH_PARENT in both directions from the inherited five-argument overload.
		positionDialog(context, this, anchor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's long id is narrowed to int before it is passed on.
		callListener((int) id, SIGNS);
	}
}
