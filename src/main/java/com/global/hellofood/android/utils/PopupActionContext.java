/*
 * Carries the content of a link alert (title, message, two button labels and a link) built from a
 * notification's key/value map. It implements Parcelable so it can travel in an Intent or Bundle;
 * writeToParcel and readParcel must handle the five strings in the same order. showDialog displays
 * it through UIUtils and opens the link when the user answers OK.
 */
package com.global.hellofood.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class PopupActionContext implements Parcelable
{
	private String title;
	private String message;
	private String cancelButtonText;
	private String okButtonText;
	private String link;
	
	/**
	 * Protected, so instances come from createFromNotificationValues, CREATOR or subclasses.
	 */
	protected PopupActionContext()
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(title);
		out.writeString(message);
		out.writeString(cancelButtonText);
		out.writeString(okButtonText);
		out.writeString(link);
	}
	
	/**
	 * Must read fields in exactly the order writeToParcel writes them; a mismatch swaps values
	 * between fields without any error.
	 */
	public void readParcel(Parcel in)
	{
		title = in.readString();
		message = in.readString();
		cancelButtonText = in.readString();
		okButtonText = in.readString();
		link = in.readString();
	}
	
	public static final Parcelable.Creator<PopupActionContext> CREATOR = new Parcelable.Creator<PopupActionContext>() {
		
		@Override
		public PopupActionContext createFromParcel(Parcel in)
		{
			// Parcels are rebuilt through the empty constructor followed by readParcel.
			PopupActionContext returnObject = new PopupActionContext();
			returnObject.readParcel(in);
			
			return returnObject;
		}
		
		@Override
		public PopupActionContext[] newArray(int size)
		{
			return new PopupActionContext[size];
		}
		
	};
	
	/**
	 * Returns null unless the map has a message or a link key. A missing title falls back to
	 * programName and other missing values to empty strings; a key present with a null value
	 * stores null. Example: a map with only linkalert_link gives programName as title, empty
	 * message and button labels, and that link.
	 */
	public static PopupActionContext createFromNotificationValues(Map<String, String> values, String programName)
	{
		PopupActionContext returnObject = new PopupActionContext();
		
		if (values.containsKey("linkalert_message") || values.containsKey("linkalert_link"))
		{
		    
		    returnObject.title = values.containsKey("linkalert_title") ? values.get("linkalert_title") : programName;
		    returnObject.message = values.containsKey("linkalert_message") ? values.get("linkalert_message") : "";
		    returnObject.cancelButtonText = values.containsKey("linkalert_cancelbutton") ? values.get("linkalert_cancelbutton") : "";
            returnObject.okButtonText = values.containsKey("linkalert_okbutton") ? values.get("linkalert_okbutton") : "";
		    returnObject.link = values.containsKey("linkalert_link") ? values.get("linkalert_link") : "";
		}
		else
		{
		    returnObject = null;
		}
		
		return returnObject;
	}
	
	@Override
	public String toString()
	{
	    String title = "title = " + this.title;
	    String message = "message = " + this.message;
	    String cancelButtonText = "cancelButtonText = " + this.cancelButtonText;
	    String okButtonText = "okButtonText = " + this.okButtonText;
	    String link = "link = " + this.link;
	    
	    return "[" + title + ", " + message + ", " + cancelButtonText + ", " + okButtonText + ", " + link + "]"; 
	}
	
	public void showDialog(final Activity a)
	{
		Dialog d = UIUtils.createDialogMessage(a, true, true, true, title, message, okButtonText, cancelButtonText);
		d.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Only an OK response opens a non-empty link with ACTION_VIEW. Any other dismissal does
				// nothing.
				UIUtils.DIALOGRESPONSE response = UIUtils.getDialogResponse();
				if (response == UIUtils.DIALOGRESPONSE.OK && link != null && link.length() > 0)
				{
					a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			}
		});
		d.show();

	}
}
