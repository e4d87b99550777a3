package model;

/**
 * Tabs of the claim form; each tab reports its completion status tagged with its id.
 */
public enum TabId {
    CUSTOMER,
    GENERAL,
    PARTS,
    REPAIR
}
