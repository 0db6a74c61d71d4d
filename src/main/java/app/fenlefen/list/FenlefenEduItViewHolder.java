/*
 * Row view for the EduIt fenlefen list: a tap on the title or the menu button looks up the row's
 * title and link in the adapter's cursor and hands them to the host activity.
 */
package app.fenlefen.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenEduItActivity;

/**
 * Behaves like the fenlefen row, but the link in column 2 is passed on exactly as stored.
 */
public final class FenlefenEduItViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	
	public final FenlefenEduItAdapter adapter;
	public final TextView titleView, dateView, countView;
	public final ImageButton menuButton;
	
	public FenlefenEduItViewHolder(final FenlefenEduItAdapter adapter, final View view)
	{
		super(view);
		this.adapter = adapter;
		titleView = view.findViewById(R.id.circolare_title);
		dateView = view.findViewById(R.id.text_date);
		countView = view.findViewById(R.id.text_count);
		menuButton = view.findViewById(R.id.button_menu);
		titleView.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}
	
	@Override
	public final void onClick(View view) {
		// The position is read at click time and the shared cursor is moved there; binding is
		// unaffected because onBindViewHolder moves the cursor itself before each read.
		final int i = getAdapterPosition();
		
		final FenlefenEduItAdapter a = adapter;
		a.cursor.moveToPosition(i);
		
		final String title = a.cursor.getString(1);
		final String url = a.cursor.getString(2);
		// The host must be a FenlefenEduItActivity; the title passes 0 and the menu button passes
		// 1.
		if (view == titleView)
			((FenlefenEduItActivity)a.host).openOrShare(0, title, url);
			
		else if (view == menuButton)
			((FenlefenEduItActivity)a.host).openOrShare(1, title, url);
			
	}
	
}
