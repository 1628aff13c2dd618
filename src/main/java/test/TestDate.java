/*
 * Prints the local time one month before now as date, 'T', time and the numeric zone offset given
 * by the ZZ pattern.
 */
package test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TestDate {

	public static void main(String[] args) {
	    Calendar  calendar = Calendar.getInstance();
	    calendar.add(Calendar.MONTH, -1);
	    Date date = calendar.getTime();
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
	    String time = simpleDateFormat.format(date);
	    System.out.println(time);  
	}

}
