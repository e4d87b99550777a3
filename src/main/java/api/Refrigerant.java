package api;

import java.io.Serializable;

/**
 * One refrigerant of the pressure-temperature calculator: its name, the description lines and
 * values shown on its details page, its temperature glide, its picture, and its saturation table
 * (°F, with the liquid (bubble) and vapor (dew) pressures in psig; the two differ for zeotropic
 * blends).
 */
public class Refrigerant implements Serializable {

    public String name;
    public String line2;
    public String line3;
    public String line4;
    public String line5;
    public String line6;
    public double value1;
    public double value2;
    public double value3;
    public double value4;
    public double value5;
    public double value6;
    public double glideTemp;
    public String imageUrl;

    /** Rows of the saturation table in ascending temperature order. */
    public double[] temperatures = new double[0];
    public double[] liquidPressures = new double[0];
    public double[] vaporPressures = new double[0];

    /** The saturation pressure (psig) at the temperature (°F); NaN outside the table. */
    public double pressureAt(double temperature, boolean liquid) {
        return interpolate(temperatures, liquid ? liquidPressures : vaporPressures, temperature);
    }

    /** The saturation temperature (°F) at the pressure (psig); NaN outside the table. */
    public double temperatureAt(double pressure, boolean liquid) {
        return interpolate(liquid ? liquidPressures : vaporPressures, temperatures, pressure);
    }

    /** Linear interpolation in a table whose xs ascend. */
    private static double interpolate(double[] xs, double[] ys, double x) {
        for (int i = 1; i < xs.length; i++) {
            if (x >= xs[i - 1] && x <= xs[i]) {
                return ys[i - 1] + (x - xs[i - 1]) / (xs[i] - xs[i - 1]) * (ys[i] - ys[i - 1]);
            }
        }
        return Double.NaN;
    }

    /** The refrigerant's name, as the pickers list it. */
    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
