/*
 * Checks the game's data files by loading them through the game's own reader, reached by
 * reflection through Emulator. The first test checks the tables the canvas already holds. It then
 * parses the stage index with the game's own schema and, for each stage, checks its wave counts,
 * its spawn table and its map file. It also parses the dialogue tables named by the boss and
 * victory ids. The second test hands TileMap a map built byte by byte and checks the tiles of each
 * layer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DataTest {
   /** Every table the game reads parses through GameCanvas's own loading, every cell filled. */
   @Test
   public void everyTableLoadsThroughTheGamesOwnParser() {
      Emulator game = Emulator.start();
      Class<?> canvas = game.type("GameCanvas");
      Class<?> schemas = game.type("Schemas");
      // These are the static tables GameCanvas loads itself; filled needs at least one row and no
      // null or empty cell.
      for (String loaded : new String[] {"roleTable", "unitTable", "waveTable", "cellTable", "itemTable", "spriteTable"}) {
         filled((String[][]) Emulator.get(canvas, loaded));
      }
      assertEquals(3, ((String[][]) Emulator.get(canvas, "roleTable")).length);
      assertEquals(34, ((String[][]) Emulator.get(canvas, "unitTable")).length);

      // The schema comes from the game's Schemas class, so the index is read with the very column
      // types the game uses.
      String[][] stages = table(canvas, 0xA000000, Emulator.get(schemas, "STAGE_INDEX"));
      assertEquals(6, stages.length);
      for (String[] stage : stages) {
         // Column 2 is a comma list of wave counts, split with the game's splitString.
         assertTrue(((String[]) Emulator.call(canvas, "splitString", stage[2], ',')).length >= 3);
         // The shifts clear the low 24 bits, so 0x0B0000FF becomes 0x0B000000 and only the id's
         // top byte picks the spawn file.
         filled(table(canvas, Integer.parseInt(stage[1]) >> 24 << 24, Emulator.get(schemas, "SPAWN")));
         // Column 0 is the map id; its hex form names the .cmpx file.
         assertTrue(((byte[]) Emulator.call(canvas, "readResource", "/cmpx/" + Integer.toHexString(Integer.parseInt(stage[0])) + ".cmpx")).length > 0);
      }
      for (String dialogue : new String[] {"bossIds", "victoryIds"}) {
         for (int id : (int[]) Emulator.get(canvas, dialogue)) {
            filled(table(canvas, id, Emulator.get(schemas, "WAVE_ROW")));
         }
      }
      filled(table(canvas, 0xF000000, new byte[] {2, 2}));
   }

   /** A map's layers load in each storage mode: two-byte ids, listed cells with four-byte coordinates, flat records. */
   @Test
   public void mapLayersLoadInEveryStorageMode() throws ReflectiveOperationException {
      Emulator game = Play.fromSave(0, 0, -7);
      // Header: no name, 2 x 1 tiles of 16 px, three layers, no sprites; then the layer records
      // (flag, mode, id bytes, coordinate format, offset, length) and their data.
      byte[] map = new byte[71];
      map[6] = 2;
      map[8] = 1;
      map[14] = 3;
      map[16] = 16;
      map[17] = 16;
      byte[] layers = {0, 0, 2, 1, 52, 0, 4, 0, 0, 1, 1, 3, 56, 0, 9, 0, 0, 2, 1, 1, 65, 0, 6, 0,
         (byte) 0x80, 1, -1, -1, 5, 1, 0, 0, 0, 0, 0, 0, 0, 7, 1, 0, 8, 0, 0};
      System.arraycopy(layers, 0, map, 28, layers.length);
      Object tileMap = game.type("TileMap").getConstructor(byte[].class).newInstance(map);
      // deepToString lets all three layers be compared as one string.
      assertEquals("[[384, -1], [-1, 5], [7, 1, 0, 8, 0, 0]]", Arrays.deepToString((int[][]) Emulator.get(tileMap, "layerTiles")));
   }

   /**
    * Reads /dbs/<id in hex>.dbs with readResource and parses it with parseTable, both the game's
    * own methods.
    */
   private static String[][] table(Class<?> canvas, int id, Object schema) {
      byte[] data = (byte[]) Emulator.call(canvas, "readResource", "/dbs/" + Integer.toHexString(id) + ".dbs");
      return (String[][]) Emulator.call(canvas, "parseTable", data, schema);
   }

   private static void filled(String[][] table) {
      assertTrue(table.length > 0);
      for (String[] row : table) {
         for (String cell : row) {
            assertTrue(cell != null && cell.length() > 0);
         }
      }
   }
}
