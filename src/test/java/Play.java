import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Ways into a battle for the play tests: through the title as a user goes, and a boss brought forward. */
final class Play {
   private Play() {
   }

   /** The title's start entry: the first key wakes the menu, OK opens start (state 23 or 18). */
   static void start(Emulator game, int state) {
      game.step(-5);
      game.step(-5, state);
   }

   /** A new game with the role given, through character select and the story pages, to stage 0. */
   static Emulator newGame(int role) {
      Emulator game = Emulator.start();
      game.toTitle(-7);
      start(game, 23);
      for (int i = 0; i < role; i++) {
         game.step(-4);
      }
      game.step(-5, 25);
      for (int i = 0; i < 20 && game.state() == 25; i++) {
         game.press(-5);
         game.frames(6);
      }
      game.untilState(2, 5);
      untilReady(game);
      return game;
   }

   /** A game continued from a role save written first: the save's stage (resumed as is) and role. */
   static Emulator fromSave(int stage, int role, int music) {
      Emulator game = Emulator.start();
      writeRoleSave(stage, role, new int[6]);
      game.toTitle(music);
      start(game, 18);
      game.step(-5, 2);
      untilReady(game);
      return game;
   }

   static void writeRoleSave(int stage, int role, int[] grades) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(stage);
         out.writeInt(role);
         for (int grade : grades) {
            out.writeInt(grade);
         }
         RecordStore rs = RecordStore.openRecordStore("wzzj_role", true);
         rs.addRecord(bytes.toByteArray(), 0, bytes.size());
         rs.closeRecordStore();
      } catch (IOException | RecordStoreException e) {
         throw new AssertionError(e);
      }
   }

   /** The ints of a store's first record (the role save: stage, role, six grades). */
   static int[] readInts(String store, int count) {
      try {
         RecordStore rs = RecordStore.openRecordStore(store, false);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
         rs.closeRecordStore();
         int[] values = new int[count];
         for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
         }
         return values;
      } catch (IOException | RecordStoreException e) {
         throw new AssertionError(e);
      }
   }

   static Object player(Emulator game) {
      return game.get("player");
   }

   /** Waits until the player has risen in and answers the keys. */
   static void untilReady(final Emulator game) {
      game.until(new Emulator.Condition() {
         public boolean holds() {
            return !(Boolean) Emulator.get(player(game), "respawning");
         }
      }, 10);
   }

   /** Brings the stage's boss wave forward: its start delay ends now. */
   static void bossNow(Emulator game) {
      String[][] cells = (String[][]) Emulator.get(game.type("GameCanvas"), "cellTable");
      for (Object group : (Vector<?>) game.get("spawnGroups")) {
         if (cells[(Integer) Emulator.get(group, "cellIndex")][2].equals("1")) {
            Emulator.set(group, "delay", 0);
         }
      }
   }

   /** The boss once it is on the field. */
   static Object boss(final Emulator game) {
      final Object[] boss = new Object[1];
      game.until(new Emulator.Condition() {
         public boolean holds() {
            for (Object unit : (Vector<?>) game.get("units")) {
               if ((Boolean) Emulator.get(unit, "boss")) {
                  boss[0] = unit;
               }
            }
            return boss[0] != null;
         }
      }, 10);
      return boss[0];
   }

   /** Ends the stage as the boss's removal does, and waits for the victory dialogue. */
   static void endStage(final Emulator game) {
      Emulator.call(player(game), "flyOff");
      game.untilState(29, 10);
      game.until(new Emulator.Condition() {
         public boolean holds() {
            return game.get("waveIntro") != null;
         }
      }, 5);
   }

   /** A game object made in the game's class loader; booleans and ints pick the constructor. */
   static Object newObject(Emulator game, String type, Object... args) {
      try {
         Class<?>[] types = new Class<?>[args.length];
         for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Boolean ? boolean.class : int.class;
         }
         return game.type(type).getConstructor(types).newInstance(args);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   /** Holds a key for some frames and lets it go. */
   static void hold(Emulator game, int key, int frames) {
      game.hold(key);
      game.frames(frames);
      game.release(key);
      game.frames(1);
   }
}
