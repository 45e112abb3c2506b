/*
 * Language picker that, besides selecting by object, can preselect a language from a bare language
 * code by searching the codes held in the list.
 */
package com.global.hellofood.android.custom.dialogs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pt.rocket.framework.objects.Language;

public class LanguageSelectionDialog extends BaseSelectionDialog<Language> {


	public LanguageSelectionDialog(Context context, ArrayList<Language> languagesList, OnItemSelectedListener<Language> onItemSelectedListener, String title){
		super(context, languagesList, onItemSelectedListener, title);
	}

	@Override
	public String getItemTitle(Language language) {
		return language.getTitle();
	}
	
	public void setSelectedItem(String  languageCode){
		if(languageCode != null){
			
			// An underscore is prefixed before a substring test. For example, "en" becomes "_en"
			// and matches the first code in list order that contains "_en".
			languageCode = "_" + languageCode;
			
			Language selectedLang = null;
			List<Language> languages = adapter.getItems();
			if(languages != null){
				for(Language lang : languages){
					if(lang.getCode().contains(languageCode)){
						selectedLang = lang;
						break;
					}
				}
			}
			
			if(selectedLang != null){
				// Calls the inherited object-based overload; if nothing matched, the previous
				// selection stays.
				setSelectedItem(selectedLang);
			}
		}
	}
}
