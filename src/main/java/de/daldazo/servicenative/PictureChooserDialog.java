package de.daldazo.servicenative;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Lets the user take a picture with a camera app or pick one from the gallery; the result goes to the
 * activity's onActivityResult with the given request code.
 */
public class PictureChooserDialog extends ChooserDialog {

	public PictureChooserDialog(Context c, int requestCode) {
		super(c, requestCode);

		addIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		addIntent(pick);
	}
}
