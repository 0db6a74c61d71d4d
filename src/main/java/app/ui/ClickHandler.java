/*
 * Resets a list screen's search when its close button is tapped. The type picks the screen class,
 * its search layout, its banner and its loader id, and then the screen's loader is rebuilt.
 */
package app.ui;

import android.view.View;

import app.cache.LoaderHelper;
import app.callbacks.LoaderCallbacks;

import com.synerex.newsliceoaristoteleroma.R;
import com.synerex.newsliceoaristoteleroma.fenlefen.ClassevivaActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.FenlefenEduItActivity;
import com.synerex.newsliceoaristoteleroma.fenlefen.NewsActivity;

/**
 * The close-search button of a list screen (5 fenlefen, 6 eduit, 7 classeviva, 8 news): clears the
 * search, hides its bar and banner, and loads the whole list again.
 */
public final class ClickHandler implements View.OnClickListener {

    public final int type;

    public final BaseActivity activity;

    public ClickHandler(int type, BaseActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Types 5, 6 and 7 each cast to their own screen, and every other value takes the default,
        // which casts to the news screen.
        switch (type) {
            case 5:
                ((FenlefenActivity) activity).searchText = "";
                close(R.id.serach_layout, R.id.frame_server, 44);
                break;
            case 6:
                ((FenlefenEduItActivity) activity).searchText = "";
                close(R.id.serach_layout_eduit, R.id.frame_server_edu, 46);
                break;
            case 7:
                ((ClassevivaActivity) activity).searchText = "";
                close(R.id.serach_layout_classeviva, R.id.frame_server_cv, 47);
                break;
            default:
                ((NewsActivity) activity).searchText = "";
                close(R.id.serach_layout, R.id.frame_server, 45);
                break;
        }
    }

    /**
     * searchText must already be empty here, because startRequest asks the screen to build a new
     * loader from its current search. The loader id has to be the one the screen registered, so
     * the old loader is stopped and replaced.
     */
    public void close(int searchLayout, int banner, int loaderId) {
        activity.findViewById(searchLayout).setVisibility(View.GONE);
        activity.findViewById(banner).setVisibility(View.GONE);
        LoaderHelper.from(activity).startRequest(loaderId, (LoaderCallbacks) activity);
    }
}
