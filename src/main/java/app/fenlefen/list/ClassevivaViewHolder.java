/*
 * Row view for the Classeviva list: taps on the title or the menu button act on the attachment
 * string the adapter stored during binding. A single attachment goes straight to the host
 * activity, prefixed with a string resource. Several attachments, separated by ';', open a chooser
 * dialog, and AttachmentChoiceListener handles the choice made there.
 */
package app.fenlefen.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.AttachmentChoiceListener;

import androidx.appcompat.app.AlertDialog;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.fenlefen.ClassevivaActivity;

public final class ClassevivaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	
	public static final int DEFAULT_POSITION = 0;
	public final ClassevivaAdapter adapter;
	
	public final TextView titleView, dateView, countView;
	public final ImageButton menuButton;
	/**
	 * Set by ClassevivaAdapter on each bind; it starts empty, so an unbound holder takes the
	 * single-attachment path.
	 */
	public String attachments;
	
	public ClassevivaViewHolder(final ClassevivaAdapter adapter, final View view)
	{
		super(view);
		this.adapter = adapter;
		titleView = view.findViewById(R.id.circolare_title);
		dateView = view.findViewById(R.id.text_date);
		countView = view.findViewById(R.id.text_count);
		menuButton = view.findViewById(R.id.button_menu);
		titleView.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		attachments = "";
	}
	
	@Override
	public final void onClick(View clicked) {
		final String title = titleView.getText().toString();
		// Several attachments are stored separated by ';' and are offered in a list dialog
		boolean multiAttachment = attachments.contains(";");
		if (multiAttachment) {
			final String[] args = attachments.split(";");
			final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
			builder.setTitle(R.string.dialog_list_title);
			final AttachmentChoiceListener listener = new AttachmentChoiceListener(this, clicked, title, args);
			builder.setItems(args, listener);
			builder.create().show();
		} else {
			String attachment = adapter.context.getString(R.string.article_title);
			// With no ';' the stored value is appended whole to the resource text. The host must
			// be a ClassevivaActivity or the cast below throws; the title tap passes 0 and the
			// menu button passes 1.
			attachment = attachment + attachments;
			final ClassevivaHost host = adapter.host;
			if (clicked == titleView)
				((ClassevivaActivity)host).openOrShare(0, title, attachment);
			else if (clicked == menuButton)
				((ClassevivaActivity)host).openOrShare(1, title, attachment);
		}
	}
	
}
