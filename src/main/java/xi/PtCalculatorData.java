package xi;

import java.util.ArrayList;
import java.util.List;

import api.Refrigerant;

/**
 * Data of the pressure-temperature calculator: the refrigerants it can show.
 */
public class PtCalculatorData {

    public List<Refrigerant> refrigerants = new ArrayList<>();

}
