/*
 * Static helpers for the UI layer: a two-button message dialog whose last answer is kept in a
 * shared static field, dp and sp conversions, an MD5 hex digest, location criteria, image URL
 * building from configured directories, list height measuring, and small string checks.
 * createDialogMessage resets the stored answer to CANCEL and its button listeners overwrite it, so
 * getDialogResponse reports the last button pressed on the most recently created dialog. Image
 * paths add a "_th" suffix before the extension for vendor and category images, but not for
 * product images.
 */
package com.global.hellofood.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Criteria;
import android.support.v4.util.SparseArrayCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.views.FoodPandaTextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.services.ServiceManager;

public class UIUtils {
	public static final int PASS_MIN_LENGTH = 5;

    public enum DIALOGRESPONSE {
        OK,
        CANCEL
    };

    /**
     * Shared by every dialog built here, so only one answer is held at a time; creating a new
     * dialog overwrites the answer of the previous one.
     */
    private static DIALOGRESPONSE dialogResponse;

    /**
     * Same as the full overload with no image resource.
     */
    public static Dialog createDialogMessage(final Activity context, Boolean has_header, Boolean main_text, Boolean secondary_text,String title, String content, String button1_title, String button2_title)
    {
        return createDialogMessage(context, 0, has_header, main_text, secondary_text, title, content, button1_title, button2_title);
    }
    
    /**
     * The OK button always records OK; the cancel button is hidden and OK is stretched to full
     * width when secondary_text is false. An empty button1_title falls back to the STRING_OK
     * resource, and a false has_header hides both the title and the divider.
     */
    public static Dialog createDialogMessage(final Activity context, int resImage, Boolean has_header, Boolean main_text, Boolean secondary_text,String title, String content, String button1_title, String button2_title)
    {
        // a new dialog has no answer yet: closed without a button, it reads as CANCEL
        dialogResponse = DIALOGRESPONSE.CANCEL;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.generic_dialog);
        Button ok_btn = (Button) dialog.findViewById(R.id.ok_button);
        FoodPandaTextView content_txt = (FoodPandaTextView) dialog.findViewById(R.id.dialog_content);

