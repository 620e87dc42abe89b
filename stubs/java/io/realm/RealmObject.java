/*
 * Stand-in for Realm's Java database (its AAR needs native libraries and a bytecode transformer):
 * the base of every stored model. Models are kept as serialized copies.
 */
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
}
