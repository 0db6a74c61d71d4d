/*
 * Row view for the news list, with click handling on all four of its views. The share button sends
 * the body text and the link through AppUtils.shareText, and any other view opens a link in a
 * viewer activity.
 */
package app.fenlefen.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AppUtils;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.fenlefen.NewsActivity;

public final class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	
	public final NewsAdapter adapter;
	public final TextView bodyView, dateView, labelView;
	public final ImageButton shareButton;
	/**
	 * Set by NewsAdapter on each bind from cursor column 6.
	 */
	public String url;
	
	public NewsViewHolder(final NewsAdapter adapter, final View view)
	{
		super(view);
		this.adapter = adapter;
		bodyView = view.findViewById(R.id.circolare_title);
		dateView = view.findViewById(R.id.text_date);
		labelView = view.findViewById(R.id.text_link);
		shareButton = view.findViewById(R.id.button_menu);
		bodyView.setOnClickListener(this);
		dateView.setOnClickListener(this);
		labelView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}
	
	@Override
	public final void onClick(View view) {
		final String body = bodyView.getText().toString();
		final NewsAdapter a = adapter;
		// Sharing needs the host to be a NewsActivity. Any other tap opens url when it starts with
		// "http", which also covers https, and otherwise falls back to the website string
		// resource.
		if (view == shareButton)
			AppUtils.shareText((NewsActivity)a.host, "News della scuola:\n\n" + body + "\n\n" + this.url);
		
		else if (url.startsWith("http"))
			a.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
		else a.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(a.context.getString(R.string.website))));
		
	}
	
}
