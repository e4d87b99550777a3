package com.selveno.domain.models.orders;


/**
 * One step of an express order life cycle (for example "Picked") and whether it is done.
 */
public class ExpressOrderLifeCycleStatusItem {

    public String label;

    public boolean completed;
}
