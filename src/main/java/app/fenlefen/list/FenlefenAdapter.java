/*
 * Fills the fenlefen list from a cursor, one row per cursor row, using the shared circolare_item
 * layout and FenlefenViewHolder. Binding shows column 1 as the title, the integer in column 4 as
 * the count and column 5 as a millisecond timestamp. The holder later rereads this same cursor
 * when a row is clicked, so the cursor must stay open while rows are shown.
 */
package app.fenlefen.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AppUtils;

import com.synerex.newsliceoaristoteleroma.R;

import java.util.Date;

/**
 * Binds a cursor of fenlefen to rows. The cursor is set from outside and may be null.
 */
public final class FenlefenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public final FenlefenHost host;
	public final Context context;
	public Cursor cursor;
	
	public FenlefenAdapter(final Context context, final FenlefenHost host)
	{
		this.context = context;
		this.host = host;
	}
	
	@Override
	public final int getItemCount() {
		final Cursor cursor = this.cursor;
		if (cursor == null) return 0;
		else return cursor.getCount();
	}
	
	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
		final FenlefenViewHolder holder = (FenlefenViewHolder)h;
		final Cursor cursor = this.cursor;
		cursor.moveToPosition(position);
		final String s = cursor.getString(1);
		holder.titleView.setText(s);
		final String string = String.valueOf(cursor.getInt(4));
		holder.countView.setText(string);
		final long l = cursor.getLong(5);
		final TextView dateView = holder.dateView;
		// A value of 0 or below leaves the date empty, and setting "" clears the text a recycled
		// row kept from its previous item.
		if (l > 0L) {
			final Date date = new Date(l);
			dateView.setText(AppUtils.monthFormat.format(date));
		} else dateView.setText("");
	}
	  
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup recyclerView, final int viewType) {
		return new FenlefenViewHolder(this, LayoutInflater.from(context).inflate(R.layout.circolare_item, recyclerView, false));
	}
	
}
