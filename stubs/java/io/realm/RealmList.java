/*
 * Stand-in for Realm's list of stored objects: a plain list, stored with the object that holds it.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
