package com.es.CEdev.utils;

import androidx.core.util.Pair;

import com.es.CEdev.models.ahri.response.AhriResponse;
import com.es.CEdev.models.ahri.results.AhriSystem;
import com.es.CEdev.models.o.a.FurnaceUnit;
import com.es.CEdev.models.o.a.IndoorUnit;
import com.es.CEdev.models.o.a.MatchItem;
import com.es.CEdev.models.o.a.OutdoorUnit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for AHRI match results.
 */
public final class AhriUtils {

    private AhriUtils() {
    }

    /**
     * Splits the systems of a match result into their units and the set of model numbers to look
     * up stock and prices for. The first column holds outdoor units, except for split systems
     * ("SP..."), whose first column is the indoor unit; the second column holds indoor units; the
     * third column holds coils (indoor units). A unit with a furnace number also yields a furnace.
     * first of the result holds the units in system order, second the model number set.
     */
    public static Pair<ArrayList<MatchItem>, Set<String>> getProductsAndModels(AhriResponse response) {
        ArrayList<MatchItem> items = new ArrayList<>();
        Set<String> models = new LinkedHashSet<>();
        if (response != null && response.results != null) {
            for (AhriSystem system : response.results) {
                boolean split = system.systemType != null && system.systemType.toUpperCase().startsWith("SP");
                addUnits(system.firstColumn, split ? Kind.INDOOR : Kind.OUTDOOR, false, items, models);
                addUnits(system.secondColumn, Kind.INDOOR, false, items, models);
                addUnits(system.thirdColumn, Kind.INDOOR, true, items, models);
            }
        }
        return new Pair<ArrayList<MatchItem>, Set<String>>(items, models);
    }

    private enum Kind { OUTDOOR, INDOOR }

    private static void addUnits(List<AhriSystem.Unit> column, Kind kind, boolean coil,
                                 List<MatchItem> items, Set<String> models) {
        if (column == null) {
            return;
        }
        for (AhriSystem.Unit unit : column) {
            String model = firstNonEmpty(coil ? unit.coilNumber : unit.bomNumber, unit.modelNumber);
            if (model != null) {
                items.add(kind == Kind.OUTDOOR ? new OutdoorUnit(model) : new IndoorUnit(model));
                models.add(model);
            }
            if (unit.furnaceNumber != null && !unit.furnaceNumber.isEmpty()) {
                items.add(new FurnaceUnit(unit.furnaceNumber));
                models.add(unit.furnaceNumber);
            }
        }
    }

    private static String firstNonEmpty(String first, String second) {
        if (first != null && !first.isEmpty()) {
            return first;
        }
        if (second != null && !second.isEmpty()) {
            return second;
        }
        return null;
    }
}
