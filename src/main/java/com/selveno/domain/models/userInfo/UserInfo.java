package com.selveno.domain.models.userInfo;


/**
 * Response of the preferred branch update; callers only use it as the response type.
 */
public class UserInfo {
}
