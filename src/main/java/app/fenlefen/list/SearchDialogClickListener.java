/*
 * Handles a click in a search dialog that is shared by four list screens. It reads the text typed
 * into the dialog view's search_text field. For non-empty text it stores the query on the matching
 * activity, shows that screen's server banner with the query, and starts a LoaderHelper request
 * whose id depends on the screen.
 */
package app.fenlefen.list;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.cache.LoaderHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenEduItActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.ClassevivaActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.NewsActivity;

public final class SearchDialogClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Selects the class that host is cast to; if it does not match the real host class, the cast
	 * throws ClassCastException.
	 */
	public final int kind;
	public final AppCompatActivity host;
	/**
	 * The dialog's content view, which must contain search_text.
	 */
	public final View view;
	
	public SearchDialogClickListener(final AppCompatActivity host, final View view, final int kind) {
		this.kind = kind;
		this.host = host;
		this.view = view;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		
		// kind 0 is FenlefenActivity, 1 is FenlefenEduItActivity, 2 is ClassevivaActivity, and
		// any other value is NewsActivity.
		switch (kind)
		{
		case 0: {
			String s = ((EditText)view.findViewById(R.id.search_text)).getText().toString();
			// Empty text leaves everything unchanged and starts no request.
			if (s != null && s.length() > 0) {
				final FenlefenActivity host = (FenlefenActivity)this.host;
				host.searchText = s;
				host.findViewById(R.id.frame_server).setVisibility(View.VISIBLE);
				((TextView)host.findViewById(R.id.text_server)).setText(s);
				LoaderHelper.from(host).startRequest(44, host);
			}
			break; }
		
		case 1: {
			String s = ((EditText)view.findViewById(R.id.search_text)).getText().toString();
			if (s != null && s.length() > 0) {
				final FenlefenEduItActivity host = (FenlefenEduItActivity)this.host;
				host.searchText = s;
				host.findViewById(R.id.frame_server_edu).setVisibility(View.VISIBLE);
				((TextView)host.findViewById(R.id.text_server_edu)).setText(s);
				LoaderHelper.from(host).startRequest(46, host);
			}
			break; }
		
		case 2: {
			String s = ((EditText)view.findViewById(R.id.search_text)).getText().toString();
			if (s != null && s.length() > 0) {
				final ClassevivaActivity host = (ClassevivaActivity)this.host;
				host.searchText = s;
				host.findViewById(R.id.frame_server_cv).setVisibility(View.VISIBLE);
				((TextView)host.findViewById(R.id.text_server_cv)).setText(s);
				LoaderHelper.from(host).startRequest(47, host);
			}
			break; }
		
		default: {
			String s = ((EditText)view.findViewById(R.id.search_text)).getText().toString();
			if (s != null && s.length() > 0) {
				final NewsActivity host = (NewsActivity)this.host;
				host.searchText = s;
				// The default case uses the same frame_server and text_server ids as kind 0, but
				// on NewsActivity and with request id 45; kinds 1 and 2 use their own _edu and _cv
				// ids with request ids 46 and 47.
				host.findViewById(R.id.frame_server).setVisibility(View.VISIBLE);
				((TextView)host.findViewById(R.id.text_server)).setText(s);
				LoaderHelper.from(host).startRequest(45, host);
			}
		}
		}
		
	}
	
}
