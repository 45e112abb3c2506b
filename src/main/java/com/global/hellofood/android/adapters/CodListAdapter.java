/*
 * Lists Payment options by title, each with a radio button, and tracks the selection in a Boolean
 * list parallel to codPaymentList. setSelection checks one row and remembers which row was checked
 * before it. getView only reads the flags, so the caller redraws after selecting.
 */
package com.global.hellofood.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.global.hellofood.android.R;

import java.util.ArrayList;

import pt.rocket.framework.objects.Payment;

public class CodListAdapter extends BaseAdapter {

	private int previousSelectionPosition = 0;
	/**
	 * Holds 0 until setSelection first sets it.
	 */
	private int currentSelectionPosition;
    private Context context;
    private ArrayList<Payment> codPaymentList;
    private LayoutInflater inflater;
    private ArrayList<Boolean> currentSelectionArray;
    
    public CodListAdapter(final Context context, final ArrayList<Payment> codPaymentList) {
    	this.context = context;
    	this.codPaymentList = codPaymentList;
    	inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	currentSelectionArray = new ArrayList<Boolean>();
    	resetSelectionArray();
	}
	@Override
	public int getCount() {
		return codPaymentList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public int getPreviousSelection() {
		return previousSelectionPosition;
	}
	
	/**
	 * Appends one false flag per payment. The constructor calls it on an empty list, so flag i
	 * lines up with payment i.
	 */
	public void resetSelectionArray() {
		for (int i = 0; i < getCount(); i++) {
			currentSelectionArray.add(i, false);
		}
	}
	
	/**
	 * Each old flag is read before it is overwritten, so previous becomes the last row checked
	 * before the call: with row 1 checked, setSelection(3) leaves previous 1 and current 3. If no
	 * row was checked, previous keeps its old value.
	 */
	public void setSelection(final int position) {
		final int size = getCount();
		for (int i = 0; i < size; i++) {
			if (currentSelectionArray.get(i)) {
				previousSelectionPosition = i;
			}
			if (i != position) {
				currentSelectionArray.set(i, false);
			} else {
				currentSelectionArray.set(i, true);
				currentSelectionPosition = i;
			}
		}		
	}
	
	public int getCurrentSelectionPosition() {
		return currentSelectionPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View view = convertView;
		 
		 if (view == null) {
		 		view = inflater.inflate(R.layout.cod_list_adapter, null);	
		 }
		 
		 TextView codTitle = (TextView)view.findViewById(R.id.cod_title);
		 RadioButton codRadio = (RadioButton)view.findViewById(R.id.cod_radio);
		 
		 	codTitle.setText(codPaymentList.get(position).getTitle());
			if (currentSelectionArray.get(position)) {
				 codRadio.setChecked(true);
			} else {
				codRadio.setChecked(false);
			}		 	
		return view;
	}

}
