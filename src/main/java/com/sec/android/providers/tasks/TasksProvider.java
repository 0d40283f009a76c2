/*
 * Stores tasks, their reminders and the accounts that own them in a SQLite database, and serves
 * them as a content provider. The static UriMatcher maps each incoming URI to an integer code, and
 * queryInternal, insertInternal, updateInternal, deleteInternal and getType switch on that code to
 * pick a table or the view_tasks view; syncstate URIs go to the sync-state provider instead. The
 * "sync" URI variants also copy task rows into the UpdatedTasks and DeletedTasks shadow tables, so
 * changed and removed tasks can be found later. Updates that carry complete or reminder_set pass
 * through processReminderSettings and insertOrUpdateReminder, which keep the TasksReminders row in
 * step and set an AlarmManager alarm. When device accounts change, rows for missing non-local
 * accounts are deleted from TasksAccounts, and a trigger then deletes their tasks.
 */
package com.sec.android.providers.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorEntityIterator;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncContext;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Implements OnAccountsUpdateListener so AccountManager can call onAccountsUpdated whenever device
 * accounts change; verifyAccounts registers it.
 */
public class TasksProvider extends AbstractSyncableContentProvider implements OnAccountsUpdateListener{

    /**
     * Used twice in the local account row inserted by onCreate, as both _sync_account and
     * displayName.
     */
    private static String ACCOUNT_MYTASK_NAME = "My Task";
    /**
     * Type of the built-in local account; onAccountsUpdated skips accounts of this type, so the
     * row survives even though no device account matches it.
     */
    private static final String ACCOUNT_TYPE_LOCAL = "local";
    private static final String TAG = "TasksProvider";
    private static final boolean PROFILE = false;
    /**
     * Sentinel for "key absent from the ContentValues"; it lies outside the 0/1 values that
     * complete and reminder_set take, so it cannot be mistaken for a real setting.
     */
    private static final int NOT_DEFINED = -100;
    /**
     * Column names in TasksAccounts; _sync_account_key is the value that Tasks.accountKey is
     * compared with by the view join and the cleanup trigger.
     */
    static final String ACCOUNT_NAME = "_sync_account";
    static final String ACCOUNT_TYPE = "_sync_account_type";
    static final String ACCOUNT_KEY = "_sync_account_key";
    private static final String[] ACCOUNTS_PROJECTION = new String[] { ACCOUNT_NAME, ACCOUNT_TYPE };
    private static final String DATABASE_NAME = "tasks.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * URI match codes returned by sURLMatcher. Each table has a collection code and a row code for
     * the form ending in a numeric id.
     */
    private static final int TASKS = 1;
    private static final int TASKS_ID = 2;
    private static final int _TASKS = 3;
    private static final int _TASKS_ID = 4;
    private static final int UPDATED_TASKS = 5;
    private static final int UPDATED_TASKS_ID = 6;
    private static final int SYNCED_TASKS = 7;
    private static final int SYNCED_TASKS_ID = 8;
    private static final int DELETED_TASKS = 9;
    private static final int DELETED_TASKS_ID = 10;
    private static final int TASKS_REMINDERS = 11;
    private static final int TASKS_REMINDERS_ID = 12;
    private static final int TASKS_ACCOUNTS = 13;
    private static final int TASKS_ACCOUNTS_ID = 14;
    private static final int SYNCSTATE = 18;
    /**
     * Process-wide flag, so the local account insert in onCreate runs at most once per process.
     * The INSERT OR IGNORE with fixed _id 1 also prevents duplicates across restarts.
     */
    public static boolean mIsinit = true;

    private static final String TASKS_PROJECTION[] = new String[] {
           "_sync_id",
           "_sync_account",
           "_sync_account_type"
    };

    /**
     * SQL prefixes finished by appending a numeric row id. "select *" copies a whole task row by
     * position, which works because Tasks, DeletedTasks and UpdatedTasks share one column list;
     * "or ignore" turns an existing row with the same _id into a no-op instead of an error.
     */
    private static final String DELETED_TASK_SYNC_INSERT =
        "insert or ignore into DeletedTasks select * from tasks where _id=";
    private static final String DELETED_TASK_SYNC_DELETE =
        "delete from DeletedTasks where _id=";
    private static final String UPDATED_TASK_SYNC_INSERT = 
        "insert or ignore into UpdatedTasks select * from tasks where _id=";
    private static final String UPDATED_TASK_SYNC_DELETE =
        "delete from UpdatedTasks where _id=";
    private static final String REMINDER_TASK_DELETE =
        "delete from TasksReminders where task_id=";
    private static final String REMINDER_TASK_UPDATE =
        "update TasksReminders set reminder_time=";

    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in an int.
     */
    private static final int MAX_ASSUMED_DURATION = 7 * 24 * 60 * 60 * 1000;
    /**
     * Action of the broadcast Intent that the static scheduleReminder arms with AlarmManager.
     */
    public static String ACTION_REFERESH_ALARM =
        "com.android.task.ACTION_REFERESH_ALARM";
    private static final int SEARCH_RESULT = 20;
    private static final int SEARCH_SUGGEST = 21;
    /**
     * URIs that match no pattern return NO_MATCH (-1), which falls into the default branch of each
     * switch and throws IllegalArgumentException.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Each InsertHelper is bound to one table of one database object; they are null until
     * onDatabaseOpened assigns them.
     */
    private DatabaseUtils.InsertHelper mTasksInserter;
    private DatabaseUtils.InsertHelper mDeletedTasksInserter;
    private DatabaseUtils.InsertHelper mUpdatedTasksInserter;
    private DatabaseUtils.InsertHelper mTasksReminderInserter;
    private DatabaseUtils.InsertHelper mTasksAccountsInserter;
    final String SEARCH_SUGGEST_COLUMNS[] = {
        "_id",// 0
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };
    /**
     * Positions of the columns in TASKS_PROJECTION.
     */
    private static final int EVENTS_SYNC_ID_INDEX = 0;
    private static final int EVENTS_SYNC_ACCOUNT_NAME_INDEX = 1;
    private static final int EVENTS_SYNC_ACCOUNT_TYPE_INDEX = 2;

