package api;

/**
 * One refrigerant of the pressure-temperature calculator: its name, the description lines and
 * values shown on its details page, its temperature glide and its picture.
 */
public class Refrigerant {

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

    /** The refrigerant's name, as the pickers list it. */
    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
