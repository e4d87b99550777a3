package com.selveno.domain.models.userInfo;


/**
 * Body of a feedback submission; callers only use it as the request type.
 */
public class Feedback {
}
