package de.daldazo.servicenative.wizard;

import android.app.Fragment;

/**
 * A page of the first run wizard. The wizard calls onSave on each page when the user finishes it.
 */
public abstract class WizardFragment extends Fragment {

    /**
     * Stores what the user entered on this page.
     */
    public abstract void onSave();
}
