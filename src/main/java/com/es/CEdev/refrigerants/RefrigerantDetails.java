package com.es.CEdev.refrigerants;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A refrigerant as shown by the PT calculator: its name, description and its saturation
 * pressure-temperature table (temperature in °F to pressure in psig).
 */
public class RefrigerantDetails implements Serializable {

    /** Trade name, for example "R-410A". */
    public String name;

    public String description;

    /** ASHRAE safety group, for example "A1". */
    public String safetyGroup;

    /** Temperature glide in °F; 0 for azeotropic blends. */
    public double glide;

    /** Saturation pressure (psig) by temperature (°F), in ascending temperature order. */
    public TreeMap<Double, Double> pressureByTemperature = new TreeMap<>();

    public RefrigerantDetails() {
    }

    public RefrigerantDetails(String name) {
        this.name = name;
    }

    /**
     * Saturation pressure at the temperature, linearly interpolated between the table rows; NaN
     * outside the table.
     */
    public double pressureAt(double temperature) {
        return interpolate(pressureByTemperature, temperature);
    }

    /**
     * Saturation temperature at the pressure, linearly interpolated between the table rows; NaN
     * outside the table.
     */
    public double temperatureAt(double pressure) {
        TreeMap<Double, Double> inverse = new TreeMap<>();
        for (Map.Entry<Double, Double> row : pressureByTemperature.entrySet()) {
            inverse.put(row.getValue(), row.getKey());
        }
        return interpolate(inverse, pressure);
    }

    private static double interpolate(TreeMap<Double, Double> table, double x) {
        Map.Entry<Double, Double> low = table.floorEntry(x);
        Map.Entry<Double, Double> high = table.ceilingEntry(x);
        if (low == null || high == null) {
            return Double.NaN;
        }
        if (low.getKey().equals(high.getKey())) {
            return low.getValue();
        }
        double fraction = (x - low.getKey()) / (high.getKey() - low.getKey());
        return low.getValue() + fraction * (high.getValue() - low.getValue());
    }
}
