/*
 * Shows the stored service message, with the subject as plain text and the body rendered from HTML
 * with tappable links. Both are read from default shared preferences, and the up arrow closes the
 * screen.
 */
package com.synerex.newsliceoaristoteleroma;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ServiceMessage extends AppCompatActivity
{

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_messages);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getResources().getString(R.string.action_service));

        SharedPreferences sharedPreferences =
        		PreferenceManager.getDefaultSharedPreferences(this);

        TextView subject = findViewById(R.id.serviceMessageHeader);
        subject.setText(sharedPreferences.getString(
        		this.getResources().getString(R.string.ServiceMessageSubjectKey),
        		""));

        String message = sharedPreferences.getString(
        		this.getResources().getString(R.string.ServiceMessageBodyKey),
        		"");
        // A missing or empty body is replaced by the Italian text for "no message available".
        if (message.equals("")) {
        	message = "nessun messaggio disponibile";
        }
        TextView serviceMessage = findViewById(R.id.serviceMessageText);
        serviceMessage.setText(Html.fromHtml(message));
        // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
        serviceMessage.setMovementMethod(LinkMovementMethod.getInstance());

    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public boolean onSupportNavigateUp() {

        // Finishing returns to the activity below in the back stack instead of starting a new
        // parent.
        finish();
        return true;
    }
}
