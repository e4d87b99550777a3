package com.selveno.domain.models.claims;

/**
 * One row of the claims list: the texts shown for a claim (status, owner, claim number, street
 * address, service date), the claim itself, and whether the row is a status group header.
 */
public class ClaimsItem {

    public String status;

    public String owner;

    public String number;

    public String address;

    public String date;

    /**
     * The claim this row shows; null for header rows.
     */
    public Claim claim;

    /**
     * True for a group header row, whose status holds the group key.
     */
    public boolean showHeader;

    public ClaimsItem() {
    }

    public ClaimsItem(String status, String owner, String number, String address, String date) {
        this.status = status;
        this.owner = owner;
        this.number = number;
        this.address = address;
        this.date = date;
    }
}
