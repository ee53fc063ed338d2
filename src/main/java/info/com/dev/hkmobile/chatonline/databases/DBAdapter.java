/*
 * Stores manually entered contacts in one SQLite table and reads them back as Manually objects.
 * DBAdapter wraps a DBHelperAdapter, which creates the table the first time the database file is
 * opened. Each public method gets its own database handle for its statement. insertManually calls
 * isExistManually first, so a phone number is stored at most once through that path. The query
 * methods copy cursor columns into new Manually objects. Errors inside insert, delete, update and
 * the lookups are swallowed and surface only as -1, null or a short list.
 */
package info.com.dev.hkmobile.chatonline.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import info.com.dev.hkmobile.chatonline.models.Manually;

import java.util.ArrayList;

public class DBAdapter {
    DBHelperAdapter helperAdapter;

    public DBAdapter(Context context) {
        helperAdapter = new DBHelperAdapter(context);
    }

    /**
     * Opens or creates the database file named DATABASE_NAME. The context is kept so the outer
     * class can show toasts with it.
     */
    static class DBHelperAdapter extends SQLiteOpenHelper {
        /**
         * Passed to SQLiteOpenHelper. onUpgrade has no body, so raising this number alone leaves
         * the existing table unchanged.
         */
        private static final int VERSION_CODE = 1;
        private static final String DATABASE_NAME = "MY_FRIND_FRIENDS";
        private static final String TABLE_NAME = "MANUALLY";
        private Context context;
        private static final String COL_ID = "_id";
        private static final String COL_NAME = "name";
        private static final String COL_PHONE = "phone";
        private static final String COL_GENDER = "gender";
        private static final String COL_AVATAR = "avatar";
        private static final String COL_LOCATION = "location";
        private static final String COL_ADDRESS = "address";

        /**
         * _id autoincrements, and gender and address are the only nullable columns. Phone has no
         * unique constraint, so duplicate numbers are kept out only by the isExistManually check
         * in insertManually.
         */
        private static final String CREATE_TABLE_MANUALLY = "CREATE TABLE " + TABLE_NAME +
                "(" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COL_NAME + " VARCHAR(30) NOT NULL," +
                COL_PHONE + " VARCHAR(20) NOT NULL," +
                COL_GENDER + " INTEGER, " +
                COL_AVATAR + " TEXT not null, " +
                COL_LOCATION + " TEXT NOT NULL," +
                COL_ADDRESS + " TEXT" +
                ")";

        public DBHelperAdapter(Context context) {
            super(context, DATABASE_NAME, null, VERSION_CODE);
            this.context = context;
        }

