/*
 * Holds one activity log message with the time the object was created, and formats that time as a
 * year/month/day hour:minute:second string for storage.
 */
package jp.co.renrevan.commons;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityLogger {

    private int id;
    private Date activityDate = new Date();
    private String logactivity;
    
    public ActivityLogger() { }

    public ActivityLogger(String log) {
        logactivity = log;
        activityDate = new Date();
    }

    public String getTimestamp(){
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
        return ft.format(activityDate);
    }

    public String getLog() {
        return logactivity;
    }

}
