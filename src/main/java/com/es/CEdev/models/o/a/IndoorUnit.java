package com.es.CEdev.models.o.a;

/**
 * The indoor coil or air handler of an AHRI matched system.
 */
public class IndoorUnit extends MatchItem {

    public String modelNumber;

    public IndoorUnit() {
    }

    public IndoorUnit(String modelNumber) {
        this.modelNumber = modelNumber;
    }
}
