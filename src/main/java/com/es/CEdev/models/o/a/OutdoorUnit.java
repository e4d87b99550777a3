package com.es.CEdev.models.o.a;

/**
 * The outdoor unit (condenser or heat pump) of an AHRI matched system.
 */
public class OutdoorUnit extends MatchItem {

    public String modelNumber;

    public OutdoorUnit() {
    }

    public OutdoorUnit(String modelNumber) {
        this.modelNumber = modelNumber;
    }
}
