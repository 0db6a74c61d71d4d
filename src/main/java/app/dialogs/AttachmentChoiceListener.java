package app.dialogs;

import android.content.DialogInterface;
import android.view.View;

import app.fenlefen.list.ClassevivaViewHolder;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.fenlefen.ClassevivaActivity;

/**
 * The list dialog of a Classeviva row with several attachments: the chosen one is opened when the
 * title was tapped, or shared when the menu button was.
 */
public final class AttachmentChoiceListener implements DialogInterface.OnClickListener {

    public final ClassevivaViewHolder holder;
    public final View clicked;
    public final String title;
    public final String[] names;

    public AttachmentChoiceListener(ClassevivaViewHolder holder, View clicked, String title, String[] names) {
        this.holder = holder;
        this.clicked = clicked;
        this.title = title;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String attachment = holder.adapter.context.getString(R.string.article_title) + names[which];
        final ClassevivaActivity host = (ClassevivaActivity) holder.adapter.host;
        if (clicked == holder.titleView)
            host.openOrShare(0, title, attachment);
        else if (clicked == holder.menuButton)
            host.openOrShare(1, title, attachment);
    }
}
