package de.alratia.osmlocator.base.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.alratia.osmlocator.base.fragments.SettingsFragment;
import de.alratia.pharmacylocator.R;

/**
 * Hosts the settings screen (SettingsFragment) under a toolbar with an up arrow; the main screen's drawer opens it.
 */
public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_settings);
		setSupportActionBar(findViewById(R.id.toolbar));
		setTitle(R.string.settings_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.settingsContainer, new SettingsFragment()).commit();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