    static {
        // Every pattern uses the authority "tasks". "#" matches only a numeric segment and "*"
        // matches any text, so tasks/42 gives TASKS_ID with path segment 1 equal to "42".
        sURLMatcher.addURI("tasks", "tasks", TASKS);
        sURLMatcher.addURI("tasks", "tasks/#", TASKS_ID);
        sURLMatcher.addURI("tasks", "_Tasks", _TASKS);
        sURLMatcher.addURI("tasks", "_Tasks/#", _TASKS_ID);
        sURLMatcher.addURI("tasks", "UpdatedTasks",
                UPDATED_TASKS);
        sURLMatcher.addURI("tasks", "UpdatedTasks/#",
                UPDATED_TASKS_ID);
        sURLMatcher.addURI("tasks", "syncTasks",
                SYNCED_TASKS);
        sURLMatcher.addURI("tasks", "syncTasks/#",
                SYNCED_TASKS_ID);
        sURLMatcher.addURI("tasks", "DeletedTasks",
                DELETED_TASKS);
        sURLMatcher.addURI("tasks", "DeletedTasks/#",
                DELETED_TASKS_ID);
        sURLMatcher.addURI("tasks", "TasksReminders",
                TASKS_REMINDERS);
        sURLMatcher.addURI("tasks", "TasksReminders/#",
                TASKS_REMINDERS_ID);
        sURLMatcher.addURI("tasks", "TasksAccounts",
                TASKS_ACCOUNTS);
        sURLMatcher.addURI("tasks", "TasksAccounts/#",
                TASKS_ACCOUNTS_ID);
        sURLMatcher.addURI("tasks", "syncstate", SYNCSTATE);
        sURLMatcher.addURI("tasks", "searchresult", SEARCH_RESULT);
        sURLMatcher.addURI("tasks", "searchresult/*", SEARCH_RESULT);
        sURLMatcher.addURI("tasks", "search_suggest_query", SEARCH_SUGGEST);
        sURLMatcher.addURI("tasks",
                "search_suggest_query/*", SEARCH_SUGGEST);
    }

    /**
     * Hands the database file name, the schema version and Tasks.CONTENT_URI to
     * AbstractSyncableContentProvider.
     */
    public TasksProvider() {
        super(DATABASE_NAME, DATABASE_VERSION, Tasks.CONTENT_URI);
        Log.i("ROBIN", "In task provider");
        Log.d(TAG, "TaskProvider Constructor");
    }

    /**
     * With updateImmediately set to false the listener gets no first call on registration, so
     * onAccountsUpdated is called directly with the current accounts, and stale accounts are
     * removed at start-up as well.
     */
    protected void verifyAccounts() {
        Log.d(TAG, "TaskProvider verifyAccounts()");
        AccountManager.get(getContext()).addOnAccountsUpdatedListener(this, null, false);
        onAccountsUpdated(AccountManager.get(getContext())
                        .getAccounts());
    }

    @Override
    public boolean onCreate() {
        // The base class is set up first because verifyAccounts and the insert below both use the
        // database.
        super.onCreate();
        Log.i("ROBIN", "In on create");
        Log.d(TAG, "TaskProvider onCreate()");
        verifyAccounts();

        // Values in TasksAccounts column order: _id 1, _sync_account, _sync_account_key '0',
        // _sync_account_type, url '', selected 1, displayName. Tasks stored with accountKey 0 join
        // to this row in view_tasks.
        String myAccVal = "( 1, '" + ACCOUNT_MYTASK_NAME + "', '0', '" + ACCOUNT_TYPE_LOCAL +
                "', '', 1, '" + ACCOUNT_MYTASK_NAME + "')";

        // Make sure the local "My Task" account exists
        if(mDb != null && mIsinit) {
            // A second run finds _id 1 already present and inserts nothing.
            mDb.execSQL("INSERT OR IGNORE INTO TasksAccounts Values " + myAccVal);
            mIsinit = false;
        }
        return true;
    }  

    /**
     * Runs the time-zone work on a new thread, so the caller returns at once.
     */
    private void updateTimezoneDependentFields() {
        Thread thread = new TimezoneCheckerThread();
        thread.start();
    }

