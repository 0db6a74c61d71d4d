/*
 * Fills the school news list from a cursor, one row per cursor row, with NewsViewHolder rows
 * inflated from news_item. Column 1 is rendered as HTML into the body, and column 6 is kept on the
 * holder as the article link. A string resource rendered as HTML becomes the link label, and
 * column 5 is a millisecond timestamp for the date. With no cursor assigned the list is empty.
 */
package app.fenlefen.list;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AppUtils;

import com.synerex.newsliceoaristoteleroma.R;

import java.util.Date;

public final class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public final NewsHost host;
	public final Context context;
	public Cursor cursor;
	
	public NewsAdapter(final Context context, final NewsHost host)
	{
		this.context = context;
		this.host = host;
	}
	
	@Override
	public final int getItemCount() {
		Cursor cursor = this.cursor;
		if (cursor == null) return 0;
		else return cursor.getCount();
	}
	
	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
		final NewsViewHolder holder = (NewsViewHolder)h;
		final Cursor cursor = this.cursor;
		cursor.moveToPosition(position);
		Spanned body = Html.fromHtml(cursor.getString(1));
		holder.bodyView.setText(body);
		
		// Stored rather than shown, because the holder's click handler needs it after binding.
		holder.url = cursor.getString(6);
		
		Spanned label = Html.fromHtml(context.getString(R.string.open_web_article));
		holder.labelView.setText(label);
		
		final long l = cursor.getLong(5);
		final TextView dateView = holder.dateView;
		if (l > 0L) {
			final Date date = new Date(l);
			dateView.setText(AppUtils.monthFormat.format(date));
		} else dateView.setText("");
	}
	  
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup recyclerView, final int viewType) {
		return new NewsViewHolder(this, LayoutInflater.from(context).inflate(R.layout.news_item, recyclerView, false));
	}
	
}
