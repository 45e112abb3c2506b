/*
 * An immutable holder of a single int type code, fixed at construction; instances differ only by
 * that code.
 */
package com.global.foodpanda.android.data.models;

/**
 * A choice group of a product as the choices handler lists it; type is one of
 * ProductChoicesHandler.CHOICE_TYPES and picks the option group it is shown in.
 */
public class HandledChoice {
    public final int type;

    public HandledChoice(int type) {
        this.type = type;
    }
}
