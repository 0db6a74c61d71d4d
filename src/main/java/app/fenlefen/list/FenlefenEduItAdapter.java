/*
 * Fills the EduIt fenlefen list from a cursor the same way the plain fenlefen list is filled, with
 * FenlefenEduItViewHolder rows in the circolare_item layout. Column 1 becomes the title, column 4
 * the count and column 5 a millisecond timestamp for the date. The link in column 2 is not bound
 * here; the holder reads it back from this same cursor on click.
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
 * Binds a cursor of EduIt fenlefen to rows. The cursor is assigned from outside and may be null.
 */
public final class FenlefenEduItAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public final FenlefenEduItHost host;
	public final Context context;
	public Cursor cursor;
	
	public FenlefenEduItAdapter(final Context context, final FenlefenEduItHost host)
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
		final FenlefenEduItViewHolder holder = (FenlefenEduItViewHolder)h;
		final Cursor cursor = this.cursor;
		cursor.moveToPosition(position);
		final String s = cursor.getString(1);
		holder.titleView.setText(s);
		// A row with count 3 shows "3"; String.valueOf is needed because TextView.setText with an
		// int would be taken as a string resource id.
		final String string = String.valueOf(cursor.getInt(4));
		holder.countView.setText(string);
		final long l = cursor.getLong(5);
		final TextView dateView = holder.dateView;
		if (l > 0L) {
			final Date date = new Date(l);
			dateView.setText(AppUtils.monthFormat.format(date));
		} else dateView.setText("");
	}
	  
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup recyclerView, final int viewType) {
		return new FenlefenEduItViewHolder(this, LayoutInflater.from(context).inflate(R.layout.circolare_item, recyclerView, false));
	}
	
}
