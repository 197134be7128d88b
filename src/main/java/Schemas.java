/**
 * Column types of the game tables, one byte a column, as GameCanvas.parseTable reads them: 0 a
 * string, 1 an int.
 */
public interface Schemas {
   /** Roles: health, speed, step size, an int, route segments, sprite row. */
   byte[] STAGE = {1, 1, 1, 1, 0, 1};
   /**
    * Units: health, warm-up, drop, x offsets, y offsets, shot rows, first counters, explosion
    * sprite row, body sprite row, explosion animation, draw order, frame-script row.
    */
   byte[] UNIT = {1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1};
   /** Frame scripts: id, loop target, dx, dy and delay lists. */
   byte[] WAVE = {1, 1, 0, 0, 0};
   /** Waves: interval, count, boss flag, x list, y list, unit kind. */
   byte[] CELL = {1, 1, 1, 0, 0, 1};
   /** Shots: fifteen ints, the last the row's own index. */
   byte[] ITEM = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   /** Sprites: image id, sprite id. */
   byte[] SPRITE = {1, 1};
   /** Stages: map id, spawn table id, wave counts. */
   byte[] STAGE_INDEX = {1, 1, 0};
   /** Spawn tables: start delay, wave row. */
   byte[] SPAWN = {1, 1};
   /** Dialogue lines: side, text, portrait, order, role. */
   byte[] WAVE_ROW = {1, 0, 1, 1, 1};
}
