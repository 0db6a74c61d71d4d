/*
 * Feeds rows of a Classeviva cursor into a RecyclerView, one row per cursor row, each inflated
 * from the shared circolare_item layout and held by a ClassevivaViewHolder. The cursor is assigned
 * from outside, and until then the list is empty. Binding copies the title and the attachment
 * string into the holder, hides the count and formats the timestamp. The holder then handles
 * clicks from what it was given rather than rereading the cursor.
 */
package app.fenlefen.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AppUtils;

import com.synerex.newsliceoaristoteleroma.R;

import java.util.Date;

public final class ClassevivaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public final ClassevivaHost host;
	public final Context context;
	public Cursor cursor;
	
	public ClassevivaAdapter(final Context context, final ClassevivaHost host)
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
		final ClassevivaViewHolder holder = (ClassevivaViewHolder)h;
		final Cursor cursor = this.cursor;
		cursor.moveToPosition(position);
		final String s = cursor.getString(1);
		holder.titleView.setText(s);
		
		String attachment = cursor.getString(2);
		holder.attachments = attachment;
		holder.countView.setVisibility(View.GONE);
		final long l = cursor.getLong(5);
		final TextView dateView = holder.dateView;
		// A timestamp of zero or below leaves the date blank, and the else branch also clears text
		// a recycled row kept from its previous item.
		if (l > 0L) {
			final Date date = new Date(l);
			dateView.setText(AppUtils.monthFormat.format(date));
		} else dateView.setText("");
	}
	  
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup recyclerView, final int viewType) {
		return new ClassevivaViewHolder(this, LayoutInflater.from(context).inflate(R.layout.circolare_item, recyclerView, false));
	}
	
}
