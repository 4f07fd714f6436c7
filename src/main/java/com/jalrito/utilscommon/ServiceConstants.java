/*
 * Holds public static string keys and values plus one int sentinel, NOT_SET at -10000, for use
 * elsewhere. None of the fields is final, so any code can reassign them.
 */
package com.jalrito.utilscommon;

public final class ServiceConstants {
    public static String SCHEDULE_SERVICE_ACTION = "start_and_stop_schedule_service";
    public static String ACTION_RESULT_KEY = "ACTION_RESULT";
    public static String START_OR_END_KEY = "START_OR_END";
    public static String START_VALUE = "start";
    public static String END_VALUE = "end";

    public static String WARNING_VALUE = "warning";
    public static String MESSAGE_KEY = "MESSAGE";
    public static String START_OR_STOP_KEY = "START_OR_STOP";
    public static String STOP_VALUE = "stop";
    public static int NOT_SET = -10000;
}
