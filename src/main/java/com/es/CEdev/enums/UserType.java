package com.es.CEdev.enums;

/**
 * Kind of user using the app: a guest who has not signed in, or a registered user.
 */
public enum UserType {
    GUEST,
    REGISTERED
}
