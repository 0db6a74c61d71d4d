package data;

import android.net.Uri;

/**
 * The content URI of the "fenlefen" table served by FenlefenProvider.
 */
public final class CircolariContract {

    public static final Uri CONTENT_URI = Uri.parse("content://com.synerex.newsliceoaristoteleroma/fenlefen");

}
