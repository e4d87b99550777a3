/*
 * Builds the calculator's data from the database that PtCalculatorDatabaseHelper made ready. It
 * takes that helper, walks the refrigerants table in sort_order and copies each row's columns into
 * a Refrigerant. For each refrigerant it runs a second query for its saturation rows before adding
 * it to the result, and it closes the helper at the end.
 */
package xi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import api.Refrigerant;

/**
 * Reads the refrigerants of the pressure-temperature calculator and their saturation tables from
 * its database (see {@link PtCalculatorDatabaseHelper}).
 */
public class PtCalculatorDataProvider {

    /**
     * The calculator's data: every refrigerant in the database, in its stored order. Null when
     * the database was not made ready first.
     */
    public Object getPTCalculator() {
        // Set only by createDataBase, so this returns null until that has run once.
        PtCalculatorDatabaseHelper helper = PtCalculatorDatabaseHelper.current();
        if (helper == null) {
            return null;
        }
        PtCalculatorData data = new PtCalculatorData();
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.query(PtCalculatorDatabaseHelper.TABLE, null, null, null, null, null, "sort_order")) {
            while (cursor.moveToNext()) {
                Refrigerant refrigerant = new Refrigerant();
                refrigerant.name = text(cursor, "name");
                refrigerant.line2 = text(cursor, "line2");
                refrigerant.line3 = text(cursor, "line3");
                refrigerant.line4 = text(cursor, "line4");
                refrigerant.line5 = text(cursor, "line5");
                refrigerant.line6 = text(cursor, "line6");
                refrigerant.value1 = number(cursor, "value1");
                refrigerant.value2 = number(cursor, "value2");
                refrigerant.value3 = number(cursor, "value3");
                refrigerant.value4 = number(cursor, "value4");
                refrigerant.value5 = number(cursor, "value5");
                refrigerant.value6 = number(cursor, "value6");
                refrigerant.glideTemp = number(cursor, "glide_temp");
                refrigerant.imageUrl = text(cursor, "image_url");
                // The nested query runs on the same open database while the outer cursor is still
                // positioned on this refrigerant.
                readTable(db, refrigerant);
                data.refrigerants.add(refrigerant);
            }
        }
        // Closing the helper closes its database; the next call opens it again through
        // getReadableDatabase.
        helper.close();
        return data;
    }

    /** Reads the refrigerant's saturation table, coldest row first. */
    private static void readTable(SQLiteDatabase db, Refrigerant refrigerant) {
        // Rows are matched on the exact refrigerant name, so a refrigerant with no rows in
        // pt_table gets three zero-length arrays.
        try (Cursor rows = db.query(PtCalculatorDatabaseHelper.PT_TABLE, new String[]{"temperature", "liquid", "vapor"},
                "refrigerant = ?", new String[]{refrigerant.name}, null, null, "temperature")) {
            // The three arrays share this count and index, so temperatures[i], liquidPressures[i]
            // and vaporPressures[i] describe one row.
            int count = rows.getCount();
            refrigerant.temperatures = new double[count];
            refrigerant.liquidPressures = new double[count];
            refrigerant.vaporPressures = new double[count];
            for (int i = 0; rows.moveToNext(); i++) {
                refrigerant.temperatures[i] = rows.getDouble(0);
                refrigerant.liquidPressures[i] = rows.getDouble(1);
                refrigerant.vaporPressures[i] = rows.getDouble(2);
            }
        }
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column absent from the result (index -1) or holding SQL NULL gives null here and 0.0
        // in number below, so a missing value reads as zero there.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static double number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0.0 : cursor.getDouble(index);
    }
}
