import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Starts the MIDlet `mid` in MicroEmulator's headless host, as the host does, through its own
 * MIDlet class loader, and reaches the game's canvas by reflection (its classes live in that
 * loader). Keys go through the host's display, which also paints the canvas.
 */
final class Emulator {
   final Object canvas;
   private final DisplayAccess display;

   private Emulator(Object canvas, DisplayAccess display) {
      this.canvas = canvas;
      this.display = display;
   }

   /** A fresh MIDlet with empty record stores. */
   static Emulator start() {
      System.setProperty("java.awt.headless", "true");
      Logger.setLocationEnabled(false);
      Object before = MIDletBridge.getCurrentMIDlet();
      Headless.main(new String[] {"--appclasspath", new File("target/classes").getAbsolutePath(), "mid"});
      // The host starts the MIDlet on its own thread.
      for (int i = 0; i < 200; i++) {
         MIDlet midlet = MIDletBridge.getCurrentMIDlet();
         if (midlet != null && midlet != before && MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() != null) {
            DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            if (display.getCurrent() != null) {
               return new Emulator(display.getCurrent(), display);
            }
         }
         sleep(50);
      }
      throw new AssertionError("the MIDlet did not start");
   }

   Class<?> type(String name) {
      try {
         return Class.forName(name, true, canvas.getClass().getClassLoader());
      } catch (ClassNotFoundException e) {
         throw new AssertionError(e);
      }
   }

   private static Field field(Class<?> type, String name) throws NoSuchFieldException {
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
         } catch (NoSuchFieldException e) {
            // look in the superclass
         }
      }
      throw new NoSuchFieldException(name);
   }

   /** A field of the canvas, or of another object of the game. */
   Object get(String name) {
      return get(canvas, name);
   }

   static Object get(Object owner, String name) {
      try {
         return field(owner instanceof Class ? (Class<?>) owner : owner.getClass(), name).get(owner instanceof Class ? null : owner);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   void set(String name, Object value) {
      set(canvas, name, value);
   }

   static void set(Object owner, String name, Object value) {
      try {
         field(owner instanceof Class ? (Class<?>) owner : owner.getClass(), name).set(owner instanceof Class ? null : owner, value);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   /** Calls a method of the game by name. */
   static Object call(Object owner, String name, Object... args) {
      Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
         for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
               try {
                  m.setAccessible(true);
                  return m.invoke(owner instanceof Class ? null : owner, args);
               } catch (ReflectiveOperationException e) {
                  throw new AssertionError(e);
               }
            }
         }
      }
      throw new AssertionError("no method " + name);
   }

   int state() {
      return (Integer) get("state");
   }

   /** Presses and releases a key the way the host's window does. */
   void press(int key) {
      display.keyPressed(key);
      display.keyReleased(key);
   }

   void hold(int key) {
      display.keyPressed(key);
   }

   void release(int key) {
      display.keyReleased(key);
   }

   /** Lets the game run, and the host paint it, for a number of its 80 ms frames. */
   void frames(int count) {
      sleep(80L * count);
   }

   interface Condition {
      boolean holds();
   }

   /** Runs frames until the condition holds; fails after the given seconds. */
   void until(Condition condition, int seconds) {
      long end = System.currentTimeMillis() + seconds * 1000L;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out in state " + state());
         }
         frames(1);
      }
   }

   void untilState(final int state, int seconds) {
      until(new Condition() {
         public boolean holds() {
            return state() == state;
         }
      }, seconds);
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }
}
