/*
 * Shows the newer version found by the last update check, as UpdateManager caches it: its name
 * and change log. The update button hands the APK URL to the system to fetch.
 */
package com.draratia.comic.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.preference.UpdateManager;

public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_update);

		final UpdateManager updateManager = UpdateManager.getInstance();
		((TextView) findViewById(R.id.textTitle)).setText(updateManager.getLatestVersionName());
		((TextView) findViewById(R.id.text)).setText(updateManager.getChangedLog());
		((Button) findViewById(R.id.buttonUpdate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateManager.getApkUrl()));
				startActivity(intent);
			}
		});
	}
}
