/*
 * Keeps a list of opened file paths with their visit times in private shared preferences, and
 * returns them grouped as today, yesterday or earlier. Each record is stored as the string
 * key:filePath:visitTime under a key FilePath_<n>, where n comes from a counter that addHistory
 * advances. The three getters scan every index from the counter down to zero, keep the records
 * whose time falls in their window, and sort them newest first. Day boundaries come from
 * getTodayWeeHour and getYesterdayWeeHour, and addHistory relies on getHistoryToday to reuse a
 * record when the same path was already opened today.
 */
package com.pelverix.pdf.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileHistory {
    /**
     * Indices into the array returned by parseRecord: the record's own preference key, the file
     * path, and the visit time in epoch milliseconds.
     */
    public static final int HISTORY_KEY = 0;
    public static final int HISTORY_FILE_PATH = 1;
    public static final int HISTORY_VISIT_TIME = 2;
    private static final String FILE_HISTORY_STORE = "FileHistoryPreferences";
    /**
     * Holds the index the next new record will use, one past the highest index written since the
     * last clear.
     */
    private static final String FILE_HISTORY_COUNT = "FileHistoryCount";
    private static final String FILE_HISTORY_PREFIX = "FilePath_";

    // history from today 00:00:00
    public static List<String> getHistoryToday(Context context) {
        List<String> historyList = new ArrayList<>();

        long targetTime = getTodayWeeHour();
        SharedPreferences sp = context.getSharedPreferences(FILE_HISTORY_STORE, Context.MODE_PRIVATE);
        int fileCount = sp.getInt(FILE_HISTORY_COUNT, 0);
        // Starts at the counter itself, whose key has not been written yet, and reads down to
        // zero; removed indices come back null and are skipped.
        for (int i = fileCount; i >= 0; i--) {
            String filePath = sp.getString(FILE_HISTORY_PREFIX + i, null);
            if (filePath != null) {
                String[] historyVisitInfo = parseRecord(filePath);
                if (historyVisitInfo.length > 1) {
                    long visitTime = Long.parseLong(historyVisitInfo[HISTORY_VISIT_TIME]);
                    if (visitTime >= targetTime)
                        historyList.add(filePath);
                }
            }
        }
        sortHistory(historyList);
        return historyList;
    }

    // history from yesterday 00:00:00 up to today 00:00:00
    public static List<String> getHistoryYesterday(Context context) {
        List<String> historyList = new ArrayList<>();

        long todayWeeHH = getTodayWeeHour();
        long yesterdayWeeHH = getYesterdayWeeHour();
        SharedPreferences sp = context.getSharedPreferences(FILE_HISTORY_STORE, Context.MODE_PRIVATE);
        int fileCount = sp.getInt(FILE_HISTORY_COUNT, 0);
        for (int i = fileCount; i >= 0; i--) {
            String filePath = sp.getString(FILE_HISTORY_PREFIX + i, null);
            if (filePath != null) {
                String[] historyVisitInfo = parseRecord(filePath);
                if (historyVisitInfo.length > 1) {
                    long visitTime = Long.parseLong(historyVisitInfo[HISTORY_VISIT_TIME]);
                    // Half-open window: a record at exactly yesterday 00:00:00 is included, while
                    // one at exactly today 00:00:00 belongs to getHistoryToday instead.
                    if ((visitTime < todayWeeHH) && (visitTime >= yesterdayWeeHH))
                        historyList.add(filePath);
                }
            }
        }
        sortHistory(historyList);
        return historyList;
    }

    /**
     * Returns records visited before yesterday 00:00:00, the remainder after the today and
     * yesterday lists, sorted newest first.
     */
    public static List<String> getHistoryYesterdayBefore(Context context) {
        List<String> historyList = new ArrayList<>();

        long todayWeeHH = getTodayWeeHour();
        long yesterdayWeeHH = getYesterdayWeeHour();
        SharedPreferences sp = context.getSharedPreferences(FILE_HISTORY_STORE, Context.MODE_PRIVATE);
        int fileCount = sp.getInt(FILE_HISTORY_COUNT, 0);
        for (int i = fileCount; i >= 0; i--) {
            String filePath = sp.getString(FILE_HISTORY_PREFIX + i, null);
            if (filePath != null) {
                String[] historyVisitInfo = parseRecord(filePath);
                if (historyVisitInfo.length > 1) {
                    long visitTime = Long.parseLong(historyVisitInfo[HISTORY_VISIT_TIME]);
                    if (visitTime < yesterdayWeeHH)
                        historyList.add(filePath);
                }
            }
        }
        sortHistory(historyList);
        return historyList;
    }

    /**
     * Sorts in place by visit time, newest first, because the comparator passes its arguments in
     * swapped order; each comparison parses both records again.
     */
    private static void sortHistory(List<String> history) {
        Collections.sort(history, new Comparator<String>() {
            @Override
            public int compare(String l, String r) {
                long lvt = Long.parseLong(parseRecord(l)[HISTORY_VISIT_TIME]);
                long rvt = Long.parseLong(parseRecord(r)[HISTORY_VISIT_TIME]);
                return Long.compare(rvt, lvt);
            }
        });
    }

    /**
     * Splits key:filePath:visitTime on the first and last colon, so the path may contain colons.
     */
    public static String[] parseRecord(String record) {
        // For FilePath_2:/sdcard/a:b.pdf:1700, the first colon ends the key and the last colon
        // starts the time, giving FilePath_2, /sdcard/a:b.pdf and 1700.
        int first = record.indexOf(':');
        int last = record.lastIndexOf(':');
        // With no colon or only one, the string is split as is, giving one or two parts instead of
        // three.
        if (first < 0 || first == last)
            return record.split(":");
        return new String[]{record.substring(0, first), record.substring(first + 1, last), record.substring(last + 1)};
    }

    /**
     * Returns the full stored record for a path visited since today's midnight, or null; the path
     * must match exactly.
     */
    private static String findHistoryToday(Context context, String file) {
        List<String> list = new ArrayList<>();
        list = FileHistory.getHistoryToday(context);

        for (String s : list) {
            String[] record = parseRecord(s);
            if (record.length > 1) {
                if (record[HISTORY_FILE_PATH].equals(file)) {
                    return s;
                }
            }
        }
        return null;
    }

    public static void addHistory(Context context, String filePath) {
        // format of history: key:filePath:visitTime
        Date date = new Date();
        SharedPreferences sp = context.getSharedPreferences(FILE_HISTORY_STORE, Context.MODE_PRIVATE);
        int fileCount = sp.getInt(FILE_HISTORY_COUNT, 0);
        SharedPreferences.Editor editor = sp.edit();

        // already visited today: update that record instead of adding a new one
        String findHistory = findHistoryToday(context, filePath);
        if (findHistory != null) {
            // The key never contains a colon, so the first split part is the preference key, such
            // as FilePath_3, and that same entry is rewritten with the new time.
            String key = findHistory.split(":")[HISTORY_KEY];
            editor.putString(key, String.format("%s:%s:%d", key, filePath, date.getTime()));
            editor.apply();
        } else {
            // A new record takes the counter as its index: with a count of 3 it is stored under
            // FilePath_3 and the count becomes 4.
            String history = String.format("%s:%s:%d", FILE_HISTORY_PREFIX + fileCount, filePath, date.getTime());
            editor.putString(FILE_HISTORY_PREFIX + fileCount, history);
            editor.putInt(FILE_HISTORY_COUNT, fileCount + 1);
            editor.apply();
        }
    }

    /**
     * Deletes only the record's key and leaves the counter alone, so later scans just see a null
     * at that index.
     */
    public static void removeHistory(Context context, String record) {
        String key = record.split(":")[HISTORY_KEY];

        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_HISTORY_STORE, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    public static void removeHistoryAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HISTORY_STORE, Context.MODE_PRIVATE);
        int fileCount = sp.getInt(FILE_HISTORY_COUNT, 0);

        SharedPreferences.Editor editor = sp.edit();
        // Clearing also drops the counter, so the next addHistory starts again at FilePath_0.
        editor.clear();
        editor.apply();
    }


    /**
     * Finds today's midnight by subtracting the elapsed hours, minutes and seconds from the
     * current time; at 14:30:15 that is 52,215,000 ms. Each product stays within int range, at
     * most 82,800,000 for hour 23.
     */
    public static long getTodayWeeHour() {
        Date date = new Date();
        Calendar cld = Calendar.getInstance();
        cld.setTime(date);
        long time = cld.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + cld.get(Calendar.MINUTE) * 60 * 1000 + cld.get(Calendar.SECOND) * 1000;
        long zeroTime = cld.getTimeInMillis();
        zeroTime = zeroTime - time;
        return zeroTime;
    }

    public static long getYesterdayWeeHour() {
        Date date = new Date();
        Calendar cld = Calendar.getInstance();
        long time;
        long zeroTime;

        // Moves the calendar back one day from now, then strips the time of day the same way as
        // getTodayWeeHour.
        cld.add(Calendar.DATE, -1);
        time = cld.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + cld.get(Calendar.MINUTE) * 60 * 1000 + cld.get(Calendar.SECOND) * 1000;
        zeroTime = cld.getTimeInMillis();
        zeroTime = zeroTime - time;

        return zeroTime;
    }

    /**
     * Strips the time of day from d. When top is 1 it then adds 86,399,000 ms to give 23:59:59 of
     * that day, while 0 or any other value returns the start of the day.
     */
    public static Date weeHours(Date d, int top) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        long time = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                + cal.get(Calendar.MINUTE) * 60 * 1000 + cal.get(Calendar.SECOND)
                * 1000;
        cal.setTimeInMillis(cal.getTimeInMillis() - time);
        if (top == 0)
            return cal.getTime();
        else if(top == 1)
            cal.setTimeInMillis(cal.getTimeInMillis() + 23 * 60 * 60 * 1000 + 59
                    * 60 * 1000 + 59 * 1000);
        return cal.getTime();
    }
}
