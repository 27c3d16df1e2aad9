/*
 * SQLiteOpenHelper that builds the schema by reflection. It scans every class name in the app's
 * dex file, keeps classes under the configured domain package that carry the Entity annotation,
 * and issues CREATE TABLE IF NOT EXISTS for each one. On upgrade it first re-runs table creation,
 * then runs the numbered SQL scripts in the sarue_upgrades assets folder whose version lies in the
 * upgrade range. When no script ran, it probes every field's column instead, adds the missing ones
 * with ALTER TABLE and calls onCreate again. Writable connections get foreign keys switched on in
 * onConfigure.
 */
package br.com.brarerio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.utils.Fields;
import br.com.brarerio.utils.Logs;
import br.com.brarerio.utils.StringSqlFormat;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class SarueDb extends SQLiteOpenHelper {

    private Context context;
    /**
     * Statements queued for joinColumns, which runs each one and then clears the list.
     */
    List<String> joinSql = new ArrayList<>();


    /**
     * The database name, the debug flag for the cursor factory and the schema version are all read
     * from SarueConfig. The context is kept for later asset and package lookups.
     */
    public SarueDb(Context context) {
        super(context, SarueConfig.getDatabaseName(context),
                new SarueCursorFactory(SarueConfig.getDebugEnabled(context)),
                SarueConfig.getDatabaseVersion(context));
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logs.i("on create");
        createDatabase(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        doUpgrade(sqLiteDatabase);
        // executeSugarUpgrade returns true only if at least one script in range ran. Otherwise the
        // schema is brought in line with the entity classes by adding missing columns and
        // re-running creation.
        if (!executeSugarUpgrade(sqLiteDatabase, oldVersion, newVersion)) {
            addColumns(sqLiteDatabase);
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite keeps foreign keys off by default, so each writable connection turns them on;
        // this makes the REFERENCES clauses built in createTable enforced.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

    }

    private void joinColumns(SQLiteDatabase sqLiteDatabase) {
        for (String sql : joinSql) {
            try {
                // Foreign key checks are turned off around each queued statement and turned back
                // on afterwards. When a statement throws, the error is only logged and the next
                // statement runs.
                sqLiteDatabase.execSQL("PRAGMA foreign_keys = 0;");
                sqLiteDatabase.execSQL(sql);
                sqLiteDatabase.execSQL("PRAGMA foreign_keys = 1;");
            } catch (Exception e) {
                Logs.e(e.getMessage());
            }
        }
        joinSql.clear();
    }

    private void addColumns(SQLiteDatabase sqLiteDatabase) {
        List<Class<?>> domains = getDomainClasses(context);

        for (Class<?> domain : domains) {
            List<Field> columns = Fields.getTableFields(domain);
            // JoinColumn fields are never probed here, so this loop never adds them with ALTER
            // TABLE.
            for (Field f : columns) {

                try {
                    // querying a missing column throws, which triggers the ALTER TABLE below
                    if (!f.isAnnotationPresent(JoinColumn.class)) {
                        sqLiteDatabase.query(StringSqlFormat.TableName(domain), new String[]{StringSqlFormat.columnName(f)}, null, null, null, null, null).close();
                    }
                } catch (Exception e) {
                    Logs.e(e.getMessage());
                    StringBuilder builder = new StringBuilder();
                    builder.append("ALTER TABLE ")
                            .append(StringSqlFormat.TableName(domain));
                    builder.append(" ADD COLUMN");
                    Logs.i("add column table " + StringSqlFormat.TableName(domain));
                    // sqlAlterTableColumnName supplies the column definition that follows ADD
                    // COLUMN. A failure of this execSQL is not caught, so it propagates out of
                    // onUpgrade.
                    builder.append(StringSqlFormat.sqlAlterTableColumnName(f));
                    sqLiteDatabase.execSQL(builder.toString());
                }
            }
        }
    }

    /**
     * Runs before the scripts so that tables for newly added entity classes exist. IF NOT EXISTS
     * leaves existing tables and their rows untouched.
     */
    private void doUpgrade(SQLiteDatabase sqLiteDatabase) {
        List<Class<?>> domains = getDomainClasses(context);
        for (Class<?> domain : domains) {
            createTable(domain, sqLiteDatabase);
        }
    }

    /**
     * joinColumns runs after each table, draining whatever statements have been queued up to that
     * point.
     */
    private void createDatabase(SQLiteDatabase sqLiteDatabase) {
        List<Class<?>> domains = getDomainClasses(context);
        for (Class<?> domain : domains) {
            createTable(domain, sqLiteDatabase);
            joinColumns(sqLiteDatabase);
        }
    }

    private void createTable(Class<?> table, SQLiteDatabase sqLiteDatabase) {
        Logs.i("create table");
        List<Field> columns = Fields.getTableFields(table);
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(StringSqlFormat.TableName(table))
                .append(" (");
        // CriatPrimaryKey returns the key column text, or null when the class has no key; in that
        // case the table is skipped and only a log line is written.
        String sql = StringSqlFormat.CriatPrimaryKey(columns);
        if (sql != null) {
            builder.append(sql);
            // Plain fields go through sqlColumnName and JoinColumn fields through references. No
            // separators are added here, so those helpers must supply the commas between
            // definitions.
            for (Field column : columns) {
                if (!column.isAnnotationPresent(JoinColumn.class)) {
                    builder.append(StringSqlFormat.sqlColumnName(column));
                } else {
                    builder.append(StringSqlFormat.references(table, column));
                }
            }
            builder.append(" ) ");
            Logs.i("creating table " + StringSqlFormat.TableName(table));
            if (!builder.toString().equals(""))
                sqLiteDatabase.execSQL(builder.toString());
        } else {
            Logs.i("Chave primária necessária na tabela: " + StringSqlFormat.TableName(table));
        }
    }

    /**
     * Errors opening the APK or finding the package are only logged, and whatever classes were
     * collected so far are returned, possibly none.
     */
    private List<Class<?>> getDomainClasses(Context context) {
        List<Class<?>> domains = new ArrayList<>();
        try {
            Enumeration<?> e = getAllClasses(context);
            while (e.hasMoreElements()) {
                String className = (String) e.nextElement();
                // This is a plain prefix match: with prefix "com.app.model", both
                // com.app.model.User and com.app.modelx.Foo are loaded.
                if (className.startsWith(SarueConfig.getDomainPackageName(context))) {
                    Class<?> domainClass = getDomainClass(className, context);
                    if (domainClass != null) {
                        domains.add(domainClass);
                    }
                }
            }
            return domains;
        } catch (IOException ex) {
            Logs.e(ex.getMessage());

        } catch (PackageManager.NameNotFoundException ex) {
            Logs.e(ex.getMessage());
        }
        return domains;
    }

    /**
     * Reads the class names, as strings, from the dex entries of the installed APK at sourceDir.
     */
    private Enumeration<?> getAllClasses(Context context) throws PackageManager.NameNotFoundException, IOException {
        String sourcePath = getSourcePath(context);
        DexFile dexfile = new DexFile(sourcePath);
        return dexfile.entries();
    }

    private String getSourcePath(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        return applicationInfo.sourceDir;
    }

    private Class<?> getDomainClass(String className, Context context) {
        Logs.i("domain class");
        Class<?> discoveredClass = null;
        try {
            // Loads and initializes the class with the context's class loader. A class that cannot
            // be found is logged and yields null, as does a class without Entity.
            discoveredClass = Class.forName(className, true, context.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            Logs.e(e.getMessage());
        }
        if (discoveredClass == null) {
            return null;
        }
        Entity entity = discoveredClass.getAnnotation(Entity.class);

        if (entity != null) {
            return discoveredClass;
        }
        return null;
    }

    /**
     * Script names take the form "<version>.sql". For example, upgrading from 2 to 4 with 1.sql,
     * 3.sql, 4.sql and 10.sql runs only 3.sql and 4.sql. If the folder cannot be listed, the
     * IOException is logged and false is returned.
     */
    private boolean executeSugarUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean isSuccess = false;
        try {
            List<String> files = Arrays.asList(context.getAssets().list("sarue_upgrades"));
            // Scripts run in the order defined by NumberComparator. Names that are not a number
            // once ".sql" is removed are logged and skipped.
            Collections.sort(files, new NumberComparator());
            for (String filename : files) {
                Logs.i("filename : " + filename);
                try {
                    int version = Integer.valueOf(filename.replace(".sql", ""));
                    if (version > oldVersion && version <= newVersion) {
                        executeScript(db, filename);
                        isSuccess = true;
                    }
                } catch (NumberFormatException ex) {
                    Logs.i("not a sugar script. ignored." + filename);
                }
            }
            return isSuccess;
        } catch (IOException e) {
            Logs.e(e.getMessage());
        }
        return isSuccess;
    }

    /**
     * A read failure is logged and the remaining lines are skipped, but statements already run
     * stay applied. An SQL error from execSQL is not caught here and propagates to the caller.
     */
    private void executeScript(SQLiteDatabase db, String filename) {
        try (InputStream file = context.getAssets().open("sarue_upgrades/" + filename);
             BufferedReader reader = new BufferedReader(
                    new InputStreamReader(file))) {
            // each line of the script is executed as one statement
            String line = reader.readLine();
            while (line != null) {
                Logs.i("script: " + line);
                db.execSQL(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            Logs.e(e.getMessage());
        }
        Logs.i("script executed");
    }
}
