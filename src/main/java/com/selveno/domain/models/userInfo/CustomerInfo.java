package com.selveno.domain.models.userInfo;


/**
 * Response of the customer info request; callers only use it as the response type.
 */
public class CustomerInfo {
}
