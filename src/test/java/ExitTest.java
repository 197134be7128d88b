import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class ExitTest {
   /** Job 13: exit, then yes, ends the MIDlet and the host goes back to its launcher. */
   @Test
   public void yesOnExitEndsTheMidlet() {
      final Emulator game = Emulator.start();
      game.toTitle(-7);
      game.step(-5);
      game.step(-3);
      game.step(-5, 26);
      game.press(-5);
      game.until(new Emulator.Condition() {
         public boolean holds() {
            return MIDletBridge.getCurrentMIDlet() != game.midlet;
         }
      }, 3);
      assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
   }
}
