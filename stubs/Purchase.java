import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing service, which cannot be had here. Every request answers unpaid;
 * only a test's own call sets paid. Recorded purchases are kept in the order given.
 */
public final class Purchase {
   /** Set only by a test's own call. */
   static boolean paid;

   /** Each recorded purchase as its code and count. */
   static final Vector records = new Vector();

   private Purchase() {
   }

   /** Asks for the purchase named; the answer is whether it was paid. */
   public static boolean request(MIDlet midlet, Canvas canvas, String prompt, String service, String channel, String code, String kind, int price) {
      return paid;
   }

   public static void record(String code, int count) {
      records.addElement(new StringBuffer(code).append(':').append(count).toString());
   }
}
