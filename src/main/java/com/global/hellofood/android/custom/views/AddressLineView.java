/*
 * Single-line text field bound to a DynamicAddress that takes its tag, visibility and hint from
 * that address. The constructor stores the address and then runs initView, which sets layout,
 * background, text size and padding before calling updateFieldData. setAddress swaps the address
 * and runs updateFieldData again, so the field always reflects the current address. A null address
 * leaves tag, visibility and hint untouched.
 */
package com.global.hellofood.android.custom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.global.hellofood.android.R;

import pt.rocket.framework.objects.DynamicAddress;

@SuppressLint("ViewConstructor")
public class AddressLineView extends FoodPandaEditText {

	private DynamicAddress mAddress;

	public AddressLineView(Context context, DynamicAddress address) {
		super(context);
        mAddress = address;
        initView();
	}

	public DynamicAddress getAddress() {
		return mAddress;
	}
	
	public void setAddress(DynamicAddress address) {
		mAddress = address;
		updateFieldData();
	}

	private void initView(){
		// A freshly built view normally has no layout params yet, so new ones are made; existing
		// ones must be LinearLayout params or the cast fails.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
		if( layoutParams == null ){
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		else{
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		
		layoutParams.bottomMargin = (int) (getResources().getDimension(R.dimen.padding_medium));
		setLayoutParams(layoutParams);
		
		setBackgroundResource( R.drawable.field_forms );
		setSingleLine();
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		setHintTextColor(getResources().getColor(R.color.hint_gray));

		int sidePadding = (int)getResources().getDimension(R.dimen.dimen_padding_default);
		int verticalPadding = (int)getResources().getDimension(R.dimen.dimen_padding_small);
		// Padding is applied only on the left and bottom; top and right stay zero.
		setPadding(sidePadding, 0, 0, verticalPadding);
		
		updateFieldData();
	}
	
	public void setNotEditable(){
		setFocusable(false);
		setFocusableInTouchMode(false);

		setBackgroundResource( R.drawable.spinners_forms );
	}
	
	private void updateFieldData(){
		if( mAddress != null ){
			setTag( mAddress.getName() );
			
			if( !mAddress.getVisibility() ) {
				setVisibility(View.GONE);
			}else{
				setVisibility(View.VISIBLE);
			}
			
			String hint = mAddress.getLabel();
			// Optional fields get the localized optional label in parentheses after their label,
			// while required fields are bolded instead.
			if ( !mAddress.getRequired() ) {
				hint += " (" + getContext().getString(R.string.STRING_ORDER_OPTIONAL_LABEL) + ")";
			} else {
				setTypeface( getTypeface(), Typeface.BOLD);
			}
			setHint(hint);
			
		}
	}
}
