package com.evronia.cycleccalendar.database;

/**
 * One row of the setting table; queryConfig reads back only the first row.
 */
public class Config {

    public int id; // id
    public String password;// 密码
    public int lastMensesYear;// 上次大姨妈的年
    public int lastMensesMonth;// 上次大姨妈的月
    public int lastMensesDay;// 上次大姨妈的天
    public int MenstruatCycleLen;// 大姨妈周期天数
    public int MenstruationLen;// 大姨妈持续天数

}
