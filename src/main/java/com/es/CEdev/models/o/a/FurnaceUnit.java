package com.es.CEdev.models.o.a;

/**
 * The furnace of an AHRI matched system.
 */
public class FurnaceUnit extends MatchItem {

    public String modelNumber;

    public FurnaceUnit() {
    }

    public FurnaceUnit(String modelNumber) {
        this.modelNumber = modelNumber;
    }
}
