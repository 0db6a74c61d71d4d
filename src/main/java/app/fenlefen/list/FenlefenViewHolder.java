package app.fenlefen.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenActivity;

/**
 * A row of the fenlefen list. The title and the menu button both hand the item to the host
 * activity.
 */
public final class FenlefenViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	
	public final FenlefenAdapter adapter;
	public final TextView titleView, dateView, countView;
	public final ImageButton menuButton;
	
	public FenlefenViewHolder(final FenlefenAdapter adapter, final View view)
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
		final int i = getAdapterPosition();
		
		final FenlefenAdapter a = adapter;
		// Title and link are read from the adapter's cursor at this row's position, not from the
		// row's views.
		a.cursor.moveToPosition(i);
		
		// Column 1 is the title and column 2 the stored link. The link must be at least 30
		// characters long, or substring throws.
		final String title = a.cursor.getString(1);
		// The stored link is cut after its first 30 characters and put under the https site root
		final String url = "https://www.liceoaristotele.it/"+a.cursor.getString(2).substring(30);
		// A title tap passes mode 0 and the menu button passes mode 1. Other views do nothing.
		if (view == titleView)
			((FenlefenActivity)a.host).openOrShare(0, title, url);
			
		else if (view == menuButton)
			((FenlefenActivity)a.host).openOrShare(1, title, url);
			
	}
	
}
