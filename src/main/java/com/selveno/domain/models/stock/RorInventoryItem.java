package com.selveno.domain.models.stock;


/**
 * An item of a replenishment order request (ROR) inventory submission; callers only pass it on as a list element.
 */
public class RorInventoryItem {
}
