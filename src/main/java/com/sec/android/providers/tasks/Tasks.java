/*
 * Builds the content URIs for the tasks authority, with nested classes that reuse or extend the
 * base URI.
 */
package com.sec.android.providers.tasks;

import android.net.Uri;

/**
 * The URIs under which TasksProvider serves its data (authority "tasks").
 */
public final class Tasks {
    public static final Uri CONTENT_URI = Uri.parse("content://tasks");
    public static final Uri TASK_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "tasks");

    public static final class TasksTbl {
        public static final Uri CONTENT_URI = TASK_CONTENT_URI;
    }

    public static final class TaskReminderAlerts {
        public static final Uri REMINDER_CONTENT_URI =
                Uri.withAppendedPath(Tasks.CONTENT_URI, "TasksReminders");
    }
}
