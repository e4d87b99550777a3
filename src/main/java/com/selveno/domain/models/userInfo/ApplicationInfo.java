package com.selveno.domain.models.userInfo;


/**
 * Response of the application info request; callers only use it as the response type.
 */
public class ApplicationInfo {
}
