/*
 * Holds one shared array of eleven integer attribute ids.
 */
package app.resources;

public abstract class AttrIds {
    public static final int[] attrIds = {16842948, 16842993, 2130903191, 2130903192, 2130903193, 2130903194, 2130903195, 2130903237, 2130903312, 2130903333, 2130903346};
}
