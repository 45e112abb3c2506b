/*
 * The constructor walks the six choice types in display order. It puts each choice into every
 * group whose side and required-or-optional kind match it, and seeds each group's picks from a
 * cart form. Empty groups are dropped, so group positions count only the groups that are shown.
 * The picker reads and writes each group's picks through getCartChoices and checks them with
 * isIncomplete or findIncompletePosition. getSelectedChoices merges the picks back, and the copy
 * constructor runs that merge and then splits the result again.
 */
package com.global.foodpanda.android.utils;

import com.global.foodpanda.android.data.models.HandledChoice;
import com.global.foodpanda.android.data.models.checkout.CartChoice;
import com.global.foodpanda.android.data.models.checkout.CartOption;
import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a variation's choices into the groups the picker shows, one per choice type: required
 * and optional toppings of the whole product, and of each half for the choices picked per half.
 * Each group keeps its own picks (options tagged with the group's side); getSelectedChoices merges
 * them into the cart form, where a half's options are in that half's list.
 */
public class ProductChoicesHandler extends GsonParcelable {
    public static final Creator<ProductChoicesHandler> CREATOR = new GsonCreator<>(ProductChoicesHandler.class);

    /** The choice types, in the order their groups are shown. */
    public static final List<Integer> CHOICE_TYPES = Arrays.asList(R.string.NEXTGEN_VARIATION,
            R.string.NEXTGEN_FIRST_HALF, R.string.NEXTGEN_SECOND_HALF, R.string.NEXTGEN_ADDITIONS,
            R.string.NEXTGEN_FIRST_HALF_ADDITIONS, R.string.NEXTGEN_SECOND_HALF_ADDITIONS);

    private ArrayList<Choice> choices;
    /** Ids of the choices picked per half. */
    private ArrayList<Integer> halfChoiceIds;
    private ArrayList<Group> groups = new ArrayList<>();

    public ProductChoicesHandler(ArrayList<Choice> choices, ArrayList<Integer> halfChoiceIds, ArrayList<CartChoice> selected) {
        this.choices = choices;
        this.halfChoiceIds = halfChoiceIds;
        for (Integer type : CHOICE_TYPES) {
            Group group = new Group(type);
            if (choices != null) {
                for (Choice choice : choices) {
                    // A null id list makes every choice a whole-product choice.
                    boolean half = halfChoiceIds != null && halfChoiceIds.contains(choice.getId());
                    boolean additions = !choice.isRequired();
                    // A per-half choice joins both the left and the right group of its kind and
                    // never a full group; any other choice joins only the full group of its kind.
                    // E.g. a required choice listed in halfChoiceIds lands in NEXTGEN_FIRST_HALF
                    // and NEXTGEN_SECOND_HALF, and an optional choice not listed lands in
                    // NEXTGEN_ADDITIONS.
                    if (half == (!"full".equals(getSide(type))) && additions == isAdditions(type)) {
                        group.choices.add(choice);
                        // Only picks that have options are kept, so a group's selected list never
                        // holds empty entries.
                        CartChoice picked = pickedFor(choice, selected, getSide(type));
                        if (picked != null) {
                            group.selected.add(picked);
                        }
                    }
                }
            }
            // Dropping empty groups shifts positions: with only a variation group and an additions
            // group, additions is at position 1.
            if (!group.choices.isEmpty()) {
                groups.add(group);
            }
        }
    }

    public ProductChoicesHandler(ProductChoicesHandler other) {
        // A null source gives a handler with no groups. The picks pass through the merged cart
        // form and are split again, so the new groups hold new pick objects, while the choice list
        // and the id list are shared with the source.
        this(other != null ? other.choices : null, other != null ? other.halfChoiceIds : null, getSelectedChoices(other));
    }

    private static boolean isAdditions(int type) {
        return type == R.string.NEXTGEN_ADDITIONS || type == R.string.NEXTGEN_FIRST_HALF_ADDITIONS
                || type == R.string.NEXTGEN_SECOND_HALF_ADDITIONS;
    }

    /** The options of the cart form's choice that belong to one side, tagged with it. */
    private static CartChoice pickedFor(Choice choice, ArrayList<CartChoice> selected, String side) {
        if (selected != null) {
            for (CartChoice cartChoice : selected) {
                // The first matching cart choice decides, and its options are re-created under
                // this group's side.
                if (cartChoice.matches(choice)) {
                    CartChoice picked = new CartChoice(choice);
                    // Left reads the first-half list, right reads the second-half list and full
                    // reads the plain options, so one cart choice can feed several groups.
                    ArrayList<CartOption> options = "left".equals(side) ? cartChoice.getFirstHalfOptions()
                            : "right".equals(side) ? cartChoice.getSecondHalfOptions() : cartChoice.getOptions();
                    for (CartOption option : options) {
                        picked.getOptions().add(new CartOption(option.getOption(), side));
                    }
                    // Returning null when nothing was picked on this side keeps empty picks out of
                    // the group.
                    return picked.getOptions().isEmpty() ? null : picked;
                }
            }
        }
        return null;
    }

    /** "left" for the first half's types, "right" for the second half's, else "full". */
    public static String getSide(int type) {
        if (type == R.string.NEXTGEN_FIRST_HALF || type == R.string.NEXTGEN_FIRST_HALF_ADDITIONS) {
            return "left";
        }
        if (type == R.string.NEXTGEN_SECOND_HALF || type == R.string.NEXTGEN_SECOND_HALF_ADDITIONS) {
            return "right";
        }
        return "full";
    }

    /** The side the options picked on a group's page are tagged with. */
    public static String getTypeName(int type) {
        return getSide(type);
    }

    /** A group named after its single choice uses "Select %s" for the whole product. */
    public static int getTitleResId(int type, boolean named) {
        // E.g. NEXTGEN_ADDITIONS with named true gives NEXTGEN_SELECT, while NEXTGEN_FIRST_HALF
        // stays its own title in either case.
        return named && "full".equals(getSide(type)) ? R.string.NEXTGEN_SELECT : type;
    }

    public int getChoiceGroupCount() {
        return groups.size();
    }

    public int getChoiceType(int position) {
        return groups.get(position).type;
    }

    public ArrayList<Choice> getChoices(int position) {
        // Returns a new list on every call that also carries the group, which isIncomplete needs;
        // adding to or removing from it does not change the group's choices.
        return new GroupChoices(groups.get(position));
    }

    /** The group's picks; the list itself, so the picker writes into it. */
    public ArrayList<CartChoice> getCartChoices(int position) {
        return groups.get(position).selected;
    }

    public Iterator<HandledChoice> getHandledChoices() {
        ArrayList<HandledChoice> handled = new ArrayList<>();
        for (Group group : groups) {
            // Adds one entry per shown group, in group order.
            handled.add(new HandledChoice(group.type));
        }
        return handled.iterator();
    }

    /** The per-half choice ids, kept when the handler is rebuilt for another variation. */
    public ArrayList<Integer> getAllSelections() {
        return halfChoiceIds;
    }

    /** True when a required choice of the group has fewer picks than its minimum. */
    public static boolean isIncomplete(ArrayList<Choice> choices) {
        // Only lists that come from getChoices carry their group; any other list counts as
        // complete.
        if (!(choices instanceof GroupChoices)) {
            return false;
        }
        ArrayList<CartChoice> selected = ((GroupChoices) choices).group.selected;
        for (Choice choice : choices) {
            int picked = 0;
            for (CartChoice cartChoice : selected) {
                if (cartChoice.matches(choice)) {
                    // Counts the plain options list, which is where pickedFor puts a group's
                    // options on every side; if several entries match, the last one wins.
                    picked = cartChoice.getOptions().size();
                }
            }
            // E.g. a minimum of 1 with nothing picked gives 0 < 1, so the group is incomplete; a
            // minimum of 0 never makes it incomplete.
            if (picked < choice.getMinQuantity()) {
                return true;
            }
        }
        return false;
    }

    /** The first group with a required choice not picked yet, or -1. */
    public static int findIncompletePosition(ProductChoicesHandler handler) {
        // A null handler gives -1.
        if (handler != null) {
            for (int i = 0; i < handler.groups.size(); i++) {
                if (isIncomplete(handler.getChoices(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int findMissingRequired(ProductChoicesHandler handler) {
        return findIncompletePosition(handler);
    }

    /** All groups' picks merged into the cart form: one CartChoice per choice. */
    public static ArrayList<CartChoice> getSelectedChoices(ProductChoicesHandler handler) {
        ArrayList<CartChoice> merged = new ArrayList<>();
        if (handler == null) {
            return merged;
        }
        for (Group group : handler.groups) {
            for (CartChoice picked : group.selected) {
                CartChoice into = null;
                for (CartChoice cartChoice : merged) {
                    // Matches by id; only one entry per id is ever added to the merged list.
                    if (cartChoice.getId() == picked.getId()) {
                        into = cartChoice;
                    }
                }
                if (into == null) {
                    // The first pick of a choice starts the entry with its plain options cleared;
                    // each option is then added below to the list for its group's side.
                    into = picked.copy();
                    into.getOptions().clear();
                    merged.add(into);
                }
                // E.g. choice 7 picked with A on the left and B on the right becomes one entry
                // with A in the first-half list and B in the second-half list.
                String side = getSide(group.type);
                for (CartOption option : picked.getOptions()) {
                    ("left".equals(side) ? into.getFirstHalfOptions()
                            : "right".equals(side) ? into.getSecondHalfOptions() : into.getOptions()).add(option);
                }
            }
        }
        return merged;
    }

    public static ArrayList<CartChoice> getRetainedState(ProductChoicesHandler handler) {
        return getSelectedChoices(handler);
    }

    private static class Group implements java.io.Serializable {
        int type;
        ArrayList<Choice> choices = new ArrayList<>();
        ArrayList<CartChoice> selected = new ArrayList<>();

        Group(int type) {
            this.type = type;
        }
    }

    /** A group's choices; isIncomplete reads the group's picks through it. */
    private static class GroupChoices extends ArrayList<Choice> {
        /**
         * Marked transient, so Java serialization and Gson's default output both leave it out.
         */
        final transient Group group;

        GroupChoices(Group group) {
            super(group.choices);
            this.group = group;
        }
    }
}
