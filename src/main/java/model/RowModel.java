package model;

/**
 * The model a list row shows; held by the row's view state.
 */
public class RowModel {

}
