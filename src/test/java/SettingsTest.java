/*
 * Checks the settings menu's volume and delete entries and the yes/no dialogs by stepping the
 * emulated MIDlet through its states with key codes. Emulator.records counts records and gives -1
 * when a store is absent. addRecord seeds a store with one record through the MIDP RecordStore API
 * so that a deletion or its refusal can be seen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class SettingsTest {
   /** Job 10: with music off, volume up starts the menu track and down to 0 drops it; both deletes ask first. */
   @Test
   public void volumeStartsAndStopsTheMusicAndYesDeletesTheRecords() throws Exception {
      Emulator game = Emulator.start();
      game.toTitle(-7);
      assertEquals(0, game.get("musicLevel"));
      assertNull(game.get("music"));
      addRecord("wzzj_role");
      // From the title: a wake key, right to settings, then OK into state 5.
      game.step(-5);
      game.step(-4);
      game.step(-5, 5);

      game.step(-4);
      assertEquals(1, game.get("musicLevel"));
      assertNotNull(game.get("music"));
      assertEquals(0x21000003, game.get("musicId"));
      // Volume down from 1 to 0 drops the music object, not only its level.
      game.step(-3);
      assertEquals(0, game.get("musicLevel"));
      assertNull(game.get("music"));

      // Down, then OK opens the role-save delete dialog, state 28; OK on the first choice returns
      // to settings with the store gone.
      game.step(-2);
      game.step(-5, 28);
      game.step(-5, 5);
      assertEquals(-1, Emulator.records("wzzj_role"));

      addRecord("wzzj_role");
      boolean[] achieved = (boolean[]) game.get("achieved");
      achieved[3] = true;
      // The entry below, state 27, deletes everything: both stores go, and the in-memory
      // achievement flags are cleared as well.
      game.step(-2);
      game.step(-5, 27);
      game.step(-5, 5);
      assertEquals(-1, Emulator.records("wzzj_role"));
      assertEquals(-1, Emulator.records("wzzj_ach"));
      assertFalse(achieved[3]);

      game.step(-2);
      game.step(-5, 1);
   }

   /** No, or the right soft key, in each yes/no dialog (exit, delete the role save, delete all) changes nothing. */
   @Test
   public void noOrBackInAConfirmDialogKeepsEverything() throws Exception {
      Emulator game = Emulator.start();
      game.toTitle(-7);
      addRecord("wzzj_role");
      addRecord("wzzj_ach");
      boolean[] achieved = (boolean[]) game.get("achieved");
      achieved[3] = true;
      game.step(-5);
      game.step(-4);
      game.step(-5, 5);

      game.step(-2);
      game.step(-5, 28);
      game.step(-2);
      game.step(-5, 5);
      game.step(-5, 28);
      game.step(-7, 5);
      game.step(-2);
      game.step(-5, 27);
      game.step(-2);
      game.step(-5, 5);
      game.step(-5, 27);
      game.step(-7, 5);
      assertEquals(1, Emulator.records("wzzj_role"));
      assertEquals(1, Emulator.records("wzzj_ach"));
      assertTrue(achieved[3]);

      game.step(-7, 1);
      game.step(-3);
      game.step(-3);
      game.step(-5, 26);
      game.step(-2);
      game.step(-5, 1);
      game.step(-5, 26);
      game.step(-7, 1);
      // Refusing exit leaves the same MIDlet current in MIDletBridge.
      assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
   }

   /**
    * Opens the store, creating it if needed, adds a single one-byte record and closes it again.
    */
   private static void addRecord(String store) throws Exception {
      RecordStore rs = RecordStore.openRecordStore(store, true);
      rs.addRecord(new byte[] {1}, 0, 1);
      rs.closeRecordStore();
   }
}
