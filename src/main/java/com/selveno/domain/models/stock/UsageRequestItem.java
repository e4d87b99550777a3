package com.selveno.domain.models.stock;


/**
 * One entry of a usage request: what it identifies and the reference it is requested under.
 */
public class UsageRequestItem extends ReplenishmentItem {

    public String identifier;

    public String reference;
}
