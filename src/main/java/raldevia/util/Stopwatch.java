/*
 * Times an interval with the system clock. start records a moment, and end stores the milliseconds
 * since it. output prints a message with the current date and that interval split into days,
 * hours, minutes, seconds and milliseconds.
 */
package raldevia.util;

import java.text.DateFormat;
import java.util.Date;

public class Stopwatch {

	  long lStart;
	  long lElapsed;

	  public void start() {
	    lStart = System.currentTimeMillis(); 
	  } 

	  public void end() {
	    lElapsed = System.currentTimeMillis() - lStart;
	  }
	  
	  public void output(String message){
		   DateFormat df1 = DateFormat.getInstance();
		   // unit divisors: ms->s, s->min, min->h, h->d
		   long [] n = {1000L,60L,60L,24L};
		   long [] t = new long[n.length+1];
		   long   l = lElapsed;
		   // Each step keeps the remainder for one unit and passes the quotient on; 90061001 ms
		   // gives 1 ms, 1 s, 1 min, 1 h and 1 day, printed as 1d.01h:01m:01s.001ms.
		   for (int i = 0; i < n.length; i++)
		   {
		      t[i] = l%n[i];
		      l = l/n[i];
		   }
		   // Days take whatever quotient is left, with no upper limit.
		   t[n.length] = l;
		   System.out.println(String.format("%s [%s | %s]",
				   message,
				   df1.format( new Date() ),
				   String.format("%1$dd." +
				                 "%2$02dh:" +
				                 "%3$02dm:" +
				                 "%4$02ds." +
				                 "%5$03dms",
				                 t[4], t[3],t[2],t[1],t[0])));
	  }	  

	  
	  public static void main(String[] args) throws InterruptedException {
		  System.out.println(DateFormat.getInstance().format( new Date() ));
	  }  
}
