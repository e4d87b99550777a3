package model;

/**
 * Kind of user account: a guest (not signed in), an e-commerce customer, or a signed-in profile
 * without e-commerce.
 */
public enum AccountType {
    GUEST,
    E_COMMERCE,
    PROFILE
}