        content_txt.setText(content);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                case R.id.ok_button:
                    UIUtils.dialogResponse = DIALOGRESPONSE.OK;
                    dialog.dismiss();
                    break;
                }
            }
        };


        final Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_button);
        ok_btn.setOnClickListener(click);
        ok_btn.setText(button1_title.equals("") ? context.getResources().getString(R.string.STRING_OK):button1_title);
        if(!secondary_text){
            ViewGroup.LayoutParams params = ok_btn.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ok_btn.setLayoutParams(params);
            cancel_btn.setVisibility(View.GONE);
        }else{
            cancel_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIUtils.dialogResponse = DIALOGRESPONSE.CANCEL;
                    // cancel() rather than dismiss() lets a cancel listener on the dialog run as
                    // well.
                    dialog.cancel();
                }
            });
        }

        TextView title_txt = (TextView) dialog.findViewById(R.id.dialog_title);
        if(has_header) {
            title_txt.setText(title);
        } else {
            title_txt.setVisibility(View.GONE);
            dialog.findViewById(R.id.divider_blue).setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Returns CANCEL when no dialog has been created yet.
     */
    public static DIALOGRESPONSE getDialogResponse(){
        if(dialogResponse == null)
            dialogResponse = DIALOGRESPONSE.CANCEL;

        return dialogResponse;
    }

	/**
	 * The result is truncated toward zero by the cast; for example 10 dp at density 1.5 gives 15
	 * px, and 7 dp at 1.5 gives 10.
	 */
	public static int dpToPx(int dp, Context context) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	} 
	
	/**
	 * Uses the scaled density, so the result also follows the user's font-size setting; the value
	 * is truncated like dpToPx.
	 */
	public static int spToPx(float dp, Context context) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, or an empty string if the algorithm
	 * is not available.
	 */
	public static final String encryptMD5(String passToEncode) {
		String new_password = "";
		String testString = passToEncode;

		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(testString.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads each byte to two digits, so 0x0A becomes "0a" and every digest has the same
				// length.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			new_password = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		

		return new_password;
	}

	/**
	 * Asks for fine accuracy at low power and needs neither altitude nor bearing.
	 */
	public static Criteria getCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		return criteria;
	}
	
	/**
	 * Returns null for a null, empty or literal "null" name; otherwise inserts "_th" before the
	 * extension, so "logo.png" becomes path + "/logo_th.png".
	 */
	private static String getImagePath(String path, String imgPath){
	    return  (imgPath != null && !imgPath.equals("null") && imgPath.length() != 0) ?
	               path + "/" + getFileWithoutExtension(imgPath) + "_th." + extractFileExtention(imgPath) : null;
	}
	
	public static String getVendorImagePath(String imgPath){
	    String path = ServiceManager.ConfigurationService().getConfiguration().getVendorLogoDirectory();
	    return getImagePath(path, imgPath);
	}
	
	public static String getProductImagePath(String imgPath){
	    String path = ServiceManager.ConfigurationService().getConfiguration().getProductImagesDirectory();
	    // Unlike the vendor and category paths, this adds no "_th" suffix and does no null check,
	    // so a null name gives path + "/null".
	    return path + "/" + imgPath;
	}
	
	public static String getCategoriesImagePath(String image){
        String path = ServiceManager.ConfigurationService().getConfiguration().getCategoryImagesDirectory();
        return getImagePath(path, image);
    }
	
	private static String extractFileExtention(String file){
        String ext = "";
        int i = file.lastIndexOf('.');

        // A dot at index 0, as in ".png", is not treated as an extension, so the result is "" and
        // the image path ends in "_th.".
        if (i > 0) {
            ext = file.substring(i+1);
        }
        
        return ext;
    }
	
	private static String getFileWithoutExtension(String file){
        int i = file.lastIndexOf('.');
        if (i < 0) {
            i = file.length();
        }
        return file.substring(0, i);
	}

	/**
	 * Sets the list's height to the sum of its item heights plus one divider between each pair, so
	 * it can sit inside a scroll container without scrolling itself. For example three items of 40
	 * px with a 2 px divider give 124. Every item view is built through the adapter on each call.
	 */
	public static void getListViewSize(ListView myListView) {
	    ListAdapter myListAdapter = myListView.getAdapter();
	    if (myListAdapter == null) {
	        //nothing to measure
	        return;
	    }
	    //set listAdapter in loop for getting final size
	    int totalHeight = 0;
	    for (int size = 0; size < myListAdapter.getCount(); size++) {
	        View listItem = myListAdapter.getView(size, null, myListView);
	        // Measuring with spec 0 (unspecified) lets each item report its natural height.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }
	    //setting listview item in adapter
	    ViewGroup.LayoutParams params = myListView.getLayoutParams();
	    params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
	    myListView.setLayoutParams(params);
	    // print height of adapter on log
	    Log.i("height of listItem:", String.valueOf(totalHeight));
	}
	
    /**
     * Returns the screen width as a percentage of an 800-pixel reference, truncated: 1080 px gives
     * 135, 480 px gives 60.
     */
    public static int getScale(Context context){
        int width = context.getResources().getDisplayMetrics().widthPixels;
        Double val = new Double(width)/new Double(800);
        val = val * 100d;
        return val.intValue();
    }

    /**
     * Removes all spaces and one leading plus sign, so "+ 351" becomes "351"; null or empty input
     * is returned unchanged.
     */
    public static String parseCountryCode(String code){
        String result = code;
        if(code != null && code.length() != 0){
            result = code.replace(" ", "");
            if(result.substring(0, 1).equals("+")){
                result = result.substring(1);
            }
        }
        return result;
    }
    
	/**
	 * Returns false for null or empty input, and shows the toast only when showToast is set and
	 * both message and context are present.
	 */
	public static boolean validateStringNotEmpty(String string,
			String errorString, Context context, boolean showToast) {
		if (string == null || string.length() == 0) {
			if(errorString != null && context != null && showToast) {
				Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
			}
			return false;
		} else {
			return true;
		}
	}
	
	public static boolean validateStringNotEmpty(String string,
			int errorString, Context context, boolean showToast) {
		if (string == null || string.length() == 0) {
			if(context != null && showToast) {
				Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Flattens the lists in key order, then sorts them by natural order, keeping duplicates; a
	 * null array gives null, not an empty list.
	 */
	public static <T extends Comparable<T>> ArrayList<T> sparseArrayToList(SparseArrayCompat<ArrayList<T>> sparseArray){
		if (sparseArray == null) {
            return null;
        } 
		
        ArrayList<T> arrayList = new ArrayList<T>();
        
        for (int index = 0; index < sparseArray.size(); index++) {
            int key = sparseArray.keyAt(index);
            
            arrayList.addAll(sparseArray.get(key));
        }
        
        Collections.sort(arrayList);
		
		return arrayList;
	}
	
	/**
	 * A password passes at PASS_MIN_LENGTH or more characters, so "abcd" fails and "abcde" passes;
	 * null fails.
	 */
	public static boolean isPasswordValid(String password){
	    return password != null && password.length() >= PASS_MIN_LENGTH;
	}
	
	/**
     * Check if the place uses siti mapa
     */
    public static boolean useSitiMapa(){
        // The match ignores case, so "co" and "Co" also return true.
        return Config.COUNTRY_ID.equalsIgnoreCase("CO");
    }
}
