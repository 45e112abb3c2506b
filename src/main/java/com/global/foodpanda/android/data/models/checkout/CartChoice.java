/*
 * A parcelable record of the options picked for one product choice, keyed by the id taken from a
 * Choice. Picked options live in three lists: a general one, whose entries carry their own type,
 * and one list per half. copy duplicates the three lists but shares the CartOption objects.
 * Lookups by Option and type rely on CartOption equality.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.Option;
import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;

import java.util.ArrayList;

import unnamed.Countable;

/**
 * The toppings picked for one Choice. On a picker page all of them are in options, tagged with
 * the page's side; in a cart product the halves' toppings are in their own lists.
 */
public class CartChoice extends GsonParcelable implements Countable {
    public static final Creator<CartChoice> CREATOR = new GsonCreator<>(CartChoice.class);

    private int id;
    public String name;
    private ArrayList<CartOption> options = new ArrayList<>();
    private ArrayList<CartOption> firstHalfOptions = new ArrayList<>();
    private ArrayList<CartOption> secondHalfOptions = new ArrayList<>();

    public CartChoice(Choice choice) {
        this.id = choice.getId();
        this.name = choice.name;
    }

    /**
     * The copy is shallow: adding to or removing from the copy's lists leaves this one intact, but
     * the CartOption entries are the same objects.
     */
    private CartChoice(CartChoice other) {
        this.id = other.id;
        this.name = other.name;
        options.addAll(other.options);
        firstHalfOptions.addAll(other.firstHalfOptions);
        secondHalfOptions.addAll(other.secondHalfOptions);
    }

    public int getId() {
        return id;
    }

    @Override
    public int getCount() {
        return id;
    }

    public CartChoice copy() {
        return new CartChoice(this);
    }

    /**
     * Matches by id alone; a null choice never matches.
     */
    public boolean matches(Choice choice) {
        return choice != null && choice.getId() == id;
    }

    public ArrayList<CartOption> getOptions() {
        return options;
    }

    public ArrayList<CartOption> getFirstHalfOptions() {
        return firstHalfOptions;
    }

    public ArrayList<CartOption> getSecondHalfOptions() {
        return secondHalfOptions;
    }

    public ArrayList<CartOption> getOptionsOfType(String type) {
        ArrayList<CartOption> result = new ArrayList<>();
        for (CartOption option : options) {
            // Searches only the general options list, never the half lists, and a null type
            // matches nothing.
            if (option.type != null && option.type.equals(type)) {
                result.add(option);
            }
        }
        return result;
    }

    public CartOption findOption(Option option, String type) {
        // Equality is by Option and type, so a new CartOption serves as the search probe. E.g. a
        // topping picked as "left" is not found when asked for as "full". Returns null when there
        // is no match.
        return options.contains(new CartOption(option, type)) ? options.get(options.indexOf(new CartOption(option, type))) : null;
    }
}
