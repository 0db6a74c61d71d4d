package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.cache.LoaderHelper;
import app.callbacks.LoaderCallbacks;

/**
 * Base of the four list screens. Their onPause and onResume end in hideSearch and reloadList,
 * which finish the pause and the resume for the framework.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Ends the screen's onPause.
     */
    public final void hideSearch() {
        super.onPause();
    }

    /**
     * Ends the screen's onResume and runs its query again with the current search text.
     */
    public final void reloadList() {
        super.onResume();
        LoaderHelper.from(this).restart((LoaderCallbacks) this);
    }

    @Override
    public void onDestroy() {
        if (isFinishing()) LoaderHelper.from(this).destroy((LoaderCallbacks) this);
        super.onDestroy();
    }
}
