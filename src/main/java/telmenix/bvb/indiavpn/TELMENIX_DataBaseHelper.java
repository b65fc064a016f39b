/*
 * Wraps a SQLite database shipped as the asset VpnVc.db. On first use createDatabase copies the
 * asset into the app's databases directory, and openDatabase opens that copy. The Server table
 * holds VPN entries (ip, country, hostname, config, thumb), and Bookmark uses the same columns.
 * Query methods return open cursors that callers must close, or null if the query throws; they go
 * through the helper's getWritableDatabase, not myDataBase. The add and delete methods return the
 * inserted row id or the count of deleted rows, and close releases both handles.
 */
package telmenix.bvb.indiavpn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class TELMENIX_DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Static and reassigned by every constructor, so all instances share the last path set.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "VpnVc.db";

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Turning off write-ahead logging keeps all data in the main file, which matches the copy
        // step that replaces that single file.
        db.disableWriteAheadLogging();
    }

    private SQLiteDatabase myDataBase;
    private final Context myContext;

    /**
     * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public TELMENIX_DataBaseHelper(Context context) {
        // Version 1 is passed here, so onUpgrade runs only if this number is raised above the
        // version stored in the file.
        super(context, DB_NAME, null, 1);
        // Points at the databases directory under dataDir, so checkDatabase and copyDatabase work
        // on the file the helper opens by DB_NAME.
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        Log.e("Path of Db :", DB_PATH);
        this.myContext = context;
    }

    String TableVpn = "Server";
    String TableBookmark = "Bookmark";

    //////COLUMN NAME
    String ID = "id";
    String IP = "ip";
    String COUNTRY = "country";
    String HOSTNAME = "hostname";
    String CONFIG = "config";
    String THUMB = "thumb";


    public Cursor getAllVpn() {
        Cursor allvpn = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            allvpn = db.query(TableVpn, null, null, null, null, null, null);
            return allvpn;
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return allvpn;
    }


    public Cursor getAllVpn(String addcountry) {
        Cursor allvpn = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The country is bound through ?, so names containing quotes are matched as plain
            // values.
            allvpn = db.query(TableVpn, null, COUNTRY + "=?", new String[]{addcountry}, null, null, null);
            return allvpn;
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return allvpn;
    }

    public Cursor getAllBookmark() {
        Cursor allbook = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            allbook = db.query(TableBookmark, null, null, null, null, null, null);
            return allbook;
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return allbook;
    }


    /**
     * Returns true when at least one bookmark row has this ip; any exception also returns false,
     * so an error reads as not bookmarked.
     */
    public Boolean checkIpinBookmark(String ip) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor allbook = db.query(TableBookmark, null, IP + "=?", new String[]{ip}, null, null, null);
            int count = allbook.getCount();
            allbook.close();
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return false;
    }

    public Cursor gettest() {
        Cursor allvpn = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Returns Server rows that match both hard-coded values, or null if the query throws.
            allvpn = db.query(TableVpn, null, "countryShort=? AND ip=?", new String[]{"JP", "203.0.113.160"}, null, null, null);
            return allvpn;
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return allvpn;
    }

    public Cursor getAllVpnCountry() {
        Cursor allvpn = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // distinct together with groupBy COUNTRY gives one row per country; when rows for one
            // country differ in thumb, SQLite takes the thumb from one of them.
            allvpn = db.query(true, TableVpn, new String[]{COUNTRY, THUMB}, null, null, COUNTRY, null, null, null);
            return allvpn;
        } catch (Exception e) {
            Log.e("AAA", e.toString());
        }
        return allvpn;
    }

    public long addVpn(TELMENIX_ServerBase obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(IP, obj.getIp());
        values.put(COUNTRY, obj.getCountry());
        values.put(HOSTNAME, obj.getHostname());
        values.put(CONFIG, obj.getConfig());
        values.put(THUMB, obj.getThumb());

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long id = db.insert(TableVpn, null, values);
        return id;
    }

    public long addBookmark(TELMENIX_ServerBase obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(IP, obj.getIp());
        values.put(COUNTRY, obj.getCountry());
        values.put(HOSTNAME, obj.getHostname());
        values.put(CONFIG, obj.getConfig());
        values.put(THUMB, obj.getThumb());

        long id = db.insert(TableBookmark, null, values);
        return id;
    }


    public int deleteVpn(int id) {
        String param[] = {Integer.toString(id)};
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when no row has that id.
        return db.delete(TableVpn, "id=?", param);
    }

    public int deleteBookmark(int id) {
        String param[] = {Integer.toString(id)};
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TableBookmark, "id=?", param);
    }


    public int deleteAllVpn() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes every row, and the call returns how many were removed.
        return db.delete(TableVpn, null, null);
    }

    /**
     * Left empty because the schema comes from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version overwrites the file with the asset, so rows added through addVpn or
        // addBookmark since then are discarded.
        if (newVersion > oldVersion) try {
            copyDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createDatabase() throws IOException {

        boolean dbExist = checkDatabase();

        if (dbExist) {
            //do nothing - database already exist
        } else {
            //By calling this method and empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            this.getReadableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown after printing so the caller learns the copy failed; CountrySelect
                // catches it and carries on.
                throw e;
            }

        }
    }

    /**
     * Only checks that the file exists, so an empty or half-written file still counts as present
     * and is not copied again.
     */
    private Boolean checkDatabase() {
        String myPath = DB_PATH + DB_NAME;
        File checkFile = new File(myPath);
        if (checkFile.exists()) {
            Log.e("AAA", "exists");
        } else {
            Log.e("AAA", "Not exists");
        }

        return checkFile.exists();

    }

    private void copyDatabase() throws IOException {
        //Open your local database as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty database
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty database as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[10];
        int length;
        // Copies in 10-byte chunks until read returns -1 at the end of the asset; the loop also
        // stops on a 0-byte read.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Removes the -shm and -wal files beside the database so that SQLite does not pair the
        // newly copied main file with journal data left from the previous file.
        File file = new File(DB_PATH + "/" + DB_NAME + "-shm");
        File file1 = new File(DB_PATH + "/" + DB_NAME + "-wal");

        if (file.exists()) {
            file.delete();
        }

        if (file1.exists()) {
            file1.delete();
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDatabase() throws SQLException {
        //Open the database
        String myPath = DB_PATH + DB_NAME;
        // NO_LOCALIZED_COLLATORS lets a copied file open without Android's locale setup table.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE
                | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {
        // Closes the handle from openDatabase first, then the one the helper manages.
        if (myDataBase != null) myDataBase.close();
        super.close();
    }
}
