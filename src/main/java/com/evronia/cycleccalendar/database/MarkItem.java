package com.evronia.cycleccalendar.database;

public class MarkItem {

    public long markId; // 标记id
    public int year;    // 标记年
    public int month;    // 标记月
    public int day;     // 标记日
    /**
     * isMenstruat and xinqing are ints to match their integer columns.
     */
    public int isMenstruat; //是否大姨妈
    public int xinqing; // 心情

}
