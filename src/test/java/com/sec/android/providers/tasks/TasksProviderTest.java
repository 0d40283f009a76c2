package com.sec.android.providers.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksProviderTest {
    /**
     * Taken once from the host clock when the class loads, so a reminder set for this time lies
     * ahead of now in every test.
     */
    private static final long FUTURE = System.currentTimeMillis() + 86400000L;

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // a fresh database in each test gets its "My Task" account only with this set
        TasksProvider.mIsinit = true;
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    /**
     * The path goes in as written, so one string can name both table and row, as in "tasks/3".
     */
    private static Uri uri(String path) {
        return Uri.parse("content://tasks/" + path);
    }

    /**
     * The path picks the route: "tasks" for a plain insert or "syncTasks" for one marked for sync.
     * accountKey 0 ties the task to the local account, while a key with no account row hides the
     * task from joined reads.
     */
    private long insertTask(String path, String subject, int accountKey) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("accountKey", accountKey);
        return ContentUris.parseId(mResolver.insert(uri(path), values));
    }

    /**
     * Stores a reminder row for taskId at time and returns its id; the provider is expected to
     * schedule an alarm for it as well.
     */
    private long insertReminder(long taskId, long time) {
        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        values.put("reminder_time", time);
        return ContentUris.parseId(mResolver.insert(uri("TasksReminders"), values));
    }

    /**
     * Writes one column over every row the path selects, with no selection, so "tasks/5" limits it
     * to that row; the value is stored in its string form, 1 as "1".
     */
    private int update(String path, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        return mResolver.update(uri(path), values, null, null);
    }

    /** The given column of each row, in _id order. */
    private List<String> column(Uri uri, String column, String selection) {
        List<String> values = new ArrayList<>();
        // Values are read with getString, so numbers come back as text such as "0"; the selection
        // takes no arguments, and no match gives an empty list.
        try (Cursor c = mResolver.query(uri, new String[] {column}, selection, null, "_id")) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /**
     * Reaches the in-process provider object for calls the resolver lacks, such as getDatabase,
     * queryEntities and onSyncStop.
     */
    private TasksProvider provider() {
        return (TasksProvider) mResolver.acquireContentProviderClient("tasks")
                .getLocalContentProvider();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Checks the alarm the shadow reports next: a wake-up alarm at time whose broadcast carries
     * the refresh action and the task id in its _id extra.
     */
    private void assertAlarm(long time, long taskId) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(time, alarm.triggerAtTime);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.android.task.ACTION_REFERESH_ALARM", intent.getAction());
        assertEquals(taskId, intent.getLongExtra("_id", -1));
    }

    @Test
    public void startBuildsTheDatabaseAndTheLocalAccount() {
        // On a fresh database the accounts table holds exactly one row, the local account, with
        // key "0" and type "local".
        try (Cursor c = mResolver.query(uri("TasksAccounts"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals("My Task", c.getString(c.getColumnIndex("_sync_account")));
            assertEquals("0", c.getString(c.getColumnIndex("_sync_account_key")));
            assertEquals("local", c.getString(c.getColumnIndex("_sync_account_type")));
        }
        List<String> names = new ArrayList<>();
        // sqlite_master lists tables and views alike; containsAll lets other objects such as
        // indexes exist, and _sync_state comes from the base class's bootstrapDatabase.
        try (Cursor c = provider().getDatabase().rawQuery("SELECT name FROM sqlite_master", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        assertTrue(names.containsAll(Arrays.asList("Tasks", "DeletedTasks", "UpdatedTasks",
                "TasksReminders", "TasksAccounts", "tasks_cleanup", "view_tasks", "_sync_state")));
    }

    @Test
    public void insertTaskReturnsItsUri() {
        ContentValues values = new ContentValues();
        values.put("subject", "Buy milk");
        values.put("accountKey", 0);
        // The first row of a fresh database gets id 1, so the returned URI is tasks/1.
        assertEquals(uri("tasks/1"), mResolver.insert(uri("tasks"), values));
        assertEquals(Arrays.asList("Buy milk"), column(uri("tasks/1"), "subject", null));
    }

    @Test
    public void insertForSyncMarksTheTaskDirty() {
        // An insert through syncTasks is expected to set _sync_dirty to 1 and give a clientId of
        // "new_task_" followed by digits.
        long id = insertTask("syncTasks", "Sync me", 0);
        try (Cursor c = mResolver.query(uri("tasks/" + id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex("_sync_dirty")));
            assertTrue(c.getString(c.getColumnIndex("clientId")).matches("new_task_\\d+"));
        }
    }

    @Test
    public void readShowsTasksJoinedToTheirAccount() {
        long mine = insertTask("tasks", "Mine", 0);
        // Account key 9 has no account row, so the joined reads through "tasks" and "_Tasks" leave
        // this task out.
        insertTask("tasks", "No account", 9);
        assertEquals(Arrays.asList("Mine"), column(uri("tasks"), "subject", null));
        assertEquals(Arrays.asList("Mine"), column(uri("_Tasks"), "subject", null));
        // selected comes from the account row, 1 for the local account; the unjoined task's id,
        // mine + 1, reads as no rows.
        assertEquals(Arrays.asList("1"), column(uri("tasks/" + mine), "selected", null));
        assertEquals(Arrays.asList(), column(uri("tasks/" + (mine + 1)), "subject", null));
    }

    @Test
    public void editTaskDropsItsPendingSyncCopy() {
        long id = insertTask("tasks", "Old", 0);
        // The sync edit leaves a copy in UpdatedTasks; the plain edit after it is expected to set
        // the subject and drop that copy.
        update("syncTasks/" + id, "subject", "Synced");
        assertEquals(1, update("tasks/" + id, "subject", "New"));
        assertEquals(Arrays.asList("New"), column(uri("tasks"), "subject", null));
        assertEquals(Arrays.asList(), column(uri("UpdatedTasks"), "subject", null));
    }

    @Test
    public void editForSyncKeepsACopyInUpdatedTasks() {
        long first = insertTask("tasks", "First", 0);
        long second = insertTask("tasks", "Second", 0);
        // Edits through syncTasks/<id> and UpdatedTasks/<id> each count one row and each leave a
        // copy, listed here in _id order.
        assertEquals(1, update("syncTasks/" + first, "subject", "First edited"));
        assertEquals(1, update("UpdatedTasks/" + second, "subject", "Second edited"));
        assertEquals(Arrays.asList("First edited", "Second edited"),
                column(uri("UpdatedTasks"), "subject", null));
    }

    @Test
    public void deleteRemovesTasksAndClearsSyncRecords() {
        long withReminder = insertTask("tasks", "Reminded", 0);
        long synced = insertTask("tasks", "Synced", 0);
        long updated = insertTask("tasks", "Updated", 0);
        insertTask("tasks", "Keep", 0);
        insertTask("tasks", "Drop", 0);
        insertReminder(withReminder, FUTURE);

        // Deleting a task also removes its reminders.
        assertEquals(1, mResolver.delete(uri("tasks/" + withReminder), null, null));
        assertEquals(Arrays.asList(), column(uri("TasksReminders"), "_id", null));

        // A delete through syncTasks keeps a copy in DeletedTasks until it is deleted by id there.
        assertEquals(1, mResolver.delete(uri("syncTasks/" + synced), null, null));
        assertEquals(Arrays.asList("Synced"), column(uri("DeletedTasks"), "subject", null));
        mResolver.delete(uri("DeletedTasks/" + synced), null, null);
        assertEquals(Arrays.asList(), column(uri("DeletedTasks"), "subject", null));

        update("syncTasks/" + updated, "subject", "Updated");
        // Deleting through UpdatedTasks drops only the copy; the task itself stays, as the final
        // list shows.
        assertEquals(1, mResolver.delete(uri("UpdatedTasks/" + updated), null, null));
        assertEquals(Arrays.asList(), column(uri("UpdatedTasks"), "subject", null));

        // The selection delete removes only Drop; with Reminded and Synced already gone, Updated
        // and Keep remain.
        assertEquals(1, mResolver.delete(uri("tasks"), "subject=?", new String[] {"Drop"}));
        assertEquals(Arrays.asList("Updated", "Keep"), column(uri("tasks"), "subject", null));
    }

    @Test
    public void reminderIsStoredAndScheduled() {
        long task = insertTask("tasks", "Call", 0);
        long reminder = insertReminder(task, FUTURE);
        assertAlarm(FUTURE, task);
        // Editing through TasksReminders/<id> changes the stored time.
        assertEquals(1, update("TasksReminders/" + reminder, "reminder_time", FUTURE + 1));
        assertEquals(Arrays.asList(String.valueOf(FUTURE + 1)),
                column(uri("TasksReminders"), "reminder_time", "task_id=" + task));

        // With null as its second argument, scheduleReminder still sets the alarm for the task.
        TasksProvider.scheduleReminder(mContext, null, FUTURE + 2, task);
        assertAlarm(FUTURE + 2, task);
    }

    @Test
    public void removeReminderAndDeleteByIdRemoveOnlyTheirRows() {
        // The unused task makes first's id 2, the same as secondA's reminder id, so only a removal
        // keyed on task_id leaves both of second's rows.
        insertTask("tasks", "Unused", 0);
        long first = insertTask("tasks", "First", 0);
        long second = insertTask("tasks", "Second", 0);
        insertReminder(first, FUTURE);
        long secondA = insertReminder(second, FUTURE);
        long secondB = insertReminder(second, FUTURE + 1);

        TasksProvider.removeReminder(mContext, first);
        assertEquals(Arrays.asList(String.valueOf(second), String.valueOf(second)),
                column(uri("TasksReminders"), "task_id", null));
        assertEquals(Arrays.asList(String.valueOf(secondB)),
                column(uri("TasksReminders/" + secondB), "_id", null));

        // A delete by reminder id removes secondA alone.
        assertEquals(1, mResolver.delete(uri("TasksReminders/" + secondA), null, null));
        assertEquals(Arrays.asList(String.valueOf(secondB)),
                column(uri("TasksReminders"), "_id", null));
    }

    @Test
    public void reminderFollowsTaskEdits() {
        // the host's clock, which android.text.format.Time reads, starts at 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        long task = insertTask("tasks", "Pay bill", 0);
        String ofTask = "task_id=" + task;
        ContentValues values = new ContentValues();
        values.put("reminder_set", 1);
        values.put("reminder_time", FUTURE);
        // Turning reminder_set on with a future time through a task edit is expected to create a
        // reminder row in state 0 and schedule its alarm.
        mResolver.update(uri("tasks/" + task), values, null, null);
        assertEquals(Arrays.asList("0"), column(uri("TasksReminders"), "state", ofTask));
        assertAlarm(FUTURE, task);

        // Completing the task removes its reminder row.
        update("tasks/" + task, "complete", 1);
        assertEquals(Arrays.asList(), column(uri("TasksReminders"), "state", ofTask));

        // reopened: the reminder comes back from the task's own values
        update("tasks/" + task, "complete", 0);
        assertEquals(Arrays.asList("0"), column(uri("TasksReminders"), "state", ofTask));
        assertAlarm(FUTURE, task);

        // With the task complete again, a reminder time long past, 1000, is expected to give a row
        // in state 2.
        update("tasks/" + task, "complete", 1);
        values.put("reminder_time", 1000L);
        mResolver.update(uri("tasks/" + task), values, null, null);
        assertEquals(Arrays.asList("2"), column(uri("TasksReminders"), "state", ofTask));

        // Clearing reminder_set removes the row.
        update("tasks/" + task, "reminder_set", 0);
        assertEquals(Arrays.asList(), column(uri("TasksReminders"), "state", ofTask));

        // set again without a time: the task's own time is taken
        update("tasks/" + task, "reminder_set", 1);
        assertEquals(Arrays.asList("1000"), column(uri("TasksReminders"), "reminder_time", ofTask));
    }

    @Test
    public void accountsAreStoredAndLeaveWithTheirTasks() {
        Account account = new Account("user@example.com", "com.example");
        AccountManager manager = AccountManager.get(mContext);
        // The account is also added to AccountManager, so it counts as present until it is removed
        // below.
        manager.addAccountExplicitly(account, null, null);
        ContentValues values = new ContentValues();
        values.put("_sync_account", account.name);
        values.put("_sync_account_type", account.type);
        // Key "5" is what the work task's accountKey refers to.
        values.put("_sync_account_key", "5");
        values.put("displayName", "Work");
        long row = ContentUris.parseId(mResolver.insert(uri("TasksAccounts"), values));
        insertTask("tasks", "Work task", 5);
        insertTask("tasks", "Home task", 0);
        // Unselecting the account row is expected to show 0 in selected for its task and to put
        // that task in UpdatedTasks.
        assertEquals(1, update("TasksAccounts/" + row, "selected", 0));
        assertEquals(Arrays.asList("0", "1"), column(uri("tasks"), "selected", null));
        assertEquals(Arrays.asList("Work task"), column(uri("UpdatedTasks"), "subject", null));

        manager.removeAccountExplicitly(account);
        // Idling the main looper lets the account removal be handled; afterwards only the local
        // account and its task are left.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("My Task"),
                column(uri("TasksAccounts"), "_sync_account", null));
        assertEquals(Arrays.asList("Home task"), column(uri("tasks"), "subject", null));
    }

    @Test
    public void searchTakesQuotesAndWildcardsLiterally() {
        // Subjects holding %, _ and ' check that wildcards and quotes in the search text match
        // only themselves.
        insertTask("tasks", "50% off", 0);
        insertTask("tasks", "a_b", 0);
        insertTask("tasks", "it's", 0);
        ContentValues values = new ContentValues();
        values.put("subject", "Shopping");
        values.put("body", "abc");
        values.put("accountKey", 0);
        mResolver.insert(uri("tasks"), values);

        assertEquals(Arrays.asList("50% off"), search("%"));
        assertEquals(Arrays.asList("a_b"), search("_"));
        assertEquals(Arrays.asList("it's"), search("'"));
        // "bc" appears only in the body "abc", so the search covers the body too.
        assertEquals(Arrays.asList("Shopping"), search("bc"));
    }

    private List<String> search(String text) {
        // appendPath encodes the text as one path segment, so characters such as % reach the
        // provider intact.
        return column(uri("searchresult").buildUpon().appendPath(text).build(), "subject", null);
    }

    @Test
    public void suggestionsNameTasksWithoutSubject() {
        long titled = insertTask("tasks", "Buy milk", 0);
        ContentValues values = new ContentValues();
        values.put("body", "milk and bread");
        values.put("accountKey", 0);
        long untitled = ContentUris.parseId(mResolver.insert(uri("tasks"), values));

        // The suggestion query takes its term from selectionArgs[0]; both tasks mention milk, one
        // in the subject and one only in the body.
        try (Cursor c = mResolver.query(uri("search_suggest_query"), null, null,
                new String[] {"milk"}, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Buy milk", c.getString(c.getColumnIndex("suggest_text_1")));
            assertEquals(titled, c.getLong(c.getColumnIndex("suggest_intent_data_id")));
            c.moveToNext();
            // A task without a subject shows the no_subject string as its first line.
            assertEquals(mContext.getString(R.string.no_subject),
                    c.getString(c.getColumnIndex("suggest_text_1")));
            assertEquals(untitled, c.getLong(c.getColumnIndex("_id")));
        }
        // An empty term gives a null cursor.
        assertNull(mResolver.query(uri("search_suggest_query"), null, null, new String[] {""}, null));
    }

    @Test
    public void typesNameTheUrisAndRefuseUnknownOnes() {
        // Collection paths get the dir type and id paths the item type.
        assertEquals("vnd.android.cursor.dir/task", mResolver.getType(uri("TasksReminders")));
        assertEquals("vnd.android.cursor.item/task", mResolver.getType(uri("tasks/3")));
        // An unknown path throws IllegalArgumentException both from getType on the provider and
        // from a query through the resolver.
        try {
            provider().getType(uri("nothing"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            mResolver.query(uri("nothing"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void batchIsOneTransaction() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(uri("tasks"))
                .withValue("subject", "One").withValue("accountKey", 0).build());
        ops.add(ContentProviderOperation.newInsert(uri("tasks"))
                .withValue("subject", "Two").withValue("accountKey", 0).build());
        ContentProviderResult[] results = mResolver.applyBatch("tasks", ops);
        // On a fresh database the second insert of the batch lands at tasks/2.
        assertEquals(uri("tasks/2"), results[1].uri);

        // The list now repeats both inserts and adds one for an unknown path; the batch is
        // expected to return null and roll back, so only the first batch's two rows remain.
        ops.add(ContentProviderOperation.newInsert(uri("nothing")).withValue("x", 1).build());
        assertNull(mResolver.applyBatch("tasks", ops));
        assertEquals(Arrays.asList("One", "Two"), column(uri("tasks"), "subject", null));
    }

    @Test
    public void syncStateKeepsOneRowAnAccount() {
        // The syncstate path reaches the sync state rows, which are unique on account name and
        // type.
        Uri syncState = uri("syncstate");
        ContentValues values = new ContentValues();
        values.put("account_name", "a");
        values.put("account_type", "t");
        values.put("data", new byte[] {1});
        mResolver.insert(syncState, values);
        values.put("account_name", "b");
        // Only account_name changes, so this stores a second row, for b.
        mResolver.insert(syncState, values);

        ContentValues data = new ContentValues();
        data.put("data", new byte[] {2});
        // The update reaches only a's row.
        assertEquals(1, mResolver.update(syncState, data, "account_name=?", new String[] {"a"}));
        values.put("data", new byte[] {3});
        // Inserting b again replaces its row instead of adding one, so the count stays 2 and b's
        // data is now 3.
        mResolver.insert(syncState, values);
        try (Cursor c = mResolver.query(syncState, new String[] {"account_name", "data"},
                null, null, "account_name")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(2, c.getBlob(1)[0]);
            c.moveToNext();
            assertEquals("b", c.getString(0));
            assertEquals(3, c.getBlob(1)[0]);
        }
        assertEquals(1, mResolver.delete(syncState, "account_name=?", new String[] {"b"}));
        assertEquals(Arrays.asList("a"), column(syncState, "account_name", null));
    }

    @Test
    public void entitiesHoldTheTasksRows() throws Exception {
        insertTask("tasks", "One", 0);
        long two = insertTask("tasks", "Two", 0);
        insertTask("tasks", "Three", 0);
        List<String> subjects = new ArrayList<>();
        // queryEntities yields one Entity per matching row, with the task columns as its values;
        // the selection skips Two.
        EntityIterator it = provider().queryEntities(uri("tasks"), "subject<>?",
                new String[] {"Two"}, "_id");
        while (it.hasNext()) {
            subjects.add(it.next().getEntityValues().getAsString("subject"));
        }
        it.close();
        assertEquals(Arrays.asList("One", "Three"), subjects);

        // An id path yields that task alone.
        it = provider().queryEntities(uri("tasks/" + two), null, null, null);
        Entity entity = it.next();
        assertEquals("Two", entity.getEntityValues().getAsString("subject"));
        assertFalse(it.hasNext());
        it.close();
    }

    @Test
    public void syncHelpersGroupBySyncIdAndEndASync() {
        // EventInstancesMap gathers values under each sync id in the order added; the same
        // ContentValues may sit under two ids.
        TasksProvider.EventInstancesMap map = new TasksProvider.EventInstancesMap();
        ContentValues first = new ContentValues();
        ContentValues second = new ContentValues();
        map.add("s1", first);
        map.add("s1", second);
        map.add("s2", first);
        assertEquals(Arrays.asList(first, second), map.get("s1"));
        assertEquals(1, map.get("s2").size());

        boolean[] changed = {false};
        // Registered with descendants on the root URI, the observer sees changes posted for that
        // URI.
        mResolver.registerContentObserver(Tasks.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // A failed sync posts nothing and a successful one posts a change; idling the main looper
        // lets any posted delivery run before each check.
        provider().onSyncStop(null, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(changed[0]);
        provider().onSyncStop(null, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
    }
}
