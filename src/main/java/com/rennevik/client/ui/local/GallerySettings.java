/*
 * A preference screen that adds nothing to PreferenceActivity; onCreate only calls the superclass.
 */
package com.rennevik.client.ui.local;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class GallerySettings extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
