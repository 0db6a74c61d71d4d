/*
 * Shared helpers for the app's screens and background sync: fixed Italian-locale date formats, a
 * numeric code for the device maker, two parallel category tables, and routines that share text
 * through the system chooser or show a one-button alert. shareWithFooter only appends a footer and
 * delegates to shareText. The two showAlert overloads build the same dialog, one from resource ids
 * and one from plain strings.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.synerex.newsliceoaristoteleroma.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class AppUtils
{
	/**
	 * These formatters are static and shared; SyncTask parses with dateTimeFormat and
	 * dateDashFormat on its background thread.
	 */
	public static final SimpleDateFormat dateFormatSlash = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);	
	
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);		
	
	/**
	 * The newlines in the pattern put day, abbreviated Italian month name and year on three
	 * separate lines.
	 */
	public static final SimpleDateFormat monthFormat = new SimpleDateFormat("dd\nMMM\nyyyy", Locale.ITALY);
	
	public static final SimpleDateFormat dateTimeSlashFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ITALY);		
	
	public static final SimpleDateFormat dateDashFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALY);	
	
	/**
	 * Substrings are tested in a fixed order on the lowercased brand, so the first match wins; the
	 * result is 1 to 5, or 0 when nothing matches.
	 */
	public static int getBrandId()
	{
		final String brand = android.os.Build.BRAND.toLowerCase();
		
		if(brand.contains("samsung"))
		{
			return 1;
		}
		
		if(brand.contains("huawei"))
		{
			return 2;
		}
		
		if(brand.contains("sony"))
		{
			return 3;
		}
		
		if(brand.contains("asus"))
		{
			return 4;
		}
		
		if(brand.contains("xiaomi"))
		{
			return 5;
		}
		
		return 0;			
	}	
	
	/**
	 * Parallel to categoryNames: index i in one describes the same category as index i in the
	 * other, with index 0 being the service message.
	 */
	public static final int[] categoryTitleIds = {
		R.string.service_message_title,
		R.string.fenlefen_title,
		R.string.news_title,
		R.string.fenlefen_news_sito,
		R.string.comunicazioni_ev_reg
	};
	
	public static final String[] categoryNames = {
		"Comunicazione di Servizio",
		"Fenlefen",
		"News",
		"Circol. nuovo sito",
		"Comunicaz. REg. El."
	};
	
	/**
	 * The footer goes after a blank line; the caller's string is not changed because concatenation
	 * builds a new one.
	 */
	public static void shareWithFooter(final Context context, String shareText)
	{
		shareText +="\n\n" ;
		
		shareText += "da News Liceo Aristotele, l'applicazione per Android ";
		
		shareText +="(https://play.google.com/store/apps/details?id=com.synerex.newsliceoaristoteleroma)";
		
		shareText(context, shareText);
	}
	
	public static void shareText(final Context context,  String shareText)
	{		
		String shareSub = "News Liceo Aristotele";
		
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		
		sendIntent.setType("text/plain");
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,shareSub);
		
		sendIntent.putExtra(Intent.EXTRA_TEXT,shareText);
		
		context.startActivity(Intent.createChooser(sendIntent, "News Liceo Aristotele"));
	}
	
	public static void showAlert(Context calling, int title, int message)
	{
		final AlertDialog.Builder adb = new AlertDialog.Builder(calling);
		
		adb.setTitle(title);
		
		adb.setMessage(message);
		
		adb.setPositiveButton(android.R.string.ok, new DismissListener());
		
		adb.show();	
	}
	
	public static void showAlert(Context calling, String title, String message)
	{
		new AlertDialog.Builder(calling).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DismissListener()).show();
	}
}
