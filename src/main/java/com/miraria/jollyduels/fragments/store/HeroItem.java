/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.miraria.jollyduels.fragments.store;

public class HeroItem {

}