    /**
     * Runs at background priority. An SQLException is logged rather than thrown, because no caller
     * waits on this thread.
     */
    private class TimezoneCheckerThread extends Thread {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                doUpdateTimezoneDependentFields();
            } catch (SQLException e) {
                Log.e(TAG, "doUpdateTimezoneDependentFields() failed", e);
            }
        }
    }

    private void doUpdateTimezoneDependentFields() {
    }

    @Override
    protected void onDatabaseOpened(SQLiteDatabase db) {
        Log.d(TAG, "TaskProvider onDatabaseOpened()");

        // Connect up the inserters
        mDb = db;
        // Each helper must be rebuilt whenever a new database object arrives, since it is tied to
        // the db passed here; mDb, assigned just above, is the field onCreate checks.
        mTasksInserter = new DatabaseUtils.InsertHelper(db, "Tasks");
        mDeletedTasksInserter = new DatabaseUtils.InsertHelper(db, "DeletedTasks");
        mUpdatedTasksInserter = new DatabaseUtils.InsertHelper(db, "UpdatedTasks");
        mTasksReminderInserter = new DatabaseUtils.InsertHelper(db, "TasksReminders");
        mTasksAccountsInserter = new DatabaseUtils.InsertHelper(db, "TasksAccounts");
    }

    @Override
    protected boolean upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "TaskProvider upgradeDatabase()");
        Log.i(TAG, "Upgrading DB from version " + oldVersion + " to " + newVersion);
        if (oldVersion < 1) {
            dropTables(db);
            bootstrapDatabase(db);
            return false;  // this was lossy
        }
        return true; // this was lossless
    }

    /**
     * Drops the four task tables only; TasksAccounts, the trigger and the view are not touched
     * here.
     */
    private void dropTables(SQLiteDatabase db) {
        Log.d(TAG, "TaskProvider dropTables()");
        db.execSQL("DROP TABLE IF EXISTS Tasks;");
        db.execSQL("DROP TABLE IF EXISTS DeletedTasks;");        
        db.execSQL("DROP TABLE IF EXISTS UpdatedTasks;");
        db.execSQL("DROP TABLE IF EXISTS TasksReminders;");
    }
    
    /**
     * DeletedTasks and UpdatedTasks get the exact column list of Tasks. The positional "insert ...
     * select * from tasks" statements depend on this, so a column added to one table must be added
     * to all three.
     */
    private void createTasksTable(SQLiteDatabase db) {
        Log.d(TAG, "TaskProvider createTasksTable()");
        String commonColumns = "_id INTEGER PRIMARY KEY," +
                "syncServerId TEXT," +
                "displayName TEXT," +
                "_sync_dirty INTEGER," +
                "clientId TEXT," +
                "sourceid INTEGER," +
                "bodyType INTEGER," +
                "body_size INTEGER," +
                "body_truncated INTEGER," +
                "due_date INTEGER," +
                "utc_due_date INTEGER," +
                "importance INTEGER," +
                "date_completed INTEGER," +
                "complete INTEGER," +
                // Recurrence
                "recurrence_type INTEGER," +
                "recurrence_start INTEGER," +
                "recurrence_until INTEGER," +
                "recurrence_occurrences INTEGER," +
                "recurrence_interval INTEGER," +
                "recurrence_day_of_month INTEGER," +
                "recurrence_day_of_week INTEGER," +
                "recurrence_week_of_month INTEGER," +
                "recurrence_month_of_year INTEGER," +
                "recurrence_regenerate INTEGER," +
                "recurrence_dead_occur INTEGER," +
                
                // Reminder
                "reminder_set INTEGER," +
                "reminder_time INTEGER," +
                "sensitivity INTEGER," +
                "start_date INTEGER," +
                "utc_start_date INTEGER," +
                "parentId INTEGER," +

                "subject TEXT," +   
                "body TEXT," +
                "category1 TEXT," +
                "category2 TEXT," +
                "category3 TEXT," +

                "mailboxKey integer," + 
                "accountKey integer," +
                "accountName TEXT," +
                "reminder_type INTEGER";

        // One reminder row per task, linked by task_id. insertOrUpdateReminder sets state to 0
        // (reminder on), 1 (off) or 2 (time already passed).
        String remindercolumns = "_id INTEGER PRIMARY KEY," +
                "task_id INTEGER ," +
                "reminder_time LONG , " +
                "state INTEGER , " +
                "subject TEXT, " +
                "start_date INTEGER, " +
                "due_date INTEGER, " +
                "accountkey INTEGER, " +
                "reminder_type INTEGER";

        db.execSQL("CREATE TABLE Tasks (" + commonColumns +  ")");
        // Indexes Tasks by sourceid.
        db.execSQL("CREATE INDEX eventSyncAccountAndIdIndex ON Tasks ("
                + "sourceid" + ")" );
        db.execSQL("CREATE TABLE DeletedTasks (" + commonColumns +  ")");
        db.execSQL("CREATE TABLE UpdatedTasks (" + commonColumns +  ")");
        db.execSQL("CREATE TABLE TasksReminders (" + remindercolumns +  ")");
    }
    
    /**
     * Dropping the view first lets this run again without error. It is an inner join, so a task
     * whose accountKey matches no TasksAccounts row never appears in view_tasks, and therefore
     * never appears in TASKS queries.
     */
    private void createTasksView(SQLiteDatabase db) {
        Log.i(TAG, "======== createTasksView ========");
        db.execSQL("DROP VIEW IF EXISTS view_tasks;");
        String viewTableColumn =
                "Tasks._id AS _id," +
                "syncServerId," +
                "Tasks.displayName AS displayName," +
                "_sync_dirty," +
                "clientId," +
                "sourceid," +
                "bodyType," +
                "body_size," +
                "body_truncated," +
                "due_date," +
                "utc_due_date," +
                "importance," +
                "date_completed," +
                "complete," +
                // Recurrence
                "recurrence_type," +
                "recurrence_start," +
                "recurrence_until," +
                "recurrence_occurrences," +
                "recurrence_interval," +
                "recurrence_day_of_month," +
                "recurrence_day_of_week," +
                "recurrence_week_of_month," +
                "recurrence_month_of_year," +
                "recurrence_regenerate," +
                "recurrence_dead_occur," +

                "reminder_set," +
                "reminder_time," +
                "sensitivity," +
                "start_date," +
                "utc_start_date," +
                "parentId," +

                "subject," +
                "body," +
                "category1," +
                "category2," +
                "category3," +

                "mailboxKey," +
                "accountKey,"+
                "accountName," +
                "reminder_type," +
                "selected";
        // _id and displayName are qualified in the column list because both tables define them;
        // selected comes from TasksAccounts.
        String QUERY = "SELECT " + viewTableColumn + " FROM Tasks" +
                " JOIN TasksAccounts ON (" +
                "Tasks.accountKey=TasksAccounts._sync_account_key)";

        db.execSQL("CREATE VIEW view_tasks AS " + QUERY);
    }
    
   
    @Override
    protected void bootstrapDatabase(SQLiteDatabase db) {
        // Order matters: the base tables come first, then TasksAccounts, then the trigger that
        // reads both, then the view that joins them. The trigger deletes an account's rows from
        // Tasks, UpdatedTasks and DeletedTasks, but does not touch TasksReminders.
        super.bootstrapDatabase(db);
        Log.d(TAG, "TaskProvider bootstrapDatabase()");
        createTasksTable(db);
        db.execSQL("CREATE TABLE TasksAccounts (" +
                "_id INTEGER PRIMARY KEY," +
                "_sync_account TEXT," +
                "_sync_account_key TEXT," +
                "_sync_account_type TEXT," +
                "url TEXT," +
                "selected INTEGER NOT NULL DEFAULT 1," +
                "displayName TEXT" +
                ");");

        // Remove an account's tasks when the account is deleted
        db.execSQL("CREATE TRIGGER tasks_cleanup before DELETE ON "
                + "TasksAccounts BEGIN "
                + "DELETE FROM tasks WHERE accountKey"
                + "= old._sync_account_key;"
                + "DELETE FROM UpdatedTasks WHERE accountKey"
                + "= old._sync_account_key;"
                + "DELETE FROM DeletedTasks WHERE accountKey"
                + "= old._sync_account_key;"
                + " END");
        
        createTasksView(db);
    }

    @Override
    public Cursor queryInternal(Uri url, String[] projectionIn, String selection,
                                String[] selectionArgs, String sort) {

        Log.d(TAG, "TaskProvider queryInternal()");
        Log.i("ROBIN","In query internal");
        SQLiteDatabase db = getDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Log.d("Inside queryInternal match is","=0");
        int match = sURLMatcher.match(url);
        Log.i("ROBIN","match11 is: "+ match);

        Log.d("Inside queryInternal match is","="+match);

        switch (match) {
            case TASKS:
                qb.setTables("view_tasks");
                break;
            case TASKS_ID:
                qb.setTables("view_tasks");
                // Segment 1 is numeric because "#" matched it; for tasks/42 the builder holds
                // _id=42, and the caller's selection is ANDed onto it when the query runs.
                qb.appendWhere("_id=");
                qb.appendWhere(url.getPathSegments().get(1));
                break;
            case _TASKS:
                qb.setTables("view_tasks");
                break;
            case UPDATED_TASKS:
                qb.setTables("UpdatedTasks");
                break;
            case DELETED_TASKS:
                qb.setTables("DeletedTasks");
                break;
            case TASKS_REMINDERS:
                qb.setTables("TasksReminders");
                break;
            case TASKS_REMINDERS_ID:
                qb.setTables("TasksReminders");
                qb.appendWhere("_id=");
                qb.appendWhere(url.getPathSegments().get(1));
                break;
            case TASKS_ACCOUNTS:
                Log.i("ROBIN","In task account case");
                qb.setTables("TasksAccounts");
                break;
            case SYNCSTATE:
                return getSyncState().asContentProvider().query(
                        url, projectionIn, selection, selectionArgs, sort);
            // Quotes are doubled so the text stays inside the SQL literal, and _ and % get a
            // backtick so LIKE treats them literally under escape '`'. For example, 50%_off
            // becomes 50`%`_off and matches only that exact substring in subject or body.
            case SEARCH_RESULT: {
                qb.setTables("view_tasks");
                String search_string = url.getLastPathSegment();
                search_string = search_string.replaceAll("'","''");
                search_string = search_string.replaceAll("_", "`_");
                search_string = search_string.replaceAll("%", "`%");
                String select =
                    "( subject LIKE '%" + search_string + "%' escape '`' ";
                select += "OR body LIKE '%" + search_string + "%' escape '`' ";

                select += ") ";
                qb.appendWhere(select);
                break;
            }
            case SEARCH_SUGGEST: {
                Log.d(TAG, "SEARCH_SUGGEST");
                // Needs a non-null selectionArgs array with at least one element. A null or empty
                // first element returns a null cursor rather than matching every task.
                if  ((selectionArgs[0] == null) ||
                    ( (selectionArgs[0] != null) && (selectionArgs[0].equals("")) ) ) {
                	return null;
                } else {

                    qb.setTables("view_tasks");
                    // The suggestion text falls back to the localized no_subject string when a
                    // task's subject is null or empty.
                    String no_subject = getContext().getString(R.string.no_subject);

                    // _id is also exposed as SUGGEST_COLUMN_INTENT_DATA_ID, so each suggestion
                    // carries its own task id.
                    String COLUMNS[] = { "_id" + " AS _id",
                            "(CASE WHEN subject IS null THEN '" + no_subject
                            + "' WHEN subject='' THEN '" + no_subject + "' "
                            + "ELSE subject END) AS " +
                            SearchManager.SUGGEST_COLUMN_TEXT_1,
                            "_id" + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
                    };

                    Log.d(TAG, "projectionIn = " + projectionIn);
                    Log.d(TAG, "selection = " + selection);
                    Log.d(TAG, "sort" + sort);

                    // Escape quotes and LIKE wildcards in the search text
                    selectionArgs[0] = selectionArgs[0].replaceAll("'","''");
                    // The escaping is written back into the caller's array, so the caller sees the
                    // escaped text afterwards.
                    selectionArgs[0] = selectionArgs[0].replaceAll("_", "`_");
                    selectionArgs[0] = selectionArgs[0].replaceAll("%", "`%");

                    String select =
                            "( subject LIKE '%" + selectionArgs[0] + "%' escape '`' ";
                    select += "OR body LIKE '%" + selectionArgs[0] + "%' escape '`' ";
                    select += ") ";

                    // The caller's projection, selection and sort are replaced here. Rows are
                    // grouped by _id, and the search text is inlined, so no selection arguments
                    // are passed.
                    return qb.query(db, COLUMNS, select, null,
                            "_id", null, null);
                }
            }

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        Log.d(TAG, "projectionIn"+projectionIn );
        Log.d(TAG, "selection"+selection );
        Log.d(TAG, "selectionArgs"+selectionArgs );
        Log.d(TAG, "sort"+sort);

        // Group-by and having are null; the builder combines any appendWhere text with the
        // caller's selection.
        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, sort);
        Log.i("ROBIN","ret size is:"+ret .getCount());
        return ret;
    }

    @Override
    public String getType(Uri url) {
        String s = null;
        Log.d(TAG, "TaskProvider getType()");
        int match = sURLMatcher.match(url);
        switch (match) {
            case TASKS:
                s = "vnd.android.cursor.dir/task";
                break;
            case TASKS_ID:
                s = "vnd.android.cursor.item/task";
                break;
            case _TASKS:
                s = "vnd.android.cursor.dir/task";
                break;
            case _TASKS_ID:
                s = "vnd.android.cursor.item/task";
                break;
            case UPDATED_TASKS:
                s = "vnd.android.cursor.dir/task";
                break;
            case UPDATED_TASKS_ID:
                s = "vnd.android.cursor.item/task";
                break;
            case SYNCED_TASKS:
                s = "vnd.android.cursor.dir/task";
                break;
            case SYNCED_TASKS_ID:
                s = "vnd.android.cursor.item/task";
                break;
            case DELETED_TASKS:
                s = "vnd.android.cursor.dir/task";
                break;
            case DELETED_TASKS_ID:
                s = "vnd.android.cursor.item/task";
                break;
            case TASKS_REMINDERS:
                s = "vnd.android.cursor.dir/task";
                break;
            case TASKS_REMINDERS_ID:
                s = "vnd.android.cursor.item/task";
                break;
            case TASKS_ACCOUNTS:
                s = "vnd.android.cursor.dir/task";
                break;
            case TASKS_ACCOUNTS_ID:
                s = "vnd.android.cursor.item/task";
                break;
           
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        return s;
    }

    @Override
    public Uri insertInternal(Uri url, ContentValues initialValues) {
        Log.d(TAG, "TaskProvider insertInternal()");
        getDatabase();
        int match = sURLMatcher.match(url);
        long rowID;
        
        Log.i("ROBIN","Insert internal : "+ match);
        // Validate the requested uri
        Uri uri;

        switch (match) {
            case TASKS:
            case SYNCED_TASKS:
                // Inserts through syncTasks are marked dirty and given a clientId of "new_task_"
                // followed by the current time in milliseconds; plain TASKS inserts keep the
                // caller's values unchanged.
                if (match == SYNCED_TASKS) {
                    initialValues.put("_sync_dirty", 1);
                    String clientId = "new_task_" + System.currentTimeMillis();
                    initialValues.put("clientId", clientId);
                }
                // The returned row id becomes the last segment of a URI under path tasks,
                // whichever of the two task codes matched.
                rowID = mTasksInserter.insert(initialValues);
                Log.i("ROBIN", "Authority is: "+ url.getAuthority());
                uri = Uri.parse("content://" + url.getAuthority() + "/tasks/" + rowID);
                break;

            case TASKS_REMINDERS:
                // The same values are used twice: for the row and for the alarm, so task_id and
                // reminder_time in them decide whether an alarm is set.
                rowID = mTasksReminderInserter.insert(initialValues);
                uri = Uri.parse("content://" + url.getAuthority() +
                        "/TasksReminders/" + rowID);
                Log.d(TAG, "Inside insertInternal going to call schedule reminder");
                scheduleReminder(initialValues);
                break;
            case TASKS_ACCOUNTS:
                rowID = mTasksAccountsInserter.insert(initialValues);
                uri = Uri.parse("content://" + url.getAuthority() +
                        "/TasksAccounts/" + rowID);
                break;
           
            case SYNCSTATE:
                return getSyncState().asContentProvider().insert(url, initialValues);

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        return uri;
    }

    /**
     * Sets an alarm only when both task_id and reminder_time are present; otherwise it logs and
     * returns without changing anything.
     */
    private void scheduleReminder(ContentValues initialValues) {
        Log.d(TAG, "TaskProvider scheduleReminder()");
        if(!initialValues.containsKey("task_id") ||
                        !initialValues.containsKey("reminder_time"))
        {
            Log.e(TAG, "There are no TASK_REMINDER_TIME and TASK_ID keys in the data set", null);
            return;
        }
        long task_id = initialValues.getAsLong("task_id");
        long alarm_time = initialValues.getAsLong("reminder_time");

        Context context = getContext();
        Log.d(TAG, "scheduling reminder for this id and for this time "
                    +  task_id +  "  " + alarm_time);
        // Passing a null AlarmManager makes the static overload look it up from the context.
        scheduleReminder(context, null, alarm_time, task_id);
    }

    @Override
    public int deleteInternal(Uri url, String where, String[] whereArgs) {
        Log.d(TAG, "TaskProvider deleteInternal()");
        SQLiteDatabase db = getDatabase();
        int match = sURLMatcher.match(url);
        int result;
        String id = "0";
        Log.d("Inside deleteInternal of TaskProvider match","is"+match);
        switch (match) {
            case SYNCED_TASKS_ID:
            case TASKS_ID:
            {
                    Log.i("ROBIN", "In synced Task id");
                    id = url.getPathSegments().get(1);
                    if (match == SYNCED_TASKS_ID) {
                        Log.i("ROBIN", "id is: "+id);
                        // The copy into DeletedTasks has to come before the delete from Tasks,
                        // because it reads the row from tasks; in the other order nothing would be
                        // copied.
                        db.execSQL(DELETED_TASK_SYNC_INSERT + id);
                        db.execSQL(UPDATED_TASK_SYNC_DELETE + id);
                    }
                    // Row-id deletes refuse any where clause; a non-null one throws.
                    if (where != null) {
                        throw new UnsupportedOperationException("TasksProvider doesn't support " +
                                "where based deletion for type " + match);
                    }
                    result = db.delete("Tasks", "_id=" + id, null);
                    // Deleting a task also removes its reminder rows, whichever id form was used.
                    db.execSQL(REMINDER_TASK_DELETE + id);
                    break;
            }
            case TASKS: {
                // The same where clause is applied to Tasks and to both shadow tables, but only
                // the number of rows removed from Tasks is returned.
                result = db.delete("tasks", where, whereArgs);
                db.delete("UpdatedTasks", where, whereArgs);
                db.delete("DeletedTasks", where, whereArgs);
                break;
            }
            case UPDATED_TASKS_ID: {
                id = url.getPathSegments().get(1);
                Log.d("Inside deleteInternal of TaskProvider match is Updated_tasks_id","id is "+id );
                Log.d("Deleting the record in updated table","id is " +id);
                result = db.delete("UpdatedTasks", "_id=" + id, null);
                break;
                
            }
            case DELETED_TASKS_ID: {
                id = url.getPathSegments().get(1);
                Log.d("Inside deleteInternal of TaskProvider match is Deleted_tasks_id","id is "+id );
                Log.d("Deleting the record in deleted table","id is " +id);
                // Completes a recorded deletion: the DeletedTasks entry is removed, along with any
                // Tasks row that still has the same _id.
                db.execSQL(DELETED_TASK_SYNC_DELETE + id);
                result = db.delete("Tasks", "_id=" + id, null);
                break;
            }
            case TASKS_REMINDERS_ID: {
                id = url.getPathSegments().get(1);
                Log.d("Inside deleteInternal of TaskProvider match is Deleted Reminder _tasks_id","id is "+id );
                result = db.delete("TasksReminders", "_id="+id, null);
                break;
            }
            case SYNCSTATE:
                result =  getSyncState().asContentProvider().delete(url, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        Log.d(" This is the result after delete of this " , id +" "+ result);
        return result;
    }

    @Override
    public int updateInternal(Uri url, ContentValues values, String where, String[] selectionArgs) {

        // Only SYNCSTATE is handled without an id. Every other URI must end in a numeric segment
        // for ContentUris.parseId, which happens before the switch.
        int match = sURLMatcher.match(url);
        int count = 0;

        if (SYNCSTATE == match) {
            return getSyncState().asContentProvider().update(
                    url, values, where, selectionArgs);
        }
        long id = ContentUris.parseId(url);
        Log.d(TAG, "Entering updateInternal(), match =" + match +
                        " id =" + id );

        SQLiteDatabase db = getDatabase();
        
        switch (match) {
        	case TASKS_ACCOUNTS_ID: {
        		// After the account row changes, every task whose accountKey equals that account's
        		// key is copied into UpdatedTasks; tasks already there keep their earlier copy
        		// because of "or ignore".
        		count = db.update("TasksAccounts", values, "_id=" + id, null);
        		db.execSQL("insert or ignore into UpdatedTasks select * from tasks where accountKey="
        		        + "(select _sync_account_key from TasksAccounts where _id=?)", new Object[] {id});
        		break;
        	}
            case TASKS_ID: {
                 // Removes any pending UpdatedTasks copy of the task before the edit, so an edit
                 // through tasks/<id> leaves no shadow row behind.
                 db.execSQL(UPDATED_TASK_SYNC_DELETE + id);
                 count = db.update("Tasks", values, "_id=" + id, null);
                 break;
            }
            case SYNCED_TASKS_ID: {
                // Delete, update, then copy: UpdatedTasks ends up holding the row as it is after
                // the edit. Without the delete, "insert or ignore" would keep the stale copy.
                db.execSQL(UPDATED_TASK_SYNC_DELETE + id);
                count = db.update("Tasks", values, "_id=" + id, null);
                db.execSQL(UPDATED_TASK_SYNC_INSERT + id);
                
                break;
            }
            case UPDATED_TASKS_ID: {
                // Updates the Tasks row, not the shadow table, and then records it; an existing
                // UpdatedTasks copy is left unchanged.
                count = db.update("Tasks", values, "_id=" + id, null);
                db.execSQL(UPDATED_TASK_SYNC_INSERT + id);
               
                break;
            }
            case TASKS_REMINDERS_ID: {
                count = db.update("TasksReminders", values, "_id=" + id, null);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + url);
            }
        }
        // Runs after the update for every matched case, with the URI's id used as the task id. It
        // does nothing unless values contain complete or reminder_set.
        processReminderSettings (db, id, values);
       
        return count;
    }

    /**
     * Decides the reminder row's fate from the new values and the task's stored reminder_set, read
     * after the update. complete=1 deletes the reminder. reminder_set>0 or complete=0, with a
     * stored reminder_set of 1, inserts or updates it. Anything else deletes it. For example,
     * {complete:0} on a task whose reminder_set is 0 deletes the reminder.
     */
    private void processReminderSettings(SQLiteDatabase db, long id, ContentValues values) {
        Log.d(TAG, "Entering processReminderSettings");

        int completedSet = NOT_DEFINED;
        int reminderSet = NOT_DEFINED;

        if (values.containsKey("complete")) {
            completedSet = values.getAsInteger("complete");
        }
        if (values.containsKey("reminder_set")) {
            reminderSet = values.getAsInteger("reminder_set");
        }

        if ((reminderSet != NOT_DEFINED) || (completedSet != NOT_DEFINED)) {
            //  Get REMINDER_SET from the task
            Uri uri = Tasks.TASK_CONTENT_URI;
            // The read goes through queryInternal. If no row comes back, hasReminder stays 0 and
            // the delete branch is taken.
            String[] projection = new String[] {"reminder_set"};
            String selection = "_id=?";
            String[] selectionArgs = new String[] { Long.toString(id) };

            Cursor cursor = queryInternal (uri, projection, selection, selectionArgs, null);
            long hasReminder = 0;
            if (cursor != null && cursor.getCount() > 0) {
                if(cursor.moveToNext())
                hasReminder = cursor.getLong(0);
            }if(cursor!=null)
                cursor.close();

            Log.e("TAG", "reminderSet: " + reminderSet);
            Log.e("TAG", "completedSet: " + completedSet);
            Log.e("TAG", "hasReminder: " + hasReminder);

            if (completedSet == 1) {
                Log.e("TAG", "Task is completed so Delete task record from reminder table:");

                db.execSQL(REMINDER_TASK_DELETE + id);
            } else if (((reminderSet > 0) || (completedSet == 0)) && (hasReminder == 1)) {
                Log.e("TAG", "inser or update reminder table:");
                insertOrUpdateReminder( values, db, id);
            } else {
                Log.e("TAG", "Delete task record from reminder table:");

                // no active reminder for this task, so delete its reminder record
                db.execSQL(REMINDER_TASK_DELETE + id);
            }
        }
    }
    
    /**
     * Keeps one reminder row for the task in step with cv, then sets the alarm from new_cv, which
     * always holds task_id and reminder_time by that point. cv is the caller's object and may gain
     * extra keys in the insert path.
     */
    private void insertOrUpdateReminder(ContentValues cv, SQLiteDatabase db, long id) {
        Log.d(TAG, "Entering insertOrUpdateReminder(), id=" + id);

        String selection = "task_id=?";
        String[] projectionIn = {"_id", "task_id"};
        String[] selectionArgs = new String[] { Long.toString(id) };

        Cursor cursor_reminder = null;
        Cursor cursor_task = null;
        Uri reminderUri = Tasks.TaskReminderAlerts.REMINDER_CONTENT_URI;

        ContentValues new_cv = new ContentValues();
        new_cv.put("task_id", id);

        if (cv == null) {
            Log.d(TAG, "insertOrUpdateReminder() - cv == null Exiting...");
            return;
        }

        try {
            Log.i("ROBIN", "reminder uri is: "+reminderUri);
            // The result only decides between updating an existing reminder row and inserting a
            // new one.
            cursor_reminder = queryInternal(reminderUri, projectionIn, selection, selectionArgs, null );
            // reminder already exists for this task
            long newtime;
            
                      
            if ((cursor_reminder != null) && (cursor_reminder.getCount() > 0)) { 
                ContentValues cv_in = null;
                
                // Updating an existing row needs both reminder_time and reminder_set in cv; if
                // either is absent the method returns and no alarm is set.
                if ((!cv.containsKey("reminder_time")) ||
                        (!cv.containsKey("reminder_set"))) {
                   if(cursor_reminder != null)
                	 cursor_reminder.close();
                    Log.d(TAG, "insertOrUpdateReminder() - No REMINDER_TIME and REMINDER_SET"
                                    + " Exiting...");
                    return;
                }
                
                cv_in = new ContentValues();
                
                newtime = cv.getAsLong("reminder_time").longValue();
                cv_in.put("reminder_time", newtime);
                // state 0 means the reminder is on and 1 means off; the update applies to every
                // reminder row with this task_id.
                if (cv.getAsInteger("reminder_set").intValue() > 0) {
                    cv_in.put("state", 0);
                } else {
                    cv_in.put("state", 1);
                }
                cv_in.put("subject", cv.getAsString("subject"));
                cv_in.put("start_date", cv.getAsString("start_date"));
                cv_in.put("due_date", cv.getAsString("due_date"));
                cv_in.put("accountkey", cv.getAsString("accountKey"));
                cv_in.put("reminder_type", cv.getAsString("reminder_type"));
                
                db.update("TasksReminders", cv_in, selection, selectionArgs);

                new_cv.put("reminder_time", newtime);
                Log.d(TAG, "insertOrUpdateReminder() - existing reminder, updating");
            }
            else  {   // No reminder currently exists

                int completedSet = NOT_DEFINED;

                if (cv.containsKey("complete")) {
                    completedSet = cv.getAsInteger("complete");
                }

                // Missing values are read from the task row when reminder_time is absent, or when
                // reminder_set is absent and complete is 0. For example, {complete:0} alone
                // triggers the read, while {reminder_set:1, reminder_time:t} does not.
                if (((!cv.containsKey("reminder_set")) && (completedSet == 0))
                        || !cv.containsKey("reminder_time")) {
                    // Values not supplied, get them from the DB
                    Uri taskUri = ContentUris.withAppendedId(Tasks.TASK_CONTENT_URI, id);
                    
                    if (taskUri == null)
                        return;
                    String[] projectionTable = { "reminder_set",
                            "subject",
                            "start_date",
                            "due_date",
                            "accountKey",
                            "reminder_type",
                            "reminder_time" };
                    cursor_task = queryInternal(taskUri,projectionTable , null, null, null );
                    if (cursor_task == null)
                        return;
                    // cv is filled from the task only when exactly one row matches; the loaded
                    // values replace any already in cv.
                    if (cursor_task.getCount() == 1) {
                        cursor_task.moveToFirst();
                        cv.put("reminder_set", cursor_task.getInt(0));
                        cv.put("subject", cursor_task.getString(1));
                        cv.put("start_date", cursor_task.getLong(2));
                        cv.put("due_date", cursor_task.getLong(3));
                        cv.put("accountKey", cursor_task.getInt(4));
                        cv.put("reminder_type", cursor_task.getInt(5));
                        cv.put("reminder_time", cursor_task.getLong(6));
                    }
                }

                long remTime = cv.getAsLong("reminder_time").longValue();
                new_cv.put ("reminder_time", remTime);
                
                int remSet = cv.getAsInteger("reminder_set").intValue();
                 
                Time tmp_time = new Time();
                 
                tmp_time.setToNow();
                 
                if (remSet > 0) {
                    new_cv.put("state", 0);
                } else {
                    new_cv.put("state", 1);
                }

                // reminder time already passed
                if (remTime < tmp_time.toMillis(true)) {
                    // A reminder time earlier than now overrides the 0/1 state with 2; the row is
                    // still inserted and the alarm still set.
                    new_cv.put("state", 2);
                }

                new_cv.put("subject", cv.getAsString("subject"));
                new_cv.put("start_date", cv.getAsString("start_date"));
                new_cv.put("due_date", cv.getAsString("due_date"));
                new_cv.put("accountkey", cv.getAsString("accountKey"));
                new_cv.put("reminder_type", cv.getAsString("reminder_type"));
                
            
                mTasksReminderInserter.insert(new_cv);
            }  
            // Runs on both the update path and the insert path, with the reminder_time that was
            // stored.
            scheduleReminder(new_cv);
          } finally { 
              if(cursor_reminder!=null)
                  cursor_reminder.close();
            if(cursor_task!=null)
            	cursor_task.close();
          }
    }

    /**
     * Requests a sync for the account under the Tasks authority. The upload flag is always set;
     * when a feed URL is given, it is added and the sync is marked manual.
     */
    private void scheduleSync(Account account, boolean uploadChangesOnly, String url) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, uploadChangesOnly);
        if (url != null) {
            extras.putString("feed", url);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        }

        ContentResolver.requestSync(account, Tasks.TasksTbl.CONTENT_URI.getAuthority(), extras);
    }

    @Override
    public void onSyncStop(SyncContext context, boolean success) {
        super.onSyncStop(context, success);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onSyncStop() success: " + success);
        }
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {

        Log.d(TAG, "TaskProvider onAccountsUpdated()");

        SQLiteDatabase db = getDatabase();

        // Mark each account currently on the device.
        HashMap<Account, Boolean> accountHasTasks = new HashMap<Account, Boolean>();
        // Accounts are rebuilt from name and type, so contains() matches rows read back from the
        // database on those two fields.
        HashSet<Account> validAccounts = new HashSet<Account>();
        for (Account account : accounts) {
            validAccounts.add(new Account(account.name, account.type));
            accountHasTasks.put(account, false);
        }

        // Remove from the tasks db all accounts that no longer exist
        ArrayList<Account> accountsToDelete = new ArrayList<Account>();

        // The transaction makes the read and every delete succeed or fail together; without
        // setTransactionSuccessful, endTransaction rolls it all back.
        db.beginTransaction();
        try {
            for (String table : new String[]{"TasksAccounts"}) {
                Log.d(TAG, "Querying for the tasks accounts");
                Cursor c = db.rawQuery(
                        "SELECT DISTINCT _sync_account,_sync_account_type from " + table,
                        null);
                while (c.moveToNext()) {
                    if (c.getString(0) != null && c.getString(1) != null) {
                        Account currAccount = new Account(c.getString(0), c.getString(1));
                        if (!validAccounts.contains(currAccount)) {
                            accountsToDelete.add(currAccount);
                        }
                    }
                }
                c.close();
            }
            for (Account account : accountsToDelete) {
                // The local account is never removed
                if(!account.type.equals(ACCOUNT_TYPE_LOCAL)){
                    // Bound parameters carry the account name and type into the DELETE.
                    String[] params = {account.name, account.type};
                    db.execSQL("DELETE FROM TasksAccounts" +
                            " WHERE _sync_account= ?" +
                            " AND _sync_account_type= ?",params);
                }
                
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    void bootCompleted() {
    }

    public EntityIterator queryEntities(Uri uri, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.d (TAG, "TaskProvider queryEntities()");

        // Only TASKS and TASKS_ID are supported. Each cursor row becomes an Entity holding its
        // column values, and each read advances the cursor, as CursorEntityIterator requires of
        // getEntityAndIncrementCursor.
        int match = sURLMatcher.match(uri);
        switch (match) {
        case TASKS:
        case TASKS_ID:
        {
            String syncId = null;
            if (match == TASKS_ID) {
                syncId = uri.getPathSegments().get(1);
            }
            Cursor cursor = queryInternal(uri, null, selection, selectionArgs, sortOrder);
            return new CursorEntityIterator(cursor) {
                @Override
                public Entity getEntityAndIncrementCursor(Cursor c) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    c.moveToNext();
                    return new Entity(values);
                }
            };
        }

        default:
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * A list of ContentValues rows, the value type of EventInstancesMap.
     */
    public static final class InstancesList extends ArrayList<ContentValues> {
    }

    public static final class EventInstancesMap extends HashMap<String, InstancesList> {
        /**
         * Groups rows by sync id and creates the list on first use: add("a", v1) then add("a", v2)
         * leaves one list holding both rows.
         */
        public void add(String syncId, ContentValues values) {
            InstancesList instances = get(syncId);
            if (instances == null) {
                instances = new InstancesList();
                put(syncId, instances);
            }
            instances.add(values);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        Log.d (TAG, "TaskProvider applyBatch()");
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] results = null;
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // Failures are swallowed; the transaction is rolled back
            db.endTransaction();
            return results;
        }
        db.endTransaction();
        return results;
    }

    public static void scheduleReminder(Context context, AlarmManager manager,
            long alarmTime, long task_id) {
        Log.d (TAG, "TaskProvider scheduleReminder()");
        Log.v(TAG ,  " inside schedule reminder to set a reminder for a task ");
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        Intent intent = new Intent( ACTION_REFERESH_ALARM);
        intent.setData(ContentUris.withAppendedId (Uri.parse
                    ("content://tasks/task"),  alarmTime));
        intent.putExtra("_id", task_id );
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // RTC_WAKEUP reads alarmTime as wall-clock milliseconds and wakes the device when it
        // fires.
        manager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        Time time = new Time();
        time.set(alarmTime);
        String timeStr = time.format(" %a, %b %d, %Y %I:%M%P");
        Log.d(TAG ,
                "Scheduled reminder at "  + alarmTime + " " +
                intent.getLongExtra("reminder_time", -1) + "  " 
                + timeStr);

    }

    /**
     * Works through the ContentResolver, so it can be called from outside the provider. It first
     * reads the _id of each reminder row for the task, then deletes each row through its own row
     * URI.
     */
    public static void removeReminder(Context context, long task_id) {
        Log.d (TAG, "TaskProvider removeReminder()");
        ContentResolver cr = context.getContentResolver();            
    
        String selection = "task_id=?";
        
        String[] projectionIn = {"_id"};
        String[] selectionArgs = new String[] { Long.toString(task_id) };
        Cursor cursor_reminder = null;

        Uri reminderUri = Tasks.TaskReminderAlerts.REMINDER_CONTENT_URI;

        // The query returns null when the provider cannot be reached; the loop and close below
        // only run for a non-null cursor.
        cursor_reminder = cr.query(reminderUri, projectionIn, selection, selectionArgs, null );
        if(cursor_reminder != null){
        while (cursor_reminder.moveToNext()) {
        	long id = cursor_reminder.getLong(0);
            Uri reminderIdUri = ContentUris.withAppendedId(Tasks.TaskReminderAlerts.REMINDER_CONTENT_URI, id);
         if(reminderIdUri != null){
        	 Log.i("inside removereminder of task provider for reminder delete id is ", ""+id);
            cr.delete(reminderIdUri,null,null);}
        }
        if(cursor_reminder != null)
            cursor_reminder.close();
        }
    }
}
