/*
 * Turns an iCalendar text into an Android "edit event" Intent. The private constructor pulls each
 * property out of the text with getCalendarValue, parses the start and end as UTC timestamps, and
 * stores the fields; getCalendarIntent then copies them into Intent extras. A start or end that is
 * missing or fails to parse stays null, and its time extra is left out.
 */
package com.syrano.sdk.core.utils.models;

import android.content.Intent;
import android.provider.CalendarContract;

import com.syrano.ws.tools.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OPCalendar {
   private String iCalendar;
   private final String START = "DTSTART";
   private final String END = "DTEND";
   private final String DESCRIPTION = "DESCRIPTION";
   private final String LOCATION = "LOCATION";
   private final String SUMMARY = "SUMMARY";
   private final String RRULE = "RRULE";
   private static final String RECURRENCE_NEVER = "NEVER";

   /**
    * The 'Z' is matched as a literal, so the zone comes only from setTimeZone in the constructor,
    * which must run before any parse.
    */
   private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
   private Date start;
   private Date end;
   private String description;
   private String location;
   private String summary;
   private String recurrenceRule;

   /**
    * Pairs with RECURRENCE_RULES by index, so both arrays must keep the same length and order,
    * e.g. "WEEKLYWITHINTERVALOF2" maps to "FREQ=WEEKLY;INTERVAL=2".
    */
   private final static String[] RECURRENCE_FROM_SERVER = {"DAILY", "WEEKLY", "WEEKLYWITHINTERVALOF2", "MONTHLY", "YEARLY" };
   private final static String[] RECURRENCE_RULES = { "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=WEEKLY;INTERVAL=2", "FREQ=MONTHLY", "FREQ=YEARLY" };

   private static String getRecurrenceRule(String recFromServer){

       for (int i = 0; i < RECURRENCE_RULES.length; i++) {
           if(RECURRENCE_FROM_SERVER[i].equals(recFromServer))
               return RECURRENCE_RULES[i];
       }
       // An unknown or null server value gives an empty rule.
       return "";
   }

   public static Intent getCalendarIntent(String iCal){

      OPCalendar calendar = new OPCalendar(iCal);

       Intent intent = new Intent(Intent.ACTION_EDIT);
       intent.setType("vnd.android.cursor.item/event");

       // Null means DTSTART was absent or unparseable, so the begin time is simply not set.
       if(calendar.getStart() != null)
       intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getStart().getTime());

       if(calendar.getEnd() != null)
       intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getEnd().getTime());

       intent.putExtra(CalendarContract.Events.DESCRIPTION, calendar.getDescription());
       intent.putExtra(CalendarContract.Events.TITLE, calendar.getSummary());
       intent.putExtra(CalendarContract.Events.EVENT_LOCATION, calendar.getLocation());
       intent.putExtra(CalendarContract.Events.RRULE, calendar.getRecurrenceRule());
       intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
       intent.putExtra(CalendarContract.Events.HAS_ATTENDEE_DATA, "1");

       return intent;
   }

   private OPCalendar(String iCalendar){
      this.iCalendar = iCalendar;
      // GMT makes "...T090000Z" parse as 09:00 UTC rather than device-local time.
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

       initStart();

      initEnd();

      description = getCalendarValue(DESCRIPTION);
      location = getCalendarValue(LOCATION);
       summary = getCalendarValue(SUMMARY);
       initRecRule();
      // The whole rule is passed on, e.g. "FREQ=WEEKLY;INTERVAL=2;" gives "FREQ=WEEKLY;INTERVAL=2".
      // A missing RRULE gives "".
      recurrenceRule = removeSemiColon(getCalendarValue(RRULE));
   }

   private Date getStart() {
       return start;
   }

   private Date getEnd() {
       return end;
   }

   private String getDescription() {
       return description;
   }

   private String getLocation() {
       return location;
   }

   private String getSummary() {
       return summary;
   }

   private String getRecurrenceRule() {
       return recurrenceRule;
   }

   private void initRecRule(){
       recurrenceRule = getCalendarValue(RRULE);

       if( Utils.isNullOrEmpty(recurrenceRule)) recurrenceRule = "RRule=" + RECURRENCE_NEVER;
   }
   private void initStart(){
      String startVal = getCalendarValue(START);

        // An empty value means the property is absent; start stays null.
        if (startVal.equals("")) return;
        try {
            start = sdf.parse(startVal);

        } catch (ParseException e) {
            e.printStackTrace();
        }
   }

    // remove the ';' ending the value of the rec rule, if there is one
   private String removeSemiColon(String rrule){
       return !rrule.endsWith(";")? rrule :rrule.substring(0, rrule.length() - 1);
   }

   private void initEnd(){
       String endVal = getCalendarValue(END);

        if (endVal.equals("")) return;
        try {
            end = sdf.parse(endVal);

        } catch (ParseException e) {
            e.printStackTrace();
        }
   }

    // returns the rest of the line following the property name and its separator
    private String getCalendarValue(String property){
        // Matches the first occurrence anywhere in the text, not only at a line start.
        int startIndex = iCalendar.indexOf(property);

        if(startIndex < 0) return "";

        // Skips the name and exactly one separator character, e.g. for "SUMMARY:Team\n" it moves
        // 7+1 places and returns "Team".
        startIndex += property.length() +1 ;
        int endIndex = iCalendar.indexOf("\n", startIndex);
        // The last property may have no trailing newline, so the value runs to the end of the
        // text.
        if (endIndex < 0) endIndex = iCalendar.length();
        return iCalendar.substring(startIndex, endIndex);
   }
}
