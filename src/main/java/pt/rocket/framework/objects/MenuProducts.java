package pt.rocket.framework.objects;

import java.util.ArrayList;

/**
 * This class hold the association of a Product to a MenuCategory.
 *
 */
public class MenuProducts {

    private MenuCategory menuCategory;
    private ArrayList<Product> products;

    /**
     * Method to obtain the MenuCategory of this object.
     * @return
     */
    public MenuCategory getMenuCategory() {
        return menuCategory;
    }

    /**
     * Method to obtain the list of products that belong to a MenuCategory.
     * @return
     */
    public ArrayList<Product> getProducts() {
        return products;
    }

    /**
     * Keeps the caller's list by reference. The one-argument form starts with its own empty list,
     * so getProducts is never null for objects built that way.
     */
    public MenuProducts(MenuCategory menuCategory, ArrayList<Product> products) {
        this.menuCategory = menuCategory;
        this.products = products;
    }

    public MenuProducts(MenuCategory menuCategory) {
        this.menuCategory = menuCategory;
        this.products = new ArrayList<Product>();
    }

}
