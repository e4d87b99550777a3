package com.selveno.domain.models.supersedes;


/**
 * Response of the supersedes request; data is null when the product has no supersession information.
 */
public class Supersedes {

    public SupersedesData data;
}
