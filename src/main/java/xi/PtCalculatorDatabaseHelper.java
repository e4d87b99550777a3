package xi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The refrigerant database of the pressure-temperature calculator. It ships with the app as the
 * asset {@value #ASSET_PATH} and is copied into the app's databases on first use; without the
 * asset an empty database with the same tables is made. Table refrigerants holds one row a
 * refrigerant, table pt_table its saturation pressures (psig, liquid and vapor) by temperature (°F).
 */
public class PtCalculatorDatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "pt_calculator.db";
    static final String ASSET_PATH = "databases/" + DATABASE_NAME;
    static final String TABLE = "refrigerants";
    static final String PT_TABLE = "pt_table";
    private static final int VERSION = 1;

    /** The last database made ready, read by {@link PtCalculatorDataProvider}. */
    private static volatile PtCalculatorDatabaseHelper current;

    private final Context context;

    public PtCalculatorDatabaseHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, VERSION);
        this.context = context.getApplicationContext();
    }

    /**
     * Makes the database ready: copies the shipped database when the app has none yet.
     *
     * @throws IOException when the shipped database cannot be copied
     */
    public void createDataBase() throws IOException {
        File target = context.getDatabasePath(DATABASE_NAME);
        if (!target.exists()) {
            String[] shipped = context.getAssets().list("databases");
            boolean hasAsset = false;
            if (shipped != null) {
                for (String name : shipped) {
                    hasAsset |= DATABASE_NAME.equals(name);
                }
            }
            if (hasAsset) {
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                try (InputStream in = context.getAssets().open(ASSET_PATH);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
        current = this;
    }

    /** The helper of the last database made ready, or null before {@link #createDataBase()}. */
    static PtCalculatorDatabaseHelper current() {
        return current;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "sort_order INTEGER, name TEXT, line2 TEXT, line3 TEXT, line4 TEXT, line5 TEXT, line6 TEXT, "
                + "value1 REAL, value2 REAL, value3 REAL, value4 REAL, value5 REAL, value6 REAL, "
                + "glide_temp REAL, image_url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PT_TABLE + " (refrigerant TEXT, temperature REAL, liquid REAL, vapor REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
