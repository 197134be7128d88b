import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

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
   final MIDlet midlet;
   private final DisplayAccess display;
   /** The MIDlet started last; its frame loop runs on after a test, so the next start hides it. */
   private static Emulator last;

   private Emulator(Object canvas, DisplayAccess display, MIDlet midlet) {
      this.canvas = canvas;
      this.display = display;
      this.midlet = midlet;
   }

   /** The host's home, where `--rms file` keeps its stores: inside target/, not in the user's. */
   static final File HOME = new File("target/microemulator").getAbsoluteFile();

   static {
      set(org.microemu.app.Config.class, "meHome", HOME);
   }

   /** A fresh MIDlet with empty record stores. */
   static Emulator start() {
      return start("memory");
   }

   /** A MIDlet whose record stores are files under HOME ("file"), kept across starts, or in memory. */
   static Emulator start(String rms) {
      if (last != null) {
         last.stop();
      }
      System.setProperty("java.awt.headless", "true");
      Logger.setLocationEnabled(false);
      Object before = MIDletBridge.getCurrentMIDlet();
      Headless.main(new String[] {"--rms", rms, "--resizableDevice", "240", "320", "--appclasspath", new File("target/classes").getAbsolutePath(), "mid"});
      // The host starts the MIDlet on its own thread.
      for (int i = 0; i < 200; i++) {
         MIDlet midlet = MIDletBridge.getCurrentMIDlet();
         if (midlet != null && midlet != before && MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() != null) {
            DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            if (display.getCurrent() != null) {
               return last = new Emulator(display.getCurrent(), display, midlet);
            }
         }
         sleep(50);
      }
      throw new AssertionError("the MIDlet did not start");
   }

   /**
    * The host destroys the MIDlet's context when the next one starts, but the game's frame loop
    * never ends (it swallows the host's interrupt) and its repaints would paint the next test's
    * canvas too, from another thread. Hiding its canvas stops them.
    */
   private void stop() {
      hide();
      last = null;
   }

   /** Shows another screen on the MIDlet's display, as the host does, so the canvas is hidden. */
   void hide() {
      display.setCurrent(new Form(""));
      frames(2);
   }

   void show() {
      display.setCurrent((Displayable) canvas);
      frames(2);
   }

   /**
    * Goes from the start to the title menu, answering the sound prompt with the soft key given.
    * Only the logo's and the logo animation's timers are run ahead.
    */
   void toTitle(int softKey) {
      until(new Condition() {
         public boolean holds() {
            if (state() == 0) {
               set("logoTick", 24);
            } else if (state() == 34 && get("loadingScreen") != null) {
               set(get("loadingScreen"), "tick", 39);
            }
            return state() == 12;
         }
      }, 10);
      press(softKey);
      untilState(1, 5);
   }

   /** Presses a key the game acts on at once (arrows) and lets it paint. */
   void step(int key) {
      press(key);
      frames(3);
   }

   /** Presses a key and waits for the state the game goes to (it acts about five frames later). */
   void step(int key, int state) {
      press(key);
      untilState(state, 5);
   }

   /** The number of records in a store of the running host, or -1 when there is no such store. */
   static int records(String store) {
      try {
         RecordStore rs = RecordStore.openRecordStore(store, false);
         int count = rs.getNumRecords();
         rs.closeRecordStore();
         return count;
      } catch (RecordStoreNotFoundException e) {
         return -1;
      } catch (RecordStoreException e) {
         throw new AssertionError(e);
      }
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
