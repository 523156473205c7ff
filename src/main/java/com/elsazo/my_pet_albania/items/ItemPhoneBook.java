/*
 * Declares a type with no fields or methods of its own.
 */
package com.elsazo.my_pet_albania.items;

public class ItemPhoneBook {
}
