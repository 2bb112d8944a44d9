/*
 * Shows a one-button alert dialog with the given title and message, handing its construction to
 * __Game.callHandler as a Runnable and building it with the context from
 * UtilWithConext.staticContext().
 */
package lib.system.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.apps.hiyoko.__Game;

import lib.system.entry.UtilWithConext;

public class ModalDialog
{
	/**
	 * Stays set until OK is pressed or the dialog is cancelled; while set, further calls are
	 * dropped, not queued.
	 */
	static boolean _open = false;
	
	static public void open( String title, String mes )
	{
		if( _open )return;
		// Set before the Runnable is queued, so a second call made before the dialog appears is
		// also dropped.
		_open = true;
		
		final Context context = UtilWithConext.staticContext();
		
		__Game.callHandler(
		new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder( context )
				.setTitle( title )
				.setMessage( mes )
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						_open = false;
					}
				} )
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						_open = false;
					}
				} )
				.show();
			}
		} );
	}
}
