/*
 * Adds and removes reminder events through the calendar content provider. addCalendarEvent gets a
 * calendar id, creating a local calendar for the app when the provider has none, then inserts an
 * event and a reminder tied to the event's id. deleteCalendarEvent scans every event and deletes
 * those whose title matches.
 */
package com.braderio.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarReminder {

    private static final String TAG = "CalendarReminderUtils";
    /**
     * Provider URIs for calendars, events and reminders, used directly by the query, insert and
     * delete calls.
     */
    private static String CALENDARS_URI = "content://com.android.calendar/calendars";
    private static String EVENTS_URI = "content://com.android.calendar/events";
    private static String REMINDERS_URI = "content://com.android.calendar/reminders";
    /**
     * Name, account and display values given to a calendar made by createCalendar.
     */
    private static String CALENDAR_NAME = "rebate";//日历名称
    private static String ACCOUNT_NAME = "reminder@calendar.example";//帐号名称
    private static String ACCOUNT_TYPE = "com.braderio.rebate";//帐号类型
    private static String CALENDAR_DISPLAY_NAME = "每日好价";

    private static int getOrCreateCalendarId(Context context) {
        // Any existing calendar counts: queryCalendarId has no selection and returns the first
        // row's id, whatever its account.
        int calendarId = queryCalendarId(context);
        if (calendarId >= 0) {
            //  已有这个账户
            return calendarId;
        }
        //  新建一个账户
        long id = createCalendar(context);
        // After a successful insert, the id comes from a new query rather than from the insert
        // result; -1 means no calendar.
        return id >= 0 ? queryCalendarId(context) : -1;
    }

    private static int queryCalendarId(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDARS_URI), null, null, null, null);
        // A null cursor is treated like an empty table, giving -1.
        if (cursor == null) {
            //  没有账户
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                // Only the first row is read; the finally block closes the cursor on both return
                // paths.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static long createCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();   //获取默认时区
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The provider accepts new calendar rows only from sync adapters, so the URI carries
        // CALLER_IS_SYNCADAPTER and the same account name and type as the values.
        Uri calendarUri = Uri.parse(CALENDARS_URI);
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the new row id from the last path segment of the returned URI.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    //添加日历事件
    public static void addCalendarEvent(Context context, String title, long dtStart) {
        // A null context, or no usable calendar below, makes the call a silent no-op.
        if (context == null) {
            return;
        }

        //获取日历账户ID
        int calId = getOrCreateCalendarId(context);
        if (calId < 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dtStart);
        // start equals dtStart, and end is 3 minutes later: dtStart 1,000,000 ms gives end
        // 1,180,000 ms.
        long start = calendar.getTime().getTime();
        calendar.setTimeInMillis(start);
        long end = calendar.getTime().getTime() + 3 * 60 * 1000;

        //  创建事件
        ContentValues event = new ContentValues();
        // These plain column names match CalendarContract.Events TITLE, DESCRIPTION and
        // CALENDAR_ID.
        event.put("title", title);
        event.put("description", "即将开抢");
        event.put("calendar_id", calId);
        //设置开始时间与结束时间
        event.put(CalendarContract.Events.DTSTART, start);
        // 结束时间
        event.put(CalendarContract.Events.DTEND, end);
        event.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
        // The zone is fixed rather than taken from the device default used in createCalendar;
        // DTSTART and DTEND stay epoch milliseconds either way.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");//这个是时区，必须有，

        Uri newEvent = context.getContentResolver().insert(Uri.parse(EVENTS_URI), event);
        // A null result means the event was not stored, and no reminder is attempted.
        if (newEvent == null) {
            return;
        }

        long id = ContentUris.parseId(newEvent);
        ContentValues reminders = new ContentValues();
        reminders.put(CalendarContract.Reminders.EVENT_ID, id);   //订阅插入提醒 这里记得id 一定是event的id  not _id;
        reminders.put(CalendarContract.Reminders.MINUTES, 3);   //提前3分钟提醒
        // METHOD_ALERT asks for an on-device alert rather than e-mail or SMS.
        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

        Uri insert = context.getContentResolver().insert(Uri.parse(REMINDERS_URI), reminders);
        // A failed reminder insert is only logged; the event inserted above stays in the calendar.
        if (insert == null) {
            Log.d(TAG, "addCalendarEvent: failed");
        }
    }

    //删除日历事件
    public static void deleteCalendarEvent(Context context, String title) {
        if (context == null) {
            return;
        }
        // Queries every event in every calendar without a selection and matches titles in Java, so
        // same-titled events from other calendars are deleted too.
        Cursor cursor = context.getContentResolver().query(Uri.parse(EVENTS_URI), null, null, null, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                do {
                    String eventT = cursor.getString(cursor.getColumnIndex("title"));
                    // A null or empty title matches nothing; every event with an equal title is
                    // deleted, not only the first.
                    if (!TextUtils.isEmpty(title) && title.equals(eventT)) {
                        int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));//取得id
                        // Builds the events/<id> URI so that delete removes exactly that row.
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        if (rows == -1) {
                            Log.d(TAG, "deleteCalendarEvent: failed");
                            return;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs on every exit, including the early return after a failed delete.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