        /**
         * SQLiteOpenHelper calls this on the first getReadableDatabase or getWritableDatabase when
         * the file is new. A failure is reported only by a toast and leaves the database without
         * the table.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            try {
                sqLiteDatabase.execSQL(CREATE_TABLE_MANUALLY);
            } catch (Exception e) {
                Toast.makeText(context, "Create table failed", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }

    /**
     * Returns the new row id, or -1 when the phone is already stored or the insert fails;
     * SQLiteDatabase.insert itself also returns -1 on error. The argument order differs from
     * updateManually, where avatar comes before gender and address before location.
     */
    public long insertManually(String name, String phone, int gender, String avatar, String location, String address) {
        long rowId = -1;
        if(isExistManually(phone)) {
            Toast.makeText(helperAdapter.context, "phone already exists", Toast.LENGTH_LONG).show();
        } else {
            try {
                SQLiteDatabase sqLiteDatabase = helperAdapter.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(DBHelperAdapter.COL_NAME, name);
                values.put(DBHelperAdapter.COL_AVATAR, avatar);
                values.put(DBHelperAdapter.COL_GENDER, gender);
                values.put(DBHelperAdapter.COL_LOCATION, location);
                values.put(DBHelperAdapter.COL_PHONE, phone);
                values.put(DBHelperAdapter.COL_ADDRESS, address);
                rowId = sqLiteDatabase.insert(DBHelperAdapter.TABLE_NAME, null, values);
                sqLiteDatabase.close();
            } catch (Exception e) {}
        }
        return rowId;
    }
    /**
     * Deletes by primary key and returns the number of rows removed: 0 when no row has that id, or
     * -1 if the delete throws.
     */
    public long deleteManually(int id) {
        SQLiteDatabase sqLiteDatabase = helperAdapter.getReadableDatabase();
        int deletedRows = -1;
        try {
            String where = DBHelperAdapter.COL_ID + "=?";
            deletedRows = sqLiteDatabase.delete(DBHelperAdapter.TABLE_NAME, where, new String[]{String.valueOf(id)});
        } catch (Exception e) {
        }
        sqLiteDatabase.close();
        return deletedRows;
    }
    /**
     * Overwrites every column of the row with this id, phone included, without a duplicate check.
     * It returns the rows changed, 0 or 1 since _id is unique, or -1 if the update throws.
     */
    public long updateManually(int id, String name, String phone, String avatar,int gender,
                                              String address, String location) {
        SQLiteDatabase sqLiteDatabase = helperAdapter.getWritableDatabase();
        int updatedRows = -1;

        try {
            ContentValues values = new ContentValues();
            values.put(DBHelperAdapter.COL_NAME, name);
            values.put(DBHelperAdapter.COL_PHONE, phone);
            values.put(DBHelperAdapter.COL_AVATAR, avatar);
            values.put(DBHelperAdapter.COL_LOCATION, location);
            values.put(DBHelperAdapter.COL_GENDER, gender);
            values.put(DBHelperAdapter.COL_ADDRESS, address);

            String where = DBHelperAdapter.COL_ID + "=?";
            updatedRows =  sqLiteDatabase.update(DBHelperAdapter.TABLE_NAME, values, where, new String[]{String.valueOf(id)});
        } catch (Exception e) {
        }
        sqLiteDatabase.close();
        return updatedRows;
    }
    /**
     * Returns the row with this id as a Manually, or null when no row matches or the query throws.
     */
    public Manually getObjManually(int id) {
        Manually manually = null;
        SQLiteDatabase sqLiteDatabase = helperAdapter.getReadableDatabase();

        try {
            String sql = "SELECT * FROM MANUALLY WHERE _id = " + id;
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            if(cursor.getCount() > 0 ) {
                if(cursor.moveToFirst()) {
                    manually = new Manually();
                    int storedId = cursor.getInt(cursor.getColumnIndex(DBHelperAdapter.COL_ID));
                    String name = cursor.getString(cursor.getColumnIndex(DBHelperAdapter.COL_NAME));
                    String phone = cursor.getString(cursor.getColumnIndex(DBHelperAdapter.COL_PHONE));
                    String avatar = cursor.getString(cursor.getColumnIndex(DBHelperAdapter.COL_AVATAR));
                    int gender = cursor.getInt(cursor.getColumnIndex(DBHelperAdapter.COL_GENDER));
                    String address = cursor.getString(cursor.getColumnIndex(DBHelperAdapter.COL_ADDRESS));
                    String location = cursor.getString(cursor.getColumnIndex(DBHelperAdapter.COL_LOCATION));

                    manually.setGender(gender);
                    manually.setPhone(phone);
                    manually.setLocation(location);
                    manually.setAvatar(avatar);
                    manually.setId(storedId);
                    manually.setName(name);
                    manually.setAddress(address);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        sqLiteDatabase.close();
        return manually;
    }
    /**
     * Returns every stored row in cursor order, or an empty list when the table is empty. If
     * reading fails midway, the rows read so far are returned. Address is not read here, so
     * callers that need it must use getObjManually.
     */
    public ArrayList<Manually> getManuallies() {
        ArrayList<Manually> manuallies = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = helperAdapter.getReadableDatabase();
            String sql = "SELECT * FROM " + DBHelperAdapter.TABLE_NAME;
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(DBHelperAdapter.COL_NAME));
                String phone = cursor.getString(cursor.getColumnIndex(DBHelperAdapter.COL_PHONE));
                int id = cursor.getInt(cursor.getColumnIndex(DBHelperAdapter.COL_ID));
                String avatar = cursor.getString(cursor.getColumnIndex(DBHelperAdapter.COL_AVATAR));
                int gender = cursor.getInt(cursor.getColumnIndex(DBHelperAdapter.COL_GENDER));
                String location = cursor.getString(cursor.getColumnIndex(DBHelperAdapter.COL_LOCATION));

                Manually manually = new Manually();
                manually.setId(id);
                manually.setGender(gender);
                manually.setLocation(location);
                manually.setName(name);
                manually.setPhone(phone);
                manually.setAvatar(avatar);
                manuallies.add(manually);
            }
        } catch (Exception e) {
        } finally {
            // Closes whichever of the cursor and database were opened, even after a swallowed
            // exception.
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
        }
        return manuallies;
    }

    /**
     * True when at least one row has exactly this phone text; String.valueOf turns a null phone
     * into the text "null". This query is outside any try, so database errors reach the caller.
     */
    public boolean isExistManually(String phone) {
        SQLiteDatabase sqLiteDatabase = helperAdapter.getReadableDatabase();
        String sql = "SELECT phone FROM MANUALLY WHERE phone = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(phone)});
        int count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();
        return count > 0;
    }
}
